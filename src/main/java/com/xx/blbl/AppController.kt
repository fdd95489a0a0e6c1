/*
 * Application entry point that, at process start, rewrites a few stored player preferences when
 * the saved defaults marker differs and publishes itself through a static instance. It then starts
 * Koin with the app and network modules and resolves the settings store and network manager.
 */
package com.xx.blbl

import android.content.Context
import android.app.Application
import com.xx.blbl.network.NetworkManager
import core.appModule
import core.networkModule
import org.koin.android.ext.android.get
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import settings.SettingsStore

class AppController : Application() {

    override fun onCreate() {
        super.onCreate()

        val sp = getSharedPreferences("BLBL", Context.MODE_PRIVATE)
        val editor = sp.edit()
        val version = sp.getString("defaultsVersion", "")
        // Reset the stored defaults once for each defaults version
        if (version != "1.5.4") {
            editor.putInt("videoCodec", 0)
            editor.putFloat("dmAlpha", 0.6f)
            editor.putInt("dmScreenArea", 1)
            editor.putString("defaultsVersion", "1.5.4")
        }
        editor.apply()

        instance = this

        val appModules = listOf(appModule, networkModule)
        startKoin {
            androidContext(this@AppController)
            modules(appModules)
        }
        // Resolving these right after startKoin creates them during startup; calling get before
        // startKoin would fail because no Koin context exists yet.
        get<SettingsStore>()
        get<NetworkManager>()
    }

    companion object {
        // 应用实例
        @JvmStatic
        lateinit var instance: AppController
        val context: Context
            get() = instance
    }
}
