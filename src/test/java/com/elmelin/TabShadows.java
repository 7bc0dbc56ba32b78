/*
 * Robolectric shadows for tab hosting: the three shadows with empty bodies replace no method, so
 * the framework TabHost, TabSpec and TabActivity code runs. One shadow makes the SDK sandbox
 * intent check always false from SDK 34 on, and another makes getParent return the parent held by
 * the real Activity.
 */
package com.elmelin;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Shadows that let the real TabHost, TabActivity and LocalActivityManager run, so HostActivity's
 * tabs are created, resumed and switched as on a device.
 */
public class TabShadows {
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}

	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false, minSdk = 34)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	/** getParent() of a tab child gives its TabActivity. */
	@Implements(Activity.class)
	public static class ActivityWithRealParent extends ShadowActivity {
		@RealObject
		private Activity self;

		@Implementation
		@Override
		protected Activity getParent() {
			// Reads the Activity's private mParent field by reflection, so the parent stored in
			// the real object is returned as it is.
			return ReflectionHelpers.getField(self, "mParent");
		}
	}
}
