package com.sollario.android.reader.framework.host;

import com.sollario.android.reader.framework.core.PS_Application;

/**
 * The app's own application for the tests (robolectric.properties names it). Robolectric calls
 * onTerminate at every test's end, which a phone never does; an app that never got ready (no image
 * manager, as before appReady) is left as it is there.
 */
public class TestApplication extends PS_Application {

	@Override
	public void onTerminate() {
		if (imageManager != null)
			super.onTerminate();
	}
}
