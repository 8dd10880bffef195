/*
 * Encodes frames drawn by a makeup surface, plus optional microphone audio, into an MPEG-4 file
 * through MediaCodec encoders and a MediaMuxer. The codec and muxer work runs on one background
 * MFEThread. The constructor opens the muxer and starts a message loop that reposts itself. On
 * each tick the loop feeds one audio input buffer and drains encoder output into the muxer.
 * setupWithFramebuffer creates the encoders and hands the video input surface to the makeup
 * surface for rendering. pauseRecording drains and tears down the encoders while shifting the
 * clock, resumeRecording restarts the loop, and stopRecording flushes to end of stream, finalizes
 * the file and closes the thread.
 */
package com.selverel.hairtracker.video;

import android.graphics.Rect;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.opengl.EGLContext;
import android.os.Message;
import android.view.Surface;

import com.selverel.haircoloringmfecommon.utils.MFEGeneralUtil;
import com.selverel.hairtracker.MFEMakeupSurface;
import com.selverel.hairtracker.utils.MFEThread;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Records camera preview frames to an .mp4 file
 * with optional makeup applied to each preview frame.
 */
public class MFEMakeupVideoRecorder
    implements MFEThread.MFEThreadHandlerCallback {

    //file to which preview frames are written
    public final File mVideoFile;

    //true if attempting to record audio in addition to video
    private final boolean mRecordAudio;

    //width and height (in pixels) used for encoding video
    private int mWidth = -1;
    /**
     * A value of -1 means the size is not known yet; the video encoder is configured only once
     * both values are positive.
     */
    private int mHeight = -1;

    //MFEMakeupSurface which renders makeup to the encoder surface
    private MFEMakeupSurface mMakeupSurface;

    //background handler thread used to write preview frames
    private final MFEThread mRecordThread;
    /**
     * Message code of the polling loop. handleMessage reposts it with a delay while not paused,
     * and pauseRecording and stopRecording remove any pending copy.
     */
    private static final int RecordMsgWhat = 51;

    //used to encode video data to a buffer
    private MediaCodec mVideoEncoder;
    /**
     * True between start() and stop() of mVideoEncoder; handleMessage and writeToMuxer treat a
     * null or unstarted encoder as not ready.
     */
    private boolean mVideoEncoderStarted;
    /**
     * Created by the video encoder and given to the makeup surface, so rendered frames become
     * encoder input and no video input buffers are ever queued by hand.
     */
    private Surface mVideoEncoderInputSurface;

    //used to process audio data from the camera if mRecordAudio is true
    private MediaCodec mAudioEncoder;
    private boolean mAudioEncoderStarted;
    private AudioRecord mAudioRecord;
    /**
     * recordAudio reads samples only while this is true.
     */
    private boolean mAudioRecordStarted;

    //synchronous operations on the recorder thread will fail unless recorder is not paused
    private AtomicBoolean mPaused;
    /**
     * Base of getCurrentPresentationTimeNanoSec; resumeRecording moves it forward by each paused
     * span so timestamps continue without a gap.
     */
    private long startTimestamp;
    /**
     * Time in nanoseconds when pauseRecording finished, or null when not paused; the boxed Long
     * lets null mark the unpaused state.
     */
    private Long pausedTimestamp;
    /**
     * Set once a real encoded audio sample, not the placeholder, has been written to the muxer.
     */
    public boolean mHasAudio;

    /**
     * Initializes the recorder. If recordAudio is true, audio is recorded in addition to the video.
     * IMPORTANT RESOURCE MANAGEMENT NOTE: must be finished with stopRecording
     * @throws IllegalArgumentException if videoFile is null, does not exist or does not have
     * an .mp4 extension.
     */
    public MFEMakeupVideoRecorder(EGLContext parentContext,
                                  File videoFile, boolean recordAudio) {
        mVideoEncoder = null;
        mVideoEncoderStarted = false;
        mVideoEndOfStreamReached = false;

        mVideoEncoderInputSurface = null;

        mAudioEncoder = null;
        mAudioEncoderStarted = false;
        mAudioEndOfStreamReached = false;

        mAudioRecord = null;
        mAudioRecordStarted = false;

        mVideoTrackIndex = -1;
        mAudioTrackIndex = -1;

        mIsMuxerSetupForVideo = false; //see comment below
        mIsMuxerSetupForAudio = false; //see comment below
        mMuxerStarted = false;
        mMuxerStartTimestamp = 0;

        // Atomic because pauseRecording sets it on the caller's thread while handleMessage and the
        // create methods read it on the record thread.
        mPaused = new AtomicBoolean(false);
        startTimestamp = System.nanoTime();
        pausedTimestamp = null;

        // Accepts only an existing file whose text after the last '.' is .mp4 in any case. For
        // clip.MP4 the suffix is .MP4 and passes, while a path with no '.' at all fails.
        boolean fileValid = (videoFile != null && videoFile.exists());
        if (fileValid) {
            String filePath = videoFile.getAbsolutePath();
            int index = filePath.lastIndexOf('.');
            if (index >= 0) {
                String ext = filePath.substring(index);
                fileValid = ext.equalsIgnoreCase(".mp4");
            } else {
                fileValid = false;
            }
        }
        if (!fileValid) {
            throw new IllegalArgumentException("invalid video file path");
        }
        // Anonymous subclass builds vertices from the rectangle that
        // MFEGeneralUtil.getCenterInsideDstRect returns for the align and camera sizes; an empty
        // rectangle keeps the default vertices.
        mMakeupSurface = new MFEMakeupSurface(true, parentContext){
            @Override
            protected float[] getVertices(int alignW, int alignH, int cameraW, int cameraH) {
                Rect dstRect = MFEGeneralUtil.getCenterInsideDstRect(alignW, alignH, cameraW, cameraH);
                if (dstRect.isEmpty()) {
                    //no alignment
                    return super.getVertices(alignW, alignH, cameraW, cameraH);
                }

                return MFEGeneralUtil.rectToVertices(dstRect, cameraW, cameraH);
            }
        };
        mVideoFile = videoFile;
        mRecordAudio = recordAudio;

        // The thread delivers its handler messages to handleMessage of this recorder.
        mRecordThread = new MFEThread("MFEMakeupRecord");
        mRecordThread.setHandlerCallback(this);

        // Both BufferInfo objects are reused for every dequeue; writeToMuxer reads the flags, size
        // and timestamp of the latest output from them.
        mVideoBufferInfo = new MediaCodec.BufferInfo();
        mAudioBufferInfo = new MediaCodec.BufferInfo();

        // The muxer is created on the record thread, where all later muxer calls happen. If
        // creation throws, mMuxer stays null and writeToMuxer returns at once, so nothing is
        // written.
        mRecordThread.runSynchronously(new Runnable() {
            @Override
            public void run() {
                try {
                    mMuxer = new MediaMuxer(mVideoFile.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                } catch (IOException e) {
                    e.printStackTrace();
                    mMuxer = null;
                }
            }
        });

        // Starts the polling loop. Until setupWithFramebuffer creates the encoders, each tick does
        // nothing and reposts itself after 11 ms.
        mRecordThread.getHandler().sendEmptyMessage(RecordMsgWhat);
    }

    /**
     * Returns true when any encoder listing the mime type also lists COLOR_FormatSurface among its
     * color formats, which surface input in createAndStartVideoEncoder needs; a null mime gives
     * false.
     */
    private static boolean isSurfaceColorFormatSupported(String mime) {
        if (mime == null) {
            return false;
        }
        int N = MediaCodecList.getCodecCount();
        for (int i = 0; i < N; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (codecInfo == null || !codecInfo.isEncoder()) {
                continue;
            }
            String[] types = codecInfo.getSupportedTypes();
            if (types == null) {
                continue;
            }

            // Only the first matching type of each codec is checked; break moves on to the next
            // codec whether the capabilities were found or not.
            for (int j = 0; j < types.length; j++) {
                if (types[j].equalsIgnoreCase(mime)) {
                    MediaCodecInfo.CodecCapabilities caps = codecInfo.getCapabilitiesForType(mime);
                    if (caps==null) {
                        break;
                    }
                    int[] colorFormats = caps.colorFormats;
                    for (int k = 0; k < colorFormats.length; k++) {
                        if (colorFormats[k] == MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface) {
                            return true;
                        }
                    }
                    break;
                }
            }
        }
        return false;
    }

    /**
     * Runs on the record thread for each loop message: it feeds audio, drains the encoders into
     * the muxer, then reposts itself. It returns false for a null or unknown message.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg == null) {
            return false;
        }
        switch (msg.what) {
            case RecordMsgWhat: {
                // When paused the message is not reposted, which ends the loop until
                // resumeRecording posts a new one.
                if (!mPaused.get()) {
                    recordAudio();
                    writeToMuxer();
                    // Integer division gives 1000/15 = 66 ms per video frame and 1000/90 = 11 ms,
                    // so minDelay is 11. With no started video encoder the loop polls every 11 ms
                    // while waiting for setup. With the audio encoder running it also ticks every
                    // 11 ms to keep reading microphone data. With video only it waits 66 ms.
                    long delay = 1000 / VIDEO_FRAME_RATE;
                    long minDelay = Math.min(delay, 1000 / 90);
                    if (mVideoEncoder == null || !mVideoEncoderStarted) {
                        delay = 1000 / 90;
                    } else if (mAudioEncoder != null && mAudioEncoderStarted) {
                        delay = minDelay;
                    }
                    mRecordThread.getHandler().sendEmptyMessageDelayed(RecordMsgWhat, delay);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Stops and releases the encoders, the encoder input surface and the audio record.
     */
    private void destroyEncoderAndAudioRecord() {
        //stop surfaces, buffer, encoders, and recorders
        if (mAudioRecord != null && mAudioRecordStarted) {
            // Capture stops before the encoders, and every object is stopped before any is
            // released; the encoder started flags are cleared along the way.
            mAudioRecord.stop();
        }
        if (mVideoEncoder != null && mVideoEncoderStarted) {
            mVideoEncoder.stop();
            mVideoEncoderStarted = false;
        }
        if (mAudioEncoder != null && mAudioEncoderStarted) {
            mAudioEncoder.stop();
            mAudioEncoderStarted = false;
        }
        // The input surface is released before its encoder. Nulling each field lets the create
        // methods build fresh objects on a later setup.
        if (mVideoEncoderInputSurface != null) {
            mVideoEncoderInputSurface.release();
            mVideoEncoderInputSurface = null;
        }
        if (mAudioRecord != null) {
            mAudioRecord.release();
            mAudioRecord = null;
        }
        if (mVideoEncoder != null) {
            mVideoEncoder.release();
            mVideoEncoder = null;
        }
        if (mAudioEncoder != null) {
            mAudioEncoder.release();
            mAudioEncoder = null;
        }
    }

    /**
     * Callers render frames through this surface; it draws into the encoder input surface once
     * setupWithFramebuffer has run.
     */
    public MFEMakeupSurface getMakeupSurface() {
        return mMakeupSurface;
    }

    /**
     * Video encoder parameters
     */
    private static final int VIDEO_FRAME_RATE = 15;
    /**
     * 2,000,000 bits per second, about 250 KB of video per second.
     */
    private static final int VIDEO_BIT_RATE = 2000000;
    /**
     * MediaFormat reads an interval of 0 as a request for every frame to be a key frame.
     */
    private static final int VIDEO_IFRAME_INTERVAL = 0;
    private static final String VIDEO_MIME_TYPE = "video/avc";
    /**
     * Passed to dequeueOutputBuffer in microseconds, so each drain poll waits at most 0.1 ms.
     */
    private static final int VIDEO_ENCODER_DEQUEUE_TIMEOUT = 100; //microseconds - 0 means immediate return


    /**
     * Sets the width and height to use for video encoding and to set the
     * parameters for the makeup surface
     * @param w width (in pixels) to use for encoding
     * @param h height (in pixels) to use for encoding
     */
    public void setupWithFramebuffer(final int w, final int h) {
        // Queued without waiting. The three steps run in this order on the record thread, and each
        // returns at once while paused.
        mRecordThread.runAsync(new Runnable() {
            @Override
            public void run() {
                createAndStartVideoEncoder(w, h);
                createAndStartAudioEncoder();
                createAndStartAudioRecord();
            }
        });
    }

    /**
     * Call if not already started.  If w and h are positive, set mWidth and mHeight to w and h.
     * If size changes - ignored.
     */
    private void createAndStartVideoEncoder(int w, int h) {
        // While paused nothing is created, so a setup request that arrives during a pause has no
        // effect.
        if (mPaused.get()) {
            return;
        }
        if (mVideoEncoder == null) {
            try {
                // Without an AVC encoder that supports surface input, mVideoEncoder stays null and
                // writeToMuxer never writes anything.
                if (!isSurfaceColorFormatSupported(VIDEO_MIME_TYPE)) {
                    mVideoEncoder = null;
                }
                else {
                    mVideoEncoder = MediaCodec.createEncoderByType(VIDEO_MIME_TYPE);
                }
            } catch (IOException e) {
                e.printStackTrace();
                mVideoEncoder = null;
            }
            mVideoEncoderStarted = false;
        }

        // The size is taken only once: after 1280x720 is stored, a later call with 640x480 keeps
        // 1280x720.
        if (w>0 && h>0 && (mWidth<0 || mHeight<0)) {
            mWidth = w;
            mHeight = h;
        }

        // MediaCodec requires configure before createInputSurface, and createInputSurface before
        // start, when input comes from a surface.
        if (mVideoEncoder != null && !mVideoEncoderStarted && mWidth>0 && mHeight>0) {
            MediaFormat format = MediaFormat.createVideoFormat(VIDEO_MIME_TYPE, mWidth, mHeight);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            format.setInteger(MediaFormat.KEY_BIT_RATE, VIDEO_BIT_RATE);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, VIDEO_FRAME_RATE);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, VIDEO_IFRAME_INTERVAL);
            mVideoEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // A surface left from an earlier configuration is released before a new one replaces
            // it.
            if (mVideoEncoderInputSurface != null) {
                mVideoEncoderInputSurface.release();
                mVideoEncoderInputSurface = null;
            }
            mVideoEncoderInputSurface = mVideoEncoder.createInputSurface();
            // Hands the new surface and size to the makeup surface so its frames are rendered into
            // the encoder.
            mMakeupSurface.setSurface(mVideoEncoderInputSurface, mWidth, mHeight);
            mVideoEncoder.start();
            mVideoEncoderStarted = true;
        }
    }

    /**
     * Audio encoder and audio record parameters
     */
    private static final String AUDIO_MIME_TYPE = "audio/mp4a-latm";
    /**
     * Shared by the encoder format and the AudioRecord, so the PCM fed to the encoder matches its
     * configured rate.
     */
    private static final int AUDIO_SAMPLE_RATE = 44100;
    /**
     * 25 × 1024 = 25,600 bytes is the preferred AudioRecord buffer size.
     */
    private static final int AUDIO_FRAMES_PER_BUFFER = 25;
    private static final int AUDIO_ENCODER_DEQUEUE_TIMEOUT = 100; //microseconds - 0 means immediate return
    private static final int AUDIO_BUFFER_DEQUEUE_TIMEOUT = 100; //microseconds - 0 means immediate return
    /**
     * 64,000 bits per second for the AAC output.
     */
    private static final int AUDIO_BIT_RATE = 64000;
    /**
     * Used as the byte count of each AudioRecord read and as the size of the placeholder audio
     * sample.
     */
    private static final int AUDIO_SAMPLES_PER_FRAME = 1024;
    /**
     * Tried in order; the first source whose AudioRecord initializes is kept.
     */
    private static final int[] AUDIO_SOURCES =
            {MediaRecorder.AudioSource.CAMCORDER,
                    MediaRecorder.AudioSource.MIC,
                    MediaRecorder.AudioSource.DEFAULT};

    /**
     * Call if not already setup.  Returns immediately if mRecordAudio is false
     * This function should be called before record a video.
     */
    private void createAndStartAudioEncoder() {
        if (!mRecordAudio || mPaused.get()) {
            return;
        }
        // Mono AAC-LC at 44.1 kHz; the channel count and the channel mask both state one channel.
        int numChannels = 1;
        if (mAudioEncoder == null) {
            try {
                // If creation fails, the encoder stays null and recordAudio feeds no audio.
                mAudioEncoder = MediaCodec.createEncoderByType(AUDIO_MIME_TYPE);
            } catch (IOException e) {
                e.printStackTrace();
                mAudioEncoder = null;
            }
            mAudioEncoderStarted = false;
        }

        if (mAudioEncoder != null && !mAudioEncoderStarted) {
            MediaFormat format = MediaFormat.createAudioFormat(AUDIO_MIME_TYPE, AUDIO_SAMPLE_RATE, numChannels);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_IN_MONO);
            format.setInteger(MediaFormat.KEY_BIT_RATE, AUDIO_BIT_RATE);
            format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, numChannels);
            mAudioEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mAudioEncoder.start();
            mAudioEncoderStarted = true;
        }
    }

    /**
     * Call if not already setup.  Returns immediately if mRecordAudio is false
     * This function should be called before record a video.
     */
    private void createAndStartAudioRecord() {
        if (!mRecordAudio || mPaused.get()) {
            return;
        }
        int channelConfig = AudioFormat.CHANNEL_IN_MONO;
        if (mAudioRecord == null) {
            //sizeInBytes must be a multiple of 2
            int minBufferSize = AudioRecord.getMinBufferSize(AUDIO_SAMPLE_RATE, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
            final int AUDIO_SIZE_IN_BYTES = AUDIO_SAMPLES_PER_FRAME * AUDIO_FRAMES_PER_BUFFER;
            int sizeInBytes = AUDIO_SIZE_IN_BYTES;
            // The buffer must be at least getMinBufferSize. If 25,600 bytes is too small, it grows
            // to twice the next multiple of 1024 above the minimum. For example, a minimum of
            // 30,000 gives (29 + 1) × 2 × 1024 = 61,440 bytes, an even count as 16-bit samples
            // need.
            if (sizeInBytes < minBufferSize) {
                sizeInBytes = ((minBufferSize / AUDIO_SAMPLES_PER_FRAME) + 1) * 2 * AUDIO_SAMPLES_PER_FRAME;
            }
            // A record whose state is not STATE_INITIALIZED, or whose constructor throws, is
            // dropped and the next source is tried; if all fail, mAudioRecord stays null and
            // recordAudio does nothing.
            for (int source:AUDIO_SOURCES) {
                try {
                    mAudioRecord = new AudioRecord(source, AUDIO_SAMPLE_RATE, channelConfig, AudioFormat.ENCODING_PCM_16BIT, sizeInBytes);
                    if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                        mAudioRecord.release();
                        mAudioRecord = null;
                    }
                } catch (Exception e) {
                    mAudioRecord = null;
                }

                if (mAudioRecord != null) {
                    break;
                }
            }
            mAudioRecordStarted = false;
        }

        // Capture begins here; samples wait in the record's buffer until recordAudio reads them.
        if (mAudioRecord != null && !mAudioRecordStarted) {
            mAudioRecord.startRecording();
            mAudioRecordStarted = true;
        }
    }


    /**
     * Nanoseconds since the recording clock started, less every paused span. recordAudio divides
     * by 1000 to get MediaCodec microseconds, so 2,500,000,000 ns becomes 2,500,000 µs.
     */
    public long getCurrentPresentationTimeNanoSec() {
        return System.nanoTime()-startTimestamp;
    }

    /**
     * Blocks the caller until the record thread has drained and torn down the encoders. mPaused is
     * set before the work is queued so later loop messages and create calls see it, and
     * removeMessages then clears any repost already queued.
     */
    public void pauseRecording() {
        mPaused.set(true);
        mRecordThread.runSynchronously(new Runnable() {
            @Override
            public void run() {
                mRecordThread.getHandler().removeMessages(RecordMsgWhat);

                //before destroying video and audio source, write what we have to muxer
                writeToMuxer();
                destroyEncoderAndAudioRecord();
                // Marks when the pause began, so resumeRecording can measure its length.
                pausedTimestamp = System.nanoTime();
            }
        });
    }

    /**
     * Encoders torn down by pauseRecording are not rebuilt here; setupWithFramebuffer creates them
     * again.
     */
    public void resumeRecording() {
        mRecordThread.runAsync(new Runnable() {
            @Override
            public void run() {
                // Shifts the clock by the pause length. If paused at 10 s for 3 s, startTimestamp
                // grows by 3,000,000,000 ns, so the next timestamp is about 10 s rather than 13 s.
                // Math.max keeps the shift from going negative.
                if (pausedTimestamp != null) {
                    startTimestamp += Math.max(0,System.nanoTime()-pausedTimestamp);
                    pausedTimestamp = null;
                }
                mPaused.set(false);
                // Posts a loop message only if none is pending, so two loops never run side by
                // side.
                if (!mRecordThread.getHandler().hasMessages(RecordMsgWhat)) {
                    mRecordThread.getHandler().sendEmptyMessage(RecordMsgWhat);
                }
            }
        });
    }

    /**
     * Blocks until the file is finalized, then closes the record thread, so this must be the last
     * call on the recorder.
     */
    public void stopRecording() {
        mRecordThread.runSynchronously(new Runnable() {
            @Override
            public void run() {
                // No further loop ticks run, so from here only this drain touches the encoders.
                mRecordThread.getHandler().removeMessages(RecordMsgWhat);

                // With surface input, end of stream is signalled here rather than through a queued
                // buffer; the drain below then writes the remaining frames, until the encoder
                // reports end of stream.
                if (mVideoEncoder != null && mVideoEncoderStarted) {
                    mVideoEncoder.signalEndOfInputStream();
                }
                writeToMuxer();
                // Keeps draining until the encoder hands back a buffer flagged END_OF_STREAM. The
                // loop runs only after the muxer has started, since an unstarted muxer makes
                // writeToMuxer skip the drain.
                while (mMuxerStarted && mVideoEncoder != null && mVideoEncoderStarted && !mVideoEndOfStreamReached) {
                    writeToMuxer();
                }
                destroyEncoderAndAudioRecord();
                // MediaMuxer.stop throws IllegalStateException if start was never called, so the
                // muxer is stopped only once it has started; release frees it either way.
                if (mMuxer != null && mMuxerStarted) {
                    mMuxer.stop();
                    mMuxerStarted = false;
                    mMuxerStartTimestamp = 0;
                }
                if (mMuxer != null) {
                    mMuxer.release();
                    mMuxer = null;
                }
            }
        });
        mRecordThread.close();
    }

    /**
     * Reads recorded audio samples into the next free input buffer of the audio encoder
     */
    private void recordAudio() {
        // Returns unless the record and the encoder both exist and have started, so audio is fed
        // only between setup and pause.
        if (!mRecordAudio || mAudioRecord == null || mAudioEncoder == null ||
                !mAudioEncoderStarted || !mAudioRecordStarted) {
            return;
        }

        // dequeueInputBuffer returns an index into this array. If no buffer frees within 100 µs,
        // nothing is read this tick and the samples wait in the AudioRecord buffer.
        ByteBuffer[] buffers = mAudioEncoder.getInputBuffers();
        int index = mAudioEncoder.dequeueInputBuffer(AUDIO_BUFFER_DEQUEUE_TIMEOUT);
        int n = 0;
        if (index >= 0) {
            ByteBuffer buf = buffers[index];
            buf.clear();
            // Reads up to 1024 bytes, that is 512 mono 16-bit samples. The read does not move the
            // buffer position, so position(n) followed by flip makes the buffer span bytes 0 to n.
            n = mAudioRecord.read(buf, AUDIO_SAMPLES_PER_FRAME);
            if (n > 0) {
                buf.position(n);
                buf.flip();
            }
            // A failed read returns a negative code, which becomes an empty input of size 0. The
            // buffer is still queued, so the encoder gets it back. The timestamp is in
            // microseconds on the pause-adjusted clock.
            mAudioEncoder.queueInputBuffer(index, 0, Math.max(0, n), getCurrentPresentationTimeNanoSec()/1000, 0);
        }
    }

    /**
     * The following fields are needed when writing encoded data to muxer
     */
    private MediaMuxer mMuxer;
    /**
     * Track ids from addTrack; each is -1 until that encoder's output format has been added.
     */
    private int mVideoTrackIndex;
    /**
     * Set when the encoder emits a buffer flagged END_OF_STREAM; after that the drain no longer
     * dequeues from that encoder.
     */
    private boolean mVideoEndOfStreamReached;
    private int mAudioTrackIndex;
    private boolean mAudioEndOfStreamReached;
    private MediaCodec.BufferInfo mVideoBufferInfo;
    private MediaCodec.BufferInfo mAudioBufferInfo;
    //set once the encoder has reported its output format and its track was added to the muxer;
    //the muxer is started only after all needed tracks were added
    private boolean mIsMuxerSetupForVideo, mIsMuxerSetupForAudio;
    private boolean mMuxerStarted;
    /**
     * Presentation time of the first video sample written. Later video and audio samples at or
     * before it are dropped, so both tracks move forward from it.
     */
    private long mMuxerStartTimestamp;
    /**
     * Counts of samples written to the muxer; both are public so callers can read them.
     */
    public long videoFrameCount, audioFrameCount;

    /**
     * Write the most recent video or audio encoded data to the muxer
     */
    private void writeToMuxer() {
        // Nothing is written until the video encoder is running; audio alone never starts the
        // file.
        if (mMuxer == null || mVideoEncoder == null || !mVideoEncoderStarted) {
            return;
        }

        if (!mMuxerStarted) {
            // The muxer needs each track's format before start, and dequeueOutputBuffer reports
            // that format as INFO_OUTPUT_FORMAT_CHANGED before the encoder's first data.
            if (!mIsMuxerSetupForVideo && mVideoEncoder.dequeueOutputBuffer(mVideoBufferInfo, VIDEO_ENCODER_DEQUEUE_TIMEOUT) == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                mVideoTrackIndex = mMuxer.addTrack(mVideoEncoder.getOutputFormat());
                mIsMuxerSetupForVideo = true;
            }
            if (mRecordAudio && !mIsMuxerSetupForAudio) {
                if (mAudioEncoder != null && mAudioEncoderStarted && mAudioEncoder.dequeueOutputBuffer(mAudioBufferInfo, AUDIO_ENCODER_DEQUEUE_TIMEOUT) == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    mAudioTrackIndex = mMuxer.addTrack(mAudioEncoder.getOutputFormat());
                    mIsMuxerSetupForAudio = true;
                }
            }
            // Returns and waits for later ticks until the video track, and the audio track when
            // recording audio, are both added, because MediaMuxer rejects addTrack after start.
            if (!mIsMuxerSetupForVideo || (mRecordAudio && !mIsMuxerSetupForAudio)) {
                return;
            }
            int index = mVideoEncoder.dequeueOutputBuffer(mVideoBufferInfo, VIDEO_ENCODER_DEQUEUE_TIMEOUT);
            ByteBuffer videoBuf;
            if (index >= 0) {
                videoBuf = mVideoEncoder.getOutputBuffers()[index];
                if (videoBuf != null) {
                    // Codec config data already travels in the track format, so such buffers get
                    // size 0 and are skipped.
                    if ( (mVideoBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        mVideoBufferInfo.size = 0;
                    }
                    if (mVideoBufferInfo.size == 0) {
                        videoBuf = null;
                    }
                }
            }
            else {
                videoBuf = null;
            }

            if (videoBuf != null) {
                videoBuf.position(mVideoBufferInfo.offset);
                videoBuf.limit(mVideoBufferInfo.offset + mVideoBufferInfo.size);

                // With video only, the first real frame starts the muxer and its timestamp becomes
                // mMuxerStartTimestamp.
                if (!mRecordAudio) {
                    mMuxer.start();
                    mMuxerStarted = true;
                    mMuxerStartTimestamp = mVideoBufferInfo.presentationTimeUs;
                    mMuxer.writeSampleData(mVideoTrackIndex, videoBuf, mVideoBufferInfo);
                }
                else {
                    if (mAudioEncoder != null && mAudioEncoderStarted) {
                        int audioIndex;
                        // Searches the ready audio outputs for the first sample timed at or after
                        // the video frame, and releases older audio without writing it. A match
                        // starts the muxer and writes the video frame and that sample together,
                        // which ends the loop.
                        do {
                            audioIndex = mAudioEncoder.dequeueOutputBuffer(mAudioBufferInfo, AUDIO_ENCODER_DEQUEUE_TIMEOUT);
                            ByteBuffer audioBuf;
                            if (audioIndex >= 0) {
                                audioBuf = mAudioEncoder.getOutputBuffers()[audioIndex];
                                if (audioBuf == null) {
                                    mAudioEncoder.releaseOutputBuffer(audioIndex, false);
                                    break;
                                }
                                if ((mAudioBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                                    mAudioBufferInfo.size = 0;
                                }
                                if (mAudioBufferInfo.size == 0 || mAudioBufferInfo.presentationTimeUs < mVideoBufferInfo.presentationTimeUs) {
                                    audioBuf = null;
                                }
                            }
                            else {
                                audioBuf = null;
                            }
                            if (audioBuf != null) {
                                audioBuf.position(mAudioBufferInfo.offset);
                                audioBuf.limit(mAudioBufferInfo.offset + mAudioBufferInfo.size);
                                mMuxer.start();
                                mMuxerStarted = true;
                                mMuxerStartTimestamp = mVideoBufferInfo.presentationTimeUs;
                                mMuxer.writeSampleData(mVideoTrackIndex, videoBuf, mVideoBufferInfo);
                                mMuxer.writeSampleData(mAudioTrackIndex, audioBuf, mAudioBufferInfo);
                                videoFrameCount++;
                                audioFrameCount++;
                                mHasAudio = true;
                            }
                            // Each dequeued index goes back to the encoder whether written or not;
                            // otherwise the encoder would run out of output buffers.
                            if (audioIndex >= 0) {
                                mAudioEncoder.releaseOutputBuffer(audioIndex, false);
                            }
                        } while (audioIndex >= 0 && !mMuxerStarted);
                    }
                    // If no usable audio was ready, a placeholder of 1024 zero bytes goes into the
                    // audio track at the video frame's timestamp, so the muxer still starts with a
                    // sample in both tracks.
                    if (!mMuxerStarted) {
                        ByteBuffer dummy = ByteBuffer.wrap(new byte[AUDIO_SAMPLES_PER_FRAME]);
                        MediaCodec.BufferInfo dummyInfo = new MediaCodec.BufferInfo();
                        dummyInfo.offset = 0;
                        dummyInfo.presentationTimeUs = mVideoBufferInfo.presentationTimeUs;
                        dummyInfo.size = AUDIO_SAMPLES_PER_FRAME;
                        dummyInfo.flags = MediaCodec.BUFFER_FLAG_KEY_FRAME;
                        mMuxer.start();
                        mMuxerStarted = true;
                        mMuxerStartTimestamp = mVideoBufferInfo.presentationTimeUs;
                        mMuxer.writeSampleData(mVideoTrackIndex, videoBuf, mVideoBufferInfo);
                        mMuxer.writeSampleData(mAudioTrackIndex, dummy, dummyInfo);
                    }
                }
            }
            // The video buffer is released only after any write, since writeSampleData reads from
            // it.
            if (index >= 0) {
                mVideoEncoder.releaseOutputBuffer(index, false);
            }

            // If no real video frame has arrived yet, the muxer is still unstarted, so the next
            // tick tries again.
            if (!mMuxerStarted) {
                return;
            }
        }
        // Drains until dequeueOutputBuffer returns a negative code after its 100 µs wait, such as
        // INFO_TRY_AGAIN_LATER, or until the end-of-stream buffer.
        if (!mVideoEndOfStreamReached) {
            int index = -1;
            do {
                index = mVideoEncoder.dequeueOutputBuffer(mVideoBufferInfo, VIDEO_ENCODER_DEQUEUE_TIMEOUT);

                ByteBuffer videoBuf;
                if (index >= 0) {
                    videoBuf = mVideoEncoder.getOutputBuffers()[index];
                    if (videoBuf == null) {
                        mVideoEncoder.releaseOutputBuffer(index, false);
                        break;
                    }
                    if ( (mVideoBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        mVideoBufferInfo.size = 0;
                    }
                    // Empty buffers and buffers timed at or before the start sample are dropped,
                    // so the video track moves forward from the first frame written.
                    if ( mVideoBufferInfo.size == 0 || mVideoBufferInfo.presentationTimeUs <= mMuxerStartTimestamp) {
                        videoBuf = null;
                    }
                }
                else {
                    videoBuf = null;
                }
                if (videoBuf != null) {
                    videoBuf.position(mVideoBufferInfo.offset);
                    videoBuf.limit(mVideoBufferInfo.offset + mVideoBufferInfo.size);
                    mMuxer.writeSampleData(mVideoTrackIndex, videoBuf, mVideoBufferInfo);
                    videoFrameCount++;
                }
                if (index >= 0) {
                    mVideoEncoder.releaseOutputBuffer(index, false);

                    // The end-of-stream flag is checked after release; stopRecording keeps looping
                    // until mVideoEndOfStreamReached is set here.
                    if ((mVideoBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        mVideoEndOfStreamReached = true;
                        break;
                    }
                }
            } while(index >= 0);
        }
        // Audio is drained only when recording audio with a started encoder that has not reached
        // end of stream.
        if (!mRecordAudio || mAudioEndOfStreamReached || mAudioEncoder == null || !mAudioEncoderStarted) {
            return;
        }

        int audioIndex;
        do {
            audioIndex = mAudioEncoder.dequeueOutputBuffer(mAudioBufferInfo, AUDIO_ENCODER_DEQUEUE_TIMEOUT);
            ByteBuffer audioBuf;
            if (audioIndex >= 0) {
                audioBuf = mAudioEncoder.getOutputBuffers()[audioIndex];
                if (audioBuf == null) {
                    mAudioEncoder.releaseOutputBuffer(audioIndex, false);
                    break;
                }
                if ((mAudioBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    mAudioBufferInfo.size = 0;
                }
                // The same rule as for video: config data, empty buffers and audio timed at or
                // before the start sample are not written.
                if (mAudioBufferInfo.size == 0 || mAudioBufferInfo.presentationTimeUs <= mMuxerStartTimestamp) {
                    audioBuf = null;
                }
            }
            else {
                audioBuf = null;
            }
            if (audioBuf != null) {
                audioBuf.position(mAudioBufferInfo.offset);
                audioBuf.limit(mAudioBufferInfo.offset + mAudioBufferInfo.size);
                mMuxer.writeSampleData(mAudioTrackIndex, audioBuf, mAudioBufferInfo);
                audioFrameCount++;
                mHasAudio = true;
            }
            if (audioIndex >= 0) {
                mAudioEncoder.releaseOutputBuffer(audioIndex,false);

                // Marks the audio stream as finished, so later calls skip this drain.
                if ( (mAudioBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    mAudioEndOfStreamReached = true;
                    break;
                }
            }
        } while (audioIndex >=0);
    }
}
