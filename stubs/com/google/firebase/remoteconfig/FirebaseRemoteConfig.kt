// Stand-in for Firebase Remote Config, a Google service that can't be had here. The values published for the
// app come from this machine's setting, one system property per key: -Dremoteconfig.KEY=VALUE.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp

class FirebaseRemoteConfig private constructor() {
    private var defaults: Map<String, Any> = emptyMap()
    private var active: Map<String, String> = emptyMap()

    fun setDefaultsAsync(defaults: Map<String, Any>): Task<Void?> {
        this.defaults = defaults
        return Task(null)
    }

    fun fetchAndActivate(): Task<Boolean> {
        val published = System.getProperties().stringPropertyNames().filter { it.startsWith(PREFIX) }
            .associate { it.removePrefix(PREFIX) to System.getProperty(it) }
        val changed = published != active
        active = published
        return Task(changed)
    }

    fun getString(key: String): String = (active[key] ?: defaults[key])?.toString().orEmpty()

    companion object {
        private const val PREFIX = "remoteconfig."
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance.also { FirebaseApp.getInstance() }
    }
}
