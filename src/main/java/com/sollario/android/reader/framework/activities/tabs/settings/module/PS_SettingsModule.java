/*
 * Builds the settings panel as a view. The constructor inflates the ps_settings layout into
 * itself, fills its labels from the application's language strings, recolours every TextView with
 * the application's text colour, then wires five buttons. Storage asks for confirmation before
 * clearing all application data. Feedback sends an intent addressed to the contact email from app
 * settings. Terms, privacy and FAQ open the matching app-settings location in the application's
 * web dialog. The application and app settings are captured in the constructor, and the click
 * handlers read them later.
 */
package com.sollario.android.reader.framework.activities.tabs.settings.module;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.sollario.android.reader.framework.R;
import com.sollario.android.reader.framework.core.PS_Application;
import com.sollario.android.reader.framework.core.PS_Module;
import com.sollario.android.reader.framework.xml.appsettings.PS_AppSettings;

public class PS_SettingsModule extends PS_Module {
	
	private PS_Application application;
	private PS_AppSettings appSettings;
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		application = null;
	}

	public PS_SettingsModule(final Context context, PS_Application replicApplication) {
		super(context);
		application = replicApplication;
		// App settings are fetched once here, and the feedback, terms, privacy and FAQ handlers
		// all use this reference rather than asking the manager again.
		appSettings = application.getAppSettingsManager().getAppSettings();
		
		// The layout is inflated with attachToRoot false and then added explicitly, so root is the
		// layout's own top ViewGroup, which recurse then walks.
		ViewGroup root = (ViewGroup)LayoutInflater.from(context).inflate(R.layout.ps_settings, this, false);
		addView(root);
		// Order matters here: application must already be set, and the inflated views must already
		// be added, before setLanguage and recurse can find and style them.
		setLanguage();
		recurse(root);
		
		// Both dialog buttons share this listener; only the positive choice clears data, and the
		// negative one just lets the dialog close.
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        switch (which){
		        case DialogInterface.BUTTON_POSITIVE:
		            application.clearData(context);
		            break;

		        case DialogInterface.BUTTON_NEGATIVE:
		            //No button clicked
		            break;
		        }
		    }
		};
		
		View view = findViewById(R.id.settings_storage_button);
		view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(context).setMessage("Are you sure you want to delete all application data? You will lose all of your saved editions.").setPositiveButton("Yes", dialogClickListener)
                    .setNegativeButton("No", dialogClickListener).show();
            }
        });
		
		view = findViewById(R.id.settings_feedback_button);
		view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	try{
            		String emailAddress = appSettings.ContactDeveloperEmail;
            		String[] aEmailList = { emailAddress };
            		String subject = application.getFeedbackEmailSubject();
            		String body = application.getFeedbackEmailBody();
            		
            	    Intent intent = new Intent(Intent.ACTION_SEND);
            	    // The MIME type decides which apps can receive the intent; EXTRA_EMAIL must be
            	    // a String array, which is why aEmailList holds the single address.
            	    intent.setType("application/octet-stream");

            	    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            	    intent.putExtra(Intent.EXTRA_EMAIL, aEmailList);
            	    intent.putExtra(Intent.EXTRA_TEXT, body);
            	    context.startActivity(intent);
            	}catch(Exception ex){
            		ex.printStackTrace();
            		Toast.makeText(context, "No email client found for this feature", Toast.LENGTH_SHORT).show();
            	}
            }
        });
		
		view = findViewById(R.id.settings_terms_button);
		view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                application.showWebDialog(context, Uri.parse(appSettings.aboutlocation).toString());
            }
        });
		
		view = findViewById(R.id.settings_privacy_button);
		view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	application.showWebDialog(context, Uri.parse(appSettings.privacylocation).toString());
            }
        });
		
		view = findViewById(R.id.settings_faq_button);
		view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	application.showWebDialog(context, Uri.parse(appSettings.faqlocation).toString());
            }
        });
	}
	
	/**
	 * Sets each button's title and description TextView from the application's current language
	 * strings; the FAQ button uses the same string for both.
	 */
	private void setLanguage(){
		((TextView)findViewById(R.id.settings_feedback_button_title)).setText(application.getLanguage().feedback);
		((TextView)findViewById(R.id.settings_feedback_button_desc)).setText(application.getLanguage().contactthedeveloper);
		
		((TextView)findViewById(R.id.settings_terms_button_title)).setText(application.getLanguage().termsandconditions);
		((TextView)findViewById(R.id.settings_terms_button_desc)).setText(application.getLanguage().readourtermsandconditions);
		
		((TextView)findViewById(R.id.settings_privacy_button_title)).setText(application.getLanguage().privacypolicy);
		((TextView)findViewById(R.id.settings_privacy_button_desc)).setText(application.getLanguage().readourprivacypolicy);
		
		((TextView)findViewById(R.id.settings_faq_button_title)).setText(application.getLanguage().frequentlyaskedquestions);
		((TextView)findViewById(R.id.settings_faq_button_desc)).setText(application.getLanguage().frequentlyaskedquestions);
	}
	
	/**
	 * Walks the view tree depth first: every TextView it meets gets the application's text colour,
	 * and it descends into each nested ViewGroup. Buttons are TextView subclasses, so they are
	 * recoloured too.
	 */
	private void recurse(ViewGroup view) {
	    for (int i = 0;i < view.getChildCount();i++) {
	        View child = view.getChildAt(i);
	        if (child instanceof TextView) { ((TextView)child).setTextColor(application.getTextColor()); }
	        else if (child instanceof ViewGroup) { recurse((ViewGroup)child); }
	    }
	}
}
