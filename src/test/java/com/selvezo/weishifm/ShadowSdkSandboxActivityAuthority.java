/*
 * A Robolectric shadow that answers false for every intent, so the tab host's LocalActivityManager
 * treats no intent of this app as an SDK-sandbox activity intent.
 */
package com.selvezo.weishifm;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host fix, not app code: on SDK 35 LocalActivityManager (the tab host's ActivityGroup) asks this
 * class about every intent, and it reaches a package-manager call Robolectric does not serve.
 * No intent of this app is an SDK-sandbox activity intent.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	/**
	 * Static, like the framework method it replaces; since it returns a constant, neither argument
	 * is read.
	 */
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
