/*
 * Registers NotificationSoundsModule with React Native as this package's only native module, with
 * no view managers.
 */
package com.galridex.matrix.notificationSounds

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.JavaScriptModule
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class NotificationSoundsPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> = listOf(
            NotificationSoundsModule(reactContext)
    )

    /**
     * This is not an override of ReactPackage, and it reports no JavaScript modules.
     */
    fun createJSModules(): List<Class<out JavaScriptModule>> = emptyList()

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> = emptyList()
}
