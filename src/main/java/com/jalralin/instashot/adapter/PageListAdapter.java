/*
 * Serves a fixed list of page views to a ViewPager and uses each View itself as the page key.
 * instantiateItem detaches a page from any earlier parent before adding it, destroyItem removes
 * it, and getItemPosition reports a page's current index in the list so that pages which are no
 * longer in it are dropped.
 */
package com.jalralin.instashot.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.jalralin.dialog.Logger;

import java.util.ArrayList;

public final class PageListAdapter extends PagerAdapter {
	private Context context;
	private ArrayList<View> pages = null;

	public PageListAdapter(Context context, ArrayList<View> pages) {
		this.context = context;
		this.pages = pages;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The object is the View returned by instantiateItem, so it can be removed directly.
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View adView = null;
		// A position out of range, or a null entry, adds nothing and returns null.
		if (pages != null && position >= 0 && position < pages.size()) {
			adView = pages.get(position);
			if (adView != null) {
				// A View can have only one parent and addView throws if it already has one, so a
				// page still attached elsewhere is detached first.
				if (adView.getParent() != null) {
					ViewParent parent = adView.getParent();
					((ViewGroup) parent).removeView(adView);
					Logger.e("Test", "adView.getParent()-" + parent);
				}
				container.addView(adView);
			}
		}
		return adView;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Keys are the page views themselves, so identity comparison is enough.
		return arg0 == arg1;
	}

	@Override
	public int getCount() {
		return pages != null ? pages.size() : 0;
	}

	@Override
	public int getItemPosition(Object object) {
		// Returns the page's current index so that after a change to the list,
		// notifyDataSetChanged moves it there; POSITION_NONE makes the pager remove pages that are
		// no longer in the list.
		if (pages == null) {
			return POSITION_NONE;
		} else if (pages.contains((View) object)) {
			return pages.indexOf((View) object);
		} else {
			return POSITION_NONE;
		}
	}
}
