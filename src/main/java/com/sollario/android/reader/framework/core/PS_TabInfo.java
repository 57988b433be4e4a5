/*
 * Plain holder with public fields and no constructor; each field keeps its default until set.
 */
package com.sollario.android.reader.framework.core;

/**
 * What the tab host needs to build one tab.
 */
public class PS_TabInfo {

	public String TAG;
	public String label;
	public int icon;
	public Class c;
	public boolean showHeader;
}
