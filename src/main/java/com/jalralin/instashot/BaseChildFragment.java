/*
 * Base for support-library fragments that place nested fragments in the container
 * R.id.text_child_fragment through the child fragment manager. onAttach stores the host activity
 * as a ChildFragmentListener, and subclasses call notifyHost to report themselves to it. The
 * replace, hide and remove helpers commit with commitAllowingStateLoss and print any
 * IllegalStateException instead of throwing it. onDestroyView, onDestroy and onDetach are logged
 * under the tag each subclass returns from getLogTag.
 */
package com.jalralin.instashot;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.jalralin.dialog.Logger;

import videoeditor.video.star.videostars.R;

public abstract class BaseChildFragment extends android.support.v4.app.Fragment {
    /**
     * Callback the host activity implements; notifyHost passes the calling fragment to it.
     */
    public interface ChildFragmentListener {
        void onFragmentAttached(Fragment fragment);
    }

    /**
     * Null until onAttach runs; notifyHost does nothing while it is null.
     */
    protected ChildFragmentListener host;

    protected final void notifyHost() {
        if (host != null) {
            host.onFragmentAttached(this);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The activity must implement ChildFragmentListener, or this cast throws
        // ClassCastException.
        host = (ChildFragmentListener) activity;
    }

    @Override
    public void onDestroy() {
        Logger.e(getLogTag(), "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Logger.e(getLogTag(), "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        Logger.e(getLogTag(), "onDetach");

        super.onDetach();
    }

    /**
     * Replaces whatever child sits in the container with the given fragment under the given tag.
     */
    protected final void replaceChildFragment(Fragment fragment, String tag) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.text_child_fragment, fragment, tag);
        try {
            transaction.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hiding keeps the fragment in the child manager, so the tag can still find it; an unknown tag
     * does nothing.
     */
    protected final void hideChildFragment(String tag) {
        FragmentManager manager = getChildFragmentManager();
        Fragment fragment = manager.findFragmentByTag(tag);
        if (fragment != null) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.hide(fragment);
            try {
                transaction.commitAllowingStateLoss();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    protected final void removeChildFragment(String tag) {
        FragmentManager manager = getChildFragmentManager();
        Fragment fragment = manager.findFragmentByTag(tag);
        if (fragment != null) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.remove(fragment);
            try {
                transaction.commitAllowingStateLoss();
                // The pop runs inside the same try, so an IllegalStateException from either call
                // is caught and printed.
                manager.popBackStackImmediate();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public Context getContext() {
        return InstashotApplication.getAppContext();
    }

    /**
     * Tag for the lifecycle log lines above.
     */
    protected abstract String getLogTag();
}
