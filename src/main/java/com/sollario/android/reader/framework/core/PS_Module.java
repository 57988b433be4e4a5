/*
 * The hooks are empty, so a subclass overrides only the ones it needs. The host calls them in
 * activity order, as PS_MoreTab does: onStart, onResume, then onPause and onDestroy.
 */
package com.sollario.android.reader.framework.core;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A screen as a view: it inflates its layout into itself and is set as an activity's content.
 * The hosting activity passes its lifecycle on through these hooks.
 */
public class PS_Module extends FrameLayout {

	public PS_Module(Context context){
		super(context);
	}

	public void onStart(){
	}

	public void onResume(){
	}

	public void onPause(){
	}

	public void onDestroy(){
	}
}
