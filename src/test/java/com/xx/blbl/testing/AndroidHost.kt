package com.xx.blbl.testing

import org.koin.core.context.GlobalContext
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

/** Host set-up before each test: libraries see an Android VM (Retrofit answers on the main thread, as on a
 * device), and the Koin of the previous test is stopped before AppController starts its own. */
class AndroidHost : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        System.setProperty("java.vm.name", "Dalvik")
        GlobalContext.stopKoin()
    }
}
