/*
 * One instance serves all callers. views maps each image view to the last URL asked for it, and
 * the LRU cache holds decoded bitmaps by URL. loadImage shows a cached bitmap at once, or else a
 * placeholder while a PS_BitmapRetriever fetches the image; the callback caches the image and sets
 * it only if the view still wants that URL. destroy empties both, after which late callbacks do
 * nothing.
 */
package com.sollario.android.reader.framework.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView;

import com.sollario.android.reader.framework.R;
import com.sollario.android.reader.framework.download.PS_BitmapRetriever;
import com.sollario.android.reader.framework.xml.appsettings.PS_AppSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shows remote images in image views: the placeholder at once, then the image downloaded in the
 * background and kept in a memory cache. A view that is reused for another URL shows only the
 * image of the URL it was given last.
 */
public class PS_ImageManager {

	private Bitmap placeholder;
	/**
	 * The cache is bounded to 8 MiB counted in bitmap bytes. For example, a 500 by 750 ARGB_8888
	 * cover takes 1,500,000 bytes, so about five fit before the least recently used one is
	 * evicted.
	 */
	private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};
	/**
	 * Weak keys let views that are no longer referenced elsewhere drop out of the map without an
	 * explicit remove.
	 */
	private Map<ImageView, String> views = new WeakHashMap<ImageView, String>();

	public PS_ImageManager(PS_Application application, PS_AppSettings appSettings){
		// The placeholder downloaded by the splash screen, when the settings name one.
		if(appSettings != null && appSettings.placeholderimage != null && appSettings.placeholderimage.length() > 0){
			File file = new File(application.getFilesDir() + "/resources/placeholder.png");
			try {
				FileInputStream fis = new FileInputStream(file);
				try {
					placeholder = BitmapFactory.decodeStream(fis);
				} finally {
					fis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void loadImage(ImageView imageView, String url){
		loadImage(imageView, url, false);
	}

	/**
	 * @param adjustBounds true keeps the image's aspect in a view whose height the caller has set.
	 */
	public void loadImage(final ImageView imageView, final String url, boolean adjustBounds){
		imageView.setAdjustViewBounds(adjustBounds);
		// Recorded before anything else, so a download started earlier for this view that finishes
		// now sees a newer URL and leaves the view alone.
		views.put(imageView, url);
		Bitmap cached = cache.get(url);
		if(cached != null){
			imageView.setImageBitmap(cached);
			return;
		}
		if(placeholder != null){
			imageView.setImageBitmap(placeholder);
		}else{
			imageView.setImageResource(R.drawable.placeholder);
		}
		// Each uncached request starts its own download, even when several views ask for the same
		// URL. A failed download leaves the placeholder showing.
		new PS_BitmapRetriever(url, new PS_BitmapRetriever.BitmapRetrieverListener() {
			@Override
			public void finished(Bitmap bitmap) {
				if(cache == null) return;
				cache.put(url, bitmap);
				if(url.equals(views.get(imageView))){
					imageView.setImageBitmap(bitmap);
				}
			}

			@Override
			public void cancelled() {
			}
		}).execute();
	}

	public void destroy(){
		if(cache != null){
			cache.evictAll();
		}
		cache = null;
		views.clear();
		placeholder = null;
	}
}
