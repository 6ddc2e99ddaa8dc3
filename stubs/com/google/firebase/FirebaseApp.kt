// Stand-in for Firebase's FirebaseApp, which is not served as a jar: keeps the apps initialised in this process.
package com.google.firebase

import android.content.Context

class FirebaseApp private constructor() {
    companion object {
        private val apps = mutableListOf<FirebaseApp>()

        @JvmStatic
        fun getApps(context: Context): List<FirebaseApp> = synchronized(apps) { apps.toList() }

        @JvmStatic
        fun initializeApp(context: Context): FirebaseApp = FirebaseApp().also { synchronized(apps) { apps += it } }

        @JvmStatic
        fun getInstance(): FirebaseApp =
            synchronized(apps) { apps.firstOrNull() } ?: throw IllegalStateException("Default FirebaseApp is not initialized")
    }
}
