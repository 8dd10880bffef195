/*
 * Sets up the React Native application, with "index" as the JS entry module and developer support
 * switched off. The package list is the autolinked packages plus the two hair and sound packages.
 * The ReactHost is built from that same reactNativeHost, and onCreate initialises SoLoader with
 * the merged library mapping so that later code can load native libraries.
 */
package com.galridex.matrix

import android.app.Application
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeHost
import com.facebook.react.PackageList
import com.facebook.react.ReactPackage
import com.facebook.react.defaults.DefaultReactHost.getDefaultReactHost
import com.facebook.react.defaults.DefaultReactNativeHost
import com.facebook.react.soloader.OpenSourceMergedSoMapping
import com.facebook.soloader.SoLoader
import com.galridex.matrix.hairDetection.RNTHairDetectionPackage
import com.galridex.matrix.notificationSounds.NotificationSoundsPackage

class MainApplication : Application(), ReactApplication {

  override val reactNativeHost: ReactNativeHost =
      object : DefaultReactNativeHost(this) {
        // Autolinked packages come first and the two local packages are appended, so registering
        // either one in both places would add it to the list twice.
        override fun getPackages(): MutableList<ReactPackage> =
            PackageList(this).packages.apply {
              add(
                RNTHairDetectionPackage())
              add(
                NotificationSoundsPackage())
            }

        override fun getJSMainModuleName(): String = "index"

        // Returning false means the JS bundle packaged with the app is used rather than a
        // development server.
        override fun getUseDeveloperSupport(): Boolean = false

        // Keeps the old architecture while Hermes runs the JS.
        override val isNewArchEnabled: Boolean = false
        override val isHermesEnabled: Boolean = true
      }

  /**
   * Because this is a getter, each read calls getDefaultReactHost again with the same
   * reactNativeHost.
   */
  override val reactHost: ReactHost
    get() = getDefaultReactHost(applicationContext, reactNativeHost)

  override fun onCreate() {
    super.onCreate()
    SoLoader.init(this, OpenSourceMergedSoMapping)
  }
}
