/*
 * Lets the user pick a blur level or an own background image for the blur, and keeps the panel's
 * buttons in step with that choice. A level tap stores its index in blurMode and tells the
 * OnBlurModeListener. The custom button tells the CustomBlurListener and starts an image pick
 * through the activity; the chosen image comes back by onCustomImageSelected, and the delete
 * button clears the stored Uri. Setters may run before the view exists: updateViews does nothing
 * until onCreateView has set rootView, then redraws from the stored state.
 */
package com.jalralin.instashot;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import videoeditor.video.star.videostars.R;

/**
 * Blur background panel: blur levels 0 to 4 and, where a custom blur listener is set, an own image
 * to blur instead of the photo. The image is picked by the activity with request code 2 and comes
 * back through onCustomImageSelected. Cancel and apply go to the host's View.OnClickListener.
 */
public final class BlurBackgroundFragment extends BaseChildFragment implements View.OnClickListener {
    public interface OnBlurModeListener {
        void onBlurModeSelected(int blurMode);
    }

    public interface CustomBlurListener {
        void onCustomBlurRemoved();

        void onCustomBlurRequested();
    }

    /**
     * Request code for the image picker. The result reaches the activity, not this fragment,
     * because the activity starts the pick.
     */
    static final int REQUEST_CUSTOM_BLUR_IMAGE = 2;
    /**
     * The index in this array is the blur level: the button at position i selects blurMode i.
     */
    private static final int[] LEVEL_BUTTONS = new int[]{R.id.blur_level_0, R.id.blur_level_1, R.id.blur_level_2,
            R.id.blur_level_3, R.id.blur_level_4};

    private OnBlurModeListener listener;
    private CustomBlurListener customBlurListener;
    private View rootView;
    /**
     * Level 2 until a tap or setBlurMode changes it, and marked as selected in updateViews.
     */
    private int blurMode = 2;
    /**
     * Null means no custom image: the button shows its default icon and delete is hidden.
     */
    private Uri blurBgUri;

    @Override
    protected final String getLogTag() {
        return "BlurBackgroundFragment";
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_blur_background_layout, container, false);
        for (int id : LEVEL_BUTTONS) {
            rootView.findViewById(id).setOnClickListener(this);
        }
        View customBtn = rootView.findViewById(R.id.btn_custom_blur);
        View deleteBtn = rootView.findViewById(R.id.btn_custom_blur_delete);
        customBtn.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
        // Only a host that takes a custom image offers it.
        int customVisibility = customBlurListener != null ? View.VISIBLE : View.GONE;
        customBtn.setVisibility(customVisibility);
        // Cancel and apply are handled by the host, so the host must implement
        // View.OnClickListener or this cast throws ClassCastException.
        rootView.findViewById(R.id.btn_cancel).setOnClickListener((View.OnClickListener) getActivity());
        rootView.findViewById(R.id.btn_apply).setOnClickListener((View.OnClickListener) getActivity());
        // Draws any state that setters stored before the view existed.
        updateViews();
        notifyHost();
        return rootView;
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_custom_blur) {
            if (customBlurListener != null) {
                customBlurListener.onCustomBlurRequested();
            }
            // The system content picker is asked for any image type.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            // Started from the activity so the result reaches it with this request code.
            getActivity().startActivityForResult(intent, REQUEST_CUSTOM_BLUR_IMAGE);
            return;
        }
        if (id == R.id.btn_custom_blur_delete) {
            // The image is cleared before the listener is told, so the button is already back on
            // its default icon.
            blurBgUri = null;
            updateViews();
            if (customBlurListener != null) {
                customBlurListener.onCustomBlurRemoved();
            }
            return;
        }
        // Any other id is looked up among the level buttons; an id that is not found is ignored.
        for (int i = 0; i < LEVEL_BUTTONS.length; i++) {
            if (LEVEL_BUTTONS[i] == id) {
                blurMode = i;
                updateViews();
                if (listener != null) {
                    listener.onBlurModeSelected(blurMode);
                }
                return;
            }
        }
    }

    public final void setListener(OnBlurModeListener listener) {
        this.listener = listener;
    }

    public final void setCustomBlurListener(CustomBlurListener listener) {
        this.customBlurListener = listener;
    }

    /**
     * There is no range check: a value outside 0 to 4 leaves every level button unselected.
     */
    public final void setBlurMode(int blurMode) {
        this.blurMode = blurMode;
        updateViews();
    }

    public final void setBlurBgUri(Uri uri) {
        this.blurBgUri = uri;
        updateViews();
    }

    /**
     * The imported image is shown on the custom button.
     */
    public final void onCustomImageSelected(Uri uri) {
        setBlurBgUri(uri);
    }

    /**
     * A small copy of the imported file for the button, at most about 128 px on its short side.
     */
    private static Bitmap decodeThumbnail(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles the sample size while the short side would stay at least 128 px. For 1000x800,
        // 800/2=400 and 800/4=200 pass, then 800/8=100 stops, so sampleSize is 4 and the result is
        // about 250x200. If the size read fails, the sizes are -1 and sampleSize stays 1.
        while (Math.min(options.outWidth, options.outHeight) / (sampleSize * 2) >= 128) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    private void updateViews() {
        if (rootView == null) {
            return;
        }
        for (int i = 0; i < LEVEL_BUTTONS.length; i++) {
            rootView.findViewById(LEVEL_BUTTONS[i]).setSelected(i == blurMode);
        }
        ImageView customBtn = (ImageView) rootView.findViewById(R.id.btn_custom_blur);
        // The file is decoded again on each updateViews call, through the Uri's path.
        Bitmap thumbnail = blurBgUri != null ? decodeThumbnail(blurBgUri.getPath()) : null;
        if (thumbnail != null) {
            customBtn.setImageBitmap(thumbnail);
        } else {
            customBtn.setImageResource(R.drawable.blur_custom_image);
        }
        // Delete shows only when there is an image and a host that accepts custom images.
        rootView.findViewById(R.id.btn_custom_blur_delete)
                .setVisibility(blurBgUri != null && customBlurListener != null ? View.VISIBLE : View.GONE);
    }
}
