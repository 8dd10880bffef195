/*
 * Checks that HairTrackingThread makes a fresh frame texture when it resumes with a different EGL
 * render context. Resuming with handle 1 and then with handle 2 must give two different texture
 * ids for the same frame.
 */
package com.selverel.hairtracker.ml.tracking;

import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.opengl.EGLContext;

import com.selverel.hairtracker.api.MFEHairView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HairTrackingThreadTest {
    /**
     * EGLContext has no public constructor, so the handle-taking one is called by reflection;
     * different handles make different contexts.
     */
    private static EGLContext context(long handle) {
        return ReflectionHelpers.callConstructor(EGLContext.class, ReflectionHelpers.ClassParameter.from(long.class, handle));
    }

    @Test
    public void newRenderContextGetsANewFrameTexture() {
        HairTrackingThread thread = new HairTrackingThread(RuntimeEnvironment.getApplication(), MFEHairView.Region.US, context(1),
                new HairTrackingThread.HairTrackingThreadCallback() {
                    @Override
                    public void onTrackerReady() {
                    }

                    @Override
                    public void onHairTrackingStopped(boolean trackerCanBeReused) {
                    }
                });
        Bitmap frame = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        thread.onResume(context(1));
        // Texture id used for the frame under the first context.
        int first = thread.trackFrame(frame, true, false).frameTextureId;

        thread.onResume(context(2));
        assertNotEquals(first, thread.trackFrame(frame, true, false).frameTextureId);
        // Closes the thread so it does not outlive the test.
        thread.close();
    }
}
