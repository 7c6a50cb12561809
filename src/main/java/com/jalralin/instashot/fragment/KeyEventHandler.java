package com.jalralin.instashot.fragment;

/**
 * A fragment that wants the activity's key presses first; the editors hand each key to the open
 * panel before handling it themselves.
 */
public interface KeyEventHandler {
    boolean onKeyDown(int keyCode);
}
