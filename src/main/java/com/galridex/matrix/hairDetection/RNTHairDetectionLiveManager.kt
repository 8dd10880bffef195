/*
 * Registers a live-camera variant of the hair view under its own JS name; it inherits every prop,
 * command and event of RNTHairDetectionManager and adds one prop that starts the camera.
 */
package com.galridex.matrix.hairDetection

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.annotations.ReactProp

class RNTHairDetectionLiveManager(
    reactApplicationContext: ReactApplicationContext?
) :
  RNTHairDetectionManager(reactApplicationContext) {
  companion object {
    const val REACT_CLASS = "RNTHairDetectionLive"
  }

  override fun getName() = REACT_CLASS

  /**
   * When JS clears this prop, React Native passes the default true, so the camera restarts with
   * the front setting.
   */
  @ReactProp(name = "isCameraFront", defaultBoolean = true)
  fun setIsCameraFront(view: RNTHairDetectionView, isCameraFront: Boolean) {
    view.startCamera(isCameraFront)
  }
}
