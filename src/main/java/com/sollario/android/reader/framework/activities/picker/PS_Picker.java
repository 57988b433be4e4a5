/*
 * Shows the caller's strings as a list and reports the tapped row through the activity result code
 * rather than through an Intent extra.
 */
package com.sollario.android.reader.framework.activities.picker;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sollario.android.reader.framework.R;
import com.sollario.android.reader.framework.core.PS_Application;

/**
 * Lists the "strings" extra and returns the chosen index as the result code. Mode 0 lists
 * editions. Closing without a choice returns -1, since RESULT_CANCELED (0) is the first index.
 */
public class PS_Picker extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ps_picker);
		// Set before any choice, so back or any other exit leaves -1. A tap overwrites it with the
		// row's position, which is 0 for the first row.
		setResult(-1);

		// A missing mode extra counts as 0, so only callers that pass another mode keep the
		// layout's own title.
		if(getIntent().getIntExtra("mode", 0) == 0){
			TextView title = (TextView) findViewById(R.id.ps_picker_title);
			title.setText(((PS_Application) getApplication()).getLanguage().editions);
		}

		ListView list = (ListView) findViewById(R.id.picker_list);
		// The adapter shows the array in order, so the position sent back indexes the caller's
		// array directly.
		list.setAdapter(new ArrayAdapter<String>(this, R.layout.ps_picker_list_item, R.id.picker_list_item_tv, getIntent().getStringArrayExtra("strings")));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setResult(position);
				finish();
			}
		});
	}
}
