/*
 * Hosts React Native, naming its root component by the build's APP_NAME value.
 */
package com.galridex.matrix

import com.facebook.react.ReactActivity

class MainActivity : ReactActivity() {
    override fun getMainComponentName(): String = BuildConfig.APP_NAME
}
