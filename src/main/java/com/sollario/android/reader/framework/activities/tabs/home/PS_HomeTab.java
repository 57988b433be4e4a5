/*
 * Tab activity that, while active, finishes its parent activity each time it resumes, and forwards
 * back presses to the parent.
 */
package com.sollario.android.reader.framework.activities.tabs.home;

import android.app.Activity;

public class PS_HomeTab extends Activity {
    private boolean active = true;

    protected void onResume() {
        super.onResume();
        if (active)
            getParent().finish();
    }


    public void setActive(final boolean active) {
        this.active = active;
    }

    @Override
    public void onBackPressed() {
        getParent().onBackPressed();
    }
}
