// Stand-in for Google Play services' Task: here every task has finished when it is handed out.
package com.google.android.gms.tasks

class Task<T>(internal val result: T)
