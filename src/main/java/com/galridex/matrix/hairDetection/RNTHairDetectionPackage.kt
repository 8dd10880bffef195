package com.galridex.matrix.hairDetection

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * Registers the hair detection view managers with React Native and adds no native modules.
 */
class RNTHairDetectionPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> = emptyList()

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> = listOf(
            RNTHairDetectionManager(reactContext),
            RNTHairDetectionLiveManager(reactContext)
    )
}
