/*
 * Wraps a MediaPlayer in a preview view that plays only the cut window between startTime and
 * endTime. It can also mirror the frame, turn it in quarter steps, zoom it and drag it, and it
 * fills the rest of the view with a colour or a blurred crop of the current frame. Listener
 * callbacks move playState through idle, preparing, prepared, paused, playing, completed and
 * error. onPrepared then replays targetState and targetPosition, which release, restoreState or a
 * click set. While playing, a 200 ms timer advances the progress bar, fades the volume near the
 * end and stops or loops at endTime. updateTransform builds the TextureView matrix, a matching 4x4
 * GL matrix for getVideoTransform, and a flip-and-rotation matrix for the background bitmap.
 * saveState and restoreState carry these settings through a Bundle, and an optional AudioPlayer is
 * paused, rewound and faded along with the video.
 */
package com.jalralin.instashot.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.MotionEventCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.jalralin.dialog.AppUtils;
import com.jalralin.dialog.DeviceConfig;
import com.jalralin.dialog.EventLogger;
import com.jalralin.dialog.ElapsedTimer;
import com.jalralin.dialog.ImageUtils;
import com.jalralin.dialog.Logger;
import com.jalralin.dialog.ReportLogger;
import com.jalralin.instashot.AbstractEditActivity;
import com.jalralin.instashot.VideoCutFragment;
import com.jalralin.instashot.VideoEditActivity;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.instashot.gl.GlMatrixUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import uk.co.senab.photoview.gestures.GestureDetector;
import uk.co.senab.photoview.gestures.OnGestureListener;
import uk.co.senab.photoview.gestures.VersionedGestureDetector;
import videoeditor.video.star.videostars.R;

/**
 * The instance is its own MediaPlayer callback target, SurfaceHolder callback, touch and click
 * listener and gesture listener, so every event from these sources ends up in the methods below.
 */
@TargetApi(14)
public final class VideoPlayer extends FrameLayout implements
        View.OnClickListener,
        View.OnTouchListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener,
        MediaPlayer.OnSeekCompleteListener,
        SurfaceHolder.Callback,
        OnGestureListener {
    private static final String TAG = "VideoPlayer";

    /**
     * DEFAULT places the frame by the stored offset. LEFT, TOP, RIGHT and BOTTOM push it to that
     * edge, but only when updateTransform runs with isLoading. FILL hides the background and skips
     * offset handling, and getVideoTransform then drops the fit scale and offset.
     */
    private static final int POSITION_MODE_DEFAULT = 1;
    private static final int POSITION_MODE_LEFT = 3;
    private static final int POSITION_MODE_TOP = 4;
    private static final int POSITION_MODE_RIGHT = 5;
    private static final int POSITION_MODE_BOTTOM = 6;
    private static final int POSITION_MODE_FILL = 7;

    /**
     * The order matters: isPrepared and several branches test playState >= STATE_PREPARED, so
     * PAUSED, PLAYING and COMPLETED must stay above PREPARED.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 2;
    private static final int STATE_PREPARED = 3;
    private static final int STATE_PAUSED = 4;
    static final int STATE_PLAYING = 5;
    private static final int STATE_COMPLETED = 6;

    /**
     * Count of MediaPlayer instances created minus released, kept across all players. It is only
     * incremented in prepare and only decremented in release.
     */
    public static int playerCount = 0;

    public final void setPositionListener(PositionListener positionListener) {
        this.positionListener = positionListener;
    }

    public final void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    public final void setPlayerCallback(AbstractEditActivity.OnScrollChangedListener editListener) {
        this.editListener = editListener;
    }

    /**
     * The callback gets either a blurred bitmap with colour 0 (from captureBlurBitmap) or a null
     * bitmap with the background colour (from setBackgroundColor while blur is off).
     */
    public final void setBitmapListener(BitmapCallback bitmapListener) {
        this.bitmapListener = bitmapListener;
    }

    public interface PositionListener {
        void onPositionChanged(long position);
    }

    /**
     * setPlayState reports every state with what, extra and errorCode all 0. handleError reports
     * STATE_ERROR with the MediaPlayer codes and a numeric code of its own.
     */
    public interface StateListener {
        void onStateChanged(int state, int what, int extra, int errorCode);
    }

    public interface BitmapCallback {
        void onBlurBitmapReady(Bitmap bitmap, int bgColor);
    }

    Context context;
    private View surfaceLayout;
    private SurfaceView surfaceView;
    private ProgressBar progressBar;
    /**
     * Optional audio track kept in step with the video: it is prepared with it, paused with it,
     * rewound when play completes and faded through setVolumeScale.
     */
    AudioPlayer audioPlayer;
    PositionListener positionListener;
    private StateListener stateListener;
    private AbstractEditActivity.OnScrollChangedListener editListener;
    private BitmapCallback bitmapListener = null;
    private TextureView textureView;
    private SurfaceHolder surfaceHolder;
    /**
     * prepare does nothing until this is non-null and valid. On the SurfaceView path
     * surfaceCreated sets it from the holder.
     */
    Surface surface;
    private Timer progressTimer;
    private TimerTask progressTask;
    /**
     * Null between release and the next prepare. Most operations test it first, and isPrepared
     * requires it.
     */
    MediaPlayer mediaPlayer;
    private int videoWidth;
    private int videoHeight;
    private int duration;
    /**
     * Cut window in milliseconds. When both are 0 and no restore is running, onPrepared treats the
     * window as unset and widens it to the whole duration.
     */
    int startTime = 0;
    int endTime = 0;
    private Uri videoUri;
    /**
     * Last blurred background put on surfaceLayout. updateTransform and restoreState reuse it
     * instead of capturing again.
     */
    private Bitmap cachedBitmap;
    /**
     * User zoom, multiplied onto the aspect-fit scale in updateTransform. Values below 1 leave an
     * even margin around the frame (see getZoomMargin), and refreshFrame resets it.
     */
    private float scale;
    /**
     * -1 means no seek is remembered. play resets it so that the same position can be sought again
     * after playback.
     */
    private int lastSeekPosition;
    /**
     * Starts true, so onDrag ignores all movement until setDragLocked(false) is called.
     */
    private boolean dragLocked;
    /**
     * Set by onDrag and read at ACTION_UP or ACTION_CANCEL, so that a touch which moved the frame
     * is consumed and does not also count as a click.
     */
    private boolean dragging;
    private boolean sourceChanged;
    /**
     * Drag distance accumulated while the frame is snapped to a centre line; it is compared with
     * 20 dp to release the lock on that axis.
     */
    private float dragTotalX = 0;
    private float dragTotalY = 0;
    /**
     * Whether the frame centre counts as sitting on the view's vertical or horizontal centre line.
     * Both start true.
     */
    private boolean snappedX = true;
    private boolean snappedY = true;
    /**
     * Whether onDrag applies the delta on that axis. Both are passed to editListener and reset to
     * true when the touch ends.
     */
    private boolean moveX = true;
    private boolean moveY = true;
    private GestureDetector gestureDetector;
    private boolean useTexture; // 使用TextureView渲染
    /**
     * Rebuilt from identity on every updateTransform, and copied out by getVideoTransform unless
     * the mode is FILL.
     */
    private float[] textureMatrix = new float[16]; // 渲染用的OpenGL矩阵
    /**
     * Holds only the flips and the quarter turns, never scale or translation. It is applied to the
     * blurred bitmap and saved under "Transform".
     */
    private Matrix displayMatrix; // 用于底图同步
    /**
     * Top-left corner of the displayed frame in surfaceLayout pixels, measured before rotation.
     * updateOffset writes it and the non-loading branch of updateTransform reads it.
     */
    private PointF offset; // 滑动偏移量
    private int pendingState;
    private int pendingFlag;
    /**
     * Private snapshot written by applyFrame and read back by getLastPositionMode. It is separate
     * from any Bundle the host passes to saveState.
     */
    private Bundle stateBundle;

    int playState = STATE_IDLE;  // 当前状态
    private int targetState = STATE_IDLE; // 用户期望状态
    private int targetPosition = 0; // 用户期望位置
    /**
     * -1 until the first pause, completed seek or completion records a real position. Only pause,
     * onCompletion and onSeekComplete update it.
     */
    int currentPosition = -1;
    private boolean flipVertical;
    private boolean flipHorizontal;
    /**
     * Quarter turns clockwise, kept in the range 0 to 3 by rotate.
     */
    private int userRotation = 0;
    private int backgroundColor = -1;
    int positionMode = POSITION_MODE_DEFAULT;
    private float volume = 1.0f;
    private boolean audioFadeOut = false;
    /**
     * Set only by restoreState. While it is true, onPrepared keeps the restored size, duration and
     * window, and size changes do not trigger edge placement.
     */
    private boolean restoring = false;
    private boolean looping = false;
    private boolean showGrid = false;
    /**
     * Allows one automatic re-prepare after a recoverable error. setPlayState clears it when the
     * player reaches PREPARED.
     */
    private boolean retrying = false;
    /**
     * The "what_extra" pair of the error that started a retry, used to log whether the retry
     * succeeded.
     */
    private String errorKey = "Unknown";
    /**
     * End of the window last passed to setCutRange. It starts at -1 so the first call always acts,
     * and it also appears in the seek-error log.
     */
    private int selectedTime = -1;
    private boolean clickDisabled;
    private boolean touchEnabled = true;
    /**
     * -1 means a solid colour background. Levels 0 to 4 choose the capture size and the blur
     * radius in buildBlurBitmap.
     */
    int blurLevel = -1;
    /**
     * Both are recorded by buildBlurBitmap and saved in the Bundle. getBlurBgWidth returns
     * blurSize and getBlurBgHeight returns blurRadius.
     */
    private int blurSize;
    private int blurRadius;

    public VideoPlayer(Context context) {
        super(context);
        this.context = context;
        this.scale = 1;
        this.offset = new PointF();
        this.displayMatrix = new Matrix();
        this.stateBundle = new Bundle();
        this.lastSeekPosition = -1;
        this.dragLocked = true;
        this.dragging = false;

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.videoplayer, this);
        // Feeds onDrag, onFling and onScale; onTouch passes every touch event to it.
        gestureDetector = VersionedGestureDetector.newInstance(this.context, this);
        progressBar = (ProgressBar) findViewById(R.id.video_progressbar);
        // surfaceLayout must be found before the next line, because the overridden
        // setOnTouchListener also attaches the listener to surfaceLayout.
        surfaceLayout = findViewById(R.id.surfaceView_layout);
        setOnTouchListener(this);

        // Below API 14 the video goes to a SurfaceView through holder callbacks; otherwise a
        // TextureView is used. rotate, flip and onDrag act only on the TextureView path, and
        // buildBlurBitmap, getVideoOffset and getDisplayRect read textureView directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            useTexture = false;
            surfaceView = new SurfaceView(context); // 使用SurfaceView渲染
            ((RelativeLayout) surfaceLayout).addView(surfaceView);

            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.addCallback(this); // 绘制回调
            // Very old platforms need the push-buffer surface type before a MediaPlayer can draw
            // into it.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            surfaceView.setVisibility(View.VISIBLE);
        } else {
            useTexture = true;
            textureView = new TextureView(context); // 使用TextureView渲染
            ((RelativeLayout) surfaceLayout).addView(textureView);

            // On this path the state is PREPARING before any player exists, so isPrepared stays
            // false until onPrepared runs.
            setPlayState(STATE_PREPARING);

            textureView.setSurfaceTextureListener(new VideoSurfaceListener(this)); // TextureView监听

            textureView.setVisibility(View.VISIBLE);
        }

        // A tap on the preview goes to onClick, which loads, plays or pauses the video.
        surfaceLayout.setOnClickListener(this);
        setFocusableInTouchMode(true);
        this.surfaceLayout.setClickable(true);
    }

    public final int getStartTime() {
        return startTime;
    }

    public final int getCurrentPosition() {
        return currentPosition;
    }

    public final int getEndTime() {
        return endTime;
    }

    public final int getVideoWidth() {
        return videoWidth;
    }

    public final int getVideoHeight() {
        return videoHeight;
    }

    public final int getVideoDuration() {
        return duration;
    }

    /**
     * The window counts both ends: start 1000 and end 4000 give 3001.
     */
    public final int getCutDuration() {
        return endTime - startTime + 1;
    }

    public final int getPositionMode() {
        return positionMode;
    }

    /**
     * Only stores the mode; the frame moves at the next updateLayout or updateTransform.
     */
    public final void setPositionMode(int positionMode) {
        this.positionMode = positionMode;
    }

    /**
     * Reads back the mode stored by applyFrame and applies it. Without a saved value it falls
     * back to POSITION_MODE_DEFAULT.
     */
    public final int getLastPositionMode() {
        // stateBundle is created in the constructor, so the branch always runs. Before any
        // applyFrame the bundle is empty, and the current mode is overwritten with DEFAULT.
        int positionMode = POSITION_MODE_DEFAULT;
        if (stateBundle != null) {
            positionMode = stateBundle.getInt("PositionMode", POSITION_MODE_DEFAULT);
            this.positionMode = positionMode;
        }

        return positionMode;
    }

    public final boolean isFlipVertical() {
        return flipVertical;
    }

    public final boolean isFlipHorizontal() {
        return flipHorizontal;
    }

    public final int getUserRotation() {
        return userRotation;
    }

    public final void setClickDisabled(boolean disabled) {
        clickDisabled = disabled;
    }

    public final void setDragLocked(boolean locked) {
        dragLocked = locked;
    }

    public final float getVolume() {
        return volume;
    }

    /**
     * Takes effect at once on a live player. While a fade-out is running, updateProgress rescales
     * it on every tick.
     */
    public final void setVolume(float volume) {
        this.volume = volume;

        if (mediaPlayer != null)
            mediaPlayer.setVolume(volume, volume);

    }

    /**
     * A repeat of the current level does nothing, so calling it again does not recapture the blur.
     * -1 switches back to the stored colour.
     */
    public final void setBlurMode(int level) {
        Logger.e(TAG, "setBlurLevel=" + level);

        if (blurLevel != level) {
            blurLevel = level;

            if (blurLevel == -1)
                setBackgroundColor(backgroundColor);
            else
                captureBlurBitmap();
        }
    }

    public final int getBlurMode() {
        return blurLevel;
    }

    public final void setLooping(boolean looping) {
        this.looping = looping;
    }

    /**
     * A thirds grid over the frame while the position is edited.
     */
    public final void setShowGrid(boolean showGrid) {
        this.showGrid = showGrid;
        // The view is marked as drawing and invalidated so that dispatchDraw runs again and the
        // grid appears or disappears at once.
        setWillNotDraw(false);
        invalidate();
    }

    @Override
    protected void dispatchDraw(android.graphics.Canvas canvas) {
        super.dispatchDraw(canvas);
        // The loop draws at one third and two thirds of each side: a 900 by 600 layout gets lines
        // at x 300 and 600 and at y 200 and 400. The paint is half-transparent white.
        if (showGrid) {
            android.graphics.Paint paint = new android.graphics.Paint();
            paint.setColor(Color.argb(0x80, 0xFF, 0xFF, 0xFF));
            float width = surfaceLayout.getWidth();
            float height = surfaceLayout.getHeight();
            for (int i = 1; i < 3; i++) {
                canvas.drawLine(width * i / 3, 0, width * i / 3, height, paint);
                canvas.drawLine(0, height * i / 3, width, height * i / 3, paint);
            }
        }
    }

    /**
     * With no frame mask over the preview, the player's own background shows: the colour, or the
     * blurred frame.
     */
    public final void resetMask() {
        if (blurLevel == -1)
            setBackgroundColor(backgroundColor);
        else
            captureBlurBitmap();
    }

    public final float getFitScale() {

        // Long side over short side: 1920 by 1080 gives about 1.78. Before the size is known both
        // are 0, and the float division gives NaN.
        return (float) Math.max(videoWidth, videoHeight) / Math.min(videoWidth, videoHeight);
    }

    /**
     * Only records the wish; it takes effect when onPrepared reads targetState.
     */
    public final void enablePlayback() {
        this.targetState = STATE_PLAYING;
    }

    public final int getPlayState() {
        return playState;
    }

    public final void setVideoUri(Uri uri) {
        videoUri = uri;
    }

    public final AudioPlayer getAudioPlayer() {
        return audioPlayer;
    }

    public final void setAudioPlayer(AudioPlayer audioPlayer) {
        this.audioPlayer = audioPlayer;
    }

    public final boolean isFadeOutEnabled() {
        return audioFadeOut;
    }

    public final void setFadeOut(boolean audioFadeOut) {
        this.audioFadeOut = audioFadeOut;
    }

    /**
     * Both are cancelled and dropped, because a cancelled Timer cannot be scheduled again; play
     * always builds new ones.
     */
    private void stopTimers() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }

        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
    }

    /**
     * Reads the player position, applies the end fade, stops or loops at endTime and moves the
     * progress bar relative to startTime. onPrepared also calls it so a restored paused or
     * completed player shows its position.
     */
    final void updateProgress() {
        if (mediaPlayer != null) {
            try {
                long currentPosition = mediaPlayer.getCurrentPosition();

                // The fade starts 3 s before endTime and runs over at most the window length. With
                // endTime 10000 and position 8500 the scale is 1500 / 3000 = 0.5, and the audio
                // track gets the same factor.
                if (audioFadeOut && currentPosition >= endTime - 3000) {
                    int fadeLength = Math.min(getCutDuration(), 3000);
                    float volumeScale = (float) (endTime - currentPosition) / fadeLength;
                    // Positions past endTime would give a negative factor; values are clamped to
                    // the range 0 to 1.
                    if (volumeScale < 0)
                        volumeScale = 0;
                    else if (volumeScale > 1)
                        volumeScale = 1;
                    if (mediaPlayer != null) {
                        mediaPlayer.setVolume(volume * volumeScale, volume * volumeScale);

                        if (audioPlayer != null)
                            audioPlayer.setVolumeScale(volumeScale);
                    }
                } else {
                    if (mediaPlayer != null)
                        mediaPlayer.setVolume(volume, volume);

                    if (audioPlayer != null)
                        audioPlayer.setVolumeScale(1);
                }

                // Reaching endTime either rewinds for looping or pauses, and pause also stops the
                // timers.
                if (mediaPlayer.getCurrentPosition() >= endTime) {
                    if (looping)
                        restart();
                    else {
                        pause();
                        setPlayState(STATE_COMPLETED);
                    }
                }

                // Once completed, the bar is pinned to its maximum and ticking stops until
                // play schedules it again.
                if (playState == STATE_COMPLETED) {
                    progressBar.setProgress(endTime - startTime);
                    stopTimers();
                } else {
                    progressBar.setProgress(mediaPlayer.getCurrentPosition() - startTime);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Without a player only the timer is cancelled, so ticks stop.
            if (progressTimer != null) {
                progressTimer.cancel();
            }
        }
    }

    /**
     * Returns null when the player is not prepared, in FILL mode where no background shows, when
     * blur is off, or when the build fails. Otherwise the listener gets the bitmap with colour 0.
     */
    protected final Bitmap captureBlurBitmap() {
        if (!isPrepared() || positionMode == POSITION_MODE_FILL || blurLevel == -1)
            return null;

        Bitmap bitmap = buildBlurBitmap();
        if (bitmap == null)
            return null;

        if (bitmapListener != null && blurLevel != -1)
            bitmapListener.onBlurBitmapReady(bitmap, 0);

        return bitmap;
    }

    /**
     * Grabs a small frame from the TextureView, crops it to a centred square, scales and blurs it
     * for levels 1 to 4, turns it like the video, and sets it as the surfaceLayout background.
     */
    private Bitmap buildBlurBitmap() {
        Bitmap result = null;
        Matrix matrix = new Matrix();
        // The current transform is saved first because the next steps reset it; it is restored
        // after the capture.
        textureView.getTransform(matrix);
        // 预处理，计算缩放后底图大小
        if (videoWidth > 0 && videoHeight > 0) {
            // With the identity transform and the view hidden, getBitmap captures the whole frame
            // without the user's zoom, offset or rotation.
            textureView.setTransform(null);
            textureView.setVisibility(View.INVISIBLE);
            int size = -1;
            int surfaceWidth = surfaceLayout.getWidth();

            // The short side of the capture. For a 1080 px wide layout, level 0 gives min(320,
            // 540, short video side) = 320 and level 1 gives 128; levels 2 to 4 use fixed sizes.
            // Any other level leaves -1.
            switch (blurLevel) {
                case 0:
                    size = Math.min(Math.min(320, surfaceWidth / 2), Math.min(videoWidth, videoHeight));
                    break;
                case 1:
                    size = Math.min(Math.min(128, surfaceWidth / 2), Math.min(videoWidth, videoHeight));
                    break;
                case 2:
                    size = 64;
                    break;
                case 3:
                    size = 32;
                    break;
                case 4:
                    size = 32;
                    break;
            }

            blurSize = size;

            // The long side is scaled by the aspect. A 1920x1080 video at size 320 gives
            // Math.round(320 * 1920) / 1080 = 568 by 320 (integer division). A 1080x1920 video
            // gives 320 by round(568.9) = 569.
            Bitmap frame = videoWidth < videoHeight ? textureView.getBitmap(size, Math.round(size * 1.0f * videoHeight / videoWidth)) :
                    textureView.getBitmap(Math.round(size * 1.0f * videoWidth) / videoHeight, size);

            textureView.setTransform(matrix);
            textureView.setVisibility(View.VISIBLE);

            Bitmap bitmap;
            if (blurLevel == -1) {
                bitmap = null;
            } else {
                // 裁剪出一张正中的正方形
                int bitmapSize1 = frame.getWidth();

                if (frame.getWidth() >= frame.getHeight()) {
                    // For 568 by 320 the square starts at 284 - 160 = 124 and is 320 px wide.
                    int offsetX = frame.getWidth() / 2 - frame.getHeight() / 2;
                    bitmap = Bitmap.createBitmap(frame,
                            offsetX,
                            0,
                            frame.getHeight(),
                            frame.getHeight()); // 裁掉左右多余部分
                } else {
                    int offsetY = frame.getHeight() / 2 - frame.getWidth() / 2;
                    bitmap = Bitmap.createBitmap(frame,
                            0,
                            offsetY,
                            frame.getWidth(),
                            frame.getWidth()); // 裁掉上下多余部分
                }
                frame.recycle();

                // Level 0 keeps the plain crop. The other levels shrink it to a fixed size and
                // blur it with a radius chosen by level.
                if (blurLevel != 0) {
                    // 缩放
                    int radius = 25;
                    int bitmapSize2 = 64;

                    switch (blurLevel) {
                        case 1:
                            // For a 1920x1080 video in a 1080 px layout, level 1 captures 227 by
                            // 128, so the crop goes to 128 px with radius 2; captures 256 px or
                            // wider get 256 px and radius 4.
                            if (bitmapSize1 < 256) {
                                bitmapSize2 = 128;
                                radius = 2;
                            } else {
                                bitmapSize2 = 256;
                                radius = 4;
                            }

                            break;
                        case 2:
                            bitmapSize2 = 64;
                            radius = 4;
                            break;
                        case 3:
                            bitmapSize2 = 32;
                            radius = 12;
                            break;
                        case 4:
                            bitmapSize2 = 32;
                            radius = 25;
                            break;
                    }
                    // Dividing and multiplying by the same width leaves bitmapSize2, so the square
                    // becomes 64, 128, 256 or 32 px.
                    int scaledSize = (int) (bitmapSize2 * 1.0 / bitmap.getWidth() * bitmap.getWidth());
                    Bitmap tmp = Bitmap.createScaledBitmap(bitmap, scaledSize, scaledSize, true);
                    bitmap.recycle();

                    blurRadius = radius;
                    bitmap = ImageUtils.blurBitmap(tmp, radius);
                    tmp.recycle();
                }

                // displayMatrix holds the same flips and turns as the video, so the background
                // matches its orientation.
                if (userRotation != 0 || flipVertical || flipHorizontal) {
                    Bitmap temp = ImageUtils.transformBitmap(bitmap, displayMatrix); // 如果旋转了画面，则底图也需要对应旋转
                    bitmap.recycle();
                    bitmap = temp;
                }
            }

            // Only a valid result is cached and shown. Otherwise null is returned and the earlier
            // cachedBitmap and background stay.
            if (ImageUtils.isBitmapValid(bitmap)) {
                cachedBitmap = bitmap;
                ImageUtils.setViewBackground(surfaceLayout, new BitmapDrawable(context.getResources(), cachedBitmap));

                result = bitmap;
            }
        }

        return result;
    }

    public final Bitmap getBlurBitmap() {
        // Rebuilds only when the cache is not valid. If the rebuild also fails, the old
        // cachedBitmap is returned as it is.
        if (!ImageUtils.isBitmapValid(cachedBitmap)) {
            buildBlurBitmap();
        }

        return cachedBitmap;
    }

    /**
     * Precondition: a valid surface and a uri. It releases any old player (which stores its state
     * as the target), creates a new one, wires all callbacks to this instance and starts an
     * asynchronous prepare; the result comes back through onPrepared or onError.
     */
    public final void prepare() {
        ReportLogger.appendLog("VideoPlayer:initPlayer");

        EventLogger.logEvent(context, "loadVideo", Preferences.getVideoUriSource(context), "Start");

        if (surface == null || !surface.isValid() || videoUri == null)
            return;

        // Keeps at most one player per view, keeps playerCount balanced and saves the current
        // state for onPrepared to restore.
        release();

        if (STATE_PREPARING != playState)
            setPlayState(STATE_PREPARING);

        // Cleared here and not read anywhere in this class.
        sourceChanged = false;

        try {
            mediaPlayer = new MediaPlayer();
            playerCount++;
            Logger.e("PlayerCount", "Create Player:" + playerCount);

            // The TextureView path draws into the Surface; the SurfaceView path hands over the
            // holder.
            if (useTexture)
                mediaPlayer.setSurface(surface);
            else
                mediaPlayer.setDisplay(surfaceHolder);

            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnInfoListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);

            mediaPlayer.setDataSource(context, videoUri);
            mediaPlayer.setVolume(volume, volume);
            mediaPlayer.prepareAsync();

            if (audioPlayer != null && audioPlayer.getState() < 3)
                audioPlayer.prepare();
        } catch (IllegalArgumentException e) {
            EventLogger.logEvent(context, "VideoPlayerException", e.getClass().getName(), e.getMessage() + (videoUri != null ? videoUri.toString() : "null"));
            e.printStackTrace();
            handleError(1, 1, 4098);
        } catch (IllegalStateException e) {
            EventLogger.logEvent(context, "VideoPlayerException", e.getClass().getName(), e.getMessage() + (videoUri != null ? videoUri.toString() : "null"));
            e.printStackTrace();
            handleError(1, 1, 4099);
        } catch (IOException e) {
            EventLogger.logEvent(context, "VideoPlayerException", e.getClass().getName(), e.getMessage() + (videoUri != null ? videoUri.toString() : "null"));
            e.printStackTrace();
            handleError(1, Integer.MIN_VALUE, 4100);
        } catch (Exception e) {
            EventLogger.logEvent(context, "VideoPlayerException", e.getClass().getName(), e.getMessage() + (videoUri != null ? videoUri.toString() : "null"));
            e.printStackTrace();
            handleError(1, Integer.MIN_VALUE, 4101);
        }
    }

    /**
     * Rewinds the audio. Without a player it loads and plays from startTime. With a prepared
     * player it seeks to startTime and plays. While preparing or in error, only the audio is
     * rewound.
     */
    public final void restart() {
        if (audioPlayer != null)
            audioPlayer.onProgressChanged(0);

        if (mediaPlayer == null) {
            targetState = STATE_PLAYING;
            targetPosition = startTime;
            prepare();
        } else {
            if (playState >= STATE_PREPARED) {
                pause();
                mediaPlayer.seekTo(startTime);
                Logger.e("VideoPlayer", "replay DoSeekTo:" + startTime);
                play();
            }
        }
    }

    /**
     * Needs a player that is not already playing and a state of PREPARED or above. From COMPLETED
     * it first rewinds to startTime. It then restarts the 200 ms progress ticks with a new Timer.
     */
    public final void play() {
        ReportLogger.appendLog("VideoPlayer:playVideo");
        if (mediaPlayer != null && !mediaPlayer.isPlaying() && playState >= STATE_PREPARED) {
            if (playState == STATE_COMPLETED) {
                mediaPlayer.seekTo(startTime);

                if (audioPlayer != null)
                    audioPlayer.onProgressChanged(0);
            }

            mediaPlayer.start();
            lastSeekPosition = -1;
            setPlayState(STATE_PLAYING);

            if (progressTimer != null)
                progressTimer.cancel();

            if (progressTask != null)
                progressTask.cancel();

            progressTimer = new Timer();
            progressTask = new ProgressTimerTask(this);
            progressTimer.schedule(progressTask, 0, 200);
        }
    }

    /**
     * Pauses the audio and stops the ticks even if the video was not playing. The state and
     * currentPosition change only when the video was playing.
     */
    public final void pause() {
        ReportLogger.appendLog("VideoPlayer:pauseVideo");
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            setPlayState(STATE_PAUSED);
            currentPosition = mediaPlayer.getCurrentPosition();
        }

        if (audioPlayer != null)
            audioPlayer.pause();

        stopTimers();
    }

    /**
     * States above PREPARED (paused, playing, completed) are remembered as the target before
     * release, so a later prepare restores them.
     */
    public final void release() {
        ReportLogger.appendLog("VideoPlayer:releasePlayer");

        // PREPARED itself is not remembered, so a release right after onPrepared keeps the
        // previous target. The target position is the last recorded currentPosition, which may
        // still be -1.
        if (playState > STATE_PREPARED) {
            targetState = playState;
            targetPosition = currentPosition;
        }

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            setPlayState(STATE_IDLE);
            // The counter changes only when a player actually existed.
            playerCount--;
            Logger.e("PlayerCount", "Release Player:" + playerCount);
        }

        stopTimers();
    }

    /**
     * Cycles the rotation 0, 1, 2, 3, 0. Passing false keeps the stored offset instead of the edge
     * presets, and the blur is recaptured so the background turns as well.
     */
    public final void rotate() {
        if (useTexture) {
            userRotation += 1;
            userRotation %= 4;

            updateLayout(false);
            captureBlurBitmap();
        }
    }

    public final void flip() {
        if (useTexture) {
            // Flips are applied before rotation in updateTransform. With an odd quarter turn, a
            // vertical flip of the source appears as a left-right mirror on screen, so the button
            // keeps mirroring what the user sees.
            if (userRotation % 2 == 0)
                flipHorizontal = !flipHorizontal;
            else
                flipVertical = !flipVertical;

            updateTransform(false);
            captureBlurBitmap();
        }
    }

    private void notifyEditListener(boolean moveX, boolean moveY) {
        if (editListener != null) {
            editListener.onScrollChanged(moveX, moveY);
        }
    }

    public final void setScale(float scale) {
        this.scale = scale;
    }

    public final float getScale() {
        return scale;
    }

    public final float getZoomMargin() {
        // The margin on each side as a fraction of the view: scale 0.8 gives 0.1, and any scale of
        // 1 or above gives 0.
        return scale > 1.0f ? 0 : (1 - scale) / 2;
    }

    /**
     * Derives offset from a transform. It undoes the rotation about the centre, maps the layout
     * rect (shrunk by the zoom margin and rounded to even) and keeps the top-left corner. The
     * matrix passed in is modified.
     */
    private void updateOffset(Matrix matrix) {
        int width = surfaceLayout.getWidth();
        int height = surfaceLayout.getHeight();

        float margin = getZoomMargin() * 2;

        // At scale 0.8 a 1000 px layout becomes roundToEven(1000 * 0.8) = 800.
        width = AppUtils.roundToEven(width * (1 - margin));
        height = AppUtils.roundToEven(height * (1 - margin));
        RectF targetRectF = new RectF(0, 0, width, height);
        RectF rectF3 = new RectF();
        if (userRotation != 0) {
            matrix.postRotate(-userRotation * 90, width / 2, height / 2);
        }

        matrix.mapRect(rectF3, targetRectF);
        offset.x = rectF3.left;
        offset.y = rectF3.top;
    }

    /**
     * Returns the frame's top-left corner as a fraction of the layout, with the rotation undone.
     * Here angle is in degrees, not quarter turns: a left edge at 100 in a 1000 px layout gives
     * 0.1.
     */
    public final PointF getVideoOffset(int angle) {
        Matrix matrix = new Matrix();
        textureView.getTransform(matrix);
        int width = surfaceLayout.getWidth();
        int height = surfaceLayout.getHeight();

        RectF targetRectF = new RectF(0, 0, width, height);
        RectF rectF3 = new RectF();
        if (angle != 0) {
            matrix.postRotate(-angle, width / 2, height / 2);
        }

        matrix.mapRect(rectF3, targetRectF);

        PointF pointF = new PointF();
        pointF.x = rectF3.left / width;
        pointF.y = rectF3.top / height;

        return pointF;
    }

    @Override
    public final void setBackgroundColor(int color) {
        // The colour is stored so the blur-off paths can restore it. It is painted on
        // surfaceLayout, not on this FrameLayout, and the listener hears about it only while blur
        // is off.
        backgroundColor = color;

        surfaceLayout.setBackgroundColor(color);

        if (bitmapListener != null && blurLevel == -1)
            bitmapListener.onBlurBitmapReady(null, backgroundColor);
    }

    public final int getBgColor() {
        return backgroundColor;
    }

    /**
     * Seeks to whichever end of the new window is being edited. Marking the state COMPLETED makes
     * the next play rewind to startTime. A repeat of the same time is ignored.
     */
    public final void setCutRange(boolean fromStart, int startTime, int endTime) {
        int getSelectedTime;
        if (fromStart)
            getSelectedTime = startTime;
        else
            getSelectedTime = endTime;

        if (selectedTime != getSelectedTime) {
            selectedTime = getSelectedTime;

            // Without a player the window is stored and a load starts. onPrepared keeps a non-zero
            // window instead of widening it to the duration.
            if (mediaPlayer == null) {
                this.startTime = startTime;
                this.endTime = endTime;
                prepare();
            } else {
                // While a player exists but is not prepared, the window is left unchanged, but
                // selectedTime is already updated.
                if (isPrepared()) {
                    setPlayState(STATE_COMPLETED);

                    this.startTime = startTime;
                    this.endTime = endTime;

                    // The bar measures the window length, so a 2000 to 8000 window gives a maximum
                    // of 6000, and the bar restarts at 0.
                    progressBar.setMax(this.endTime - this.startTime);
                    progressBar.setProgress(0);

                    mediaPlayer.seekTo(getSelectedTime);
                    Logger.e(TAG, "setSelectedTime DoSeekTo:" + getSelectedTime);

                    if (audioPlayer != null) {
                        audioPlayer.onDurationChanged(this.endTime - this.startTime);
                        audioPlayer.onProgressChanged(0);
                    }
                }
            }

            Logger.e("", "totalDuration=" + (this.endTime - this.startTime));
        }
    }

    /**
     * Without a player it starts a load, and the requested position is not kept. A prepared player
     * ignores a repeat of the last position. The bar shows the position relative to startTime:
     * 5000 in a window that starts at 2000 shows 3000.
     */
    public final void seekTo(int position) {
        if (mediaPlayer == null)
            prepare();
        else {
            if (isPrepared()) {
                if (lastSeekPosition != position) // 防止用一个位置反复seek
                {
                    lastSeekPosition = position;
                    progressBar.setProgress(position - startTime);
                    mediaPlayer.seekTo(position);
                    Logger.e(TAG, "DoSeekTo:" + position);
                }
            } else
                EventLogger.logEvent(context, "VideoPlayer", "SeekTo", "IlleagalState");
        }
    }

    /**
     * Relies on the order of the state constants: PREPARED, PAUSED, PLAYING and COMPLETED all
     * pass. ERROR, IDLE and PREPARING do not.
     */
    public final boolean isPrepared() {
        return mediaPlayer != null && playState >= STATE_PREPARED;
    }

    /**
     * The TextureView path is handled by updateTransform. The SurfaceView path resizes the view
     * itself, fitting the long side of the video and rounding both sides up to even numbers. The
     * result is always true.
     */
    public final boolean updateLayout(boolean isLoading) {
        if (useTexture) {
            updateTransform(isLoading);
        } else {
            float surfaceWidth = surfaceLayout.getWidth(), surfaceHeight = surfaceLayout.getHeight();

            if (!useTexture && surfaceWidth > 0 && surfaceHeight > 0 && videoWidth > 0 && videoHeight > 0) {
                float width, height;

                if (videoWidth > videoHeight) {
                    height = videoHeight * 1.0f / videoWidth;
                    width = 1;
                } else {
                    width = videoWidth * 1.0f / videoHeight;
                    height = 1.0f;
                }

                // A 1920x1080 video in a 1000x1000 layout gives height fraction 0.5625, so
                // ceil(562.5) = 563, and 563 is made even as 564; the width stays 1000.
                int targetWidth = (int) Math.ceil(width * surfaceWidth), targetHeight = (int) Math.ceil(height * surfaceHeight);

                targetWidth = targetWidth + targetWidth % 2;
                targetHeight = targetHeight + targetHeight % 2;

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
                params.width = targetWidth;
                params.height = targetHeight;
                params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                surfaceView.setLayoutParams(params);
            }
        }

        return true;
    }

    /**
     * Reads back everything saveState wrote and marks the view as restoring. Keys without an
     * explicit default, such as BackgroundColor, Volume and the blur values, read as 0 when
     * missing.
     */
    public final void restoreState(Bundle savedInstanceState) {
        Logger.e(TAG, "onRestoreInstanceState");

        String videoUriString = savedInstanceState.getString("VideoUri");
        if (videoUriString != null) {
            videoUri = Uri.parse(videoUriString);
        }

        restoring = true;

        targetState = savedInstanceState.getInt("TargetState", STATE_IDLE);
        targetPosition = savedInstanceState.getInt("TargetPosition", 0);
        backgroundColor = savedInstanceState.getInt("BackgroundColor");
        userRotation = savedInstanceState.getInt("UserRotation", userRotation);
        flipVertical = savedInstanceState.getBoolean("IsVFlip", false);
        flipHorizontal = savedInstanceState.getBoolean("IsHFlip", false);
        audioFadeOut = savedInstanceState.getBoolean("IsAudioFadeOut", false);
        startTime = savedInstanceState.getInt("StartTime", startTime);
        endTime = savedInstanceState.getInt("EndTime", endTime);
        videoWidth = savedInstanceState.getInt("VideoWidth", videoWidth);
        videoHeight = savedInstanceState.getInt("VideoHeight", videoHeight);
        duration = savedInstanceState.getInt("Duration", duration);
        positionMode = savedInstanceState.getInt("PositionMode", POSITION_MODE_DEFAULT);
        scale = savedInstanceState.getFloat("Scale", 1);
        offset.x = savedInstanceState.getFloat("XOffset", 0);
        offset.y = savedInstanceState.getFloat("YOffset", 0);
        volume = savedInstanceState.getFloat("Volume");

        int blurLevel = savedInstanceState.getInt("BlurLevel");
        blurSize = savedInstanceState.getInt("BlurSize");
        blurRadius = savedInstanceState.getInt("BlurRadius");

        // cachedBitmap is not stored in the Bundle. A new instance has none, so it shows the
        // colour until setBlurMode captures a frame.
        if (blurLevel != -1 && cachedBitmap != null) {
            if (surfaceLayout != null)
                ImageUtils.setViewBackground(surfaceLayout, new BitmapDrawable(context.getResources(), cachedBitmap));
        } else {
            setBackgroundColor(backgroundColor);
        }

        // setBlurMode only acts when the level differs from the current one. The direct
        // assignment after it makes sure the saved level sticks either way.
        setBlurMode(blurLevel);
        this.blurLevel = blurLevel;

        // The "Transform" string written by saveState is parsed back into the nine values of
        // displayMatrix.
        String MatrixString = savedInstanceState.getString("Transform");
        float[] values = AppUtils.parseMatrixValues(MatrixString);
        displayMatrix.setValues(values);
    }

    /**
     * Snapshot into the private bundle; getLastPositionMode later reads the position mode back
     * from it.
     */
    public final void applyFrame() {
        saveState(stateBundle);
    }

    public final void saveState(Bundle outState) {
        Logger.e(TAG, "onSaveInstanceState");

        if (videoUri != null)
            outState.putString("VideoUri", videoUri.toString());

        outState.putInt("TargetState", targetState);
        outState.putInt("TargetPosition", targetPosition);
        outState.putInt("BackgroundColor", backgroundColor);
        outState.putInt("UserRotation", userRotation);
        outState.putBoolean("IsVFlip", flipVertical);
        outState.putBoolean("IsHFlip", flipHorizontal);
        outState.putBoolean("IsAudioFadeOut", audioFadeOut);
        outState.putInt("StartTime", startTime);
        outState.putInt("EndTime", endTime);
        outState.putInt("Duration", duration);
        outState.putInt("VideoWidth", videoWidth);
        outState.putInt("VideoHeight", videoHeight);
        outState.putInt("PositionMode", positionMode);
        outState.putFloat("Scale", scale);
        outState.putFloat("XOffset", offset.x);
        outState.putFloat("YOffset", offset.y);
        outState.putFloat("Volume", volume);
        outState.putInt("BlurLevel", blurLevel);
        outState.putInt("BlurSize", blurSize);
        outState.putInt("BlurRadius", blurRadius);

        float[] m = new float[9];
        displayMatrix.getValues(m);
        // Stored as Arrays.toString text, for example "[1.0, 0.0, ...]", which restoreState parses
        // with AppUtils.parseMatrixValues.
        String MatrixString = Arrays.toString(m);
        outState.putString("Transform", MatrixString);
    }

    /**
     * Rebuilds three transforms in step: m in layout pixels for the TextureView, textureMatrix in
     * GL units where y points up and the view spans 2, and displayMatrix with flips and turns
     * only. It does nothing until the layout is measured and the video size is known.
     */
    public final void updateTransform(boolean isLoading) {
        int width = surfaceLayout.getWidth();
        int height = surfaceLayout.getHeight();

        if (useTexture && width > 0 && height > 0 && videoWidth > 0 && videoHeight > 0) {
            displayMatrix.reset();

            // FILL shows no background, blur off shows the colour, and blur on reuses the cached
            // bitmap if there is one.
            if (positionMode == POSITION_MODE_FILL)
                surfaceLayout.setBackgroundColor(Color.TRANSPARENT);
            else if (blurLevel == -1)
                surfaceLayout.setBackgroundColor(backgroundColor);
            else if (cachedBitmap != null) {
                ImageUtils.setViewBackground(surfaceLayout, new BitmapDrawable(context.getResources(), cachedBitmap));
            }

            width = surfaceLayout.getWidth();

            float scaleX = 1.0f, scaleY = 1.0f;

            // The TextureView stretches the video to the whole view, so one axis is shrunk to
            // restore the aspect. A 1920x1080 video in a 1000x1000 view gives scaleY = 0.5625 * 1
            // and scaleX 1, so the picture is 1000 by 562.5.
            if ((float) videoWidth / videoHeight < (float) width / height)
                scaleX = (float) videoWidth / videoHeight * ((float) height / width);
            else
                scaleY = (float) videoHeight / videoWidth * ((float) width / height);

            Matrix m = new Matrix();

            android.opengl.Matrix.setIdentityM(textureMatrix, 0);

            m.setScale(scale * scaleX, scale * scaleY, width / 2, height / 2);
            GlMatrixUtils.scale(textureMatrix, scale * scaleX, scale * scaleY, 1.0f);

            // 翻转
            if (flipHorizontal) {
                displayMatrix.postScale(-1, 1, width / 2, height / 2);
                m.postScale(-1, 1, width / 2, height / 2);
                GlMatrixUtils.scale(textureMatrix, -1.0f, 1.0f, 1.0f);
            }

            if (flipVertical) {
                displayMatrix.postScale(1, -1, width / 2, height / 2);
                m.postScale(1, -1, width / 2, height / 2);
                GlMatrixUtils.scale(textureMatrix, 1.0f, -1.0f, 1.0f);
            }

            if (positionMode != POSITION_MODE_FILL) // 非填满的情况下
            {
                if (isLoading) {
                    // 四种默认位置
                    if (positionMode == POSITION_MODE_LEFT
                            || positionMode == POSITION_MODE_TOP
                            || positionMode == POSITION_MODE_RIGHT
                            || positionMode == POSITION_MODE_BOTTOM) {
                        int dx = 0, dy = 0;
                        // Half the free space along the shrunk axis, measured with the width: (1 -
                        // 0.5625) * 1000 / 2 + 0.5 gives 219, so TOP moves the frame up 219 px.
                        int offset = (int) (((1 - Math.min(scaleX, scaleY)) * width) / 2 + 0.5f);
                        switch (positionMode) {
                            case POSITION_MODE_LEFT:
                                dx = -offset;
                                dy = 0;
                                break;
                            case POSITION_MODE_TOP:
                                dx = 0;
                                dy = -offset;
                                break;
                            case POSITION_MODE_RIGHT:
                                dx = offset;
                                dy = 0;
                                break;
                            case POSITION_MODE_BOTTOM:
                                dx = 0;
                                dy = offset;
                                break;
                        }

                        m.postTranslate(dx, dy);
                        // Pixels become GL units by multiplying by 2 and dividing by the size, and
                        // y changes sign because GL y points up. For example dx -219 in a 1000 px
                        // view becomes -0.438.
                        GlMatrixUtils.translate(textureMatrix, dx * 2.0f / width, -dy * 2.0f / height);
                    }
                } else {
                    // 默认位置为左上角。偏移到offset坐标。
                    RectF rectF = new RectF(0, 0, width, height);
                    RectF rectF2 = new RectF();

                    // The mapped rect shows where scaling and flipping put the frame. The
                    // translation then moves its top-left corner onto offset, which is kept in
                    // unrotated coordinates because rotation comes after.
                    m.mapRect(rectF2, rectF);

                    m.postTranslate(offset.x - rectF2.left, offset.y - rectF2.top);
                    GlMatrixUtils.translate(textureMatrix, 2 * (offset.x - rectF2.left) / width, -2 * (offset
                            .y - rectF2.top) / height);
                }
            }

            if (userRotation != 0) {
                // displayMatrix turns about its origin with no pivot, unlike m, which turns about
                // the view centre.
                displayMatrix.postRotate(userRotation * 90);
                m.postRotate(userRotation * 90, width / 2, height / 2);
                GlMatrixUtils.rotate(textureMatrix, userRotation * 90);
            }

            textureView.setTransform(m);
            textureView.invalidate();

            // Records the offset that the preset placement produced, so later drags and relayouts
            // start from it.
            if (isLoading) {
                updateOffset(m);
            }
        }
    }

    /**
     * Every state change goes through here except the direct assignment in onPrepared. Completion
     * rewinds the audio, and PREPARED ends the retry phase.
     */
    private void setPlayState(int newState) {
        playState = newState;

        if (newState == STATE_COMPLETED && audioPlayer != null)
            audioPlayer.onProgressChanged(0);

        if (STATE_PREPARED == newState)
            retrying = false;

        if (stateListener != null)
            stateListener.onStateChanged(newState, 0, 0, 0);
    }

    /**
     * The first recoverable error sets ERROR silently and prepares again. The listener is told
     * only when what is 1 with extra Integer.MIN_VALUE, or when an error arrives during a retry.
     * Example: onError(100, 0) retries; a second error then reaches the listener.
     */
    private void handleError(int what, int extra, int errorCode) {
        playState = STATE_ERROR;

        if (what == 1 && extra == Integer.MIN_VALUE || retrying) {
            if (stateListener != null)
                stateListener.onStateChanged(STATE_ERROR, what, extra, errorCode);
        } else {
            retrying = true;
            prepare();

            errorKey = what + "_" + extra;
            EventLogger.logEvent(context, "VideoPlayerRetry", errorKey, "Start");
        }
    }

    @Override
    public final void setOnTouchListener(OnTouchListener l) {
        super.setOnTouchListener(l);
        surfaceLayout.setOnTouchListener(l);
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * SurfaceView path only. It stores the new surface, points an existing player at the holder,
     * or starts a load now that prepare's surface precondition can hold.
     */
    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        try {
            Logger.e("", "surfaceCreated");
            surface = holder.getSurface();
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(holder);
            } else
                prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public final void onClick(View view) {
        if (clickDisabled)
            return;

        // Nothing in this class attaches itself to btn_gotobegin. The preview tap loads and plays
        // the video when there is no player and toggles play and pause once prepared. Taps while
        // preparing or in error do nothing.
        switch (view.getId()) {
            case R.id.btn_gotobegin:
                ReportLogger.appendLog("VideoPlayer:btn_gotobegin");
                EventLogger.logEvent(context, "VideoPlayer", "GoToBegin", "");
                restart();
                break;
            case R.id.surfaceView_layout:
                ReportLogger.appendLog("VideoPlayer:PreviewClicked");
                if (mediaPlayer == null) {
                    targetState = STATE_PLAYING;
                    prepare();
                } else if (playState >= STATE_PREPARED) {
                    if (mediaPlayer.isPlaying()) {
                        pause();
                        EventLogger.logEvent(context, "VideoPlayer", "Pause", "");
                    } else {
                        play();
                        EventLogger.logEvent(context, "VideoPlayer", "Play", "");
                    }
                }

                break;
        }
    }

    /**
     * Fires at the natural end of the file. With looping off, the state becomes COMPLETED and
     * currentPosition is pinned to endTime, so a later release stores that position.
     */
    @Override
    public final void onCompletion(MediaPlayer arg0) {
        if (looping)
            restart();
        else {
            setPlayState(STATE_COMPLETED);

            if (audioPlayer != null)
                audioPlayer.pause();

            currentPosition = endTime;
        }
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.e("VideoPlayer", "VideoPlayer/Error/" + what + "_" + extra);
        EventLogger.logEvent(context, "VideoPlayer", "Error", what + "_" + extra);

        // Returning true marks the error as handled, so the MediaPlayer does not go on to call
        // onCompletion.
        handleError(what, extra, 4102);

        return true;
    }

    @Override
    public final boolean onInfo(MediaPlayer arg0, int arg1, int arg2) {
        // Returning false leaves every info event unhandled.
        return false;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        ReportLogger.appendLog("VideoPlayer:onPrepared");

        // A release can happen before this callback, so the field is checked again. A zero video
        // size goes straight to an error report with no retry.
        if (this.mediaPlayer != null) {
            if (this.mediaPlayer.getVideoWidth() > 0 && this.mediaPlayer.getVideoHeight() > 0) {
                if (!restoring) {
                    videoWidth = this.mediaPlayer.getVideoWidth();
                    videoHeight = this.mediaPlayer.getVideoHeight();
                    duration = this.mediaPlayer.getDuration();

                    Logger.e("onPrepared", "VideoWidth=" + videoWidth + ",VideoHeight=" + videoHeight + ",Duration=" + duration);

                    if (videoWidth > videoHeight)
                        EventLogger.logEvent(context, "ImageItem", "VideoSize", "Horizontal");
                    else if (videoHeight > videoWidth)
                        EventLogger.logEvent(context, "ImageItem", "VideoSize", "Vertical");
                    else
                        EventLogger.logEvent(context, "ImageItem", "VideoSize", "Square");
                }

                if (retrying)
                    EventLogger.logEvent(context, "VideoPlayerRetry", errorKey, "Success");

                // A first load has no restore and no window. Only then do the edge position modes
                // apply and the window widen to the full duration.
                boolean isLoading = !restoring && (startTime == 0 && endTime == 0);

                if (startTime == 0 && endTime == 0 && !restoring) {
                    startTime = 0;
                    endTime = duration;
                }

                if (videoWidth != 0 && videoHeight != 0) {
                    if (surfaceHolder != null)
                        surfaceHolder.setFixedSize(videoWidth, videoHeight);
                }

                if (useTexture)
                    updateLayout(isLoading);

                setPlayState(STATE_PREPARED);

                ElapsedTimer.getInstance().stop();
                Logger.e("", "loading time:" + ElapsedTimer.getInstance().getElapsedSeconds());

                try {
                    if (this.mediaPlayer != null) {
                        progressBar.setMax(endTime - startTime);

                        // The target is clamped into the window: with a window from 2000 to 8000,
                        // both 500 and 9000 become 2000.
                        if (targetPosition < startTime)
                            targetPosition = startTime;

                        if (targetPosition >= endTime)
                            targetPosition = startTime;

                        // The target state is adopted without notifying the listener. The branches
                        // below then notify through play or setPlayState where they call them.
                        if (targetState >= STATE_PREPARED)
                            playState = targetState;

                        Logger.d("VidePlayer", "mTargetState=" + targetState);

                        // Only in legacy mode does the player briefly start and pause around the
                        // seek for paused and completed targets.
                        boolean allowStart = DeviceConfig.isLegacyMode();

                        switch (targetState) {
                            // A fresh load always plays from startTime; targetPosition is only
                            // logged here.
                            case STATE_IDLE:
                            case STATE_PREPARED:
                                logTargetPosition(targetPosition);
                                this.mediaPlayer.seekTo(startTime);
                                play();
                                break;
                            case STATE_PLAYING:
                                logTargetPosition(targetPosition);
                                this.mediaPlayer.seekTo(targetPosition);

                                // The audio track takes positions relative to the window start.
                                if (audioPlayer != null)
                                    audioPlayer.onProgressChanged(targetPosition - startTime);

                                play();
                                break;
                            case STATE_PAUSED:
                                if (allowStart)
                                    this.mediaPlayer.start();
                                logTargetPosition(targetPosition);
                                this.mediaPlayer.seekTo(targetPosition);
                                if (allowStart)
                                    this.mediaPlayer.pause();

                                if (audioPlayer != null) {
                                    logTargetPosition(targetPosition - startTime);
                                    audioPlayer.onProgressChanged(targetPosition - startTime);
                                }

                                updateProgress(); // 更新一下，才会显示当前播放的是哪个位置。

                                // pause changes the state only for a playing player, so the
                                // explicit setPlayState makes sure the listener hears PAUSED.
                                pause();
                                setPlayState(STATE_PAUSED);

                                break;
                            case STATE_COMPLETED:
                                if (allowStart)
                                    this.mediaPlayer.start();
                                logTargetPosition(targetPosition);
                                // playState is already COMPLETED here, so updateProgress pins the
                                // bar to its maximum and stops the ticks.
                                this.mediaPlayer.seekTo(endTime);
                                if (allowStart)
                                    this.mediaPlayer.pause();
                                updateProgress();
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                handleError(1, Integer.MIN_VALUE, 4103);
                EventLogger.logEvent(context, "VideoPlayer", "onPrepared", "WrongSize");
            }
        }
    }

    /**
     * The layout rect mapped through the current TextureView transform, which is where the frame
     * sits on screen. TextureView path only.
     */
    public final RectF getDisplayRect() {
        RectF rectF = new RectF(0, 0, surfaceLayout.getWidth(), surfaceLayout.getHeight());
        RectF rectF3 = new RectF();
        Matrix m = new Matrix();

        textureView.getTransform(m);
        m.mapRect(rectF3, rectF);

        return rectF3;
    }

    public final void refreshFrame() {
        // Resets the zoom only when it is at least 1 and the frame covers the whole layout. A
        // square video goes to 0.8 and other videos to 1, then the frame is relaid out as on first
        // load.
        boolean maxScaleFit = !(scale < 1) && getDisplayRect().contains(new RectF(0, 0, surfaceLayout.getWidth(), surfaceLayout.getHeight()));

        if (maxScaleFit) {
            if (videoWidth == videoHeight)
                scale = 0.8f;
            else
                scale = 1;

            updateLayout(true);
        }
    }

    @Override
    public final void onSeekComplete(MediaPlayer mp) {
        // The actual position reached is recorded, which can differ from the requested one.
        currentPosition = mp.getCurrentPosition();
        Logger.e("", "SeekCompleted:" + mp.getCurrentPosition());

        // In the edit activity, a pre-cut fragment is told that a seek has finished with a usable
        // position.
        if (context instanceof VideoEditActivity) {
            VideoCutFragment fragment = (VideoCutFragment) ((VideoEditActivity) context).getSupportFragmentManager().findFragmentByTag("CutFragment");
            if (fragment != null && fragment.isPreCut() && currentPosition >= 0)
                fragment.markSeekReady();
        }

        // A negative position counts as a failed seek. It is logged with the last selected time,
        // and a SeekRetryRunnable is posted on the main thread after 500 ms.
        if (currentPosition < 0) {
            EventLogger.logError(context, TAG, "SeekError", currentPosition + " ,dragTo=" + selectedTime);
            (new Handler(Looper.getMainLooper())).postDelayed(new SeekRetryRunnable(this), 500);
        }
    }

    @Override
    public final void onVideoSizeChanged(MediaPlayer arg0, int width, int height) {
        // Acts only on a real change. The relayout uses edge placement unless a restore is
        // running.
        if (videoWidth != width || videoHeight != height) {
            videoWidth = width;
            videoHeight = height;

            Logger.e("onVideoSizeChanged", "mVideoWidth=" + videoWidth + ", mVideoHeight=" + videoHeight);

            if (videoWidth != 0 && videoHeight != 0) {
                updateLayout(!restoring);

                if (surfaceHolder != null)
                    surfaceHolder.setFixedSize(videoWidth, videoHeight);
            }
        }
    }

    public final void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // While touch is disabled, every event is consumed, so clicks never reach the preview.
        boolean consumed = true;

        if (touchEnabled) {
            switch (MotionEventCompat.getActionMasked(event)) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Only the end of a touch that dragged the frame is consumed, which stops a
                    // drag from also toggling playback. Both axes are freed again and the listener
                    // is told so.
                    consumed = dragging;
                    dragging = false;
                    moveX = true;
                    moveY = true;

                    notifyEditListener(true, true);
                    break;
                default:
                    consumed = false;
                    break;
            }

            if (gestureDetector != null)
                gestureDetector.onTouchEvent(event);
        }

        return consumed;
    }

    /**
     * Works out where the frame centre would land after this delta and snaps it to the view's
     * centre lines within 10 dp. A snapped axis stays still until the drag adds up to more than 20
     * dp. The moved transform only yields a new offset; updateTransform then rebuilds everything
     * from it.
     */
    @Override
    public final void onDrag(float dx, float dy) {
        if (!dragLocked) {
            if (useTexture) {
                Matrix m = new Matrix();
                textureView.getTransform(m);

                int surfaceWidth = surfaceLayout.getWidth();
                int surfaceHeight = surfaceLayout.getHeight();

                float floatWidth = 1.0f * surfaceWidth;
                float floatHeight = 1.0f * surfaceHeight;

                float halfWidth = floatWidth * 1.0f / 2.0f;
                float halfHeight = floatHeight * 1.0f / 2.0f;

                RectF targetRectF = new RectF(0, 0, floatWidth, floatHeight);
                RectF rectF3 = new RectF();

                Matrix mx = new Matrix();
                textureView.getTransform(mx);
                mx.mapRect(rectF3, targetRectF);

                RectF dstRectF = new RectF(rectF3);
                dstRectF.offset(dx, dy);

                float centerX = dstRectF.centerX();
                float centerY = dstRectF.centerY();

                // 靠近中心线时吸附
                if (!snappedX) {
                    if (Math.abs(halfWidth - centerX) < AppUtils.dpToPx(getContext(), 10)) {
                        // Cancels the centre's current distance from the middle, so the frame sits
                        // exactly on the centre line; the delta on this axis is dropped for this
                        // event.
                        m.postTranslate(-((centerX - dx) - halfWidth), 0);
                        snappedX = true;
                        dragTotalX = 0;

                        moveX = false;
                    } else {
                        moveX = true;
                    }

                } else {
                    // While snapped, deltas are added up. On a 3x density screen, 5 px steps free
                    // the axis after 13 events (65 px > 60 px).
                    dragTotalX += dx;

                    if (Math.abs(halfWidth - centerX) > AppUtils.dpToPx(getContext(), 10))
                        snappedX = false;

                    if (Math.abs(dragTotalX) > AppUtils.dpToPx(getContext(), 20))
                        moveX = true;
                }

                if (!snappedY) {
                    if (Math.abs(halfHeight - centerY) < AppUtils.dpToPx(getContext(), 10)) {
                        m.postTranslate(0, -((centerY - dy) - halfHeight));
                        snappedY = true;
                        dragTotalY = 0;

                        moveY = false;
                    } else {
                        moveY = true;
                    }
                } else {
                    dragTotalY += dy;

                    if (Math.abs(halfHeight - centerY) > AppUtils.dpToPx(getContext(), 10))
                        snappedY = false;

                    if (Math.abs(dragTotalY) > AppUtils.dpToPx(getContext(), 20))
                        moveY = true;
                }

                if (moveY)
                    m.postTranslate(0, dy);

                if (moveX)
                    m.postTranslate(dx, 0);

                notifyEditListener(moveX, moveY);
                // m is never set on the view. Only its corner is kept as offset, so the GL matrix
                // and the view transform are rebuilt together from the same values.
                updateOffset(m);
                updateTransform(false);
            }

            // Set on both render paths, so any drag suppresses the click when the touch ends.
            dragging = true;
        }
    }

    /**
     * Flings and pinch scaling have no effect on the frame.
     */
    @Override
    public final void onFling(float startX, float startY, float velocityX, float velocityY) {
    }

    @Override
    public final void onScale(float scaleFactor, float focusX, float focusY) {
    }

    public final int getBlurBgWidth() {
        return blurSize;
    }

    public final int getBlurBgHeight() {
        return blurRadius;
    }

    /**
     * GL matrix with only the flips and quarter turns, for the blurred background. The buffer
     * rotation in degrees is added unless legacy mode is on.
     */
    public final float[] getBlurBgMatrix(int bufferRotation) {
        float[] matrix = new float[16];

        android.opengl.Matrix.setIdentityM(matrix, 0);

        if (flipHorizontal)
            GlMatrixUtils.scale(matrix, -1, 1, 1);

        if (flipVertical)
            GlMatrixUtils.scale(matrix, 1, -1, 1);

        if (userRotation != 0)
            GlMatrixUtils.rotate(matrix, userRotation * 90);

        if (bufferRotation != 0 && !DeviceConfig.isLegacyMode())
            android.opengl.Matrix.rotateM(matrix, 0, bufferRotation, 0, 0, -1.0f); // 顺时针旋转

        return matrix;
    }

    /**
     * FILL uses only the flips and turns, with no fit scale or offset; other modes copy the
     * textureMatrix that updateTransform built last. The buffer rotation is added the same way as
     * in getBlurBgMatrix.
     */
    public final float[] getVideoTransform(int bufferRotation) {
        float[] matrix = new float[16];

        android.opengl.Matrix.setIdentityM(matrix, 0);

        if (positionMode == POSITION_MODE_FILL) {
            if (flipHorizontal)
                GlMatrixUtils.scale(matrix, -1, 1, 1);

            if (flipVertical)
                GlMatrixUtils.scale(matrix, 1, -1, 1);

            if (userRotation != 0)
                GlMatrixUtils.rotate(matrix, userRotation * 90);
        } else
            System.arraycopy(textureMatrix, 0, matrix, 0, textureMatrix.length);

        if (bufferRotation != 0 && !DeviceConfig.isLegacyMode())
            android.opengl.Matrix.rotateM(matrix, 0, bufferRotation, 0, 0, -1.0f);

        return matrix;
    }

    /**
     * Debug output only; it has no effect on playback.
     */
    private static void logTargetPosition(long position) {
        Logger.d(TAG, "targetPosition=" + position);
    }
}
