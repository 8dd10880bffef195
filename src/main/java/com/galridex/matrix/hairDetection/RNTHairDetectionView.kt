/*
 * Hosts a hair-coloring view from the tracker library inside a React Native view, feeds it the
 * camera or a still photo, and restyles it from JavaScript-driven setters. The two-argument
 * constructor creates the hair view, nests it in an inflated layout, and starts the front camera
 * once the library's init callback fires. Each setter edits the one shared look and resends it as
 * a one-element list, so earlier settings carry over. The hair view is held in the companion
 * object, so the static onPause and onResume act on whichever instance created it last. Captures
 * are written as a JPEG in internal storage and their path is sent to JavaScript as an event.
 */
package com.galridex.matrix.hairDetection

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.uimanager.events.RCTEventEmitter
import com.galridex.matrix.R
import com.selverel.haircoloringmfecommon.camera.MFEAndroidCameraParameters
import com.selverel.hairtracker.api.HairColoringBlendEffect
import com.selverel.hairtracker.api.HairColoringLook
import com.selverel.hairtracker.api.MFEHairColorHistogram
import com.selverel.hairtracker.api.MFEHairView
import com.selverel.hairtracker.ml.MFERenderer
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

class RNTHairDetectionView : FrameLayout {

    private lateinit var reactContext: ReactContext
    /**
     * Reused by every setter: each one changes only its own fields, so values set earlier stay in
     * the look that is resent.
     */
    private var mLook = HairColoringLook()
    /**
     * True from the end of onAttachedToWindow until detach begins.
     */
    private var mIsInit = false
    private var mHairLayout: FrameLayout? = null
    /**
     * Runs a full measure and layout at the view's current size, with both dimensions fixed as
     * EXACTLY, so the nested children are sized to this view.
     */
    private val measureAndLayout = Runnable {
        measure(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        )
        layout(left, top, right, bottom)
    }
    private val mMainHandler = Handler(Looper.getMainLooper())

    /**
     * Shared by startLiveTryOn and startCamera; each call overwrites isFrontCamera before
     * starting.
     */
    var parameters = MFEAndroidCameraParameters()


    /**
     * Does not create a hair view, so the methods below, which use !!, need one already made by
     * the two-argument constructor.
     */
    constructor(context: Context) : super(context) {
        reactContext = context as ReactContext
    }

    constructor(context: Context, activity: Activity) : super(context) {
        reactContext = context as ReactContext

        // Stored in the companion field, replacing any hair view created by an earlier instance.
        mMFEHairView = MFEHairView(context)
        // The init callback posts startLiveTryOn to the main looper, so the camera starts on the
        // UI thread only after init completes.
        mMFEHairView!!.init(
            MFEHairView.Region.US
        ) { mMainHandler.post { startLiveTryOn() } }

        mHairLayout =
            activity.layoutInflater.inflate(R.layout.hair_detection, null) as FrameLayout

        mHairLayout!!.addView(mMFEHairView)

        addView(mHairLayout)
    }

    /**
     * Always selects the front camera, overriding any earlier startCamera(false).
     */
    fun startLiveTryOn() {
        parameters.isFrontCamera = true
        mMFEHairView!!.startRunningWithCamera(context, parameters)
    }

    /**
     * The bitmap is recycled after being handed over, so the caller must not use it afterwards.
     */
    fun setImage(image: Bitmap) {
        mMFEHairView!!.startRunningWithPhoto(image)

        visibility = VISIBLE

        if (!image.isRecycled)
            image.recycle()
    }

    fun setShineIntensity(value: Float) {
        mLook.shineIntensity = value

        mMFEHairView!!.setLooks(listOf(mLook))
    }

    /**
     * 0 and 2 pick effects 0 and 1 with no gradient offsets; 1 picks effect 2 with offsets 0.15
     * and 0.3; 3 picks effect 3 with offsets -0.6 and 0.1; 4 clears the target color and leaves
     * the look unchanged; any other value just resends the look.
     */
    fun setHairEffect(value: Int) {
        when (value) {
            0 -> {
                mLook.blendEffect = HairColoringBlendEffect.getEffect(0)
                mLook.blendEffectParams.blendGradientOffsetTop = 0.0f
                mLook.blendEffectParams.blendGradientOffsetBottom = 0.0f
            }

            1 -> {
                mLook.blendEffect = HairColoringBlendEffect.getEffect(2)
                mLook.blendEffectParams.blendGradientOffsetTop = 0.15f
                mLook.blendEffectParams.blendGradientOffsetBottom = 0.3f
            }

            2 -> {
                mLook.blendEffect = HairColoringBlendEffect.getEffect(1)
                mLook.blendEffectParams.blendGradientOffsetTop = 0.0f
                mLook.blendEffectParams.blendGradientOffsetBottom = 0.0f
            }

            3 -> {
                mLook.blendEffect = HairColoringBlendEffect.getEffect(3)
                mLook.blendEffectParams.blendGradientOffsetTop = -0.6f
                mLook.blendEffectParams.blendGradientOffsetBottom = 0.1f
            }

            4 -> {
                mMFEHairView!!.clearTargetColor()
            }
        }

        mMFEHairView!!.setLooks(listOf(mLook))
    }

    fun setColorIntensity(value: Float) {
        // Resets shine to 1.0, discarding any value from setShineIntensity.
        mLook.shineIntensity = 1.0f
        mLook.hairColorIntensity = value

        mMFEHairView!!.setLooks(listOf(mLook))
    }

    fun setContrast(value: Float) {
        mLook.contrastBoostFactor = value

        mMFEHairView!!.setLooks(listOf(mLook))
    }

    fun startCamera(isFrontCamera: Boolean) {
        parameters.isFrontCamera = isFrontCamera
        mMFEHairView!!.startRunningWithCamera(context, parameters)
    }

    fun updateTargetColor(hairColorHistogram: MFEHairColorHistogram) {
        mLook.swatch = hairColorHistogram

        mMFEHairView!!.setLooks(listOf(mLook))
    }

    /**
     * Asynchronous: the result reaches JavaScript only through the topCaptureImage event.
     */
    fun captureImage() {
        mMFEHairView!!.captureFrame(object : MFERenderer.FrameCaptureCallback {
            override fun onFrameCaptured(
                originalBitmap: Bitmap,
                filteredBitmap: Bitmap,
                x: Int,
                y: Int
            ) {
                // A fixed name, so each capture replaces the previous preview file.
                val path = reactContext.filesDir.absolutePath + "/MFE_Preview.jpg"
                val stream = ByteArrayOutputStream()
                // Only the filtered frame is saved, compressed to JPEG at quality 70 in memory
                // before the file is opened.
                filteredBitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream)
                val file = File(path)
                if (file.exists()) {
                    file.delete()
                }
                try {
                    val outputStream = FileOutputStream(file)
                    outputStream.write(stream.toByteArray())
                    outputStream.flush()
                    outputStream.close()
                } catch (e: Exception) {
                    // No event is sent for a preview that could not be written.
                    Log.d("ERROR", e.toString())
                    return
                }

                val event = Arguments.createMap()
                event.putString("imagePath", path)

                // The view's id routes the event to the matching React component.
                reactContext.getJSModule(RCTEventEmitter::class.java).receiveEvent(
                    id, "topCaptureImage", event
                )
            }

            override fun onError(e: Exception) {
                Log.d("ERROR", e.toString())
            }

        })
    }

    override fun requestLayout() {
        super.requestLayout()

        // Re-measure and lay out the view on the UI thread after each layout request.
        post(measureAndLayout)
    }

    /**
     * Resumes the shared hair view, then sends topAttachedMFE with an empty payload.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        onResume()

        val event = Arguments.createMap()
        reactContext.getJSModule(RCTEventEmitter::class.java).receiveEvent(
            id, "topAttachedMFE", event
        )
        mIsInit = true
    }

    override fun onDetachedFromWindow() {
        mIsInit = false
        super.onDetachedFromWindow()
    }

    companion object {
        /**
         * One hair view per process, shared by all instances of this class.
         */
        private var mMFEHairView: MFEHairView? = null

        /**
         * Does nothing when no hair view exists; exceptions thrown by the library are ignored.
         */
        fun onPause() {
            if (mMFEHairView != null) {
                try {
                    mMFEHairView!!.onPause()
                } catch (_: Exception) {

                }
            }
        }

        fun onResume() {
            if (mMFEHairView != null) {
                try {
                    mMFEHairView!!.onResume()
                } catch (_: Exception) {

                }
            }
        }
    }
}
