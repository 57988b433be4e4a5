/*
 * Supplies the cover flow with the editions of one publication. The count and items come straight
 * from the list passed in, and each cover's image address is built from the adapter's coverHeight
 * and that edition's editionguid.
 */
package com.sollario.android.reader.framework.activities.tabs.archive;

import android.content.Context;

import com.sollario.android.reader.framework.core.PS_Application;
import com.sollario.android.reader.framework.coverflow.CoverAdapter;
import com.sollario.android.reader.framework.xml.editions.PS_Edition;

import java.util.ArrayList;

public class PS_ArchiveCoverAdapter extends CoverAdapter {

	private ArrayList<PS_Edition> editions;

	public PS_ArchiveCoverAdapter(Context c, PS_Application replicApplication, ArrayList<PS_Edition> editions){
		super(c, replicApplication);
		this.editions = editions;
		// Runs only after editions is assigned, so anything initialize reaches through getCount or
		// getItem already sees the list.
		initialize();
	}

	@Override
	public void destroy(){
		super.destroy();
		editions = null;
	}

	@Override
	protected String getThumbUrl(int position) {
		return "http://images.example/get_image.aspx?h=" + coverHeight + "&eid=" + editions.get(position).editionguid; 
	}

	@Override
	public int getCount() {
		return editions.size();
	}

	@Override
	public PS_Edition getItem(int position) {
		return editions.get(position); 
	}

}
