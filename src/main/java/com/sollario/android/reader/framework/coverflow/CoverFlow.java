/*
 * Only forwards the constructor that takes XML attributes, so it can be declared in a layout; all
 * behaviour is Gallery's.
 */
package com.sollario.android.reader.framework.coverflow;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The cover strip of a cover flow screen: a Gallery showing its adapter's covers side by side.
 */
@SuppressWarnings("deprecation")
public class CoverFlow extends Gallery {

	public CoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
