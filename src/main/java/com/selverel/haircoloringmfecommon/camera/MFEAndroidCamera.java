/*
 * Callers share one camera through SingletonReference, register frame callbacks and forward resume
 * and pause. Those calls decide when to request a start or stop from an MFEStartStopController
 * built with this object as its StartStop. The camera work runs on a private MFESharedGLThread:
 * the camera reports new frames to onFrameAvailable, which updates the texture there, renders it
 * into a bitmap, and passes one MFEImage to all registered callbacks. The program, the framebuffer
 * and the camera texture are created and deleted only inside GL-thread tasks. Start failures and
 * runtime exceptions while handling a frame reach the callbacks through
 * onProcessCameraFrameErrors.
 */
package com.selverel.haircoloringmfecommon.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.selverel.haircoloringmfecommon.utils.MFEImage;
import com.selverel.haircoloringmfecommon.utils.MFESharedGLThread;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs a camera for the callbacks that ask for frames: it starts while resumed and asked, stops
 * otherwise (through an {@link MFEStartStopController}), and on its GL thread draws each new camera
 * texture upright into a framebuffer, read back into the bitmap every callback gets.
 */
public class MFEAndroidCamera implements MFEStartStopController.StartStop, SurfaceTexture.OnFrameAvailableListener {

    /**
     * Frames arrive on the GL thread; start errors arrive on whatever thread ran start.
     */
    public interface MFEAndroidCameraUpdateCallback {
        void onNewCameraFrame(MFEImage image);

        /**
         * Each callback gets its own one-element list, so it may keep or change the list without
         * affecting other callbacks.
         */
        void onProcessCameraFrameErrors(ArrayList<Throwable> throwables);
    }

    /**
     * A reference to the one camera that all references share; it is closed when the last
     * reference is released, and get() gives null after release.
     */
    public static class SingletonReference {
        /**
         * Created by the first reference and cleared when the count returns to zero; every access
         * holds the class lock.
         */
        private static MFEAndroidCamera sCamera;
        /**
         * The number of references not yet released.
         */
        private static int sReferenceCount = 0;

        /**
         * Volatile so that get, called without the lock, sees the null that release writes.
         */
        private volatile MFEAndroidCamera mCamera;

        public SingletonReference(Context context, MFECameraFactory factory) {
            synchronized (SingletonReference.class) {
                // Once a camera exists, later references reuse it and ignore their own context and
                // factory; after the last release, the next reference builds a new camera.
                if (sCamera == null) {
                    sCamera = new MFEAndroidCamera(context, factory);
                }
                sReferenceCount++;
                mCamera = sCamera;
            }
        }

        public MFEAndroidCamera get() {
            return mCamera;
        }

        public void release() {
            synchronized (SingletonReference.class) {
                // A second release of the same reference returns here, so one reference lowers the
                // count at most once.
                if (mCamera == null) {
                    return;
                }
                mCamera = null;
                // Example: two references make the count 2; the first release leaves 1 and the
                // camera open, and the second reaches 0 and closes it.
                if (--sReferenceCount == 0) {
                    sCamera.close();
                    sCamera = null;
                }
            }
        }
    }

    /**
     * Passes clip-space positions through unchanged and hands each texture coordinate on to the
     * fragment shader.
     */
    private static final String kVertexShader =
            "attribute vec2 aPosition;\n" +
            "attribute vec2 aTexCoord;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "  gl_Position = vec4(aPosition, 0.0, 1.0);\n" +
            "  vTexCoord = aTexCoord;\n" +
            "}\n";
    /**
     * Samples through samplerExternalOES, the sampler type a SurfaceTexture's camera texture
     * needs.
     */
    private static final String kFragmentShader =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "uniform samplerExternalOES uTexture;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(uTexture, vTexCoord);\n" +
            "}\n";
    /**
     * Corners in triangle-strip order: bottom-left, bottom-right, top-left, top-right, matching
     * the vertex array in drawToBitmap.
     */
    private static final float[] kTextureCoordinates = {0, 0, 1, 0, 0, 1, 1, 1};

    private final MFECamera mCamera;
    private final MFESharedGLThread mGLThread = new MFESharedGLThread("MFECameraGL");
    private final MFEStartStopController mController = new MFEStartStopController(this);
    private final CopyOnWriteArrayList<MFEAndroidCameraUpdateCallback> mCallbacks = new CopyOnWriteArrayList<>();
    /**
     * Written under this object's lock but read in start, hence volatile.
     */
    private volatile MFEAndroidCameraParameters mParameters = new MFEAndroidCameraParameters();
    /**
     * Read and written only in synchronized methods.
     */
    private boolean mResumed = false;

    // Used on the GL thread only.
    private int mProgram = 0;
    /**
     * 0 means no framebuffer exists yet.
     */
    private int mFramebuffer = 0;
    private int mFramebufferTexture = 0;
    /**
     * The size the framebuffer was built for, so drawToBitmap can reuse it while frames keep that
     * size.
     */
    private int mFramebufferWidth = 0;
    private int mFramebufferHeight = 0;

    /**
     * Reachable only through SingletonReference; it reads the display rotation once so the first
     * frames are turned correctly.
     */
    private MFEAndroidCamera(Context context, MFECameraFactory factory) {
        mCamera = factory.createCamera(context);
        mCamera.onConfigurationChanged(context);
    }

    /**
     * Refreshes the rotation before starting, and starts only when some callback is already
     * waiting.
     */
    public synchronized void onResume(Context context) {
        mResumed = true;
        mCamera.onConfigurationChanged(context);
        if (!mCallbacks.isEmpty()) {
            mController.start();
        }
    }

    public synchronized void onPause() {
        mResumed = false;
        mController.stop();
    }

    /**
     * A running camera restarts with the new parameters.
     */
    public synchronized void setCameraParameters(Context context, MFEAndroidCameraParameters parameters) {
        mParameters = parameters;
        mCamera.onConfigurationChanged(context);
        // Restarts only when a start is requested; a stopped camera picks up mParameters at its
        // next start.
        if (mController.getRequestState() == MFEStartStopController.State.start) {
            mController.stop();
            mController.start();
        }
    }

    public synchronized void requestCameraFramesForCallback(Context context, MFEAndroidCameraUpdateCallback callback) {
        // addIfAbsent keeps a callback from being listed twice, so it gets each frame once and one
        // stop call removes it.
        mCallbacks.addIfAbsent(callback);
        // While paused, the callback stays listed and onResume starts the camera for it.
        if (mResumed) {
            mController.start();
        }
    }

    public synchronized void stopCameraFramesForCallback(MFEAndroidCameraUpdateCallback callback) {
        mCallbacks.remove(callback);
        // The camera stops only once no callback is left.
        if (mCallbacks.isEmpty()) {
            mController.stop();
        }
    }

    /**
     * Not synchronized; it only forwards the new display rotation to the camera.
     */
    public void onConfigurationChanged(Context context) {
        mCamera.onConfigurationChanged(context);
    }

    @Override
    public void start() {
        final MFECamera.StartParams startParams = new MFECamera.StartParams();
        startParams.cameraParametersAccordingToUser = mParameters;
        startParams.onFrameAvailableListener = this;
        // The lambda cannot assign a local, so it writes the camera's status into this slot; the
        // slot is read after runOnGLThreadSync returns.
        final MFECamera.StartStatus[] status = new MFECamera.StartStatus[1];
        mGLThread.runOnGLThreadSync(() -> {
            // A camera such as MFEDeviceCamera needs a current context to create its texture, and
            // returns an error status without one.
            startParams.isEGLSetupSuccessful = EGL14.eglGetCurrentContext() != EGL14.EGL_NO_CONTEXT;
            status[0] = mCamera.start(startParams);
        });
        // A failed start is reported to every registered callback, wrapping the camera's cause
        // when it gave one.
        if (!status[0].hasStarted) {
            reportErrors(status[0].errorCause != null
                    ? new RuntimeException(status[0].errorMessage, status[0].errorCause)
                    : new RuntimeException(status[0].errorMessage));
        }
    }

    @Override
    public void stop() {
        // Stopping and deleting the camera texture happen together on the GL thread; the program
        // and framebuffer are kept for the next start.
        mGLThread.runOnGLThreadSync(() -> {
            mCamera.stop();
            deleteCameraGLObjects();
        });
    }

    /**
     * A new camera frame: drawn and handed to the callbacks on the GL thread.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Running here keeps updateTexture and drawing on the thread whose context owns the camera
        // texture.
        mGLThread.runOnGLThreadSync(() -> {
            try {
                MFECamera.TextureParams texture = mCamera.updateTexture();
                // For example, MFEDeviceCamera returns empty TextureParams after stop; such a
                // frame is dropped without an error.
                if (texture == null || !texture.isValid()) {
                    return;
                }
                // One bitmap per frame, shared by every callback.
                MFEImage image = new MFEImage(drawToBitmap(texture));
                for (MFEAndroidCameraUpdateCallback callback : mCallbacks) {
                    callback.onNewCameraFrame(image);
                }
            } catch (RuntimeException e) {
                // Runtime exceptions from the frame or from a callback go to
                // onProcessCameraFrameErrors instead of propagating to the caller.
                reportErrors(e);
            }
        });
    }

    private void reportErrors(Throwable error) {
        // CopyOnWriteArrayList iterates a snapshot, so a callback may unregister itself during the
        // report.
        for (MFEAndroidCameraUpdateCallback callback : mCallbacks) {
            callback.onProcessCameraFrameErrors(new ArrayList<>(Collections.singletonList(error)));
        }
    }

    /**
     * Called from SingletonReference.release when the count reaches zero, with the class lock
     * held.
     */
    private void close() {
        mController.stop();
        // GL cleanup is handed to the controller after the stop request; mGLThread.close is called
        // after runOnGLThreadSync returns, once that cleanup has finished.
        mController.execute(() -> {
            mGLThread.runOnGLThreadSync(() -> {
                mCamera.close();
                deleteCameraGLObjects();
                // The framebuffer and program outlive stop and start cycles, so they are deleted
                // only here.
                deleteFramebuffer();
                if (mProgram != 0) {
                    GLES20.glDeleteProgram(mProgram);
                    mProgram = 0;
                }
            });
            mGLThread.close();
        });
        mController.shutdown();
    }

    private void deleteCameraGLObjects() {
        // Taking the object clears the camera's reference, so each texture and SurfaceTexture is
        // deleted once.
        MFECamera.GLObjectToDelete glObjectToDelete = mCamera.removeGLObjectToBeDeleted();
        if (glObjectToDelete != null) {
            glObjectToDelete.surfaceTexture.release();
            GLES20.glDeleteTextures(1, new int[]{glObjectToDelete.textureId}, 0);
        }
    }

    /**
     * Draws the camera texture turned by its transform into a framebuffer of the turned size, and
     * reads it back as an ARGB bitmap.
     */
    private Bitmap drawToBitmap(MFECamera.TextureParams texture) {
        // mapVectors turns the frame size with the transform; if the transform turns by 90
        // degrees, a 640x480 preview gives a vector near (±480, ±640).
        float[] size = {texture.width, texture.height};
        texture.transformMatrix.mapVectors(size);
        // Taking abs and rounding turns that vector into a 480x640 output.
        int width = Math.round(Math.abs(size[0]));
        int height = Math.round(Math.abs(size[1]));

        // Built on the first drawn frame and kept until close.
        if (mProgram == 0) {
            mProgram = createProgram();
        }
        // Rebuilt only when the output size changes, for example after a rotation or a camera
        // switch.
        if (mFramebufferWidth != width || mFramebufferHeight != height) {
            createFramebuffer(width, height);
        }

        // The quad is turned by the camera transform, then flipped vertically: glReadPixels gives
        // the bottom row first, and a bitmap starts with its top row.
        float[] vertices = {-1, -1, 1, -1, -1, 1, 1, 1};
        texture.transformMatrix.mapPoints(vertices);
        // Negates every y value, which sits at the odd indices of the x,y pairs.
        for (int i = 1; i < vertices.length; i += 2) {
            vertices[i] = -vertices[i];
        }

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFramebuffer);
        GLES20.glViewport(0, 0, width, height);
        GLES20.glUseProgram(mProgram);
        int position = GLES20.glGetAttribLocation(mProgram, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(mProgram, "aTexCoord");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, toBuffer(vertices));
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, toBuffer(kTextureCoordinates));
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture.textureId);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "uTexture"), 0);
        // Four vertices in a triangle strip cover the quad with two triangles.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // 4 bytes per RGBA pixel: 480x640 needs 1,228,800 bytes.
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        // Restores the default framebuffer so later GL work on this thread does not draw into
        // ours.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // An ARGB_8888 bitmap stores its bytes as R, G, B, A, which matches the GL_RGBA,
        // GL_UNSIGNED_BYTE layout that was read.
        bitmap.copyPixelsFromBuffer(pixels);
        return bitmap;
    }

    private static FloatBuffer toBuffer(float[] values) {
        // glVertexAttribPointer needs a direct buffer in native byte order; position is reset to 0
        // so GL reads from the first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    private static int createProgram() {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, createShader(GLES20.GL_VERTEX_SHADER, kVertexShader));
        GLES20.glAttachShader(program, createShader(GLES20.GL_FRAGMENT_SHADER, kFragmentShader));
        GLES20.glLinkProgram(program);
        return program;
    }

    private static int createShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private void createFramebuffer(int width, int height) {
        // Frees the objects built for the previous size before making new ones.
        deleteFramebuffer();
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        mFramebufferTexture = ids[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFramebufferTexture);
        // Allocates storage with no initial data; the draw fills it.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        // This texture has only level 0, so a non-mipmap minification filter is set in place of
        // the default.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glGenFramebuffers(1, ids, 0);
        mFramebuffer = ids[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFramebuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, mFramebufferTexture, 0);
        // Unbound here; drawToBitmap binds it again before drawing.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        mFramebufferWidth = width;
        mFramebufferHeight = height;
    }

    private void deleteFramebuffer() {
        // A zero id means nothing is allocated, so a repeated call does nothing; the sizes are
        // reset to 0 so the next draw rebuilds the framebuffer.
        if (mFramebuffer != 0) {
            GLES20.glDeleteFramebuffers(1, new int[]{mFramebuffer}, 0);
            GLES20.glDeleteTextures(1, new int[]{mFramebufferTexture}, 0);
            mFramebuffer = mFramebufferTexture = 0;
            mFramebufferWidth = mFramebufferHeight = 0;
        }
    }
}
