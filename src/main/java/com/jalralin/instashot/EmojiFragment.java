/*
 * Shows a panel of emoji and five sticker sets in one RecyclerView, with tab buttons choosing
 * which adapter the list shows. All six adapters share one bitmap cache and report picks to
 * onStickerSelected. That method logs the set and category, then passes the sticker name to the
 * host activity's EmojiSelectListener. The sticker sets start locked: a per-set boolean in
 * Preferences defaults to true until releaseLock writes false for the adapter currently in the
 * list. updateUnlockLayout shows the unlock layout for a locked set, and unlockStickerSet offers a
 * reward video or an interstitial ad. recordAction keeps the user's last action, which onDestroy
 * logs.
 */
package com.jalralin.instashot;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalralin.ads.AdManager;
import com.jalralin.ads.RewardVideoAdManager;
import com.jalralin.dialog.BitmapCache;
import com.jalralin.dialog.DialogFactory;
import com.jalralin.dialog.EventLogger;
import com.jalralin.instashot.adapter.BaseStickerAdapter;
import com.jalralin.instashot.adapter.ChristmasStickerAdapter;
import com.jalralin.instashot.adapter.EmojiPanelAdapter;
import com.jalralin.instashot.adapter.GeneralStickerAdapter;
import com.jalralin.instashot.adapter.NewYearStickerAdapter;
import com.jalralin.instashot.adapter.StickerGridAdapter;
import com.jalralin.instashot.adapter.ThanksgivingSectionAdapter;
import com.jalralin.instashot.adapter.ValentinesSectionAdapter;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.instashot.fragment.KeyEventHandler;
import com.jalralin.instashot.widget.RippleImageView;

import videoeditor.video.star.videostars.R;

public final class EmojiFragment
  extends BaseChildFragment
  implements BaseStickerAdapter.OnStickerClickListener, KeyEventHandler
{
  EmojiPanelAdapter emojiAdapter;
  StickerGridAdapter stickerAdapter;
  StickerGridAdapter valentinesAdapter;
  StickerGridAdapter thanksgivingAdapter;
  StickerGridAdapter christmasAdapter;
  StickerGridAdapter newYearAdapter;
  RecyclerView emojiList;
  /**
   * Created in onCreateView, shared by every adapter, and cleared and dropped in onDestroyView.
   */
  BitmapCache imageCache;
  RippleImageView emojiBtn;
  RippleImageView stickerBtn;
  RippleImageView valentinesBtn;
  RippleImageView thanksgivingBtn;
  RippleImageView christmasBtn;
  RippleImageView newYearBtn;
  View unlockLayout;
  /**
   * Index of the highlighted tab. 0 to 5 stand for the emoji, sticker, Valentine's, Thanksgiving,
   * Christmas and New Year buttons, in the order highlightSelected checks them.
   */
  int selectedIndex = 0;
  /**
   * Stays "Unknown" until recordAction stores something; onDestroy logs it.
   */
  private String lastAction = "Unknown";
  /**
   * Captured when the fragment object is built, so getContext does not depend on attachment.
   */
  private Context appContext = InstashotApplication.getAppContext();
  Activity activity;
  EmojiFragment.EmojiSelectListener callback;

  @Override
  public final void onAttach(Activity activity)
  {
    // The host activity must implement EmojiSelectListener; otherwise this cast throws
    // ClassCastException.
    callback = ((EmojiFragment.EmojiSelectListener)activity);
    this.activity = activity;
    super.onAttach(activity);
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.fragment_emoji_layout, container, false);
    emojiBtn = ((RippleImageView)view.findViewById(R.id.emoji_btn));
    stickerBtn = ((RippleImageView)view.findViewById(R.id.sticker_btn));
    valentinesBtn = ((RippleImageView)view.findViewById(R.id.valentinesday_btn));
    thanksgivingBtn = ((RippleImageView)view.findViewById(R.id.thanksgiving_btn));
    christmasBtn = ((RippleImageView)view.findViewById(R.id.christmas_btn));
    newYearBtn = ((RippleImageView)view.findViewById(R.id.newyear_btn));

    // Below API 21 the ripple foreground is replaced by a transparent one and a dark button
    // background; highlightSelected restores this same background when a tab is deselected.
    if (Build.VERSION.SDK_INT < 21)
    {
      emojiBtn.setForegroundResource(R.color.transparent_color);
      stickerBtn.setForegroundResource(R.color.transparent_color);
      valentinesBtn.setForegroundResource(R.color.transparent_color);
      thanksgivingBtn.setForegroundResource(R.color.transparent_color);
      christmasBtn.setForegroundResource(R.color.transparent_color);
      newYearBtn.setForegroundResource(R.color.transparent_color);

      emojiBtn.setBackgroundResource(R.drawable.bg_common_btn_dark);
      stickerBtn.setBackgroundResource(R.drawable.bg_common_btn_dark);
      valentinesBtn.setBackgroundResource(R.drawable.bg_common_btn_dark);
      thanksgivingBtn.setBackgroundResource(R.drawable.bg_common_btn_dark);
      christmasBtn.setBackgroundResource(R.drawable.bg_common_btn_dark);
      newYearBtn.setBackgroundResource(R.drawable.bg_common_btn_dark);
    }
    View cancelButton = view.findViewById(R.id.btn_cancel);
    View applyButton = view.findViewById(R.id.btn_apply);
    // Bitmap cache size scales with the memory class of the device.
    int cacheSize = ((ActivityManager)appContext.getSystemService("activity")).getMemoryClass() / 24;
    // Integer division: a memory class of 128 gives 5 entries. Any class below 24 gives 0, which
    // is raised to 1, so the cache never has size 0.
    if (cacheSize <= 0) {
      cacheSize = 1;
    }
    imageCache = new BitmapCache(cacheSize);
    unlockLayout = view.findViewById(R.id.unlock_for_free_layout);
    emojiList = ((RecyclerView)view.findViewById(R.id.emoji_list_view));
    emojiList.setLayoutManager(new LinearLayoutManager(appContext));
    // Each adapter gets the shared cache and this fragment as its click listener, so every pick
    // goes through onStickerSelected.
    emojiAdapter = new EmojiPanelAdapter(appContext);
    stickerAdapter = new GeneralStickerAdapter(appContext);
    valentinesAdapter = new ValentinesSectionAdapter(appContext);
    thanksgivingAdapter = new ThanksgivingSectionAdapter(appContext);
    christmasAdapter = new ChristmasStickerAdapter(appContext);
    newYearAdapter = new NewYearStickerAdapter(appContext);
    emojiAdapter.setImageCache(imageCache);
    emojiAdapter.setOnStickerClickListener(this);
    stickerAdapter.setImageCache(imageCache);
    stickerAdapter.setOnStickerClickListener(this);
    valentinesAdapter.setImageCache(imageCache);
    valentinesAdapter.setOnStickerClickListener(this);
    thanksgivingAdapter.setImageCache(imageCache);
    thanksgivingAdapter.setOnStickerClickListener(this);
    christmasAdapter.setImageCache(imageCache);
    christmasAdapter.setOnStickerClickListener(this);
    newYearAdapter.setImageCache(imageCache);
    newYearAdapter.setOnStickerClickListener(this);
    // The panel opens on the emoji adapter. No lock preference is checked for it, so the
    // updateUnlockLayout call that follows hides the unlock layout.
    emojiList.setAdapter(emojiAdapter);
    cancelButton.setOnClickListener(new EmojiCancelClickListener(this));
    applyButton.setOnClickListener(new EmojiApplyClickListener(this));
    updateUnlockLayout();
    // Index 0 matches the emoji button highlighted on the next line.
    selectedIndex = 0;
    emojiBtn.setBackgroundResource(R.drawable.emoji_btn_selected);

    emojiBtn.setOnClickListener(new EmojiTabClickListener(this));
    stickerBtn.setOnClickListener(new StickerTabClickListener(this));
    valentinesBtn.setOnClickListener(new ValentinesTabClickListener(this));
    thanksgivingBtn.setOnClickListener(new ThanksgivingTabClickListener(this));
    christmasBtn.setOnClickListener(new ChristmasTabClickListener(this));
    newYearBtn.setOnClickListener(new NewYearTabClickListener(this));
    view.findViewById(R.id.unlock_for_free_btn).setOnClickListener(new UnlockForFreeClickListener(this));
    return view;
  }

  /**
   * Highlights the new tab, then resets the tab at selectedIndex to the unselected background for
   * the API level. The reset runs second, so passing the tab already at selectedIndex leaves it
   * unhighlighted. selectedIndex itself is not changed here.
   */
  protected final void highlightSelected(View selectedTab)
  {
    View previousTab = null;
    if (selectedTab != null) {
      selectedTab.setBackgroundResource(R.drawable.emoji_btn_selected);
    }
    if ((selectedIndex == 0) && (emojiBtn != null)) {
      previousTab = emojiBtn;
    }
    else if ((selectedIndex == 1) && (stickerBtn != null)) {
      previousTab = stickerBtn;
    }
    else if ((selectedIndex == 2) && (valentinesBtn != null)) {
      previousTab = valentinesBtn;
    }
    else if ((selectedIndex == 3) && (thanksgivingBtn != null)) {
      previousTab = thanksgivingBtn;
    }
    else if ((selectedIndex == 4) && (christmasBtn != null)) {
      previousTab = christmasBtn;
    }
    else if ((selectedIndex == 5) && (newYearAdapter != null)) {
      previousTab = newYearBtn;
    }
    if (previousTab != null)
    {
      if (Build.VERSION.SDK_INT < 21) {
        previousTab.setBackgroundResource(R.drawable.bg_common_btn_dark);
      } else {
        previousTab.setBackgroundResource(R.color.transparent_color);
      }
    }
  }

  /**
   * When a reward video is ready, shows a dialog and leaves the unlock to its confirm button.
   * Otherwise it shows an interstitial if one is loaded. With or without an ad, it then releases
   * the current set's lock and hides the given view at once.
   */
  protected final void unlockStickerSet(View view)
  {
    RewardVideoAdManager.getInstance();
    if (RewardVideoAdManager.isReady())
    {
      EventLogger.logEvent(getContext(), "EmojiFragment", "RemoveWatermark", "DisplayedVideoAdDialog");
      DialogFactory.showReadVideoAdDialog(activity, new EmojiAdDialogListener(this, view), 1);
    }
    else
    {
      if (AdManager.getInstance(activity).isAdLoaded())
      {
        EventLogger.logEvent(activity, "EmojiFragment", "RemoveWatermark", "DisplayeAdmobAd");
        AdManager.getInstance(activity).showAd();
      }
      else {
        EventLogger.logEvent(activity, "EmojiFragment", "RemoveWatermark", "NoAd");
      }
      releaseLock();
      if (view != null) {
        view.setVisibility(8);
      }
    }
  }

  /**
   * Picks the preference key from the adapter now in the list, so the tab must be switched before
   * calling. With the emoji adapter no key matches and nothing is written.
   */
  protected final void releaseLock()
  {
    if (emojiList.getAdapter() == stickerAdapter) {
      // commit writes synchronously, so a later updateUnlockLayout read already sees false.
      Preferences.getPreferences(activity).edit().putBoolean("isLockForStickerLabelFree", false).commit();
      EventLogger.logEvent(InstashotApplication.getAppContext(), "EmojiFragment", "releaseLock", "StickerLabel");
    }
    else if (emojiList.getAdapter() == valentinesAdapter) {
      Preferences.getPreferences(activity).edit().putBoolean("isLockForStickerValentinesday", false).commit();
      EventLogger.logEvent(InstashotApplication.getAppContext(), "EmojiFragment", "releaseLock", "ValentinesDay");
    }
    else if (emojiList.getAdapter() == thanksgivingAdapter) {
      Preferences.getPreferences(activity).edit().putBoolean("isLockForStickerThanksGivingFree", false).commit();
      EventLogger.logEvent(InstashotApplication.getAppContext(), "EmojiFragment", "releaseLock", "ThanksGiving");
    }
    else if (emojiList.getAdapter() == christmasAdapter) {
      Preferences.getPreferences(activity).edit().putBoolean("isLockForStickerChristamsFree", false).commit();
      EventLogger.logEvent(InstashotApplication.getAppContext(), "EmojiFragment", "releaseLock", "Christmas");
    }
    else if (emojiList.getAdapter() == newYearAdapter) {
      Preferences.getPreferences(activity).edit().putBoolean("isLockForStickerNewYearFree", false).commit();
      EventLogger.logEvent(InstashotApplication.getAppContext(), "EmojiFragment", "releaseLock", "NewYear");
    }
  }

  /**
   * Each key defaults to true, so a set counts as locked until releaseLock stores false. For
   * example, the Christmas adapter with no stored value makes the layout visible, while the emoji
   * adapter always leaves it GONE.
   */
  protected final void updateUnlockLayout()
  {
    if ((unlockLayout == null) || (emojiList == null))
      return;

    if (unlockLayout == null) {
      return;
    }

    // The unlock layout is shown while the current sticker set is still locked.
    int visibility = View.GONE;
    if (((emojiList.getAdapter() == stickerAdapter) && (Preferences.getPreferences(activity).getBoolean("isLockForStickerLabelFree", true))) ||
            ((emojiList.getAdapter() == valentinesAdapter) && (Preferences.getPreferences(activity).getBoolean("isLockForStickerValentinesday", true))) ||
            ((emojiList.getAdapter() == thanksgivingAdapter) && (Preferences.getPreferences(activity).getBoolean("isLockForStickerThanksGivingFree", true))) ||
            ((emojiList.getAdapter() == christmasAdapter) && (Preferences.getPreferences(activity).getBoolean("isLockForStickerChristamsFree", true))) ||
            ((emojiList.getAdapter() == newYearAdapter) && (Preferences.getPreferences(activity).getBoolean("isLockForStickerNewYearFree", true)))) {
      visibility = View.VISIBLE;
    }

    // Only changes visibility when it differs, avoiding a redundant layout pass.
    if (unlockLayout.getVisibility() != visibility) {
      unlockLayout.setVisibility(visibility);
    }
  }

  @Override
  public final void onDestroyView()
  {
    if (emojiAdapter != null)
    {
      // Recent emojis are saved before the adapter reference is dropped, since the adapter is
      // unreachable afterwards.
      emojiAdapter.saveRecentEmojis();
      emojiAdapter = null;
    }
    if (stickerAdapter != null) {
      stickerAdapter = null;
    }
    if (imageCache != null)
    {
      imageCache.clear();
      imageCache = null;
    }
    super.onDestroyView();
  }

  @Override
  public final void onDestroy()
  {
    // Labels the event by host type: an ImageEditActivity gives "ImageEdit", any other host
    // "VideoEdit".
    String editorName = "VideoEdit";
    if ((activity instanceof ImageEditActivity)) {
      editorName = "ImageEdit";
    }
    EventLogger.logEvent(InstashotApplication.getAppContext(), editorName + "-EmojiFragment", "SwitchEmojiLabel", lastAction);
    super.onDestroy();
  }

  @Override
  protected final String getLogTag()
  {
    return "EmojiFragment";
  }

  @Override
  public final void onStickerSelected(String category, String stickerName)
  {
    if (callback != null)
    {
      // The default here is the reverse of onDestroy: only a VideoEditActivity host gives
      // "VideoEdit".
      String editorName = "ImageEdit";
      if ((activity instanceof VideoEditActivity)) {
        editorName = "VideoEdit";
      }
      // The category is prefixed by the set on screen; any adapter not matched below, emoji
      // included, is logged as "Original/".
      if (emojiList.getAdapter() == christmasAdapter) {
        EventLogger.logEvent(activity, editorName, "Emoji", "Christmas/" + category);
      }
      else if (emojiList.getAdapter() == thanksgivingAdapter) {
        EventLogger.logEvent(activity, editorName, "Emoji", "Thanksgiving/" + category);
      }
      else if (emojiList.getAdapter() == stickerAdapter) {
        EventLogger.logEvent(activity, editorName, "Emoji", "Sticker/" + category);
      }
      else if (emojiList.getAdapter() == newYearAdapter) {
        EventLogger.logEvent(activity, editorName, "Emoji", "NewYear/" + category);
      }
      else {
        EventLogger.logEvent(activity, editorName, "Emoji", "Original/" + category);
      }
      // Only reached when a host listener was attached; without one the pick is neither logged nor
      // delivered.
      callback.onEmojiSelected(stickerName);
    }
  }

  @Override
  public final Context getContext()
  {
    return appContext;
  }

  @Override
  public final boolean onKeyDown(int keyCode)
  {
    // 4 is KeyEvent.KEYCODE_BACK. It is recorded but not consumed, since the method returns false
    // for every key.
    if (keyCode == 4) {
      recordAction("Return");
    }
    return false;
  }

  /**
   * The closing actions Apply, Cancel and Return are stored only when nothing was recorded yet;
   * any other action overwrites. Example: a recorded tab switch followed by Apply still leaves the
   * tab switch, which onDestroy then logs.
   */
  final void recordAction(String action)
  {
    if ((action.equals("Apply")) || (action.equals("Cancel")) || (action.equals("Return")))
    {
      if (lastAction.equals("Unknown")) {
        lastAction = action;
      }
    } else {
      lastAction = action;
    }
  }

  /**
   * Must be implemented by the host activity; it receives only the sticker name, not its set or
   * category.
   */
  public static abstract interface EmojiSelectListener
  {
    public abstract void onEmojiSelected(String emojiName);
  }
}
