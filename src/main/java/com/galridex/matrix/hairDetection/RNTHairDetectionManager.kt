/*
 * Connects a native RNTHairDetectionView to React Native: JS props are forwarded to setters on the
 * view, numbered commands give JS imperative control, and two bubbling events report back to JS. A
 * cover image path is decoded and copied to a mutable ARGB_8888 bitmap. That bitmap becomes an
 * MFEHairColorHistogram, which the view takes as its target colour. JS reaches receiveCommand
 * through the integer ids in the companion object, so getCommandsMap and the when branches depend
 * on those same constants.
 */
package com.galridex.matrix.hairDetection

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.common.MapBuilder
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp
import com.selverel.hairtracker.api.MFEHairColorHistogram

/**
 * The class is open so that RNTHairDetectionLiveManager can reuse all of this under a different
 * name.
 */
open class RNTHairDetectionManager(
  reactApplicationContext: ReactApplicationContext?
) : SimpleViewManager<RNTHairDetectionView>() {

    /**
     * The subclass overrides this too, because REACT_CLASS is a companion constant that is chosen
     * at compile time rather than per instance.
     */
    override fun getName() = REACT_CLASS

    override fun createViewInstance(reactContext: ThemedReactContext): RNTHairDetectionView {
        // Requires a current activity, because !! throws when there is none.
        return RNTHairDetectionView(reactContext, reactContext.currentActivity!!)
    }

    @ReactProp(name = "coverImage")
    fun setCoverImage(view: RNTHairDetectionView, imagePath: String?) {
        // A null path (the prop was cleared) leaves the target colour unchanged, and a file that
        // decodeFile cannot read returns early the same way.
        if (imagePath != null) {
            val imgBmp = BitmapFactory.decodeFile(imagePath) ?: return
            // The copy is always mutable ARGB_8888, whatever config the decoded bitmap has.
            val imgBmpCopy = imgBmp.copy(Bitmap.Config.ARGB_8888, true)
            view.updateTargetColor(getHistogram(imgBmpCopy))
            // Both bitmaps are recycled only after updateTargetColor has returned; the isRecycled
            // checks skip a bitmap that is already recycled.
            if (!imgBmp.isRecycled) {
                imgBmp.recycle()
            }
            if (!imgBmpCopy.isRecycled) {
                imgBmpCopy.recycle()
            }
        }

    }

    /**
     * The bitmap goes straight to the constructor, including null.
     */
    fun getHistogram(swatchImage: Bitmap?): MFEHairColorHistogram {
        return MFEHairColorHistogram(swatchImage)
    }

    /**
     * When JS clears a prop, React Native passes its default: blend mode 0, and 1 for contrast,
     * shine and colour intensity.
     */
    @ReactProp(name = "blendMode", defaultInt = 0)
    fun setBlendMode(view: RNTHairDetectionView, effect: Int) {
        view.setHairEffect(effect)
    }

    @ReactProp(name = "contrast", defaultFloat = 1f)
    fun setContrast(view: RNTHairDetectionView, contrast: Float) {
        view.setContrast(contrast)
    }

    @ReactProp(name = "shineIntensity", defaultFloat = 1f)
    fun setShineIntensity(view: RNTHairDetectionView, intensity: Float) {
      view.setShineIntensity(intensity)
    }

    @ReactProp(name = "colorIntensity", defaultFloat = 1f)
    fun setColorIntensity(view: RNTHairDetectionView, intensity: Float) {
        view.setColorIntensity(intensity)
    }

    /**
     * Maps the command names JS dispatches to the ids that receiveCommand switches on.
     */
    override fun getCommandsMap(): Map<String?, Int>? {
        return MapBuilder.of(
            "captureImage",
            COMMAND_CAPTURE_IMAGE,
            "stop",
            COMMAND_STOP,
            "resume",
            COMMAND_RESUME,
            "makeVisible",
            COMMAND_VISIBLE,
            "makeInvisible",
            COMMAND_INVISIBLE
        )
    }

    /**
     * args is never read, and an id with no branch falls through and does nothing.
     */
    override fun receiveCommand(view: RNTHairDetectionView, commandId: Int, args: ReadableArray?) {
        when (commandId) {
            COMMAND_CAPTURE_IMAGE -> {
                view.captureImage()
            }
            // Stop and resume call onPause and onResume on the view class, not on this view
            // instance.
            COMMAND_STOP -> RNTHairDetectionView.onPause()
            COMMAND_RESUME -> RNTHairDetectionView.onResume()
            // INVISIBLE hides the view but keeps its layout space.
            COMMAND_VISIBLE -> view.visibility = View.VISIBLE
            COMMAND_INVISIBLE -> view.visibility = View.INVISIBLE
        }
    }

    /**
     * Maps the native event names to the bubbling JS props onCaptureImage and onAttached, so only
     * events dispatched under these top names reach those handlers.
     */
    override fun getExportedCustomBubblingEventTypeConstants(): MutableMap<String, Any> {
        return MapBuilder.builder<String, Any>()
            .put(
                "topCaptureImage",
                MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onCaptureImage"))
            )
            .put(
                "topAttachedMFE",
                MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onAttached"))
            )
            .build()
    }

    /**
     * The command ids must stay distinct, because getCommandsMap and receiveCommand both route
     * through these same values.
     */
    companion object {
        const val REACT_CLASS = "RNTHairDetection"
        const val COMMAND_CAPTURE_IMAGE = 1
        const val COMMAND_STOP = 2
        const val COMMAND_RESUME = 3
        const val COMMAND_VISIBLE = 4
        const val COMMAND_INVISIBLE = 5
    }
}
