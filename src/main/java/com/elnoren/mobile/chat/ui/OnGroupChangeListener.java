package com.elnoren.mobile.chat.ui;

import com.hyphenate.EMGroupChangeListener;

/** Hears group changes; a listener overrides only the events it cares about. */
public abstract class OnGroupChangeListener implements EMGroupChangeListener {
}
