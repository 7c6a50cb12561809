/*
 * Settings screen that shows a list built by SettingAdapter, sends item taps and the back icon to
 * separate listener classes, and offers a two-option video codec dialog. When a chosen save folder
 * comes back through onActivityResult, it is written to Preferences and the list is rebuilt so the
 * new path shows. The back key goes through returnToMainActivity, and each pause or destroy marks
 * the activity inactive in ActivityTracker.
 */
package com.jalralin.instashot;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.jalralin.instashot.adapter.SettingAdapter;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.instashot.ga.StepReporter;
import com.jalralin.instashot.tracker.ActivityTracker;
import com.jalralin.dialog.BannerAdLoader;

import videoeditor.video.star.videostars.R;

public class SettingActivity extends BaseActivity implements View.OnClickListener{

    private ListView settingList;
    /**
     * Holds the radio group of the most recently shown codec dialog; it stays null until
     * showVideoCodecDialog has run at least once.
     */
    RadioGroup codecRadioGroup;

    /**
     * Builds the codec picker and preselects the stored choice. The choice itself is applied by
     * CodecDialogClickListener, not here.
     */
    protected final void showVideoCodecDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(LayoutInflater.from(this).inflate(R.layout.change_video_codec_dialog, null));
        builder.setTitle(R.string.change_video_codec_dialog_title);
        builder.setPositiveButton(R.string.ok, new CodecDialogClickListener(this));
        builder.setNegativeButton(getResources().getString(R.string.cancel).toUpperCase(),
                new CodecCancelClickListener(this));
        AlertDialog dialog = builder.create();
        dialog.show();
        // Dialog buttons only exist after show(), so their backgrounds are set here rather than on
        // the builder.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundResource(R.drawable.bg_common_rectangle_item);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setBackgroundResource(R.drawable.bg_common_rectangle_item);
        codecRadioGroup = (RadioGroup) dialog.findViewById(R.id.codec_radiogroup);

        // an unset codec (-1) is treated as the first codec
        int codec = Preferences.getVideoCodec(this);
        // Any stored value other than -1 or 0, for example 1, selects the second button.
        if( (codec == -1 ? 0 : codec) == 0 ){
            codecRadioGroup.check(R.id.btn_codec_1);
        }else{
            codecRadioGroup.check(R.id.btn_codec_2);
        }
    }

    protected boolean needsRefresh = false;
    
    @Override
    public void onStart()
    {
        super.onStart();
        StepReporter.reportEvent("SettingActivity");
    }

    @Override
    public void onResume(){
        if( needsRefresh ){
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks this screen inactive under the key "SettingActivity"; onDestroy makes the same
        // call, so the state ends up false whichever of the two runs last.
        ActivityTracker.setActivityState(this, getClass().getSimpleName(), false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityTracker.setActivityState(this, getClass().getSimpleName(), false);
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        try{
            setContentView(R.layout.settings);
        }catch( Exception e ) {
            e.printStackTrace();
            // If the layout cannot be inflated, the flag makes the rest of onCreate return early
            // and a banner ad load starts instead, so the screen has no list and no listeners.
            setupSkipped = true;
            BannerAdLoader loader = new BannerAdLoader(this);
            loader.load();
        }

    	if( setupSkipped )
            return;

    	settingList = (ListView) this.findViewById( R.id.setting_list );
    	findViewById( R.id.icon_back ).setOnClickListener( new BackClickListener(this));

    	settingList.setAdapter( new SettingAdapter(this) );
    	settingList.setOnItemClickListener( new SettingItemClickListener(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the only result handled here; the returned extras carry the chosen
        // folder under the key "file".
        if (requestCode == 1) {
            if (data != null) {
                Bundle b = data.getExtras();
                if (b != null) {
                    // Writes happen only when the returned path differs from the stored one, so
                    // picking the current folder again leaves IsSavePathChanged untouched. The two
                    // keys are committed in separate edits.
                    if (!Preferences.getSavePath(SettingActivity.this)
                            .equals(b.getString("file"))) {
                        String sPath = b.getString("file");
                        Preferences.getPreferences(SettingActivity.this).edit()
                                .putString("savePath", sPath).commit();
                        Preferences.getPreferences(SettingActivity.this).edit()
                                .putBoolean("IsSavePathChanged", true).commit();

                        // A fresh adapter is set so the list shows the updated path.
                        settingList.setAdapter(new SettingAdapter(this));
                    }
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        // Returning false keeps the activity from showing an options menu.
        return false;
    }

    @Override
    public void onRestoreInstanceState( Bundle savedInstanceState){
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if( keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is consumed here and handed to returnToMainActivity instead of the
            // default finish.
            this.returnToMainActivity(false);
            return true;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }
}
