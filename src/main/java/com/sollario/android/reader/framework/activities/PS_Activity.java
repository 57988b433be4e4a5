package com.sollario.android.reader.framework.activities;

import android.app.Activity;

/**
 * Base activity of the splash screen.
 */
public class PS_Activity extends Activity {
}
