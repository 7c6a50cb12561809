/*
 * Shows one of four web pages inside a WebView, chosen by the "content" string extra, and sets the
 * matching title. The title text is also the analytics label sent in onStart, and the back key
 * returns to SettingActivity instead of only closing this screen. Page loading and chrome events
 * go to WebViewClientHandler and WebChromeHandler, each of which receives this activity.
 */
package com.jalralin.instashot;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalralin.instashot.ga.StepReporter;
import com.jalralin.instashot.tracker.ActivityTracker;
import com.jalralin.dialog.BannerAdLoader;

import videoeditor.video.star.videostars.R;

public class SettingWebViewActivity extends BaseActivity{

    private String url;
    private WebView webView;
    private TextView titleView;
    ProgressBar loadingProgress;

    @Override
    public void onResume(){
        super.onResume();
    }

    /**
     * Static, so it is shared by every instance; when true, onCreate also opens the page in an
     * external viewer and then clears it, so that hand-off happens only once.
     */
    private static boolean openInBrowser = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        try{
            setContentView(R.layout.settings_webview);
        }catch( Exception e ) {
            e.printStackTrace();
            setupSkipped = true;
            BannerAdLoader loader = new BannerAdLoader(this);
            loader.load();
        }

    	// setupSkipped is set when the layout fails to inflate; the views below would not exist,
    	// so nothing else is wired up.
    	if( setupSkipped )
    	    return;

        findViewById(R.id.btn_back).setOnClickListener(new WebBackClickListener(this));
        loadingProgress = (ProgressBar) findViewById(R.id.web_loading_progress);
        webView = (WebView) findViewById(R.id.webview);
        titleView = (TextView) findViewById(R.id.setting_title);

        final Intent intent = getIntent();
        String content = intent.getStringExtra("content");

        // A missing extra falls back to the FAQ page. An unrecognised value matches no branch,
        // which leaves url and the title unchanged.
        if( content == null ){
            content = "FAQ";
        }
        if (content.equals("FAQ")) {
            url = "http://www.videoapp.example/faq.html";
            titleView.setText( getString(R.string.setting_faq_title) );
        }else if (content.equals("ThankYou")) {
            url = "http://www.videoapp.example/thankyou.html";
            titleView.setText( getString(R.string.setting_thankyou_title) );
        }else if (content.equals("PrivacyPolicy")) {
            url = "http://www.videoapp.example/privacypolicy.html";
            titleView.setText( getString(R.string.setting_privacypolicy_title) );
        }else if (content.equals("Legal")) {
            url = "http://www.videoapp.example/legal.html";
            titleView.setText( getString(R.string.setting_legal_title) );
        }

        webView.setWebChromeClient(new WebChromeHandler(this));
        webView.setWebViewClient(new WebViewClientHandler(this));
        WebSettings settings = webView.getSettings();
		// The WebView is told not to keep passwords or form data, while JavaScript and pinch zoom
		// are turned on for the page content.
		settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        webView.loadUrl( url );

        // The page is still loaded in the WebView before the view intent is sent;
        // FLAG_ACTIVITY_NEW_TASK starts the external viewer in its own task.
        if( openInBrowser ){
            Uri uri = Uri.parse(url);
            Intent intent1 = new Intent(Intent.ACTION_VIEW);
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent1.setData(uri);
            startActivity(intent1);
            openInBrowser = false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if( keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
	    	// CLEAR_TOP brings an existing SettingActivity forward and removes the activities
	    	// above it, and finish() then closes this page.
	    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(SettingWebViewActivity.this, SettingActivity.class);
			startActivity(intent);
            finish();
            return true;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // titleView is null when onCreate returned early, which gives the label "Setting/Null";
        // otherwise the label is "Setting/" followed by the page title, such as the FAQ title
        // text.
        StepReporter.reportEvent("Setting/" + (titleView != null ? titleView.getText() : "Null"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Same inactive mark as in onDestroy, keyed by "SettingWebViewActivity".
        ActivityTracker.setActivityState(this, getClass().getSimpleName(), false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityTracker.setActivityState(this, getClass().getSimpleName(), false);
    }
}
