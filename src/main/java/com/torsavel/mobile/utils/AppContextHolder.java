/*
 * Supplies a process-wide application Context and resolves resource ids by name against it. When
 * no Context has been assigned, it finds one lazily through reflection on the framework's current
 * ActivityThread.
 */
package com.torsavel.mobile.utils;

import android.content.Context;

import java.lang.reflect.Method;

public class AppContextHolder {

	public static Context appContext;

	/**
	 * getIdentifier returns 0 when no id resource has this name; getMipmapId behaves the same way
	 * for mipmaps.
	 */
	public static int getResourceId(String name) {
		return getAppContext().getResources().getIdentifier(name, "id",
				getAppContext().getPackageName());
	}

	/**
	 * Uses double-checked locking on the class. If reflection fails, the stack trace is printed,
	 * null is returned, and the next call tries again.
	 */
	public static Context getAppContext() {
		if (appContext == null) {
			synchronized (AppContextHolder.class) {
				if (appContext == null) {
					try {
						Class<?> activityThreadClass = Class
								.forName("android.app.ActivityThread");
						Method method = activityThreadClass
								.getMethod("currentActivityThread");
						Object currentActivityThread = method
								.invoke((Object) activityThreadClass);
						method = currentActivityThread.getClass().getMethod(
								"getApplication");
						appContext = (Context) method
								.invoke(currentActivityThread);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}
		return appContext;
	}

	public static int getMipmapId(String name) {
		return getAppContext()
				.getResources()
				.getIdentifier(name, "mipmap",
						getAppContext().getPackageName());
	}
}
