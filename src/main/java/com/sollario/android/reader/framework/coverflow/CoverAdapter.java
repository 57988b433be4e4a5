/*
 * Subclasses supply getCount, getItem and getThumbUrl, and must call initialize before the first
 * getView, since both sizes start at 0. getView reuses a passed ImageView or builds one at
 * coverWidth by coverHeight, then asks the application's PS_ImageManager to fill it. destroy
 * clears the context and application references.
 */
package com.sollario.android.reader.framework.coverflow;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.sollario.android.reader.framework.core.PS_Application;

/**
 * Base adapter of a cover flow. Each cover is an ImageView sized by initialize(), showing the image
 * of getThumbUrl(position) through the application's image manager.
 */
@SuppressWarnings("deprecation")
public abstract class CoverAdapter extends BaseAdapter {

	protected Context context;
	protected PS_Application application;
	protected int coverHeight;
	protected int coverWidth;

	public CoverAdapter(Context c, PS_Application replicApplication) {
		context = c;
		application = replicApplication;
	}

	/**
	 * Covers take half the screen's shorter side in height, in the 119:179 shape of a page.
	 */
	public void initialize() {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		coverHeight = Math.min(metrics.widthPixels, metrics.heightPixels) / 2;
		// On a 1080 by 1920 screen, coverHeight is 1080 / 2 = 540, and coverWidth is 540 * 119 /
		// 179 = 358 after integer division.
		coverWidth = coverHeight * 119 / 179;
	}

	public void destroy() {
		context = null;
		application = null;
	}

	protected abstract String getThumbUrl(int position);

	@Override
	public long getItemId(int position) {
		// Positions serve as ids, so an id points to another item once the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Size and scale type are set only on a new view; a recycled view keeps them. FIT_XY
		// stretches each image to fill the cover box.
		ImageView imageView = (ImageView) convertView;
		if(imageView == null){
			imageView = new ImageView(context);
			imageView.setLayoutParams(new Gallery.LayoutParams(coverWidth, coverHeight));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		application.getImageManager().loadImage(imageView, getThumbUrl(position));
		return imageView;
	}
}
