/*
 * Tests the output-file checks of MFEMakeupVideoRecorder and the quad its makeup surface uses to
 * place a framebuffer inside a larger surface. The vertex arrays hold x, y pairs in normalized
 * device coordinates.
 */
package com.selverel.hairtracker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

import com.selverel.hairtracker.video.MFEMakeupVideoRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MFEMakeupVideoRecorderTest {

    @Test
    public void rejectsMissingOrNonMp4File() throws Exception {
        File txt = File.createTempFile("rec", ".txt");
        txt.deleteOnExit();
        // A path not ending in .mp4 is rejected even though the file exists.
        assertThrows(IllegalArgumentException.class, () -> new MFEMakeupVideoRecorder(null, txt, false));
        // The nanoTime suffix keeps this .mp4 path from naming an existing file, so the rejection
        // is for absence.
        File missing = new File(txt.getParentFile(), "missing-" + System.nanoTime() + ".mp4");
        assertThrows(IllegalArgumentException.class, () -> new MFEMakeupVideoRecorder(null, missing, false));
    }

    @Test
    public void surfaceCentresFramebufferInsideSurface() throws Exception {
        File mp4 = File.createTempFile("rec", ".mp4");
        mp4.deleteOnExit();
        // The temp file exists and ends in .mp4, so construction succeeds.
        MFEMakeupVideoRecorder recorder = new MFEMakeupVideoRecorder(null, mp4, false);
        // For a 100x100 framebuffer in a 200x100 surface the heights match, so y spans -1 to 1,
        // and the width is 100 / 200 = 0.5 of the surface, centred, so x spans -0.5 to 0.5; a zero
        // framebuffer size gives the full quad.
        MFEMakeupSurface surface = recorder.getMakeupSurface();

        // bottom-left, bottom-right, top-left, top-right
        assertArrayEquals(new float[]{-0.5f, -1, 0.5f, -1, -0.5f, 1, 0.5f, 1},
                surface.getVertices(100, 100, 200, 100), 1e-6f);
        // no size to align: full-frame quad
        assertArrayEquals(new float[]{-1, -1, 1, -1, -1, 1, 1, 1},
                surface.getVertices(0, 0, 200, 100), 0f);
        recorder.stopRecording();
    }
}
