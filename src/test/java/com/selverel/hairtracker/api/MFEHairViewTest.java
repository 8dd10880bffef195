/*
 * Runs MFEHairView end to end under Robolectric, with shadows for the native tracker and the
 * renderer that count detections and drawn frames and record settings. Each test builds the view
 * in an activity and waits for initialisation through ReactNativeStandIn.settle. It then starts
 * the view with a synthetic photo or the fake front camera. Finally it checks what reaches the
 * tracker, the renderer, the capture callbacks and the error callback. tearDown closes the view
 * after every test.
 */
package com.selverel.hairtracker.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.view.ViewGroup;

import com.galridex.matrix.standin.ReactNativeStandIn;
import com.galridex.matrix.standin.ShadowMFEHairTrackerNCNN;
import com.galridex.matrix.standin.ShadowMFERenderer;
import com.selverel.haircoloringmfecommon.camera.MFEAndroidCamera;
import com.selverel.haircoloringmfecommon.camera.MFEAndroidCameraParameters;
import com.selverel.haircoloringmfecommon.camera.MFEAndroidCameraUtil;
import com.selverel.haircoloringmfecommon.camera.MFEHairCameraFactory;
import com.selverel.haircoloringmfecommon.utils.MFEImage;
import com.selverel.hairtracker.MFEHairTrackerNCNN;
import com.selverel.hairtracker.ml.MFERenderer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * MFEHairView with a photo or a camera, through the stand-ins of the native library and the GPU.
 */
@RunWith(RobolectricTestRunner.class)
public class MFEHairViewTest {
    /**
     * Columns 0 to 19 of the photo take this colour, so any point such as (5, 5) lies in the hair.
     */
    static final int HAIR = Color.rgb(60, 40, 30);
    static final int SKIN = Color.rgb(220, 180, 150);

    private Activity activity;
    private MFEHairView view;
    private boolean ready;
    private final List<Bitmap> trackedFrames = new ArrayList<>();
    /**
     * Collects failures from the view's error callback and from the capture callbacks alike.
     */
    private final List<Throwable> errors = new ArrayList<>();
    // Held here: the view holds its callbacks weakly.
    private final MFEHairView.HairViewHairStateCallback stateCallback = (frame, foundHair) -> {
        // Only frames where hair was found are kept, so trackedFrames.get(0) throws if the tracker
        // reported none.
        if (foundHair) {
            trackedFrames.add(frame);
        }
    };
    /**
     * The error callback delivers a collection of throwables, which are appended in one step.
     */
    private final MFEHairView.HairViewErrorCallback errorCallback = errors::addAll;

    /**
     * Hair on the left half, skin on the right.
     */
    static Bitmap photo() {
        // A 40x30 photo is filled with skin, then its left 20 columns are overwritten with hair.
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(SKIN);
        for (int y = 0; y < 30; y++) {
            for (int x = 0; x < 20; x++) {
                photo.setPixel(x, y, HAIR);
            }
        }
        return photo;
    }

    /**
     * Builds a look from a one-bin swatch histogram and sets its colour intensity; the photo tests
     * use intensity 1.
     */
    static HairColoringLook redLook(float intensity) {
        HairColoringLook look = new HairColoringLook(
                new MFEHairColorHistogram(new int[]{1}, new int[]{200}, new int[]{0}, new int[]{0}, 1));
        look.hairColorIntensity = intensity;
        return look;
    }

    @Before
    public void setUp() throws InterruptedException {
        // Registers fake cameras before the view is created, so camera tests find a front camera
        // unless a test clears them.
        ReactNativeStandIn.addCameras();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new MFEHairView(activity);
        // The ready flag is set by the init completion callback;
        // photoIsTrackedWithAMaskAndRendered checks it.
        view.init(MFEHairView.Region.US, () -> ready = true);
        view.setHairStateCallback(stateCallback);
        view.setErrorCallback(errorCallback);
        // The 80x60 layout size is what captureFrameMaintainAspect later sizes its output to.
        activity.addContentView(view, new ViewGroup.LayoutParams(80, 60));
        // Waits for the queued initialisation work before any test runs.
        ReactNativeStandIn.settle();
    }

    @After
    public void tearDown() {
        view.close();
    }

    private ShadowMFERenderer renderer() {
        // The shadow of the most recently created renderer, which records frames drawn and the
        // settings it receives.
        return ShadowMFERenderer.last;
    }

    /**
     * The array is read as soon as captureFrame returns, so results count only if the callback has
     * already run; on failure the entries stay null and the error lands in errors.
     */
    private Bitmap[] capture() {
        Bitmap[] captured = new Bitmap[2];
        view.captureFrame(new MFERenderer.FrameCaptureCallback() {
            @Override
            public void onFrameCaptured(Bitmap inputImage, Bitmap outputImage, int fbWidth, int fbHeight) {
                captured[0] = inputImage;
                captured[1] = outputImage;
            }

            @Override
            public void onError(Exception e) {
                errors.add(e);
            }
        });
        return captured;
    }

    /**
     * Starts on the photo with a full-intensity red look and waits until both are processed.
     */
    private void startWithRedPhoto() throws InterruptedException {
        view.startRunningWithPhoto(photo());
        view.setLooks(Collections.singletonList(redLook(1f)));
        ReactNativeStandIn.settle();
    }

    @Test
    public void photoIsTrackedWithAMaskAndRendered() throws InterruptedException {
        assertTrue(ready);
        view.startRunningWithPhoto(photo());
        ReactNativeStandIn.settle();

        // The photo's width of 40 reaches the tracker unchanged.
        assertEquals(40, trackedFrames.get(0).getWidth());
        assertTrue(renderer().renderedFrames > 0);
        assertTrue(errors.isEmpty());
    }

    @Test
    public void renderingVersionChangeRetracksThePhoto() throws InterruptedException {
        startWithRedPhoto();
        // Detection count before the look change, so a rise shows the photo was tracked again.
        long detections = ShadowMFEHairTrackerNCNN.detections.get();
        HairColoringLook look = redLook(1f);
        look.renderingVersion = 2;

        view.setLooks(Collections.singletonList(look));
        ReactNativeStandIn.settle();

        // Rendering version 2 makes the tracker use the variable-radius guided filter.
        assertEquals(MFEHairTrackerNCNN.GuidedFilterMode.VariableRadius, ShadowMFEHairTrackerNCNN.lastGuidedFilterMode);
        assertTrue(ShadowMFEHairTrackerNCNN.detections.get() > detections);
        // The renderer now holds the new look, not the one from startWithRedPhoto.
        assertEquals(2, renderer().looks[0].renderingVersion);
    }

    @Test
    public void cameraFramesReachTheTrackerUpright() throws InterruptedException {
        view.startRunningWithCamera(activity, new MFEAndroidCameraParameters());
        ReactNativeStandIn.settle();

        // Computes the preview size the camera should pick for a 640x480 request capped at 640,
        // from camera 1's parameters.
        Camera.Size size = MFEAndroidCameraUtil.getOptimalPreviewSize(640, 480, 640, Camera.open(1).getParameters());
        // Takes a reference to the shared camera in order to push one frame by hand.
        MFEAndroidCamera.SingletonReference camera = new MFEAndroidCamera.SingletonReference(activity, MFEHairCameraFactory.instance);
        camera.get().onFrameAvailable(null);
        // Gives back the reference taken above.
        camera.release();
        ReactNativeStandIn.settle();

        // The front camera's sensor is turned a quarter: frames come upright, height first.
        assertEquals(size.height, trackedFrames.get(0).getWidth());
        assertEquals(size.width, trackedFrames.get(0).getHeight());
        assertTrue(errors.isEmpty());
    }

    @Test
    public void missingCameraReachesTheErrorCallback() throws InterruptedException {
        // Removing every fake camera makes the front camera lookup fail.
        ShadowCamera.clearCameraInfo();
        view.startRunningWithCamera(activity, new MFEAndroidCameraParameters());
        ReactNativeStandIn.settle();

        assertEquals("No front camera", errors.get(0).getMessage());
    }

    @Test
    public void capturesKeepTheFrameOrCropToTheView() throws InterruptedException {
        startWithRedPhoto();
        Bitmap[] captured = capture();
        // The input image is the photo itself, so the hair pixel keeps its original colour.
        assertEquals(HAIR, captured[0].getPixel(5, 5));

        Bitmap[] cropped = new Bitmap[1];
        view.captureFrameMaintainAspect(new MFERenderer.FrameCaptureCallback() {
            @Override
            public void onFrameCaptured(Bitmap inputImage, Bitmap outputImage, int fbWidth, int fbHeight) {
                cropped[0] = outputImage;
            }

            @Override
            public void onError(Exception e) {
                errors.add(e);
            }
        });
        // The aspect-keeping capture returns an image the size of the 80x60 view rather than the
        // 40x30 photo.
        assertEquals(80, cropped[0].getWidth());
        assertEquals(60, cropped[0].getHeight());
    }

    @Test
    public void captureBeforeAnyFrameIsAnError() {
        // Nothing has been started, so there is no frame and the callback reports an error instead
        // of images.
        Bitmap[] captured = capture();
        assertNull(captured[0]);
        assertEquals("Failed to capture frame", errors.get(0).getMessage());

        List<Exception> aspectErrors = new ArrayList<>();
        view.captureFrameMaintainAspect(new MFERenderer.FrameCaptureCallback() {
            @Override
            public void onFrameCaptured(Bitmap inputImage, Bitmap outputImage, int fbWidth, int fbHeight) {
            }

            @Override
            public void onError(Exception e) {
                aspectErrors.add(e);
            }
        });
        // The aspect-keeping variant fails with the same message.
        assertEquals("Failed to capture frame", aspectErrors.get(0).getMessage());
    }

    @Test
    public void originalHairColorArrivesOnTheMainThread() throws InterruptedException {
        startWithRedPhoto();
        int[][] color = new int[1][];
        Thread[] thread = new Thread[1];
        // The colour arrives only with a drawn frame, hence the requestRender and settle below.
        view.getOriginalHairColor(hairColor -> {
            color[0] = hairColor;
            thread[0] = Thread.currentThread();
        });
        view.requestRender();
        ReactNativeStandIn.settle();

        assertSame(Looper.getMainLooper().getThread(), thread[0]);
        // The hair half is uniform, so its colour reads back as HAIR, with index 0 holding red and
        // index 2 blue.
        assertEquals(Color.red(HAIR), color[0][0]);
        assertEquals(Color.blue(HAIR), color[0][2]);
    }

    @Test
    public void originalHairColorWithoutNativeStateLetsTheDrawEnd() throws InterruptedException {
        // With no Context no native state is made, and the request waits for a later frame.
        MFERenderer renderer = new MFERenderer(null, MFEHairView.Region.US, null);
        renderer.getOriginalHairColor(hairColor -> { });
        // Drawing runs on its own daemon thread so that a draw that never ends can neither block
        // the test nor keep the JVM alive.
        Thread draw = new Thread(() -> renderer.onDrawFrame(null));
        draw.setDaemon(true);
        draw.start();
        draw.join(5000);
        assertFalse(draw.isAlive());
    }

    @Test
    public void compareRatioAndClearTargetColorShowTheOriginalHair() throws InterruptedException {
        startWithRedPhoto();
        // At a compare ratio of 1 the output shows the image without recolouring, so the hair
        // pixel keeps its colour.
        view.setCompareRatio(1f);
        ReactNativeStandIn.settle();
        assertEquals(HAIR, capture()[1].getPixel(5, 5));

        // Clearing the target colour likewise leaves the hair as photographed.
        view.clearTargetColor();
        ReactNativeStandIn.settle();
        assertEquals(HAIR, capture()[1].getPixel(5, 5));
    }

    @Test
    public void rendererSettingsReachTheRenderer() throws InterruptedException {
        startWithRedPhoto();
        // Both values are expected unchanged on the renderer shadow after settle.
        view.setSkinSmoothingAmount(0.4f);
        view.setEnableRootRecoloring(true);
        ReactNativeStandIn.settle();

        assertEquals(0.4f, renderer().skinSmoothingIntensity, 0f);
        assertTrue(renderer().enableRootRecoloring);
    }

    @Test
    public void closedViewRefusesFrames() throws InterruptedException {
        startWithRedPhoto();
        // Closed before the calls below; tearDown calls close again afterwards.
        view.close();
        long detections = ShadowMFEHairTrackerNCNN.detections.get();

        // A camera frame on a closed view is dropped silently: the detection count does not move.
        view.onNewCameraFrame(new MFEImage(photo()));
        assertEquals(detections, ShadowMFEHairTrackerNCNN.detections.get());
        // A static frame instead fails an assertion with this message, and both resuming and
        // starting the camera throw.
        assertEquals("RenderThread is closed",
                assertThrows(AssertionError.class, () -> view.onReceivedStaticFrame(photo(), true)).getMessage());
        assertThrows(RuntimeException.class, view::onResume);
        assertThrows(IllegalStateException.class, () -> view.startRunningWithCamera(activity, new MFEAndroidCameraParameters()));
    }

    @Test
    public void recordingHandsTheFileToTheCompletionHandler() throws Exception {
        startWithRedPhoto();
        File video = File.createTempFile("clip", ".mp4");
        File[] recorded = new File[1];
        // Each requestRender and settle lets a frame, and then the stop, be processed before the
        // completion handler is read.
        view.startRecordingOutputToVideoFile(video, false);
        view.requestRender();
        ReactNativeStandIn.settle();
        view.stopRecording((videoFile, hasAudio, videoFrameCount, audioFrameCount) -> recorded[0] = videoFile);
        view.requestRender();
        ReactNativeStandIn.settle();

        // The handler receives the very file passed to startRecordingOutputToVideoFile.
        assertEquals(video, recorded[0]);
    }
}
