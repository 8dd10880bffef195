/*
 * Registers a JavaScript-visible native module called NotificationSounds; this class declares
 * nothing beyond that name.
 */
package com.galridex.matrix.notificationSounds

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule

class NotificationSoundsModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    override fun getName() = "NotificationSounds"
}
