package com.sollario.android.reader.framework.activities.tabs.reader;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;

import com.sollario.android.reader.framework.R;
import com.sollario.android.reader.framework.core.PS_Application;
import com.sollario.android.reader.framework.host.Phone;
import com.sollario.android.reader.framework.xml.editions.PS_Edition;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

	static final String FREE = "7d1c2a10-0001-4000-8000-00000000f001";

	Phone phone;
	PS_Application app;

	PS_Reader open(int edition) {
		phone = Phone.boot();
		app = (PS_Application) Phone.app();
		PS_Edition e = app.getPublication(FREE).editions.get(edition);
		app.launchEdition(phone.tabHost(), e);
		phone.idle();
		return phone.find(PS_Reader.class);
	}

	String label(PS_Reader r) {
		return ((TextView) r.findViewById(R.id.reader_pagenumber)).getText().toString();
	}

	@Test
	public void streamsAnEdition() throws Exception {
		PS_Reader r = open(0);
		System.out.println("EDITION " + r.edition + " label=" + label(r) + " dialog=" + r.progressDialog.isShowing());
		System.out.println("center " + r.findViewById(R.id.center_progress_bar).getVisibility());
		PDDocument pdf = ReflectionHelpers.getField(r.mPDFView.getDoc(), "pdf");
		for (int p = 0; p < pdf.getNumberOfPages(); p++)
			System.out.println("page " + (p + 1) + " annots " + pdf.getPage(p).getAnnotations().size() + " box " + pdf.getPage(p).getCropBox());
		System.out.println(Phone.screenText(r));
	}
}
