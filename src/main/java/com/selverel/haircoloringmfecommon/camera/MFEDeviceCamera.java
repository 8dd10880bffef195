/*
 * start opens the camera for the requested facing, sets its preview size, and streams it into an
 * external GL texture whose frame notices go to the caller's listener. updateTexture latches the
 * newest frame and reports its size with the transform that turns it upright, using the display
 * rotation that onConfigurationChanged keeps current. stop releases the camera and hands the
 * texture and SurfaceTexture over as a GLObjectToDelete, which the owner takes through
 * removeGLObjectToBeDeleted and frees. takePicture and resumeCameraFromTakePicture act on the
 * camera while it is open.
 */
package com.selverel.haircoloringmfecommon.camera;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.WindowManager;

/**
 * The device camera, through android.hardware.Camera: previews into a SurfaceTexture on a GL
 * texture, at the supported size closest to the camera's own within maxDimension. Start, update
 * and stop run on the owner's GL thread.
 */
class MFEDeviceCamera implements MFECamera {

    /**
     * The size limit passed to the preview size search.
     */
    private final int mMaxDimension;

    private Camera mCamera;
    private boolean mIsFrontCamera;
    private MFEAndroidCameraParameters.CameraRotation mCameraRotation;
    private Camera.Size mPreviewSize;
    private int mTextureId;
    private SurfaceTexture mSurfaceTexture;
    private GLObjectToDelete mGLObjectToDelete;
    /**
     * Volatile because onConfigurationChanged may run on another thread while the GL thread reads
     * it.
     */
    private volatile int mDisplayRotationDegrees = 0;

    MFEDeviceCamera(int maxDimension) {
        mMaxDimension = maxDimension;
    }

    @Override
    public StartStatus start(StartParams startParams) {
        StartStatus status = new StartStatus();
        // Returns with hasStarted still false, which the owner reports as an error.
        if (!startParams.isEGLSetupSuccessful) {
            status.errorMessage = "Camera cannot start without an EGL context";
            return status;
        }
        mIsFrontCamera = startParams.cameraParametersAccordingToUser.isFrontCamera;
        mCameraRotation = startParams.cameraParametersAccordingToUser.cameraRotation;
        // Null when the device has no camera facing that way.
        Integer cameraId = MFEAndroidCameraUtil.getCameraId(mIsFrontCamera);
        if (cameraId == null) {
            status.errorMessage = "No " + (mIsFrontCamera ? "front" : "back") + " camera";
            return status;
        }
        try {
            mCamera = Camera.open(cameraId);
            Camera.Parameters parameters = mCamera.getParameters();
            Camera.Size cameraSize = parameters.getPreviewSize();
            // The search starts from the camera's current preview size.
            mPreviewSize = MFEAndroidCameraUtil.getOptimalPreviewSize(cameraSize.width, cameraSize.height, mMaxDimension, parameters);
            if (mPreviewSize == null) {
                throw new IllegalStateException("No usable preview size");
            }
            parameters.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
            mCamera.setParameters(parameters);

            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            mTextureId = textures[0];
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureId);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            mSurfaceTexture = new SurfaceTexture(mTextureId);
            // The listener is set before the preview starts, so the first frame is noticed.
            mSurfaceTexture.setOnFrameAvailableListener(startParams.onFrameAvailableListener);
            mCamera.setPreviewTexture(mSurfaceTexture);
            mCamera.startPreview();
            status.hasStarted = true;
        } catch (Exception e) {
            status.errorMessage = "Cannot start camera " + cameraId;
            status.errorCause = e;
            // stop releases whatever was opened so far, and a texture created before the failure
            // is handed over for deletion.
            stop();
        }
        return status;
    }

    @Override
    public TextureParams updateTexture() {
        TextureParams textureParams = new TextureParams();
        // Before start or after stop, the returned params are empty, and the owner's isValid check
        // drops them.
        if (mSurfaceTexture == null) {
            return textureParams;
        }
        // Latches the newest frame into the texture; this needs the context that owns the texture
        // to be current on the calling thread.
        mSurfaceTexture.updateTexImage();
        textureParams.textureId = mTextureId;
        textureParams.width = mPreviewSize.width;
        textureParams.height = mPreviewSize.height;
        textureParams.transformMatrix = MFEAndroidCameraUtil.getCameraTransformMatrix(
                MFEAndroidCameraUtil.getCameraOrientation(mIsFrontCamera, mDisplayRotationDegrees, mCameraRotation));
        return textureParams;
    }

    @Override
    public void onConfigurationChanged(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // getRotation gives 0 to 3 for quarter turns; for example, ROTATION_90 (1) gives 90
        // degrees.
        mDisplayRotationDegrees = windowManager.getDefaultDisplay().getRotation() * 90;
    }

    @Override
    public void close() {
        // Closing does the same work as stop.
        stop();
    }

    /**
     * Releases the camera; its texture and SurfaceTexture are left for the owner to delete on its
     * GL thread.
     */
    @Override
    public void stop() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        if (mSurfaceTexture != null) {
            // From here the texture belongs to the owner, which deletes it on its GL thread.
            mGLObjectToDelete = new GLObjectToDelete();
            mGLObjectToDelete.textureId = mTextureId;
            mGLObjectToDelete.surfaceTexture = mSurfaceTexture;
            mSurfaceTexture = null;
            mTextureId = 0;
        }
    }

    @Override
    public void resumeCameraFromTakePicture() {
        if (mCamera != null) {
            mCamera.startPreview();
        }
    }

    @Override
    public boolean isCameraPermissionRequired() {
        // This device camera always reports that it needs camera permission.
        return true;
    }

    @Override
    public GLObjectToDelete removeGLObjectToBeDeleted() {
        // Hands the object over once; a second call returns null until the next stop.
        GLObjectToDelete glObjectToDelete = mGLObjectToDelete;
        mGLObjectToDelete = null;
        return glObjectToDelete;
    }

    /**
     * Takes a still picture with the parameters the callback sets; the shutter sound plays when
     * defaultSystemAction is true. The preview stays stopped until resumeCameraFromTakePicture.
     */
    @Override
    public TakePictureStatus takePicture(boolean defaultSystemAction, final TakePictureCallback takePictureCallback) {
        TakePictureStatus status = new TakePictureStatus();
        // Without an open camera, no request is made and the error is returned instead.
        if (mCamera == null) {
            status.error = new IllegalStateException("Camera is not started");
            return status;
        }
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            // Lets the caller change picture settings before they are applied.
            takePictureCallback.onSetCameraParameters(parameters);
            mCamera.setParameters(parameters);
            mCamera.enableShutterSound(defaultSystemAction);
            // Captured at request time, so the picture is turned as the display stood when it was
            // asked for.
            final MFEAndroidCameraOrientation orientation =
                    MFEAndroidCameraUtil.getCameraOrientation(mIsFrontCamera, mDisplayRotationDegrees, mCameraRotation);
            mCamera.takePicture(null, null, (data, camera) ->
                    takePictureCallback.onPictureTaken(BitmapFactory.decodeByteArray(data, 0, data.length), orientation));
            // Success means only that the request was accepted; the picture arrives later through
            // the callback.
            status.success = true;
        } catch (RuntimeException e) {
            status.error = e;
        }
        return status;
    }
}
