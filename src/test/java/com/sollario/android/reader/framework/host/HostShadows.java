package com.sollario.android.reader.framework.host;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Host shadows that give back the phone's own behaviour where Robolectric fakes it: a real TabHost,
 * TabSpec and TabActivity (whose tabs start their activities), an activity's parent, and a record of
 * which activity started each intent for a result, so that the Phone can deliver the result back.
 */
public class HostShadows {

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {}

	@Implements(Activity.class)
	public static class RealParentActivity extends ShadowActivity {
		@RealObject Activity real;

		@Implementation
		@Override
		protected Activity getParent() {
			Activity parent = super.getParent();
			return parent != null ? parent : (Activity) ReflectionHelpers.getField(real, "mParent");
		}
	}

	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	/** The activity that asked for a result for each started intent, with its request code. */
	static final Map<Intent, Object[]> CALLERS = new WeakHashMap<Intent, Object[]>();

	@Implements(Instrumentation.class)
	public static class RecordingInstrumentation extends ShadowInstrumentation {
		@Implementation
		@Override
		protected Instrumentation.ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token,
				Activity target, Intent intent, int requestCode, Bundle options) {
			if (requestCode >= 0 && target != null) {
				synchronized (CALLERS) {
					CALLERS.put(intent, new Object[] { target, requestCode });
				}
			}
			return super.execStartActivity(who, contextThread, token, target, intent, requestCode, options);
		}
	}
}
