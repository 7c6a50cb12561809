package com.jalralin.instashot.encode;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.view.Surface;

import com.jalralin.dialog.Logger;
import com.jalralin.instashot.codec.MediaCodecHelper;

import java.nio.ByteBuffer;

/**
 * VideoDecoder over MediaExtractor and a MediaCodec decoder rendering to the given surface.
 * After a seek, frames before the target are decoded but not shown.
 */
@TargetApi(18)
final class VideoDecoderImpl implements VideoDecoder {
    private static final long TIMEOUT_US = 10000L;

    private Surface surface;
    private FrameCallback callback;
    private String path;
    private MediaExtractor extractor;
    private MediaCodec decoder;
    private long durationUs = 0;
    private long skipUntilUs = -1;
    private boolean inputDone = false;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

    @Override
    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    @Override
    public void setCallback(FrameCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setFilePath(String path) {
        this.path = path;
    }

    @Override
    public int prepare() {
        try {
            extractor = MediaCodecHelper.createExtractor(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/")) {
                    extractor.selectTrack(i);
                    if (format.containsKey(MediaFormat.KEY_DURATION)) {
                        durationUs = format.getLong(MediaFormat.KEY_DURATION);
                    }
                    decoder = MediaCodec.createDecoderByType(mime);
                    decoder.configure(format, surface, null, 0);
                    decoder.start();
                    return 0;
                }
            }
            return 5633;
        } catch (Throwable e) {
            Logger.e("VideoDecoder", "prepare failed " + e);
            return 5634;
        }
    }

    @Override
    public void seekTo(long timeUs) {
        extractor.seekTo(timeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        decoder.flush();
        inputDone = false;
        skipUntilUs = timeUs;
    }

    @Override
    public long updateFrame() {
        while (true) {
            if (!inputDone) {
                int inIndex = decoder.dequeueInputBuffer(TIMEOUT_US);
                if (inIndex >= 0) {
                    ByteBuffer buffer = decoder.getInputBuffer(inIndex);
                    int size = extractor.readSampleData(buffer, 0);
                    if (size < 0) {
                        decoder.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        decoder.queueInputBuffer(inIndex, 0, size, extractor.getSampleTime(), 0);
                        extractor.advance();
                    }
                }
            }
            int outIndex = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
            if (outIndex >= 0) {
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    decoder.releaseOutputBuffer(outIndex, false);
                    return -1;
                }
                boolean render = info.size > 0 && info.presentationTimeUs >= skipUntilUs;
                decoder.releaseOutputBuffer(outIndex, render);
                if (render) {
                    if (callback != null) {
                        callback.onFrameDecoded(info.presentationTimeUs);
                    }
                    return info.presentationTimeUs;
                }
            }
        }
    }

    @Override
    public long getDuration() {
        return durationUs;
    }

    @Override
    public void release() {
        if (decoder != null) {
            try {
                decoder.stop();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            decoder.release();
            decoder = null;
        }
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
    }
}
