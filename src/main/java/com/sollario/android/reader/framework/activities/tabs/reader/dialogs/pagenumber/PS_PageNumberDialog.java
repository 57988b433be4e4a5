/*
 * go(View) reads the typed page number, checks it against the page count the caller passed, and
 * either returns it or marks the field with the allowed range.
 */
package com.sollario.android.reader.framework.activities.tabs.reader.dialogs.pagenumber;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.sollario.android.reader.framework.R;

/**
 * Asks for a page number. It returns a number from 1 to the "pageCount" extra in the "pnum" extra
 * with RESULT_CODE as the result code, and refuses anything else.
 */
public class PS_PageNumberDialog extends Activity {

	public static int RESULT_CODE = 1988;

	private int pageCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ps_page_number_dialog);
		// A missing pageCount gives 0, so every entry fails the range check and the hint reads "1
		// - 0".
		pageCount = getIntent().getIntExtra("pageCount", 0);
		((TextView) findViewById(R.id.tv_page_count)).setText("/ " + pageCount);
	}

	public void go(View v) {
		EditText et = (EditText) findViewById(R.id.et_page_num);
		// Text that does not parse leaves pnum at 0, which the range check rejects like any other
		// out-of-range number. That includes an empty field and a number beyond int range. For
		// pageCount 40, both "41" and "abc" get the error "1 - 40".
		int pnum = 0;
		try {
			pnum = Integer.parseInt(et.getText().toString().trim());
		} catch (NumberFormatException e) {
		}
		if (pnum < 1 || pnum > pageCount) {
			et.setError("1 - " + pageCount);
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("pnum", pnum);
		setResult(RESULT_CODE, intent);
		finish();
	}
}
