package com.jalralin.instashot.videoengine;

/**
 * Parameters of one hardware save. Times are microseconds except startTime and audioStartTime
 * (milliseconds of the source); bitRate is bits per second; width and height are multiples of 16.
 */
public final class EncodeInfo {
    public long duration;
    public float frameRate;
    public int bitRate;
    public int quality;
    public int width;
    public int height;
    public String outputPath;
    public String audioPath;
    public String videoPath;
    public int audioStartTime;
    public long startTime;
    public float musicVolume;
    public float videoVolume;
    public String tempAudioPath;
    public String tempVideoPath;
    public long audioFadeTime;
}
