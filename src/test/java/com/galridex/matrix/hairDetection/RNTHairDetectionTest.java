/*
 * Drives the RNTHairDetection and RNTHairDetectionLive view managers through ReactNativeStandIn
 * with props and commands. Results are read from ShadowMFERenderer's last recorded looks, calls
 * and frame count, from the events the host collects, and from Robolectric's camera shadow. Each
 * test gets a fresh main view, and tearDown closes its hair view so no tracking or rendering
 * outlives the test.
 */
package com.galridex.matrix.hairDetection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.galridex.matrix.standin.ReactNativeStandIn;
import com.galridex.matrix.standin.ShadowMFERenderer;
import com.selverel.hairtracker.api.HairColoringBlendEffect;
import com.selverel.hairtracker.api.HairColoringLook;
import com.selverel.hairtracker.api.MFEHairView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * The view managers as React Native drives them, through the host stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RNTHairDetectionTest {
    private static final int HAIR = Color.rgb(60, 40, 30);
    private static final String MANAGER = "RNTHairDetection";

    private ReactNativeStandIn host;
    private View view;

    @Before
    public void setUp() throws Exception {
        ReactNativeStandIn.addCameras();
        host = new ReactNativeStandIn();
        view = host.createView(MANAGER, 7, 80, 60);
    }

    @After
    public void tearDown() {
        hairView(view).close();
    }

    private static MFEHairView hairView(View view) {
        // The manager's view holds the MFEHairView two levels down, as child 0 of its child 0; the
        // casts fail if that nesting changes.
        return (MFEHairView) ((ViewGroup) ((ViewGroup) view).getChildAt(0)).getChildAt(0);
    }

    private HairColoringLook look() {
        // Reads the first look of the most recently recorded renderer, so it reflects the props
        // applied last.
        return ShadowMFERenderer.last.looks[0];
    }

    private static String swatch(int color) throws IOException {
        Bitmap swatch = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        swatch.eraseColor(color);
        File file = File.createTempFile("swatch", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            swatch.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private void showPhoto() throws InterruptedException {
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(HAIR);
        // Immutable, as a decoded photo is: the view recycles what it is given, and the hair view
        // keeps a copy of an immutable bitmap only.
        ((RNTHairDetectionView) view).setImage(photo.copy(Bitmap.Config.ARGB_8888, false));
        ReactNativeStandIn.settle();
    }

    @Test
    public void viewReportsAttached() {
        assertEquals("topAttachedMFE {}", host.events.get(0));
    }

    @Test
    public void coverImageSetsTheTargetColorUnlessItCannotBeRead() throws Exception {
        // A solid opaque blue swatch gives a histogram with a single bin, whose mean blue is 255.
        host.setProps(MANAGER, view, "coverImage", swatch(Color.rgb(0, 0, 255)));
        assertEquals(255, look().swatch.b[0]);

        // An unreadable path leaves the previous target colour in place, so bin 0 still reads 255
        // blue.
        host.setProps(MANAGER, view, "coverImage", "/no/such/swatch.png");
        assertEquals(255, look().swatch.b[0]);
    }

    @Test
    public void blendModesSetTheEffectAndOffsets() throws Exception {
        // These are the expected effect index and top and bottom offsets for blend modes 0 to 3.
        // Mode 1 maps to effect 2 and mode 2 to effect 1, so the mapping is not the identity.
        int[] effects = {0, 2, 1, 3};
        float[][] offsets = {{0f, 0f}, {0.15f, 0.3f}, {0f, 0f}, {-0.6f, 0.1f}};
        for (int mode = 0; mode < 4; mode++) {
            host.setProps(MANAGER, view, "blendMode", mode);
            assertEquals(HairColoringBlendEffect.getEffect(effects[mode]), look().blendEffect);
            assertEquals(offsets[mode][0], look().blendEffectParams.blendGradientOffsetTop, 0f);
            assertEquals(offsets[mode][1], look().blendEffectParams.blendGradientOffsetBottom, 0f);
        }

        // Mode 4 is outside the table. The renderer still gets a clear followed by a set of looks,
        // but the look keeps mode 3's effect and its top offset of -0.6.
        host.setProps(MANAGER, view, "blendMode", 4);
        List<String> calls = ShadowMFERenderer.last.calls;
        assertEquals(List.of("jniClearTargetLook", "jniSetLooks"), calls.subList(calls.size() - 2, calls.size()));
        assertEquals(HairColoringBlendEffect.getEffect(3), look().blendEffect);
        assertEquals(-0.6f, look().blendEffectParams.blendGradientOffsetTop, 0f);
    }

    @Test
    public void lookPropsReachTheRenderer() throws Exception {
        host.setProps(MANAGER, view, "contrast", 1.5, "shineIntensity", 0.3);
        assertEquals(1.5f, look().contrastBoostFactor, 0f);
        assertEquals(0.3f, look().shineIntensity, 0f);

        // After colorIntensity is set alone, shine reads 1 rather than the earlier 0.3; the test
        // pins that reset.
        host.setProps(MANAGER, view, "colorIntensity", 0.6);
        assertEquals(0.6f, look().hairColorIntensity, 0f);
        assertEquals(1f, look().shineIntensity, 0f);
    }

    @Test
    public void captureImageWritesThePreviewAndSendsItsPath() throws Exception {
        host.setProps(MANAGER, view, "coverImage", swatch(Color.rgb(0, 0, 255)));
        showPhoto();
        // The capture is checked on the saved JPEG itself: at pixel (10, 10) it must show the blue
        // target colour rather than the HAIR colour of the photo.
        host.command(MANAGER, view, "captureImage");

        String event = host.events.get(host.events.size() - 1);
        // The path is cut from the event text, from just after "imagePath=" (10 characters) up to
        // the last closing brace.
        String path = event.substring(event.indexOf("imagePath=") + 10, event.lastIndexOf('}'));
        assertTrue(event.startsWith("topCaptureImage") && path.endsWith("/MFE_Preview.jpg"));
        int pixel = BitmapFactory.decodeFile(path).getPixel(10, 10);
        assertTrue(Color.blue(pixel) > 200 && Color.red(pixel) < 50);
    }

    @Test
    public void commandsActOnTheView() throws Exception {
        showPhoto();
        // After stop, a prop change must render no frame, and after resume the frame count must
        // grow again.
        host.command(MANAGER, view, "stop");
        int frames = ShadowMFERenderer.last.renderedFrames;
        host.setProps(MANAGER, view, "contrast", 1.2);
        assertEquals(frames, ShadowMFERenderer.last.renderedFrames);

        host.command(MANAGER, view, "resume");
        assertTrue(ShadowMFERenderer.last.renderedFrames > frames);

        host.command(MANAGER, view, "makeInvisible");
        assertEquals(View.INVISIBLE, view.getVisibility());
        host.command(MANAGER, view, "makeVisible");
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    @Test
    public void liveViewStartsTheCameraAsked() throws Exception {
        View live = host.createView("RNTHairDetectionLive", 8, 80, 60);
        // isCameraFront false must open camera id 0 and true must open id 1. This view is closed
        // here because tearDown closes only the main view.
        host.setProps("RNTHairDetectionLive", live, "isCameraFront", false);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        host.setProps("RNTHairDetectionLive", live, "isCameraFront", true);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        hairView(live).close();
    }
}
