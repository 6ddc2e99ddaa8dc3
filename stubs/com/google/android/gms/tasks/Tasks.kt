// Stand-in for Google Play services' Tasks: awaits a task of the Task stand-in, which has already finished.
package com.google.android.gms.tasks

import java.util.concurrent.TimeUnit

object Tasks {
    @JvmStatic
    fun <T> await(task: Task<T>, timeout: Long, unit: TimeUnit): T = task.result
}
