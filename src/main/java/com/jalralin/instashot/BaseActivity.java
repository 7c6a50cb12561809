/*
 * Abstract base activity that the app's screens extend. On creation it applies the saved language,
 * sets up logging and the status bar colour, and wires shared ad and purchase managers to
 * listeners. It builds an ad area from a view pager with a page indicator and a horizontal strip
 * whose scroll position follows the user's swipes. It inflates one cached native ad view and
 * places it either at the front of the pager list or at the front of a given container. Lifecycle
 * callbacks remove these views on pause and destroy, and keep two one-shot scroll flags across
 * recreation. Other helpers return to the main screen, prompt for a rating, kill a recorded video
 * process, upload a stored native crash report and report how video saves ended, including saves
 * left unfinished.
 */
package com.jalralin.instashot;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalralin.ads.NativeAdManager;
import com.jalralin.ads.PromoteAdManager;
import com.jalralin.ads.RewardVideoAdManager;
import com.jalralin.billing.PurchaseManager;
import com.jalralin.dialog.AppUtils;
import com.jalralin.dialog.DialogFactory;
import com.jalralin.dialog.EventLogger;
import com.jalralin.dialog.FileUtils;
import com.jalralin.dialog.ImageUtils;
import com.jalralin.dialog.LogUploader;
import com.jalralin.dialog.Logger;
import com.jalralin.dialog.ReportLogger;
import com.jalralin.dialog.VideoUtils;
import com.jalralin.dialog.ZipUtils;
import com.jalralin.instashot.adapter.PageListAdapter;
import com.jalralin.instashot.data.ActivityState;
import com.jalralin.instashot.data.EditSettings;
import com.jalralin.instashot.data.ItemHolder;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.instashot.ga.ShareReporter;
import com.jalralin.instashot.ga.StepReporter;
import com.jalralin.instashot.ga.VideoSaveReporter;
import com.jalralin.instashot.service.LogService;
import com.jalralin.instashot.tracker.ActivityTracker;
import com.jalralin.instashot.widget.CirclePageIndicator;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import org.json.JSONObject;

import videoeditor.video.star.videostars.R;

public abstract class BaseActivity extends AppCompatActivity {
  /**
   * X of the swipe start. It is set on ACTION_DOWN and on the first ACTION_MOVE after a handled
   * swipe. The touch listener treats 0 as "no start recorded".
   */
  private float touchDownX;
  
  private float touchUpX;
  
  /**
   * When true, the next ACTION_MOVE records a fresh start X. It starts true and is set back to
   * true after each handled ACTION_UP.
   */
  private boolean touchMoved = true;
  
  /**
   * Current horizontal offset of the ad strip in pixels. Only computeScrollOffset changes it,
   * clamping it each time it steps.
   */
  private int scrollOffset = 0;
  
  protected Animation enterAnimation;
  
  protected PurchaseManager interstitialAdManager;
  
  /**
   * Backing list of adPagerAdapter. After any change, refreshAdPager must run so the adapter sees
   * the new contents.
   */
  protected ArrayList<View> adViews;
  
  protected PageListAdapter adPagerAdapter;
  
  protected ViewPager adPager;
  
  protected CirclePageIndicator adIndicator;
  
  protected NativeAdManager adManager;
  
  protected LinearLayout bannerLayout;
  
  protected RewardVideoAdManager adLoader;
  
  protected PromoteAdManager adData;
  
  protected HorizontalScrollView adScrollView;
  
  /**
   * When true, initAdViews returns at once and leaves every ad view field as it was, which is null
   * if nothing set it.
   */
  protected boolean setupSkipped = false;
  
  /**
   * Holds a SlideDirection value once a swipe passes the threshold. Until then it is 0, which
   * computeScrollOffset handles like SLIDE_RIGHT.
   */
  private int slideDirection;
  
  /**
   * Decides whether onPause starts the log service.
   */
  protected boolean logServiceEnabled = true;
  
  /**
   * The single inflated native ad view, reused by getNativeAdView until removeNativeAd detaches it
   * and sets this back to null.
   */
  protected View nativeAdView;
  
  /**
   * Three slots that clearAds resets to null.
   */
  protected View[] placeholderViews = new View[3];
  
  protected View videoAdView;
  
  /**
   * Compared by identity in fillBannerAd; when this is the view being added, it gets match-parent
   * width and wrap-content height.
   */
  protected View fallbackBannerView = null;
  
  protected LinearLayout adContainer;
  
  protected Timer timer;
  
  protected boolean videoAdLayoutShown = false;
  
  protected int unusedIndex = 0;
  
  protected boolean unusedFlag = false;
  
  /**
   * One-shot guard for scrollToFirstAd. It is reset to true on every onResume and saved in the
   * instance state bundle.
   */
  protected boolean nativeAdLayoutEnabled = true;
  
  /**
   * One-shot guard for scrollPagerOnce, reset and saved the same way as nativeAdLayoutEnabled.
   */
  protected boolean admobAdLayoutEnabled = true;
  
  /**
   * When true, onPause leaves the ad views and the native ad manager untouched.
   */
  protected boolean adsDisabled = false;
  
  /**
   * Kept so later calls to maybeShowRatingDialog show the same dialog again instead of building a
   * new one.
   */
  protected Dialog ratingDialog;
  
  protected String primaryText;
  
  protected String secondaryText;
  
  private boolean isCustomAdEnabled() {
    return false;
  }
  
  /**
   * Integer constants for swipe direction; SLIDE_VALUES lists both of them.
   */
  static final class SlideDirection {
    public static final int SLIDE_LEFT = 1;
    
    public static final int SLIDE_RIGHT = 2;
    
    private static final int[] SLIDE_VALUES = new int[] { SLIDE_LEFT, SLIDE_RIGHT };
    
    protected SlideDirection() {}
  }
  
  // Moves the ad strip one step in the last swipe direction, clamped to its bounds.
  public final int computeScrollOffset() {
    // Worked example: with an increment of 100 px the maximum is 400. A left step from 350 gives
    // 450, which is clamped to 400.
    int i = getResources().getDimensionPixelSize(R.dimen.scroll_x_increment);
    int j = i * 4;
    int k = getResources().getDimensionPixelSize(R.dimen.scroll_min_x);
    if (this.slideDirection == SlideDirection.SLIDE_LEFT) {
      this.scrollOffset += i;
      if (this.scrollOffset >= j)
        this.scrollOffset = j; 
      return this.scrollOffset;
    } 
    // Any direction other than SLIDE_LEFT, including 0 before the first swipe, steps back toward
    // the minimum offset.
    this.scrollOffset -= i;
    if (this.scrollOffset <= k)
      this.scrollOffset = k; 
    return this.scrollOffset;
  }
  
  public final void scrollAdTo(int offset) {
    // Posting makes the scroll run later on the UI thread instead of inside the caller's own call.
    this.adScrollView.post(new AdScrollRunnable(this, offset));
  }
  
  public void updateAdPadding() {
    // Side padding that centres one ad width on the screen, e.g. (1080 - 900) / 2 = 90 px on each
    // side. It turns negative if the ad is wider than the screen.
    int i = (getScreenWidth() - getResources().getDimensionPixelSize(R.dimen.video_saving_show_ad_width)) / 2;
    this.adContainer.setPadding(i, 0, i, 0);
  }
  
  public final int getScreenWidth() {
    return (getResources().getDisplayMetrics()).widthPixels;
  }
  
  protected final void initAdViews() {
    // Runs once per activity: the flag is never set here, so callers that set setupSkipped
    // decide whether views are looked up again.
    if (this.setupSkipped)
      return; 
    // The adapter and this field share one list object, so edits to adViews are what the pager
    // shows.
    this.adViews = new ArrayList<>();
    this.adPagerAdapter = new PageListAdapter(this, this.adViews);
    this.adPager = (ViewPager)findViewById(R.id.medium_rectangle_adv_pager);
    this.adPager.setAnimation(this.enterAnimation);
    // Keeps up to three pages on each side of the current one alive.
    this.adPager.setOffscreenPageLimit(3);
    this.adPager.setAdapter(this.adPagerAdapter);
    this.adIndicator = (CirclePageIndicator)findViewById(R.id.circle_indicator);
    this.adIndicator.setViewPager(this.adPager);
    this.adIndicator.setAnimation(this.enterAnimation);
    this.adContainer = (LinearLayout)findViewById(R.id.ads_view_layout);
    this.adScrollView = (HorizontalScrollView)findViewById(R.id.hsroll_view_ads);
    this.adScrollView.setAnimation(this.enterAnimation);
    if (this.adScrollView != null) {
      this.adScrollView.setOnTouchListener(new SlideTouchListener());
      updateAdPadding();
    } 
  }
  
  public void onAdStateChanged(boolean changed) {}
  
  /**
   * Does nothing until initAdViews has created the list, adapter and pager. Otherwise it empties
   * the pages and hides the pager with GONE.
   */
  protected final void clearNativeAdViews() {
    if (this.adViews == null || this.adPagerAdapter == null || this.adPager == null)
      return; 
    this.adViews.clear();
    refreshAdPager();
    this.adPager.setVisibility(8);
  }
  
  private void refreshAdPager() {
    // After notifying the adapter, it moves from the first page to the second when there are two
    // or more pages. Example: [A] showing 0, then the native ad N is inserted at 0 giving [N, A];
    // the pager jumps to index 1, so A stays on screen.
    this.adPagerAdapter.notifyDataSetChanged();
    if (this.adPagerAdapter.getCount() > 1 && this.adPager.getCurrentItem() == 0)
      this.adPager.setCurrentItem(1); 
  }
  
  protected final void scrollToFirstAd(int state) {
    // Acts only for state 0 and only once per resume, because the flag is cleared here and
    // onResume sets it again.
    if (state != 0 || !this.nativeAdLayoutEnabled)
      return; 
    this.nativeAdLayoutEnabled = false;
    int adWidth = getResources().getDimensionPixelSize(R.dimen.video_saving_show_ad_width);
    // Example: screen 1080 and ad width 900 give a side gap of 90, so the target offset is 900 -
    // 90 = 810 plus 16 dp in pixels.
    int i = (getScreenWidth() - adWidth) / 2;
    scrollAdTo(adWidth - i + AppUtils.dpToPx(this, 16.0F));
  }
  
  protected final void scrollPagerOnce() {
    if (!this.admobAdLayoutEnabled)
      return; 
    this.admobAdLayoutEnabled = false;
    // min(1, max(1, n)) is 1 for every list size, so the target is always index 1; it is used only
    // when the list has at least two entries.
    int i = Math.min(1, Math.max(1, this.adViews.size() - 1));
    if (i >= 0 && i < this.adViews.size())
      this.adPager.setCurrentItem(i, true); 
  }
  
  /**
   * Returns null in debug mode, when the ad has no valid cover bitmap, or after any Throwable,
   * which also hides a cached view. Otherwise it inflates the view once, picking the layout from
   * inPager, and fills text, icon and cover from adData with one shared click listener. With
   * inPager it shows the pager and puts the view first in the page list if absent. Without it, it
   * hides the pager, detaches the view from any old parent and inserts it first in group.
   */
  protected final View getNativeAdView(ViewGroup group, boolean inPager) {
    View view;
    if (Preferences.isDebugMode(this)) {
      view = null;
    } else {
      try {
        if (this.nativeAdView == null)
          this.nativeAdView = LayoutInflater.from(this).inflate(inPager ? R.layout.in_app_rectangle_ad_admob_layout
              : R.layout.fan_native_ad_layout_for_result_page, group, false); 
        if (this.nativeAdView != null && this.adData != null) {
          TextView titleView = (TextView)this.nativeAdView.findViewById(R.id.ad_title);
          TextView descriptionView = (TextView)this.nativeAdView.findViewById(R.id.ad_desc);
          TextView actionButton = (TextView)this.nativeAdView.findViewById(R.id.ad_action_button);
          ImageView iconView = (ImageView)this.nativeAdView.findViewById(R.id.ad_icon);
          ImageView coverView = (ImageView)this.nativeAdView.findViewById(R.id.ad_cover_image);
          this.nativeAdView.findViewById(R.id.native_adchoicesView);
          View.OnClickListener onClickListener = new InAppAdClickListener(this);
          if (titleView != null) {
            titleView.setText(this.adData.getTitle());
            titleView.setOnClickListener(onClickListener);
          } 
          if (descriptionView != null) {
            descriptionView.setText(this.adData.getDescription());
            descriptionView.setOnClickListener(onClickListener);
          } 
          if (actionButton != null) {
            actionButton.setText(this.adData.getButtonText());
            actionButton.setOnClickListener(onClickListener);
          } 
          if (iconView != null && ImageUtils.isBitmapValid(this.adData.getIcon())) {
            iconView.setImageBitmap(this.adData.getIcon());
            iconView.setOnClickListener(onClickListener);
          } 
          if (coverView != null) {
            Bitmap bitmap = this.adData.getCover();
            // Returning here leaves the view cached but not placed in the pager or the container.
            if (!ImageUtils.isBitmapValid(bitmap))
              return null; 
            coverView.setImageBitmap(bitmap);
            coverView.setOnClickListener(onClickListener);
          } 
          this.nativeAdView.setOnClickListener(onClickListener);
        } 
        if (inPager && this.adPager != null) {
          this.adPager.setVisibility(0);
          if (!this.adViews.contains(this.nativeAdView)) {
            this.adViews.add(0, this.nativeAdView);
            refreshAdPager();
          } 
        } else if (!inPager && group != null && this.adPager != null) {
          this.adPager.setVisibility(8);
          if (this.nativeAdView.getParent() != null) {
            ViewParent viewParent = this.nativeAdView.getParent();
            if (viewParent instanceof ViewGroup)
              ((ViewGroup)viewParent).removeView(this.nativeAdView); 
          } 
          group.addView(this.nativeAdView, 0);
        } 
        view = this.nativeAdView;
      } catch (Throwable throwable) {
        throwable.printStackTrace();
        if (this.nativeAdView != null)
          this.nativeAdView.setVisibility(8); 
        view = null;
      } 
    } 
    return view;
  }
  
  @Override
  @SuppressLint({"NewApi"})
  protected void onCreate(Bundle savedInstanceState) {
    // The tracker records this screen as active before the super call; onDestroy records it as
    // inactive.
    ActivityTracker.setActivityState(this, getClass().getSimpleName(), true);
    super.onCreate(savedInstanceState);
    // Applied during creation so resources resolved afterwards in this activity use the chosen
    // locale.
    changeLanguage(this, Preferences.getLanguage(this));
    Logger.init(AppUtils.getLogDir(this), "instashot");
    // Debug mode or the log preference turns on debug logging and opens the log file.
    if (Preferences.isDebugMode(this) || Preferences.isLogEnabled(this)) {
      Logger.setDebugEnabled(true);
      Logger.openLogFile();
    } 
    // Status bar colouring needs API 21 or later; the main and settings screens get the themed
    // colour, all others a fixed one.
    if (Build.VERSION.SDK_INT >= 21) {
      Window window = getWindow();
      window.addFlags(Integer.MIN_VALUE);
      if (this instanceof MainActivity || this instanceof SettingActivity || this instanceof SettingWebViewActivity) {
        window.setStatusBarColor(getResources().getColor(R.color.status_bar_color));
      } else {
        window.setStatusBarColor(-16777216);
      } 
    } 
    this.enterAnimation = AnimationUtils.loadAnimation(this, R.anim.enter_righttoleft);
    this.interstitialAdManager = PurchaseManager.getInstance(this);
    this.adData = PromoteAdManager.getInstance();
    this.adManager = NativeAdManager.getInstance(this);
    this.adLoader = RewardVideoAdManager.getInstance();
    // Clears any native ad listeners set earlier on the manager returned by getInstance.
    this.adManager.setNativeAdListener((NativeAdManager.NativeAdListener)null);
    this.adManager.setNativeAdErrorListener((NativeAdManager.NativeAdErrorListener)null);
    this.interstitialAdManager.setListener(new AdRemovalListener(this));
    this.adLoader.setListener(new AdStateListener(this));
  }
  
  @Override
  public void onResume() {
    // Re-arms both one-shot scrolls, so each resume allows one scroll of each kind.
    this.admobAdLayoutEnabled = this.nativeAdLayoutEnabled = true;
    // ResultPageActivity is not marked on resume, only in onCreate.
    if (!(this instanceof ResultPageActivity))
      ActivityTracker.setActivityState(this, getClass().getSimpleName(), true); 
    super.onResume();
  }
  
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // These keys must match the ones read in onRestoreInstanceState.
    outState.putBoolean("mEnabledChangeNativeAdLayout", this.nativeAdLayoutEnabled);
    outState.putBoolean("mEnabledChangeAdmobAdLayout", this.admobAdLayoutEnabled);
  }
  
  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    this.nativeAdLayoutEnabled = savedInstanceState.getBoolean("mEnabledChangeNativeAdLayout", true);
    // There is no explicit default here, so a missing key reads as false, while the previous line
    // defaults to true.
    this.admobAdLayoutEnabled = savedInstanceState.getBoolean("mEnabledChangeAdmobAdLayout");
  }
  
  @Override
  protected void onPause() {
    Logger.flush();
    // The log service starts only when this flag is on and the log preference is also enabled.
    if (this.logServiceEnabled)
      startLogService(); 
    if (!this.adsDisabled) {
      // clearAds first tries removeNativeAd(false). Whichever removal finds the view sets
      // nativeAdView to null, so the later calls return at once. A view found in neither place
      // stays cached.
      clearAds();
      this.adManager.setPaused(false);
      this.adManager.resume();
      removeNativeAd(true);
      removeNativeAd(false);
    } 
    if (this.bannerLayout != null)
      this.bannerLayout.removeAllViews(); 
    super.onPause();
  }
  
  /**
   * The view is detached from the chosen place, and the cached reference dropped, only when it is
   * actually found there.
   */
  protected final void removeNativeAd(boolean fromPager) {
    if (this.nativeAdView == null)
      return; 
    if (fromPager) {
      if (this.adViews == null || !this.adViews.contains(this.nativeAdView))
        return; 
      this.adViews.remove(this.nativeAdView);
      refreshAdPager();
    } else {
      if (this.adContainer == null || this.adContainer.indexOfChild(this.nativeAdView) == -1)
        return; 
      this.adContainer.removeView(this.nativeAdView);
    } 
    this.nativeAdView = null;
  }
  
  @Override
  protected void onStop() {
    super.onStop();
  }
  
  @Override
  protected void onDestroy() {
    if (this.bannerLayout != null)
      this.bannerLayout.removeAllViews(); 
    // Empties the pages before dropping the pager, then marks the screen inactive only after
    // super.onDestroy.
    if (this.adViews != null && this.adPagerAdapter != null) {
      this.adViews.clear();
      refreshAdPager();
      if (this.adPager != null) {
        this.adPager.removeAllViews();
        this.adPager = null;
      } 
    } 
    if (this.adContainer != null)
      this.adContainer.removeAllViews(); 
    super.onDestroy();
    ActivityTracker.setActivityState(this, getClass().getSimpleName(), false);
  }
  
  protected final void returnToMainActivity(boolean returnFlag) {
    Logger.log("BaseActivity", "return2MainActivity");
    // Runs even when called from MainActivity, which then stays open without navigating.
    killVideoProcessService();
    ItemHolder.getInstance().clearItems();
    if (getClass().equals(MainActivity.class)) {
      Logger.log("BaseActivity", "Call return2MainActivity From MainActivity");
      return;
    } 
    // A static field carries the flag to the main screen.
    ActivityState.pendingPick = returnFlag;
    Intent intent = new Intent();
    // The value is Intent.FLAG_ACTIVITY_CLEAR_TOP, so an existing main screen is brought forward
    // and the activities above it are cleared.
    intent.setFlags(67108864);
    intent.setClass(this, MainActivity.class);
    startActivity(intent);
    finish();
    // The new-user flag is cleared only when leaving edit or result screens.
    if (this instanceof AbstractEditActivity || this instanceof ResultPageActivity)
      clearNewUserFlag(); 
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    ReportLogger.appendLog("Base:onActivityResult:" + requestCode);
    // Request code 5 coming back cancelled on API 23 or later, from any screen but
    // VideoResultActivity, shows the permission dialog when the named package lacks storage read
    // permission (0 means granted).
    if (requestCode == 5 && !(this instanceof VideoResultActivity) && resultCode == 0 && Build.VERSION.SDK_INT >= 23 && getPackageManager().checkPermission("android.permission.READ_EXTERNAL_STORAGE", "com.instagram.android") != 0) {
      ShareReporter.reportInstagramPermission("Storage");
      DialogFactory.showGrantInstagramPermissionDialog((Context)this);
    } 
    super.onActivityResult(requestCode, resultCode, data);
  }
  
  /**
   * Maps indexes 0 to 37 to locales; e.g. 22 gives Portuguese for Portugal and 37 for Brazil. Any
   * other index keeps the current locale, yet the index is still stored. Exceptions are logged and
   * the configuration stays unchanged.
   */
  public final void changeLanguage(Context context, int language) {
    try {
      Configuration configuration = context.getResources().getConfiguration();
      Locale locale;
      switch (language) {
        case 0:
          locale = Locale.ENGLISH;
          break;
        case 1:
          locale = new Locale("ar");
          break;
        case 2:
          locale = new Locale("bg");
          break;
        case 3:
          locale = new Locale("cs");
          break;
        case 4:
          locale = new Locale("da");
          break;
        case 5:
          locale = Locale.GERMANY;
          break;
        case 6:
          locale = new Locale("el");
          break;
        case 7:
          locale = new Locale("es");
          break;
        case 8:
          locale = new Locale("fa");
          break;
        case 9:
          locale = Locale.FRENCH;
          break;
        case 10:
          locale = new Locale("hi");
          break;
        case 11:
          locale = new Locale("hr");
          break;
        case 12:
          locale = new Locale("hu");
          break;
        case 13:
          locale = new Locale("in");
          break;
        case 14:
          locale = new Locale("it");
          break;
        case 15:
          locale = new Locale("iw");
          break;
        case 16:
          locale = Locale.JAPANESE;
          break;
        case 17:
          locale = Locale.KOREAN;
          break;
        case 18:
          locale = new Locale("mk");
          break;
        case 19:
          locale = new Locale("my");
          break;
        case 20:
          locale = new Locale("nl");
          break;
        case 21:
          locale = new Locale("pl");
          break;
        case 22:
          locale = new Locale("pt", "PT");
          break;
        case 23:
          locale = new Locale("ro");
          break;
        case 24:
          locale = new Locale("ru");
          break;
        case 25:
          locale = new Locale("sk");
          break;
        case 26:
          locale = new Locale("sq");
          break;
        case 27:
          locale = new Locale("sr");
          break;
        case 28:
          locale = new Locale("sv");
          break;
        case 29:
          locale = new Locale("th", "TH");
          break;
        case 30:
          locale = new Locale("tr");
          break;
        case 31:
          locale = new Locale("uk");
          break;
        case 32:
          locale = new Locale("ur");
          break;
        case 33:
          locale = new Locale("vi");
          break;
        case 34:
          locale = Locale.SIMPLIFIED_CHINESE;
          break;
        case 35:
          locale = Locale.TRADITIONAL_CHINESE;
          break;
        case 36:
          locale = new Locale("az");
          break;
        case 37:
          locale = new Locale("pt", "BR");
          break;
        default:
          locale = context.getResources().getConfiguration().locale;
          break;
      } 
      configuration.locale = locale;
      // commit writes the preference synchronously before the configuration is updated.
      Preferences.getPreferences(context).edit().putInt("language", language).commit();
      context.getResources().updateConfiguration(configuration, null);
    } catch (Exception exception) {
      Logger.logException("BaseActivity", "changeLanguage", exception);
      EventLogger.logEvent(this, "BaseActivity", "changeLanguage failed Exception", "ClassCastException");
    } 
  }
  
  /**
   * Always clears the banner layout first, so a null view just leaves it empty.
   */
  protected final void fillBannerAd(View bannerView) {
    if (this.bannerLayout != null)
      this.bannerLayout.removeAllViews(); 
    if (bannerView == null)
      return; 
    ViewGroup viewGroup = (ViewGroup)bannerView.getParent();
    // Clears every child of the view's old parent, not only this view, so it can be added again
    // without a parent conflict.
    if (viewGroup != null)
      viewGroup.removeAllViews(); 
    if (this.bannerLayout != null)
      try {
        this.bannerLayout.addView(bannerView);
        if (bannerView == this.fallbackBannerView)
          bannerView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2)); 
      } catch (Exception exception) {
        exception.printStackTrace();
        ReportLogger.reportException(this, "fillInBannerAd", exception, false);
      }  
  }
  
  /**
   * Removes the native ad from the container before clearing the rest, so nativeAdView is also
   * dropped when it lived there.
   */
  private void clearAds() {
    if (this.adContainer != null) {
      removeNativeAd(false);
      this.adContainer.removeAllViews();
    } 
    for (int i = 0; i < this.placeholderViews.length; i++)
      this.placeholderViews[i] = null; 
  }
  
  public final void setBannerVisibility(boolean visible) {
    if (this.bannerLayout != null) {
      int visibility;
      if (visible) {
        visibility = 0;
      } else {
        visibility = 8;
      } 
      // Visibility is set only when it changes; the visible flag is then passed to the ad
      // manager's paused state.
      if (visibility != this.bannerLayout.getVisibility())
        this.bannerLayout.setVisibility(visibility); 
    } 
    if (this.adManager != null) {
      this.adManager.setPaused(visible);
      if (visible)
        this.adManager.isLoading(); 
    } 
  }
  
  protected final void startLogService() {
    if (!Preferences.isLogEnabled(this))
      return; 
    Intent intent = new Intent(this, LogService.class);
    // The empty path separates this normal start from the crash upload, which passes a real file
    // path.
    intent.putExtra("logFilePath", "");
    startService(intent);
  }
  
  protected final void clearNewUserFlag() {
    if (Preferences.isNewUser(this))
      Preferences.getPreferences(this).edit().putBoolean("isNewUser", false).commit(); 
  }
  
  protected final boolean maybeShowRatingDialog() {
    boolean shown;
    // Shown when the rate count is under 2, at least 3 saves exist and rating is not done.
    // Example: count 1, saves 3, not done gives true. It also returns true if the dialog was
    // already showing.
    if (Preferences.getRateCount(this) < 2 && Preferences.getSaveCount(this) >= 3 && !Preferences.isRateDone(this)) {
      if (this.ratingDialog != null) {
        if (!this.ratingDialog.isShowing())
          this.ratingDialog.show(); 
      } else {
        this.ratingDialog = DialogFactory.showRateDialog(this);
      } 
      shown = true;
    } else {
      shown = false;
    } 
    return shown;
  }
  
  // Kills the separate video processing process if one is recorded and clears its notifications.
  @TargetApi(11)
  protected final void killVideoProcessService() {
    // Without codec status 1 it returns before reading or resetting the stored pid.
    if (VideoUtils.getHwCodecStatus((Context)this) != 1) {
      Logger.log("BaseActivity", "killVideoProcessService VideoIsNotSupported");
      return;
    } 
    int i = EditSettings.getServicePid(this);
    // The stored pid is replaced with -100 before the kill, so a second call finds no positive
    // pid.
    EditSettings.setServicePid(this, -100);
    Logger.log("BaseActivity", "killVideoProcessService servicepid=" + i);
    // Only a positive pid is killed, and notifications are cancelled only in that case.
    if (i > 0) {
      try {
        Logger.log("BaseActivity", "killService MyId=" + android.os.Process.myPid());
        android.os.Process.killProcess(i);
      } catch (Exception exception) {
        exception.printStackTrace();
      } 
      try {
        ((NotificationManager)getSystemService("notification")).cancelAll();
      } catch (Exception exception) {
        Logger.log("BaseActivity", AppUtils.getStackTrace(exception));
        exception.printStackTrace();
      } 
    } 
  }
  
  public void uploadCrashLogIfPresent() {
    String crashInfo = EditSettings.getCrashInfo(this);
    // Null or empty stored info means there is nothing to upload.
    if (crashInfo == null || crashInfo.equals(""))
      return; 
    // Cleared before uploading, so an exception inside uploadCrashLog does not leave the same info
    // for the next call.
    EditSettings.clearCrashInfo(this);
    uploadCrashLog(crashInfo);
    Logger.log("BaseActivity", "uploadCrashLog");
  }
  
  public final void uploadCrashLog(String crashInfo) {
    try {
      // Needs the keys crashFile, tracker and progress. A missing key or bad JSON throws, and the
      // catch below skips the upload.
      JSONObject json = new JSONObject(crashInfo);
      String crashFile = json.getString("crashFile");
      String tracker = json.getString("tracker");
      int progress = json.getInt("progress");
      Logger.log("", "tracker=" + tracker);
      String zipPath = AppUtils.getCrashDir(this) + "/.log.zip";
      FileUtils.deleteFile(zipPath);
      // Zips the found log files plus the crash file into the crash directory, then builds a
      // report text that includes the zip path.
      List<String> list = LogUploader.findLogFiles(this);
      list.add(crashFile);
      ZipUtils.zipFiles(list, zipPath);
      String report = LogUploader.buildReport(this, new Exception("Fake Exception progress:" + progress), zipPath, 
          "NativeCrash", ReportLogger.getLongLog() + tracker);
      String logPath = AppUtils.getCrashDir(this) + "/.logFile";
      // The report path is stored in preferences and the report file is overwritten, not appended.
      Preferences.getPreferences(this).edit().putString("Crash_Log_File", logPath).commit();
      File file = new File(logPath);
      FileOutputStream fileOutputStream = new FileOutputStream(file, false);
      fileOutputStream.write(report.getBytes());
      fileOutputStream.close();
      // The crash file and the zip are deleted before the service starts; only the report file
      // path goes to it.
      FileUtils.deleteFile(crashFile);
      FileUtils.deleteFile(zipPath);
      Intent intent = new Intent(this, LogService.class);
      intent.putExtra("logFilePath", logPath);
      intent.putExtra("isNativeCrash", true);
      startService(intent);
    } catch (Exception exception) {
      exception.printStackTrace();
    } 
  }
  
  protected final void moveBannerLayout(boolean toTop) {
    // Places the banner at child index 1 or 2 of edit_layout. It assumes bannerLayout is a direct
    // child there or not yet attached.
    LinearLayout linearLayout = (LinearLayout)findViewById(R.id.edit_layout);
    if (toTop) {
      linearLayout.removeView(this.bannerLayout);
      linearLayout.addView(this.bannerLayout, 1);
    } else {
      linearLayout.removeView(this.bannerLayout);
      linearLayout.addView(this.bannerLayout, 2);
    } 
  }
  
  public final void onSaveVideoFinished(int result) {
    boolean hwEncoder = EditSettings.isHwEncoderUsed(this);
    // 100 is reported as success, 102 as cancelled and 101 as failed. Any other value is not
    // reported but still resets the stored version.
    if (result == 100) {
      StepReporter.reportScreen("SaveVideoSuccess");
      VideoSaveReporter.reportSaveSuccess(hwEncoder);
    } else if (result == 102) {
      StepReporter.reportScreen("SaveVideoCancelled");
      VideoSaveReporter.reportSaveCancel(hwEncoder);
    } else if (result == 101) {
      VideoSaveReporter.reportSaveFailed(hwEncoder);
      StepReporter.reportScreen("SaveVideoFailed");
    } 
    // A stored version of -1 tells checkUnfinishedSaveTask that no save is pending.
    Preferences.setSaveVideoAppVersion(this, -1);
  }
  
  // Reports the outcome of a video save that was still running when the app last stopped.
  protected final void checkUnfinishedSaveTask(boolean fromNotification) {
    int index = 0;
    // A matching file in the crash directory while the started flag is set is reported as a
    // failure, and the flag is then removed.
    if (Preferences.getPreferences(this).getBoolean("VideoSaveTaskStarted", false)) {
      String dir = AppUtils.getCrashDir(this);
      SaveVideoFileFilter saveVideoFileFilter = new SaveVideoFileFilter(this);
      boolean hwEncoder = EditSettings.isHwEncoderUsed(this);
      try {
        // File.list returns null for a missing directory; the length access then throws and the
        // catch swallows it.
        String[] fileNames = new File(dir).list(saveVideoFileFilter);
        if (fileNames.length > 0) {
          VideoSaveReporter.reportSaveResultWithoutNotification(hwEncoder);
          if (hwEncoder) {
            VideoSaveReporter.reportSaveError(5123);
          } else {
            VideoSaveReporter.reportSaveError(4867);
          } 
          Preferences.getPreferences(this).edit().remove("VideoSaveTaskStarted").commit();
        } 
        List<String> list = new ArrayList<>();
        int length = fileNames.length;
        for (; index < length; index++)
          list.add(fileNames[index]); 
      } catch (Exception exception) {
        exception.printStackTrace();
      } 
    } 
    int version = Preferences.getPreferences(this).getInt("SaveVideoAppVersion", -1);
    boolean hwEncoder = EditSettings.isHwEncoderUsed(this);
    int saveResult = EditSettings.getSaveResult(this);
    // Runs only when the stored version is set and equals the current app version code.
    if (version == AppUtils.getAppVersionCode(this) && version != -1) {
      // A result of -100 counts as killed when opened from the notification, and otherwise as a
      // failure without notification.
      if (saveResult == -100) {
        if (fromNotification) {
          VideoSaveReporter.reportSaveKilled(hwEncoder);
        } else {
          VideoSaveReporter.reportSaveResultWithoutNotification(hwEncoder);
          StepReporter.reportScreen("SaveVideoFailedWithoutNotification");
          if (hwEncoder) {
            VideoSaveReporter.reportSaveError(5123);
          } else {
            VideoSaveReporter.reportSaveError(4866);
          } 
          AppUtils.reportException("FailedWithoutNotification");
        } 
      } else if (saveResult > 0) {
        VideoSaveReporter.reportSaveSuccess(hwEncoder);
        VideoSaveReporter.reportSaveResumed(hwEncoder);
      } else {
        VideoSaveReporter.reportSaveFailed(hwEncoder);
      } 
      // Reset so the same save is reported only once.
      Preferences.setSaveVideoAppVersion(this, -1);
    } 
  }
  
  public final void onReservedHook() {}
  
  protected final boolean shouldSkipAds() {
    return false;
  }
  
  // Tracks horizontal swipes on the ad strip and scrolls it in the swipe direction.
  final class SlideTouchListener implements View.OnTouchListener {
    /**
     * ACTION_DOWN (0) records the start. The first ACTION_MOVE (2) after a handled swipe records
     * it again. ACTION_UP (1) picks the direction once the move exceeds the threshold either way.
     * Example: down 500, up 300, threshold 50 gives a difference of 200, so SLIDE_LEFT and the
     * offset grows. A short move keeps the previous direction but still scrolls one step. It
     * always returns false, so the scroll view still gets the event.
     */
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
      float x = event.getX();
      event.getY();
      switch (event.getAction()) {
        default:
          return false;
        case 2:
          if (BaseActivity.this.touchMoved) {
            BaseActivity.this.touchDownX = x;
            BaseActivity.this.touchMoved = false;
          } 
          return false;
        case 0:
          BaseActivity.this.touchDownX = x;
          return false;
        case 1:
          break;
      } 
      BaseActivity.this.touchUpX = x;
      // A start X of exactly 0 is read as unrecorded, so that swipe is skipped.
      if (BaseActivity.this.touchDownX != 0.0F) {
        BaseActivity.this.touchMoved = true;
        if (BaseActivity.this.touchDownX - BaseActivity.this.touchUpX > BaseActivity.this.getResources()
            .getDimensionPixelSize(R.dimen.slide_move_inteval))
          BaseActivity.this.slideDirection = SlideDirection.SLIDE_LEFT; 
        if (BaseActivity.this.touchUpX - BaseActivity.this.touchDownX > BaseActivity.this.getResources()
            .getDimensionPixelSize(R.dimen.slide_move_inteval))
          BaseActivity.this.slideDirection = SlideDirection.SLIDE_RIGHT; 
        BaseActivity.this.scrollAdTo(BaseActivity.this.computeScrollOffset());
      } 
      return false;
    }
  }
}
