/*
 * Receives files that are shared into the app or opened with it, turns the incoming URI into a
 * string, and passes it to DummyActivity once its media type is checked. ACTION_SEND reads the URI
 * from EXTRA_STREAM and ACTION_VIEW reads it from the intent data; any other action, or a missing
 * URI, ends the activity. When the check fails, an error dialog is shown instead and the activity
 * stays open.
 */
package com.jalralin.instashot;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.jalralin.instashot.ga.StepReporter;
import com.jalralin.dialog.AppUtils;
import com.jalralin.dialog.DialogFactory;
import com.jalralin.dialog.EventLogger;
import com.jalralin.dialog.VideoUtils;

import videoeditor.video.star.videostars.R;

public class ShareEntryActivity extends Activity {

    @Override
    public void onStart(){
        super.onStart();
        StepReporter.reportEvent("ShareEntry");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Without an action there is nothing to route, so the activity closes at once.
        if( intent == null || intent.getAction() == null ){
            finish();
            return;
        }

        Uri uri = null;
        boolean hasShareFile = false;
        String filePath = null;
        if( intent.getAction().equals(Intent.ACTION_SEND) ){
            Bundle extras = intent.getExtras();
            // A send intent with no EXTRA_STREAM leaves hasShareFile false and ends in finish()
            // below.
            if (extras != null && extras.containsKey(Intent.EXTRA_STREAM)) {
                uri = (Uri)extras.getParcelable(Intent.EXTRA_STREAM);
                if(uri == null){
                    finish();
                    return;
                }else{
                    filePath = uri.toString();
                    if (filePath != null) {
                        hasShareFile = true;
                    }
                }
            }
        }else if( intent.getAction().equals(Intent.ACTION_VIEW)) {
            uri = intent.getData();
            if(uri != null){
                filePath = uri.toString();
                if (filePath != null) {
                    hasShareFile = true;
                }
            }else{
                finish();
                return;
            }
        }

        if( hasShareFile ){
            // The share is logged before the support check, so unsupported files are recorded too.
            EventLogger.logEvent(this, "ShareEntry", "FromShare", "");
            if( checkSupported(uri) ) {
                openDummyActivity(filePath, true, "", "");
            }
        }else{
            finish();
        }
    }

    /**
     * Returns true only when the URI is present, its media type is not -1, and, for type 1, the
     * hardware codec status is 1. Each failing branch sets a message and a code; the finally block
     * then shows the error dialog and returns false, which replaces the return from the try.
     * Example: a type 1 file with codec status 0 gives code 4105 and a dialog.
     */
    private boolean checkSupported(Uri uri){
        String errorMsg = null;
        int errorCode = -1;
        try{
            boolean canSupportPhoto = false;

            if( uri == null ){
                errorMsg = getString(R.string.file_not_support);
                errorCode = 4104;
                return canSupportPhoto;
            }

            int type = AppUtils.getMediaType(ShareEntryActivity.this, uri);
            if( type == -1 ){
                errorMsg = getString(R.string.file_not_support);
                errorCode = 4104;
                return canSupportPhoto;
            }
            if( type == 1 && (VideoUtils.getHwCodecStatus(ShareEntryActivity.this) != 1) ){
                errorMsg = getString(R.string.video_not_support);
                errorCode = 4105;
                return canSupportPhoto;
            }

            canSupportPhoto = true;
            return canSupportPhoto;
        }finally{
            if( errorMsg != null ){
                showErrorDialog(uri, errorMsg, errorCode);
                return false;
            }
        }
    }

    private void showErrorDialog( final Uri uri, String message, final int errorCode){
    	DialogFactory.showReportErrorOnUiThread(this, message, errorCode, new ShareDialogHolder(this, uri));
    }

    /**
     * Sends the path to DummyActivity with FromShare set, and finishes only after startActivity
     * returns normally; if starting throws, the exception is printed and this activity stays open.
     * The only caller passes empty strings for both messages.
     */
    final void openDummyActivity(String filePath, boolean isUriSupport, String message, String errorMsg){
        try{
            Intent mIntent = new Intent(this, DummyActivity.class);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mIntent.putExtra("FromShare", true );
            mIntent.putExtra("filePath", filePath);
            mIntent.putExtra("isUriSupported", isUriSupport);
            mIntent.putExtra("reportMsg", message);
            mIntent.putExtra("subjectMsg", errorMsg);
            startActivity(mIntent);
            finish();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
