/*
 * Defines the camera contract used by the hair-coloring code. start takes StartParams and reports
 * StartStatus. After that, updateTexture returns the current texture id, size and transform, and
 * takePicture reports through TakePictureCallback. removeGLObjectToBeDeleted hands back a texture
 * id and SurfaceTexture for deletion.
 */
package com.selverel.haircoloringmfecommon.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

interface MFECamera {
    final class StartParams {
        MFEAndroidCameraParametersCallback parametersCallback;
        MFEAndroidCameraParameters cameraParametersAccordingToUser;
        SurfaceTexture.OnFrameAvailableListener onFrameAvailableListener;
        boolean isEGLSetupSuccessful;
    }

    final class StartStatus {
        /**
         * Starts as false, so a status that is never updated reports failure.
         */
        boolean hasStarted = false;
        String errorMessage;
        Throwable errorCause;
    }

    class TakePictureStatus {
        boolean success;
        Throwable error;
    }

    final class GLObjectToDelete {
        int textureId;
        SurfaceTexture surfaceTexture;
    }

    final class TextureParams {
        int textureId;

        int width;
        int height;
        Matrix transformMatrix = new Matrix();

        /**
         * Valid only with a nonzero texture id and a positive width and height.
         */
        boolean isValid() {
            return (textureId != 0) && (width > 0) && (height > 0);
        }
    }

    interface TakePictureCallback {
        void onSetCameraParameters(Camera.Parameters parametersToUse);
        void onPictureTaken(Bitmap bitmap, MFEAndroidCameraOrientation cameraOrientation);
    }

    StartStatus start(StartParams startParams);
    TextureParams updateTexture();

    void onConfigurationChanged(Context context);
    void close();
    void stop();
    void resumeCameraFromTakePicture();
    boolean isCameraPermissionRequired();

    GLObjectToDelete removeGLObjectToBeDeleted();

    TakePictureStatus takePicture(boolean defaultSystemAction, TakePictureCallback takePictureCallback);
}
