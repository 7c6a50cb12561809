/*
 * Stands in for the native video library (FFmpeg's libraries and libvideoeditor, loaded by
 * VideoUtils.loadVideoLibraries) that common.VideoEditor wraps: it isn't here and can't be built
 * from this code. Robolectric routes VideoEditor's native methods to this shadow (named in
 * robolectric.properties, with com.jalralin.instashot.common instrumented); VideoEditor's own
 * code and callbacks run as they are. Video info is read from the real file with the served
 * pure-Java MP4 reader org.mp4parser:isoparser; the software save writes the cut with its muxer
 * (org.mp4parser:muxer). Native methods not named here keep Robolectric's
 * default for instrumented native methods (they do nothing and return 0, false or null).
 *
 * Left out: the save only copies the source's samples from the keyframe at or before the cut's
 * start to the cut's end. It leaves out the overlays (text, emoji, stickers, frames, watermark),
 * filters, rotation, flips, position, background and blur, resizing, volumes (a muted source only
 * drops its sound), fade-out and MP3 music (music the muxer can't read is dropped).
 */
package com.jalralin.instashot.stubs;

import android.app.ActivityThread;
import android.graphics.Bitmap;
import android.net.Uri;

import com.jalralin.instashot.common.VideoEditor;
import com.jalralin.instashot.data.VideoClipProperty;

import org.mp4parser.IsoFile;
import org.mp4parser.boxes.iso14496.part12.MediaHeaderBox;
import org.mp4parser.boxes.iso14496.part12.MovieHeaderBox;
import org.mp4parser.boxes.iso14496.part12.TimeToSampleBox;
import org.mp4parser.boxes.iso14496.part12.TrackBox;
import org.mp4parser.boxes.iso14496.part12.TrackHeaderBox;
import org.mp4parser.boxes.sampleentry.AbstractSampleEntry;
import org.mp4parser.boxes.sampleentry.VisualSampleEntry;
import org.mp4parser.support.Matrix;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.muxer.tracks.ClippedTrack;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.channels.Channels;
import java.util.Arrays;
import java.util.Locale;

@Implements(VideoEditor.class)
public class ShadowVideoEditor {

    /**
     * The stand-in library is always present, so loading it succeeds.
     */
    @Implementation
    protected static void loadNativeLibraries() {
        try {
            Field field = VideoEditor.class.getDeclaredField("librariesLoaded");
            field.setAccessible(true);
            field.setBoolean(null, true);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Answers in the form VideoEditor.readVideoInfo parses: "key=value" entries joined by commas,
     * duration in seconds, rotation in degrees, FFmpeg's codec names. A file that can't be read
     * answers "result=-1".
     */
    @Implementation
    protected static String nativeGetVideoInfo(String filePath) {
        IsoFile isoFile = null;
        try {
            isoFile = new IsoFile(Channels.newChannel(openInput(filePath)));
            StringBuilder info = new StringBuilder("result=0");
            MovieHeaderBox movieHeader = isoFile.getMovieBox().getMovieHeaderBox();
            info.append(",duration=").append(String.format(Locale.US, "%.3f",
                    movieHeader.getDuration() / (double) movieHeader.getTimescale()));
            for (TrackBox track : isoFile.getMovieBox().getBoxes(TrackBox.class)) {
                String handler = track.getMediaBox().getHandlerBox().getHandlerType();
                AbstractSampleEntry entry = track.getSampleTableBox().getSampleDescriptionBox().getSampleEntry();
                String codec = entry != null ? codecName(entry.getType()) : "unknown";
                if ("vide".equals(handler)) {
                    TrackHeaderBox trackHeader = track.getTrackHeaderBox();
                    int width = (int) trackHeader.getWidth();
                    int height = (int) trackHeader.getHeight();
                    if (entry instanceof VisualSampleEntry) {
                        width = ((VisualSampleEntry) entry).getWidth();
                        height = ((VisualSampleEntry) entry).getHeight();
                    }
                    info.append(",width=").append(width);
                    info.append(",height=").append(height);
                    info.append(",rotate=").append(rotation(trackHeader.getMatrix()));
                    info.append(",videocodec=").append(codec);
                    info.append(",fps=").append(String.format(Locale.US, "%.2f", frameRate(track)));
                } else if ("soun".equals(handler)) {
                    info.append(",audiocodec=").append(codec);
                }
            }
            return info.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "result=-1";
        } finally {
            if (isoFile != null) {
                try {
                    isoFile.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes the bitmap as a PNG of the given size; a positive result means written.
     */
    @Implementation
    protected static int nativeSaveBitmapAsPng(Bitmap bmp, String imagePath, int width, int height) {
        if (bmp == null || imagePath == null || width <= 0 || height <= 0) {
            return -1;
        }
        Bitmap bitmap = bmp.getWidth() == width && bmp.getHeight() == height
                ? bmp : Bitmap.createScaledBitmap(bmp, width, height, true);
        OutputStream out = null;
        try {
            out = new FileOutputStream(imagePath);
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) ? 1 : -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @RealObject
    private VideoEditor realEditor;

    private static volatile boolean saving = false;
    private static volatile boolean cancelRequested = false;

    /**
     * The library's software save: the source MP4 is cut to the clip's range (startTime and
     * duration, ms) with the served MP4 muxer org.mp4parser:muxer, without re-encoding, so the cut
     * starts at the video sync sample at or before startTime and ends at startTime + duration. The
     * source audio is dropped when its volume is muted (0.001) and replaced by the music file when
     * that one is an MP4/M4A the muxer reads. Progress goes to updateProgress (seconds), the result
     * to notifyTransCodeResult and is returned: 1 written, 0 cancelled (no output left), -1 failed.
     */
    @Implementation
    protected int nativeConvert(VideoClipProperty info) {
        saving = true;
        File output = new File(info.dstVideoFile);
        int result;
        try {
            Movie source = MovieCreator.build(localFile(info.orgVideoFile).getPath());
            double start = info.startTime / 1000.0;
            double end = start + info.duration / 1000.0;
            for (Track track : source.getTracks()) {
                if ("vide".equals(track.getHandler())) {
                    start = syncTimeAtOrBefore(track, start);
                }
            }
            Movie movie = new Movie();
            movie.setMatrix(source.getMatrix());
            boolean muted = info.orgSoundVolume <= 0.001f;
            for (Track track : source.getTracks()) {
                if (cancelRequested) {
                    break;
                }
                if ("soun".equals(track.getHandler()) && (muted || info.audioFile != null)) {
                    continue;
                }
                movie.addTrack(clip(track, start, end));
            }
            if (info.audioFile != null && !cancelRequested) {
                try {
                    Movie music = MovieCreator.build(localFile(info.audioFile).getPath());
                    double musicStart = info.audioStartTime / 1000.0;
                    for (Track track : music.getTracks()) {
                        if ("soun".equals(track.getHandler())) {
                            movie.addTrack(clip(track, musicStart, musicStart + (end - start)));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            realEditor.updateProgress((end - start) / 2);
            if (cancelRequested) {
                result = 0;
            } else {
                File parent = output.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                FileOutputStream out = new FileOutputStream(output);
                try {
                    new DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
                } finally {
                    out.close();
                }
                result = cancelRequested ? 0 : 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = -1;
        }
        if (result != 1) {
            output.delete();
        } else {
            realEditor.updateProgress(info.duration / 1000.0);
        }
        saving = false;
        cancelRequested = false;
        realEditor.notifyTransCodeResult(result);
        return result;
    }

    /**
     * A cancel asked for before the conversion got going still counts; it is cleared once a
     * conversion ends.
     */
    @Resetter
    public static void reset() {
        saving = false;
        cancelRequested = false;
    }

    @Implementation
    protected static boolean nativeCancel() {
        cancelRequested = true;
        return true;
    }

    @Implementation
    protected static boolean nativeIsSaving() {
        return saving;
    }

    /**
     * The samples of the track from start to end (seconds).
     */
    private static Track clip(Track track, double start, double end) {
        long timescale = track.getTrackMetaData().getTimescale();
        long[] durations = track.getSampleDurations();
        long from = -1;
        long to = durations.length;
        long time = 0;
        for (int i = 0; i < durations.length; i++) {
            double seconds = time / (double) timescale;
            if (from < 0 && seconds >= start) {
                from = i;
            }
            if (seconds >= end) {
                to = i;
                break;
            }
            time += durations[i];
        }
        if (from < 0) {
            from = durations.length;
        }
        return new ClippedTrack(track, from, Math.max(from, to));
    }

    /**
     * The time (seconds) of the last sync sample at or before the given time.
     */
    private static double syncTimeAtOrBefore(Track track, double time) {
        long timescale = track.getTrackMetaData().getTimescale();
        long[] durations = track.getSampleDurations();
        long[] syncSamples = track.getSyncSamples();
        double result = 0;
        long sampleTime = 0;
        for (int i = 0; i < durations.length; i++) {
            double seconds = sampleTime / (double) timescale;
            if (seconds > time) {
                break;
            }
            if (syncSamples == null || Arrays.binarySearch(syncSamples, i + 1) >= 0) {
                result = seconds;
            }
            sampleTime += durations[i];
        }
        return result;
    }

    /**
     * The path as a file the muxer can open: a content uri is copied to the cache folder first.
     */
    private static File localFile(String filePath) throws Exception {
        String path = filePath.startsWith("inshot://") ? filePath.substring("inshot://".length()) : filePath;
        Uri uri = Uri.parse(path);
        if (uri.getScheme() == null) {
            return new File(path);
        } else if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        File copy = File.createTempFile("convert", ".mp4", ActivityThread.currentApplication().getCacheDir());
        copy.deleteOnExit();
        InputStream in = openInput(filePath);
        OutputStream out = new FileOutputStream(copy);
        try {
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
        return copy;
    }

    /**
     * The editor hands either a plain path or "inshot://" followed by the source uri.
     */
    private static InputStream openInput(String filePath) throws Exception {
        String path = filePath.startsWith("inshot://") ? filePath.substring("inshot://".length()) : filePath;
        Uri uri = Uri.parse(path);
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return new java.io.FileInputStream(uri.getScheme() == null ? path : uri.getPath());
        }
        return ActivityThread.currentApplication().getContentResolver().openInputStream(uri);
    }

    private static int rotation(Matrix matrix) {
        if (Matrix.ROTATE_90.equals(matrix)) {
            return 90;
        } else if (Matrix.ROTATE_180.equals(matrix)) {
            return 180;
        } else if (Matrix.ROTATE_270.equals(matrix)) {
            return 270;
        }
        return 0;
    }

    /**
     * Samples per second of the track: its sample count over its media duration.
     */
    private static double frameRate(TrackBox track) {
        MediaHeaderBox mediaHeader = track.getMediaBox().getMediaHeaderBox();
        TimeToSampleBox timeToSample = track.getSampleTableBox().getTimeToSampleBox();
        if (mediaHeader == null || timeToSample == null || mediaHeader.getDuration() <= 0) {
            return 25;
        }
        long samples = 0;
        for (TimeToSampleBox.Entry entry : timeToSample.getEntries()) {
            samples += entry.getCount();
        }
        return samples * (double) mediaHeader.getTimescale() / mediaHeader.getDuration();
    }

    /**
     * FFmpeg's names for the common MP4 sample entry types; others keep their four letters.
     */
    private static String codecName(String type) {
        if ("avc1".equals(type) || "avc3".equals(type)) {
            return "h264";
        } else if ("hvc1".equals(type) || "hev1".equals(type)) {
            return "hevc";
        } else if ("mp4v".equals(type)) {
            return "mpeg4";
        } else if ("s263".equals(type)) {
            return "h263";
        } else if ("mp4a".equals(type)) {
            return "aac";
        } else if ("samr".equals(type)) {
            return "amr_nb";
        } else if ("sawb".equals(type)) {
            return "amr_wb";
        }
        return type;
    }
}
