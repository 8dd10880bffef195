/*
 * Exercises three camera helpers under Robolectric, whose ShadowCamera supplies fake camera
 * records by id. getCameraOrientation is checked first with no camera, then with a front sensor at
 * 270 and a back sensor at 90. Each case combines the sensor angle with the display rotation and
 * an optional user rotation into an orientation that also carries a mirror flag.
 * getOptimalPreviewSize is checked against a supported-size list held by the shadow parameters,
 * and getCameraTransformMatrix by mapping the point (1, 2).
 */
package com.selverel.haircoloringmfecommon.camera;

import static com.selverel.haircoloringmfecommon.camera.MFEAndroidCameraOrientation.*;
import static com.selverel.haircoloringmfecommon.camera.MFEAndroidCameraParameters.CameraRotation.*;
import static com.selverel.haircoloringmfecommon.camera.MFEAndroidCameraUtil.getCameraOrientation;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class MFEAndroidCameraUtilTest {

    /**
     * Registers a fake camera with ShadowCamera; records accumulate during a test, so the order of
     * these calls decides which facings exist at each assertion.
     */
    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    @Test
    public void orientationFromSensorDisplayAndUserRotation() {
        // no camera of that facing: fallbacks
        assertEquals(ROTATE270_FLIP, getCameraOrientation(true, 90, ROTATE_180));
        // Only a front camera exists after this, so the back-facing request on the next line still
        // takes the fallback path.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        assertEquals(ROTATE0_NOFLIP, getCameraOrientation(false, 90, ROTATE_90));
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_BACK, 90);

        // front: (270 + display + user) % 360
        assertEquals(ROTATE0_FLIP, getCameraOrientation(true, 90, null));
        // Front with display 90 and user 180: (270 + 90 + 180) % 360 = 180.
        assertEquals(ROTATE180_FLIP, getCameraOrientation(true, 90, ROTATE_180));
        // Front with display 0 and user 180: 450 % 360 = 90.
        assertEquals(ROTATE90_FLIP, getCameraOrientation(true, 0, ROTATE_180));
        // back: (360 - 90 + display + user) % 360
        assertEquals(ROTATE270_NOFLIP, getCameraOrientation(false, 0, null));
        // Back with display 90 and user 90: (270 + 90 + 90) % 360 = 90.
        assertEquals(ROTATE90_NOFLIP, getCameraOrientation(false, 90, ROTATE_90));
        // Back with display 0 and user 270: 540 % 360 = 180.
        assertEquals(ROTATE180_NOFLIP, getCameraOrientation(false, 0, ROTATE_270));
    }

    /**
     * Formats the chosen size as "WxH" so assertions compare strings, and passes null through when
     * no size is chosen.
     */
    private static String pick(int w, int h, int max, Camera.Parameters p) {
        Camera.Size s = MFEAndroidCameraUtil.getOptimalPreviewSize(w, h, max, p);
        return s == null ? null : s.width + "x" + s.height;
    }

    @Test
    public void optimalPreviewSize() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        // Opening the registered id gives shadow-backed parameters whose supported preview sizes
        // the test controls.
        Camera.Parameters p = Camera.open(0).getParameters();
        ShadowCamera.ShadowParameters sp = Shadows.shadowOf(p);
        // Resets the supported list before adding sizes, so only the five below are offered.
        sp.initSupportedPreviewSizes();
        sp.addSupportedPreviewSize(1920, 1080);
        sp.addSupportedPreviewSize(640, 480);
        sp.addSupportedPreviewSize(640, 362); // nearest to 640x360 but not divisible by 4
        sp.addSupportedPreviewSize(640, 360);
        sp.addSupportedPreviewSize(360, 640);

        assertEquals("640x360", pick(1920, 1080, 640, p));  // scaled to 640x360
        assertEquals("360x640", pick(1080, 1920, 640, p));  // portrait scaled to 360x640
        assertEquals("1920x1080", pick(1920, 1080, 0, p));  // no limit
        assertEquals("1920x1080", pick(0, 0, 640, p));      // invalid request: largest
        // Null parameters give no size rather than an exception.
        assertNull(pick(1920, 1080, 640, null));

        // Replaces the list so that nothing matches 640x360 exactly and only the two sizes below
        // compete.
        sp.initSupportedPreviewSizes();
        sp.addSupportedPreviewSize(640, 362);
        sp.addSupportedPreviewSize(800, 448);
        // The size whose sides are multiples of 4 (800 / 4 = 200, 448 / 4 = 112) is chosen, even
        // though it is wider than the 640 cap and further from the request than 640x362, where 362
        // / 4 = 90.5.
        assertEquals("800x448", pick(640, 360, 640, p));
    }

    /**
     * Maps the point (1, 2) through the orientation's matrix and returns the transformed
     * coordinates.
     */
    private static float[] map(MFEAndroidCameraOrientation o) {
        float[] pt = {1, 2};
        MFEAndroidCameraUtil.getCameraTransformMatrix(o).mapPoints(pt);
        return pt;
    }

    @Test
    public void transformMatrixFlipsThenRotates() {
        // A -90 degree rotation sends (x, y) to (y, -x), so (1, 2) becomes (2, -1).
        assertArrayEquals(new float[]{2, -1}, map(ROTATE90_NOFLIP), 1e-4f);
        // mirror x first: (-1, 2), then rotate by -90
        assertArrayEquals(new float[]{2, 1}, map(ROTATE90_FLIP), 1e-4f);
        // A null orientation yields the identity matrix, leaving the point at (1, 2).
        assertArrayEquals(new float[]{1, 2}, map(null), 1e-4f);
    }
}
