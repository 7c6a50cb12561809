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
  BitmapCache imageCache;
  RippleImageView emojiBtn;
  RippleImageView stickerBtn;
  RippleImageView valentinesBtn;
  RippleImageView thanksgivingBtn;
  RippleImageView christmasBtn;
  RippleImageView newYearBtn;
  View unlockLayout;
  int selectedIndex = 0;
  private String lastAction = "Unknown";
  private Context appContext = InstashotApplication.getAppContext();
  Activity activity;
  EmojiFragment.EmojiSelectListener callback;

  @Override
  public final void onAttach(Activity paramActivity)
  {
    callback = ((EmojiFragment.EmojiSelectListener)paramActivity);
    activity = paramActivity;
    super.onAttach(paramActivity);
  }

  @Override
  public final View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    View localView = paramLayoutInflater.inflate(R.layout.fragment_emoji_layout, paramViewGroup, false);
    emojiBtn = ((RippleImageView)localView.findViewById(R.id.emoji_btn));
    stickerBtn = ((RippleImageView)localView.findViewById(R.id.sticker_btn));
    valentinesBtn = ((RippleImageView)localView.findViewById(R.id.valentinesday_btn));
    thanksgivingBtn = ((RippleImageView)localView.findViewById(R.id.thanksgiving_btn));
    christmasBtn = ((RippleImageView)localView.findViewById(R.id.christmas_btn));
    newYearBtn = ((RippleImageView)localView.findViewById(R.id.newyear_btn));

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
    View localView1 = localView.findViewById(R.id.btn_cancel);
    View localView2 = localView.findViewById(R.id.btn_apply);
    // Bitmap cache size scales with the memory class of the device.
    int cacheSize = ((ActivityManager)appContext.getSystemService("activity")).getMemoryClass() / 24;
    if (cacheSize <= 0) {
      cacheSize = 1;
    }
    imageCache = new BitmapCache(cacheSize);
    unlockLayout = localView.findViewById(R.id.unlock_for_free_layout);
    emojiList = ((RecyclerView)localView.findViewById(R.id.emoji_list_view));
    emojiList.setLayoutManager(new LinearLayoutManager(appContext));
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
    emojiList.setAdapter(emojiAdapter);
    // All six adapters share one cache and this fragment as their click listener; the list starts
    // on the emoji adapter.
    localView1.setOnClickListener(new EmojiCancelClickListener(this));
    localView2.setOnClickListener(new EmojiApplyClickListener(this));
    updateUnlockLayout();
    selectedIndex = 0;
    // Index 0 and the emoji tab background must agree with the adapter set just above, since
    // highlightSelected uses the index to find the tab to clear.
    emojiBtn.setBackgroundResource(R.drawable.emoji_btn_selected);

    emojiBtn.setOnClickListener(new EmojiTabClickListener(this));
    stickerBtn.setOnClickListener(new StickerTabClickListener(this));
    valentinesBtn.setOnClickListener(new ValentinesTabClickListener(this));
    thanksgivingBtn.setOnClickListener(new ThanksgivingTabClickListener(this));
    christmasBtn.setOnClickListener(new ChristmasTabClickListener(this));
    newYearBtn.setOnClickListener(new NewYearTabClickListener(this));
    localView.findViewById(R.id.unlock_for_free_btn).setOnClickListener(new UnlockForFreeClickListener(this));
    return localView;
  }

  /**
   * Marks the newly chosen tab and restores the default background on the tab given by
   * selectedIndex, so this runs before selectedIndex is updated.
   */
  protected final void highlightSelected(View paramView)
  {
    View localView = null;
    if (paramView != null) {
      paramView.setBackgroundResource(R.drawable.emoji_btn_selected);
    }
    if ((selectedIndex == 0) && (emojiBtn != null)) {
      localView = emojiBtn;
    }
    else if ((selectedIndex == 1) && (stickerBtn != null)) {
      localView = stickerBtn;
    }
    else if ((selectedIndex == 2) && (valentinesBtn != null)) {
      localView = valentinesBtn;
    }
    else if ((selectedIndex == 3) && (thanksgivingBtn != null)) {
      localView = thanksgivingBtn;
    }
    else if ((selectedIndex == 4) && (christmasBtn != null)) {
      localView = christmasBtn;
    }
    else if ((selectedIndex == 5) && (newYearAdapter != null)) {
      localView = newYearBtn;
    }
    if (localView != null)
    {
      if (Build.VERSION.SDK_INT < 21) {
        localView.setBackgroundResource(R.drawable.bg_common_btn_dark);
      } else {
        localView.setBackgroundResource(R.color.transparent_color);
      }
    }
  }

  protected final void showRemoveWatermarkAd(View paramView)
  {
    RewardVideoAdManager.getInstance();
    // With a reward video ready, unlocking waits for the dialog; otherwise the current set is
    // unlocked straight away and the given view hidden.
    if (RewardVideoAdManager.isReady())
    {
      EventLogger.logEvent(getContext(), "EmojiFragment", "RemoveWatermark", "DisplayedVideoAdDialog");
      DialogFactory.showReadVideoAdDialog(activity, new EmojiAdDialogListener(this, paramView), 1);
    }
    else
    {
      if (AdManager.getInstance(activity).isShowing())
      {
        EventLogger.logEvent(activity, "EmojiFragment", "RemoveWatermark", "DisplayeAdmobAd");
        AdManager.getInstance(activity).isAdReady();
      }
      else {
        EventLogger.logEvent(activity, "EmojiFragment", "RemoveWatermark", "NoAd");
      }
      releaseLock();
      if (paramView != null) {
        paramView.setVisibility(8);
      }
    }
  }

  protected final void releaseLock()
  {
    // Only the set whose adapter is currently shown is unlocked; the emoji adapter has no lock and
    // falls through.
    if (emojiList.getAdapter() == stickerAdapter) {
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

  protected final void updateUnlockLayout()
  {
    if ((unlockLayout == null) || (emojiList == null))
      return;

    if (unlockLayout == null) {
      return;
    }

    // The unlock layout is shown while the current sticker set is still locked.
    int isVisibility = View.GONE;
    // Each lock flag defaults to true, so a set stays locked until releaseLock writes false for
    // it.
    if (((emojiList.getAdapter() == stickerAdapter) && (Preferences.getPreferences(activity).getBoolean("isLockForStickerLabelFree", true))) ||
            ((emojiList.getAdapter() == valentinesAdapter) && (Preferences.getPreferences(activity).getBoolean("isLockForStickerValentinesday", true))) ||
            ((emojiList.getAdapter() == thanksgivingAdapter) && (Preferences.getPreferences(activity).getBoolean("isLockForStickerThanksGivingFree", true))) ||
            ((emojiList.getAdapter() == christmasAdapter) && (Preferences.getPreferences(activity).getBoolean("isLockForStickerChristamsFree", true))) ||
            ((emojiList.getAdapter() == newYearAdapter) && (Preferences.getPreferences(activity).getBoolean("isLockForStickerNewYearFree", true)))) {
      isVisibility = View.VISIBLE;
    }

    // Visibility is only written when it changes.
    if (unlockLayout.getVisibility() != isVisibility) {
      unlockLayout.setVisibility(isVisibility);
    }
  }

  @Override
  public final void onDestroyView()
  {
    if (emojiAdapter != null)
    {
      // Recent emojis are saved before the adapter reference is dropped.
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
    String str = "VideoEdit";
    // Any host other than ImageEditActivity is logged as video editing.
    if ((activity instanceof ImageEditActivity)) {
      str = "ImageEdit";
    }
    EventLogger.logEvent(InstashotApplication.getAppContext(), str + "-EmojiFragment", "SwitchEmojiLabel", lastAction);
    super.onDestroy();
  }

  @Override
  protected final String getLogTag()
  {
    return "EmojiFragment";
  }

  @Override
  public final void onStickerSelected(String paramString1, String paramString2)
  {
    if (callback != null)
    {
      String str = "ImageEdit";
      // Unlike onDestroy, any host other than VideoEditActivity is logged as image editing here;
      // valentines picks fall into the Original branch.
      if ((activity instanceof VideoEditActivity)) {
        str = "VideoEdit";
      }
      if (emojiList.getAdapter() == christmasAdapter) {
        EventLogger.logEvent(activity, str, "Emoji", "Christmas/" + paramString1);
      }
      else if (emojiList.getAdapter() == thanksgivingAdapter) {
        EventLogger.logEvent(activity, str, "Emoji", "Thanksgiving/" + paramString1);
      }
      else if (emojiList.getAdapter() == stickerAdapter) {
        EventLogger.logEvent(activity, str, "Emoji", "Sticker/" + paramString1);
      }
      else if (emojiList.getAdapter() == newYearAdapter) {
        EventLogger.logEvent(activity, str, "Emoji", "NewYear/" + paramString1);
      }
      else {
        EventLogger.logEvent(activity, str, "Emoji", "Original/" + paramString1);
      }
      callback.onEmojiSelected(paramString2);
    }
  }

  @Override
  public final Context getContext()
  {
    // Returns the application context, not the hosting activity.
    return appContext;
  }

  @Override
  public final boolean onKeyDown(int paramInt)
  {
    if (paramInt == 4) {
      recordAction("Return");
    }
    return false;
  }

  final void recordAction(String paramString)
  {
    // Closing actions only fill an empty record; tab switches always replace it.
    if ((paramString.equals("Apply")) || (paramString.equals("Cancel")) || (paramString.equals("Return")))
    {
      if (lastAction.equals("Unknown")) {
        lastAction = paramString;
      }
    } else {
      lastAction = paramString;
    }
  }

  public static abstract interface EmojiSelectListener
  {
    public abstract void onEmojiSelected(String paramString);
  }
}
