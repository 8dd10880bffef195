package com.selverel.hairtracker.a;

import com.selverel.haircoloringmfecommon.utils.MFEDebugInfo;

/**
 * Native surface renderer, shaped like mfea.d: d() creates the native state, f() tells whether it
 * exists, c() draws a texture through it, e() releases it.
 */
public class a
{
    // Pointer to the native state held as a long
    private long k = 0;

    // Native API
    private native long a();
    private native void b();
    public  native void c(int texture_id, float[] vertices, float[] texture_coordinates, MFEDebugInfo debug_info);

    // Creates the native state
    public void d() { k = a(); }
    // Releases the native state, if any
    public void e() { if (k != 0) { b(); k = 0; } }
    // Whether the native state exists
    public boolean f() { return k!=0; }
}
