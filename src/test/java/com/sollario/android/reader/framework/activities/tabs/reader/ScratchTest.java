package com.sollario.android.reader.framework.activities.tabs.reader;

import static org.robolectric.Shadows.shadowOf;
import android.app.Dialog;
import android.app.AlertDialog;
import android.widget.ListView;
import android.view.MenuItem;

import com.sollario.android.reader.framework.R;
import com.sollario.android.reader.framework.core.PS_Application;
import com.sollario.android.reader.framework.host.Phone;
import com.sollario.android.reader.framework.xml.editions.PS_Edition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
	@Test
	public void menu() throws Exception {
		long t0 = System.currentTimeMillis();
		Phone phone = Phone.boot();
		System.out.println("BOOT ms " + (System.currentTimeMillis() - t0));
		PS_Application app = (PS_Application) Phone.app();
		PS_Edition e = app.getPublication("7d1c2a10-0001-4000-8000-00000000f001").editions.get(0);
		app.launchEdition(phone.tabHost(), e);
		phone.idle();
		System.out.println("OPEN ms " + (System.currentTimeMillis() - t0));
		PS_Reader r = phone.find(PS_Reader.class);
		r.findViewById(R.id.ps_reader_menu_btn).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		System.out.println("DIALOG " + d + " " + (d == null ? "" : d.getClass() + " showing " + d.isShowing()));
		if (d instanceof AlertDialog) {
			ListView lv = ((AlertDialog) d).getListView();
			System.out.println("LV " + lv + " count " + (lv == null ? -1 : lv.getAdapter().getCount()));
			for (int i = 0; lv != null && i < lv.getAdapter().getCount(); i++) {
				Object o = lv.getAdapter().getItem(i);
				System.out.println("ITEM " + o + " " + (o instanceof MenuItem ? ((MenuItem) o).getItemId() + " sub " + ((MenuItem) o).hasSubMenu(): ""));
			}
		}
		File cache = new File(app.getFilesDir(), "pdf/" + e.pubguid + "/" + e.editionguid + "/cache.pdf");
		System.out.println("CACHE " + cache.exists());
		phone.tabHost().finish();
		phone.idle();
		System.out.println("CACHE after " + cache.exists() + " reader destroyed " + r.isDestroyed());
	}
}
