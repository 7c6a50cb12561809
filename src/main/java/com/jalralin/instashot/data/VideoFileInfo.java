/*
 * Plain mutable holder that is filled field by field through its setters and read back through its
 * getters. Nothing checks the values as they are set, so isValid is where a caller decides whether
 * the file can be used.
 */
package com.jalralin.instashot.data;

/**
 * What VideoEditor.readVideoInfo reads from a video file: size, rotation, duration, codecs and
 * frame rate, plus the raw info string it was parsed from.
 */
public final class VideoFileInfo {
    private int width;
    private int height;
    private double duration;
    private int rotation;
    private boolean hasAudio;
    private boolean hasVideo;
    private String audioCodec;
    private String videoCodec;
    private float fps;
    private String rawInfo;

    /**
     * A file is usable when it has a video stream with a size.
     */
    public final boolean isValid() {
        // All three conditions must hold. A file with no video stream fails even when a width and
        // height were set, and so does a stream whose size is 0 or negative.
        return hasVideo && width > 0 && height > 0;
    }

    public final int getWidth() {
        return width;
    }

    public final void setWidth(int width) {
        this.width = width;
    }

    public final int getHeight() {
        return height;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    public final void setDuration(double duration) {
        this.duration = duration;
    }

    public final int getRotation() {
        return rotation;
    }

    public final void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public final void setHasAudio(boolean hasAudio) {
        this.hasAudio = hasAudio;
    }

    public final void setHasVideo(boolean hasVideo) {
        this.hasVideo = hasVideo;
    }

    public final String getAudioCodec() {
        return audioCodec;
    }

    public final void setAudioCodec(String audioCodec) {
        this.audioCodec = audioCodec;
    }

    public final String getVideoCodec() {
        return videoCodec;
    }

    public final void setVideoCodec(String videoCodec) {
        this.videoCodec = videoCodec;
    }

    /**
     * Returns the value stored by setFps. The method names differ but the field is the same, and
     * it stays 0 until setFps is called.
     */
    public final float getFrameRate() {
        return fps;
    }

    public final void setFps(float fps) {
        this.fps = fps;
    }

    public final void setRawInfo(String rawInfo) {
        this.rawInfo = rawInfo;
    }
}
