/*
 * Static helpers around MediaExtractor and MediaCodecList. createExtractor turns a path into an
 * extractor with its data source set, and getMediaFormat uses it to find the first video track,
 * always releasing it. getDecoderInfo scans the device codec list for a decoder of a mime type and
 * wraps any failure in DecoderQueryException. The API level 16 target matches these media classes.
 */
package com.jalralin.instashot.codec;

import android.annotation.TargetApi;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;

import com.jalralin.instashot.InstashotApplication;

import java.io.IOException;

/**
 * MediaExtractor and MediaCodecList lookups for the hardware save path. Paths are plain file
 * paths or "inshot://" followed by a content uri, as the editor hands them.
 */
@TargetApi(16)
public final class MediaCodecHelper {
    /**
     * A checked wrapper so callers must handle failures of the codec list query; the original
     * error is kept as the cause.
     */
    public static final class DecoderQueryException extends Exception {
        DecoderQueryException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * The caller owns the returned extractor and must release it; on a failing data source the
     * IOException propagates and the extractor is not released here.
     */
    public static MediaExtractor createExtractor(String path) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        if (path.startsWith("inshot://")) {
            extractor.setDataSource(InstashotApplication.getAppContext(), Uri.parse(path.substring("inshot://".length())), null);
        } else {
            extractor.setDataSource(path);
        }
        return extractor;
    }

    /**
     * The format of the file's first video track, or null when it has none or can't be read.
     */
    public static MediaFormat getMediaFormat(String path) {
        MediaExtractor extractor = null;
        try {
            extractor = createExtractor(path);
            // Tracks are checked in order, and the first whose mime starts with "video/" wins;
            // audio and tracks without a mime are skipped.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/")) {
                    return format;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // The finally block releases the extractor on every path, including after the early
            // return of a found format.
            if (extractor != null) {
                extractor.release();
            }
        }
        return null;
    }

    /**
     * The first decoder of the device for the mime type, or null when there is none.
     */
    public static MediaCodecInfo getDecoderInfo(String mimeType) throws DecoderQueryException {
        try {
            int codecCount = MediaCodecList.getCodecCount();
            for (int i = 0; i < codecCount; i++) {
                MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
                // Encoders are skipped, so only decoders can match.
                if (info.isEncoder()) {
                    continue;
                }
                for (String type : info.getSupportedTypes()) {
                    // Mime types are compared without regard to case.
                    if (type.equalsIgnoreCase(mimeType)) {
                        return info;
                    }
                }
            }
            return null;
        } catch (Throwable e) {
            throw new DecoderQueryException("Failed to query decoders for " + mimeType, e);
        }
    }
}
