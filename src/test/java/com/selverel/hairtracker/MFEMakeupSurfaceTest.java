/*
 * Checks that MFEMakeupSurface draws only after it has been given a size, and that release ends
 * the GL thread it starts. The test finds that thread by comparing thread sets before and after
 * construction. It reaches the private native renderer by reflection to get its Robolectric
 * shadow, then counts draws and render-done callbacks before and after setSurface.
 */
package com.selverel.hairtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.galridex.matrix.standin.ShadowSurfaceRenderer;
import com.selverel.haircoloringmfecommon.utils.MFEDebugInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Field;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class MFEMakeupSurfaceTest {

    @Test
    public void rendersOnlyOnceSurfaceHasASizeAndReleaseEndsItsThread() throws Exception {
        // Snapshot of live threads, so the one started by the constructor can be picked out by its
        // name prefix.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        MFEMakeupSurface surface = new MFEMakeupSurface(null) { };
        Thread glThread = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> !before.contains(t) && t.getName().startsWith("MFESurfGL")).findFirst().get();
        AtomicInteger done = new AtomicInteger();
        MFEMakeupSurface.MFEMakeupSurfaceCallback callback = new MFEMakeupSurface.MFEMakeupSurfaceCallback() {
            @Override public MFEDebugInfo getDebugInfoToPopulateOn() { return null; }
            @Override public void onRenderDone(MFEDebugInfo info) { done.incrementAndGet(); }
        };
        surface.setCallback(callback);
        // Reflection is needed because mNative is private; Shadow.extract then gives the shadow
        // that records draws and the last texture id.
        Field f = MFEMakeupSurface.class.getDeclaredField("mNative");
        f.setAccessible(true);
        ShadowSurfaceRenderer renderer = Shadow.extract(f.get(surface));

        // Before setSurface there is no size, so this call neither draws nor reports completion.
        surface.renderFramebufferSync(64, 48, 7, null);
        assertEquals(0, done.get());
        assertEquals(0, renderer.drawCount);

        // A null surface with a 64x48 size is enough to let later renders draw.
        surface.setSurface(null, 64, 48);
        surface.renderFramebufferSync(64, 48, 7, null);
        assertEquals(1, done.get());
        assertEquals(1, renderer.drawCount);
        assertEquals(7, renderer.lastTextureId);
        surface.setCallback(callback); // keeps the weakly held callback reachable until here
        surface.release();
        // Waits at most five seconds, so a thread that never stops fails the test instead of
        // hanging it.
        glThread.join(5000);
        assertFalse(glThread.isAlive());
    }
}
