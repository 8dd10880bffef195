/*
 * Stand-in for the SDK's native hair library: the native surface renderer a.a holds a handle and
 * counts the textures it drew.
 */
package com.galridex.matrix.standin;

import com.selverel.haircoloringmfecommon.utils.MFEDebugInfo;
import com.selverel.hairtracker.a.a;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.atomic.AtomicLong;

@Implements(a.class)
public class ShadowSurfaceRenderer {
    private static final AtomicLong sHandles = new AtomicLong();

    public volatile int drawCount;
    public volatile int lastTextureId;

    @Implementation
    protected long a() {
        return sHandles.incrementAndGet();
    }

    @Implementation
    protected void b() {
    }

    @Implementation
    protected void c(int textureId, float[] vertices, float[] textureCoordinates, MFEDebugInfo debugInfo) {
        lastTextureId = textureId;
        drawCount++;
    }
}
