package com.sollario.android.reader.framework.host;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import com.sollario.android.reader.framework.R;
import com.sollario.android.reader.framework.activities.tabs.PS_TabHostActivity;
import com.sollario.android.reader.framework.activities.tabs.archive.PS_ArchiveTab;
import com.sollario.android.reader.framework.core.PS_Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (./start): runs the app from its launcher activity until the tab host is up, prints
 * what the screen shows, opens the archive tab and saves a screenshot of the window as
 * target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

	@Test
	public void startsToTheTabHost() throws Exception {
		Phone phone = Phone.boot();
		PS_TabHostActivity host = phone.tabHost();
		assertNotNull("the tab host is up", host);

		List<String> labels = new ArrayList<String>();
		TabWidget tabs = host.getTabWidget();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			TextView title = (TextView) tabs.getChildTabViewAt(i).findViewById(R.id.title);
			labels.add(title != null ? title.getText().toString() : "?");
		}
		System.out.println("Tabs: " + labels);
		System.out.println("Current tab: " + host.getTabHost().getCurrentTabTag());
		System.out.println("Screen: " + Phone.screenText(host));

		// Then the archive, as a tap on its tab shows it.
		PS_Application application = (PS_Application) host.getApplication();
		tabs.getChildTabViewAt(labels.indexOf(application.getAppSettingsManager().getAppSettings().namearchive)).performClick();
		phone.idle();
		System.out.println("Archive header: " + ((TextView) phone.find(PS_ArchiveTab.class).findViewById(R.id.cover_flow_header)).getText());
		System.out.println("Screen: " + Phone.screenText(host));

		View window = host.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		File file = new File(System.getProperty("user.dir"), "target/screenshot.png");
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		System.out.println("Screenshot: " + file);
		assertTrue(tabs.getTabCount() > 0);
	}
}
