/*
 * The constructor ignores its argument and keeps no state.
 */
package com.sollario.android.reader.framework.core;

/**
 * Holder for the application's notifications; nothing asks it for more than its creation.
 */
public class PS_NotificationHelper {

	public PS_NotificationHelper(PS_Application application){
	}
}
