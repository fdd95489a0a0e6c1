/*
 * Koin modules: each single is built once, on first request, and then shared.
 */
package core

import com.xx.blbl.network.NetworkManager
import org.koin.dsl.module
import settings.SettingsStore

val appModule = module {
    single { SettingsStore() }
}

val networkModule = module {
    single { NetworkManager() }
}
