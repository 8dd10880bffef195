/*
 * Maps information from the android.hardware.Camera API onto orientation values, preview sizes and
 * transform matrices. getCameraOrientation finds a camera through getCameraId and combines its
 * mounting angle, the display rotation and an extra rotation into one MFEAndroidCameraOrientation.
 * getCameraTransformMatrix turns such a value into a Matrix that mirrors horizontally and then
 * rotates. getOptimalPreviewSize scores the supported preview sizes against a requested size on
 * its own. The class holds no state, and its methods are all static.
 */
package com.selverel.haircoloringmfecommon.camera;

import android.graphics.Matrix;
import android.hardware.Camera;

import java.util.List;

public class MFEAndroidCameraUtil {

    /**
     * Returns the index of the first camera whose facing matches, or null when none matches, for
     * example when there are zero cameras or no front camera.
     */
    public static Integer getCameraId(boolean frontCamera) {
        Integer id = null;

        int numCameras = Camera.getNumberOfCameras();


        // One CameraInfo is reused for every index, since getCameraInfo overwrites its fields.
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

        for (int i = 0; i < numCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);

            if (cameraInfo.facing == (frontCamera ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK)) {
                id = i;
                break;
            }
        }

        return id;
    }

    public static MFEAndroidCameraOrientation getCameraOrientation(boolean frontCamera,
                                                                   int displayRotationDegrees,
                                                                   MFEAndroidCameraParameters.CameraRotation cameraRotation) {
        MFEAndroidCameraOrientation cameraOrientationToReturn = null;

        // This default is returned unchanged when no matching camera is found or when any
        // exception is thrown inside the try block.
        if (frontCamera) {
            cameraOrientationToReturn = MFEAndroidCameraOrientation.ROTATE270_FLIP;
        } else {
            cameraOrientationToReturn = MFEAndroidCameraOrientation.ROTATE0_NOFLIP;
        }

        // A null rotation counts as no extra rotation, so the switch below never runs on null.
        if (cameraRotation == null) {
            cameraRotation = MFEAndroidCameraParameters.CameraRotation.ROTATE_0;
        }

        try {
            Integer cameraId = MFEAndroidCameraUtil.getCameraId(frontCamera);

            if (cameraId != null) {
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

                Camera.getCameraInfo(cameraId, cameraInfo);

                int cameraWantedOrientation;

                // Front cameras add the mounting angle and back cameras subtract it. Example: a
                // back sensor at 90 with display rotation 0 gives (360 - 90 + 0) % 360 = 270, and
                // a front sensor at 270 with display rotation 90 gives 0. A result that is not 0,
                // 90, 180 or 270, such as from a negative or non-right-angle display rotation,
                // falls into the default cases below.
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    cameraWantedOrientation = (cameraInfo.orientation + displayRotationDegrees) % 360;
                } else {
                    cameraWantedOrientation = (360 - cameraInfo.orientation + displayRotationDegrees) % 360;
                }

                // The extra rotation is added and wrapped, so 270 plus ROTATE_90 gives 360 % 360 =
                // 0.
                switch (cameraRotation) {
                    case ROTATE_90:
                        cameraWantedOrientation += 90;
                        cameraWantedOrientation %= 360;
                        break;
                    case ROTATE_180:
                        cameraWantedOrientation += 180;
                        cameraWantedOrientation %= 360;
                        break;
                    case ROTATE_270:
                        cameraWantedOrientation += 270;
                        cameraWantedOrientation %= 360;
                        break;
                    case ROTATE_0:
                    default:
                        break;
                }

                // The default branches give the same results as the fallbacks set before the try:
                // 270 with flip for front cameras, 0 without flip for back cameras.
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    switch (cameraWantedOrientation) {
                        default:
                        case 270:
                            cameraOrientationToReturn = MFEAndroidCameraOrientation.ROTATE270_FLIP;
                            break;
                        case 180:
                            cameraOrientationToReturn = MFEAndroidCameraOrientation.ROTATE180_FLIP;
                            break;
                        case 90:
                            cameraOrientationToReturn = MFEAndroidCameraOrientation.ROTATE90_FLIP;
                            break;
                        case 0:
                            cameraOrientationToReturn = MFEAndroidCameraOrientation.ROTATE0_FLIP;
                            break;
                    }
                } else {
                    switch (cameraWantedOrientation) {
                        case 270:
                            cameraOrientationToReturn = MFEAndroidCameraOrientation.ROTATE270_NOFLIP;
                            break;
                        case 180:
                            cameraOrientationToReturn = MFEAndroidCameraOrientation.ROTATE180_NOFLIP;
                            break;
                        case 90:
                            cameraOrientationToReturn = MFEAndroidCameraOrientation.ROTATE90_NOFLIP;
                            break;
                        default:
                        case 0:
                            cameraOrientationToReturn = MFEAndroidCameraOrientation.ROTATE0_NOFLIP;
                            break;
                    }
                }
            }
        } catch (Exception e) {
            // we simply ignore it
        }

        return cameraOrientationToReturn;
    }

    /**
     * The longer requested side is first clamped to maxDimension, keeping the ratio: 1920x1080
     * with 640 gives ratio 0.5625, so 640x360. A maxDimension of 0 or less turns the clamp off,
     * and a non-positive width or height skips it.
     */
    public static Camera.Size getOptimalPreviewSize(int width, int height, int maxDimension, Camera.Parameters cameraParameters) {
        boolean isWidthHeightInvalid = width <= 0 || height <= 0;

        if (maxDimension > 0 && !isWidthHeightInvalid) {
            if (width > height) {
                if (width > maxDimension) {
                    float ratio = (float)height / width;
                    width = maxDimension;
                    height = (int) (ratio * width);
                }
            } else {
                if (height > maxDimension) {
                    float ratio = (float)width / height;
                    height = maxDimension;
                    width = (int)(ratio * height);
                }
            }
        }

        // Math.max avoids dividing by zero when height is 0. In that case the ratio is never read,
        // because the invalid branch below ignores it.
        double aspectRatioVideoFormat = width / (double) Math.max(1, height);

        Camera.Size previewSize = null;

        if (cameraParameters != null) {
            double minEuclideanDistance = Double.MAX_VALUE;

            List<Camera.Size> cameraSizes = cameraParameters.getSupportedPreviewSizes();
            if (cameraSizes != null) {
                for (Camera.Size cameraSize : cameraSizes) {
                    // Entries with a null or non-positive dimension are skipped so the aspect
                    // ratio never divides by zero.
                    if (cameraSize == null || cameraSize.width <= 0 || cameraSize.height <= 0) {
                        continue;
                    }

                    double aspectRatio = cameraSize.width / (double)cameraSize.height;

                    double euclideanDistance = 0;

                    // With no usable target, the score is the reciprocal of the area, so the
                    // largest supported size wins.
                    if (isWidthHeightInvalid) {
                        euclideanDistance = 1.0 / (cameraSize.width * cameraSize.height);
                    } else {
                        // Sums the relative aspect error and the relative width and height errors.
                        // Example: for a 640x360 target, a 640x480 candidate gives 0.25 + 0 +
                        // 0.333, about 0.583.
                        euclideanDistance = Math.abs(aspectRatio - aspectRatioVideoFormat) / aspectRatioVideoFormat +
                                Math.abs((cameraSize.width - width) / (double) width) +
                                Math.abs((cameraSize.height - height) / (double) height);

                    }

                    // Only sizes with both sides divisible by 4 can win. Strict less-than keeps
                    // the earliest of tied sizes, and null is returned if nothing qualifies or
                    // cameraParameters is null.
                    if ((cameraSize.width % 4 == 0) && (cameraSize.height % 4 == 0) && (euclideanDistance < minEuclideanDistance)) {
                        minEuclideanDistance = euclideanDistance;
                        previewSize = cameraSize;
                    }
                }
            }
        }

        return previewSize;
    }

    /**
     * A null orientation yields the identity matrix. For the flip cases, postScale runs before
     * postRotate, so the mirror is applied first and the rotation by the negative angle after it.
     */
    public static Matrix getCameraTransformMatrix(MFEAndroidCameraOrientation cameraOrientation) {
        if (cameraOrientation == null) {
            cameraOrientation = MFEAndroidCameraOrientation.ROTATE0_NOFLIP;
        }

        Matrix transformMatrix = new Matrix();

        switch (cameraOrientation) {
            case ROTATE0_NOFLIP: {
                break;
            } case ROTATE0_FLIP: {
                transformMatrix.postScale(-1, 1);
                break;
            } case ROTATE90_NOFLIP: {
                transformMatrix.postRotate(-90);
                break;
            } case ROTATE90_FLIP: {
                transformMatrix.postScale(-1, 1);
                transformMatrix.postRotate(-90);
                break;
            } case ROTATE180_NOFLIP: {
                transformMatrix.postRotate(-180);
                break;
            } case ROTATE180_FLIP: {
                transformMatrix.postScale(-1, 1);
                transformMatrix.postRotate(-180);
                break;
            } case ROTATE270_NOFLIP: {
                transformMatrix.postRotate(-270);
                break;
            } case ROTATE270_FLIP: {
                transformMatrix.postScale(-1, 1);
                transformMatrix.postRotate(-270);
                break;
            }
        }

        return transformMatrix;
    }
}
