/*
 * Shows a dialog-styled activity that lists subscription products, buys the tapped one through the
 * billing manager and then registers it with the subscription manager, optionally with a recovery
 * email. Product taps lead to billingListener, then saveToDatabase, then subscribeDateBased, whose
 * success callback closes the window. A recovery path sends an email, then a validation code, to
 * the subscription manager, and the step reached is kept in the "PS_subsDetails" preferences under
 * "recoveryEmail" and "recoveryMode". A login box for publications with psintegration flips
 * between a form and the current account. Touches outside the window close it.
 */
package com.sollario.android.reader.framework.activities.tabs.subs.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.sollario.android.reader.framework.R;
import com.sollario.android.reader.framework.activities.tabs.subs.adapters.SubsciptionProductsListAdapter;
import com.sollario.android.reader.framework.core.PS_Application;
import com.sollario.android.reader.framework.xml.appsettings.PS_AppSettings;
import com.sollario.android.reader.framework.xml.appsettings.PS_PublicationSettings;
import com.sollario.billing.PS_BillingManager;
import com.sollario.billing.PS_ProductItem;
import com.sollario.billing.google.Billing;
import com.sollario.subscription.PS_SubscriptionManager;
import com.sollario.utils.ResponseTask;

import java.util.LinkedHashMap;
import java.util.regex.Pattern;

public class PS_SubscriptionDialog extends Activity {
	
	protected PS_Application application;	
	private Context context;
	private ProgressDialog mSpinner;
	private SubsciptionProductsListAdapter subsAdapter;
	private PS_AppSettings appSettings;
	private LinearLayout psLogin;
	private EditText email;
	private EditText password;
	protected PS_ProductItem clickedProductItem;	
	/**
	 * Recovery email used when registering a purchase; loaded from preferences, set by the email
	 * dialog, and also overwritten by the address typed into the recovery dialog.
	 */
	private String emailAddress = ""; 
	/**
	 * Only read by getSubscriptionTypes, where an empty value drops single issue products from the
	 * list.
	 */
	private String editionGuid = "";
	private SharedPreferences sharedPreferences;
	/**
	 * Shared indeterminate spinner for the recovery, resend and validation requests; each
	 * completion listener dismisses it.
	 */
	private ProgressDialog progressDialog;
	private Button recoverEmailButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		application = (PS_Application) this.getApplication();

		// Phones are locked to portrait; tablets keep the default orientation.
		if (!application.isTab) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		GradientDrawable roundedShape = (GradientDrawable) this.getResources().getDrawable(R.drawable.roundedborder);
		roundedShape.setColor(this.getResources().getColor(R.color.white));

		this.progressDialog = new ProgressDialog(this);
		this.progressDialog.setMessage("Working...");
		this.progressDialog.setIndeterminate(true);

		mSpinner = new ProgressDialog (this);
		mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mSpinner.setMessage ("Loading...");


		// Both fields must be set before doOnCreate, which reads sharedPreferences at once and
		// hands context to listeners.
		this.context = this;
		this.sharedPreferences = PS_SubscriptionDialog.this.getSharedPreferences("PS_subsDetails", Context.MODE_PRIVATE);
		
		this.doOnCreate();
	}

	protected void doOnCreate() {
		// requestWindowFeature must run before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.ps_subscription_dialog);

		// The "" default of getString would cover a missing key too, so emailAddress stays empty
		// when no recovery email was saved.
		if (this.sharedPreferences.contains("recoveryEmail") == true) {
			this.emailAddress = sharedPreferences.getString("recoveryEmail", "");
		}
		
		this.recoverEmailButton = (Button) this.findViewById(R.id.ps_subscription_recoverEmailButton);
		this.recoverEmailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A stored "recoveryMode" key means a code was already requested, so the user goes
				// straight to code entry instead of typing the email again.
				if (sharedPreferences.contains("recoveryMode")) {
					showValidationDialog();
				} else {
					showRecoveryDialog();
				}
			}
		});
		
		// With NOT_TOUCH_MODAL and WATCH_OUTSIDE_TOUCH, touches outside the window reach
		// onTouchEvent as ACTION_OUTSIDE.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);	 

		psLogin = (LinearLayout) this.findViewById(R.id.ps_sollario_login);
		psLogin.setVisibility(View.GONE);
		
		appSettings = application.getAppSettingsManager().getAppSettings();
		
		// One publication with psintegration "yes", in any case, is enough to show the login box.
		// With no publications it stays hidden.
		for (PS_PublicationSettings publicationSettings : appSettings.publications) {
			if (publicationSettings.psintegration.equalsIgnoreCase("yes")) {
				psLogin.setVisibility(View.VISIBLE);
				break;
			}
		}

		setLanguage();
		
		getSubscriptionTypes();

		configureLoginBox();
	}
	
	/**
	 * Child 1 of the flipper shows the logged-in account and child 0 the login form. It is called
	 * again after login and logout so the box follows the manager's state.
	 */
	private void configureLoginBox() {
		ViewFlipper flipper = (ViewFlipper) this.findViewById(R.id.login_flipper);
		
		if ( application.getSubscriptionManager().isLoggedIn() ) {
			flipper.setDisplayedChild(1);
			
			PS_SubscriptionManager.Login login = application.getSubscriptionManager().getLogin();
			
			TextView tv = (TextView) this.findViewById(R.id.ps_sollario_current_email);
			tv.setText(login.username);
			// Selecting the label lets a marquee-ellipsized email scroll.
			tv.setSelected(true);
		} else {
			flipper.setDisplayedChild(0);			
		}
	}
	
	private void setLanguage() {
		TextView titleView = (TextView) this.findViewById(R.id.ps_custom_title);
		titleView.setText(this.application.getLanguage().sub_manager);
		
		Button cancelButton = (Button) this.findViewById(R.id.ps_custom_title_button);
		cancelButton.setText(this.application.getLanguage().cancel);
		
		this.email = (EditText) this.findViewById(R.id.ps_sollario_login_email);
		this.email.setHint(this.application.getLanguage().email);
		
		this.password = (EditText) this.findViewById(R.id.ps_sollario_login_password);
		this.password.setHint(this.application.getLanguage().password);
    }
	
	/**
	 * Rebuilds the list adapter from the application's products in map order. It is also called
	 * after a code is validated, so the list is refreshed then.
	 */
	protected void getSubscriptionTypes() {
		final LinkedHashMap<String, PS_ProductItem> hashmap = this.application.getProducts();

		Object[] products = hashmap.values().toArray();
		
		// without an edition, single issue products (type 0) are left out
		if (editionGuid.equals("")) {
			
			// Keyed by productID, so a repeated ID keeps its first position but takes the later
			// item. Example: A type 0, B type 1, C type 2 gives B, C.
			LinkedHashMap<String, PS_ProductItem> tmpHashmap = new LinkedHashMap<String, PS_ProductItem>();
			
			for (Object object : products) {
				PS_ProductItem productItem = (PS_ProductItem) object;
				
				if (productItem.type != 0) {
					tmpHashmap.put(productItem.productID, productItem);
				}
			}
			
			products = tmpHashmap.values().toArray();
			
		}
		
		ListView lvsubs = (ListView) findViewById(R.id.ps_subscriptionlist);
		this.subsAdapter = new SubsciptionProductsListAdapter(this, products, application.getCurrencySymbol());
		
		lvsubs.setAdapter(subsAdapter);		
		lvsubs.setOnItemClickListener(onItemClickListener);
	}
	
	/**
	 * success dismisses the spinner, toasts, and finishes the activity. failure leaves the window
	 * open with no message.
	 */
	private PS_SubscriptionManager.SubscriptionListener subsListener = new PS_SubscriptionManager.SubscriptionListener() {

		@Override
		public void success() {
			mSpinner.dismiss();
			mSpinner = null;

			//Do something here when the SollaRio DB is updated
			Toast toast = Toast.makeText(context, "Your subscription has been activated", Toast.LENGTH_LONG);
			toast.show();
			PS_SubscriptionDialog.this.finish();
		}

		@Override
		public void failure() {
		}
	};
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int selPos,
				long arg3) {

			// Any exception from the adapter or the purchase call is printed and dropped, so the
			// user sees nothing.
			try {
				clickedProductItem = subsAdapter.getItem(selPos);
				
				// parseBoolean is true only for "true" in any case; any other string means a real
				// purchase.
				Boolean debugMode = Boolean.parseBoolean(context.getString(R.string.debugmode));
				
				if (debugMode) {
					// Buys the Google Play static test product, keeping the clicked item's type.
					// clickedProductItem still holds the real item, and that is what gets
					// registered later.
					PS_ProductItem testItem = new PS_ProductItem("android.test.purchased", "", "", "", selPos,  clickedProductItem.type, "", Billing.Managed.UNMANAGED);
					application.getBillingManager().purchase(testItem, billingListener);
				} else {
					application.getBillingManager().purchase(clickedProductItem, billingListener);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};
	
	private PS_BillingManager.BillingListener billingListener = new PS_BillingManager.BillingListener() {

		@Override
		public void failed() {
			Toast.makeText(PS_SubscriptionDialog.this, "Purchase failed", 3000).show();
		}

		@Override
		public void cancelled() {
			Toast.makeText(PS_SubscriptionDialog.this, "Purchase cancelled", 3000).show();
		}

		@Override
		public void finished(Boolean purchased) {
			// A null result counts as not purchased and is reported through failed().
			if (Boolean.TRUE.equals(purchased)) {
				saveToDatabase(purchased, clickedProductItem);
			} else {
				failed();
			}
		}
	};
	
	/**
	 * Public with a single View parameter, the signature Android needs for android:onClick
	 * handlers; the same holds for subscriptions, issues, login, logout and refreshLogin.
	 */
	public void close(View view) {
		this.finish();
	}
	
	/**
	 * With no recovery email, asks before registering. "Continue" subscribes with an empty email,
	 * and "Set an Email" goes through showEmailDialog, which calls back here. purchased is only
	 * passed along.
	 */
	protected void saveToDatabase(Boolean purchased, PS_ProductItem item) {
		if (this.emailAddress.equalsIgnoreCase("")) {

			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle("Do you wish to continue?");
			alertDialog.setMessage("You have not set a recovery email address.  If your device is factory-reset, lost or damaged, you will not be able to recover your subscription without it.");
			
			alertDialog.setNeutralButton("Continue", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					application.getSubscriptionManager().subscribeDateBased(item, subsListener, "");
				}
			});
			
			alertDialog.setPositiveButton("Set an Email", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					showEmailDialog(purchased, item);				
					dialog.cancel();
				}
			});

			alertDialog.show();
		} else {
			application.getSubscriptionManager().subscribeDateBased(item, subsListener, emailAddress);
		}
	}
	
	/**
	 * A valid address is saved to preferences and saveToDatabase is rerun, this time taking its
	 * else branch. An invalid one reopens this dialog empty. Cancel fires the cancel listener,
	 * which reruns saveToDatabase with the email still empty, so the warning appears again.
	 */
	private void showEmailDialog(final Boolean purchased, final PS_ProductItem item) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.ps_recover_email, null);
		TextView descriptionTV = ((TextView)view.findViewById(R.id.recovery_description));
		descriptionTV.setText("Please enter an email address");

		final EditText emailText = ((EditText)view.findViewById(R.id.recovery_emailText));
		
		builder.setView(view);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (verifyEmail(emailText.getText().toString())) {
					emailAddress = emailText.getText().toString();
					
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString("recoveryEmail", emailAddress);
					editor.commit();
					
					saveToDatabase(purchased, item);
				} else {
					showEmailDialog(purchased, item);
				}
			}
		});
		
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if ( dialog != null ) {
					dialog.cancel();
				}
			}
		});
		
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				saveToDatabase(purchased, item);
				if ( dialog != null ) {
					dialog.cancel();
				}
			}
		});
		
		builder.show();
	}

	/**
	 * Asks for the purchase email and sends it to recoverSubscription. An invalid address reopens
	 * the dialog. Only the response string "200" moves on to code entry; null is treated as a
	 * connection problem.
	 */
	protected void showRecoveryDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.ps_recover_email, null);
		final EditText emailText = ((EditText)view.findViewById(R.id.recovery_emailText));

		TextView descriptionTV = ((TextView)view.findViewById(R.id.recovery_description));
		descriptionTV.setText("Enter the email address you used when you purchased your subscription.");

		builder.setView(view);
		builder.setPositiveButton("Recover", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if ( verifyEmail(emailText.getText().toString()) ) {
					ResponseTask.CompletionListener completionListener = new ResponseTask.CompletionListener() {
						@Override
						public void finished(String response) {
							progressDialog.dismiss();
							
							if (response != null) {
								if (response.equalsIgnoreCase("200")) {
									// Storing the address as "recoveryMode" makes the recover
									// button open code entry from now on.
									setRecoveryMode(emailAddress);
									
									showValidationDialog();
								} else {
									throwError("Your email address could not be validated");
								}
							} else {
								throwError("An error occurred, do you have an Internet connection?");
							}
						}
					};

					// emailAddress is set before the request, so the completion listener stores
					// this address. It also replaces the in-memory recovery email used by
					// saveToDatabase, but not the stored "recoveryEmail".
					emailAddress = emailText.getText().toString();
					
					progressDialog.show();
					application.getSubscriptionManager().recoverSubscription(emailAddress, completionListener);
				} else {
					showRecoveryDialog();
				}
			}
		});

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if ( dialog != null ) {
					dialog.cancel();
				}
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				if ( dialog != null ) {
					dialog.cancel();
				}
			}
		});
		builder.show();
	}

	/**
	 * Code entry reuses the recovery_emailText id for the code field. Resend repeats
	 * recoverSubscription with the current emailAddress and marks recovery mode whatever the
	 * response. Reset clears the mode and asks for the email again.
	 */
	protected void showValidationDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.ps_recovery_dialog, null);

		TextView descriptionTV = ((TextView)view.findViewById(R.id.recovery_description));
		descriptionTV.setText("Please enter your validation code.");
		
		final EditText authCodeText = ((EditText)view.findViewById(R.id.recovery_emailText));
		
		Button resendTokenButton = (Button) view.findViewById(R.id.ps_recovery_resendTokenButton);
		resendTokenButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ResponseTask.CompletionListener completionListener = new ResponseTask.CompletionListener() {
					@Override
					public void finished(String response) {
						progressDialog.dismiss();
						setRecoveryMode(emailAddress);
					}
				};
				
				progressDialog.show();
				application.getSubscriptionManager().recoverSubscription(emailAddress, completionListener);
			}
		});
		
		Button resetEmailButton = (Button) view.findViewById(R.id.ps_recovery_resetEmailButton);
		resetEmailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				revokeRecoveryMode();
				showRecoveryDialog();
			}
		});
		
		builder.setView(view);
		builder.setPositiveButton("Validate", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// An empty code sends nothing. The AlertDialog button has already dismissed the
				// dialog, so the user must tap recover again.
				if ( !authCodeText.getText().toString().equalsIgnoreCase("") ) {
					ResponseTask.CompletionListener completionListener = new ResponseTask.CompletionListener() {
						@Override
						public void finished(String response) {
							progressDialog.dismiss();
							
							if ( response != null && response.equalsIgnoreCase("200") ) {
								// On "200" the mode is cleared, so the next recover tap starts
								// from the email step again, and the product list is rebuilt.
								revokeRecoveryMode();
								getSubscriptionTypes();
							} else {
								throwError("Your Code could not be validated");
							}
						}
					};

					progressDialog.show();
					application.getSubscriptionManager().requestAuthorisation(authCodeText.getText().toString(), completionListener);
				}
			}
		});

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if ( dialog != null ) {
					dialog.cancel();
				}
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				if ( dialog != null ) {
					dialog.cancel();
				}
			}
		});
		builder.show();
	}

	public void subscriptions(View view) {
		Intent subscriptionsIntent = new Intent(this.context, PS_ActiveSubDialog.class);
		startActivity(subscriptionsIntent);
	}

	/**
	 * ACTION_OUTSIDE only arrives because of the window flags set in doOnCreate; it closes the
	 * activity and consumes the event.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;

		if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
			finish();
			result = true;
		} else {
			result = super.onTouchEvent(event);
		}

		return result;
	}

	/**
	 * Starts a send intent to the ContactDeveloperEmail address with the feedback subject and
	 * body. If no app handles it, startActivity throws ActivityNotFoundException, which ends in
	 * the toast.
	 */
	public void issues(View view) {
		try {
			String appFeedbackEmailAddress = appSettings.ContactDeveloperEmail;
			String[] aEmailList = { appFeedbackEmailAddress };

			// Apply subject and body
			String developerEmailSubject = application.getFeedbackEmailSubject();
			String developerEmailBody = application.getFeedbackEmailBody();

			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("application/octet-stream");
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, developerEmailSubject);
			intent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);

			intent.putExtra(android.content.Intent.EXTRA_TEXT, developerEmailBody);

			context.startActivity(intent);

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "No email client found for this feature", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Hides the keyboard for both fields and then checks that both are non-empty and that the
	 * network is up. A blocking spinner is shown during the request. On success the box is
	 * switched to the account view; on failure an alert asks for the details again.
	 */
	public void login(View view) {
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.email.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(this.password.getWindowToken(), 0);

		String usernameET = this.email.getText().toString();
		String passwordET = this.password.getText().toString();

		if (!usernameET.equals("") && !passwordET.equals("")) {
			PS_Application application = (PS_Application) context.getApplicationContext();

			if (application.isNetworkAvailable()) {
				final ProgressDialog progressDialog = new ProgressDialog(context);
				progressDialog.setMessage(application.getLanguage().pleasewait);
				progressDialog.setCancelable(false);
				progressDialog.show();

				application.getSubscriptionManager().login(usernameET, passwordET, new PS_SubscriptionManager.LoginListener() {
					@Override
					public void success() {
						progressDialog.dismiss();
						Toast toast = Toast.makeText(context, "Login Successful", Toast.LENGTH_LONG);
						toast.show();
						
						configureLoginBox();
					}

					@Override
					public void failure() {
						progressDialog.dismiss();
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setTitle("Login Unsuccessful");
						builder.setMessage("Please re-enter the correct details")
								.setCancelable(false)
								.setPositiveButton("OK", null);
						AlertDialog alert = builder.create();
						alert.show();
					}
				});
			} else {
				showMessage("Error", "No network connection");
			}
		} else {
			showMessage("Error", "Incomplete details entered");
		}
	}
	
	/**
	 * Refreshes the box from the manager's state after logging out.
	 */
	public void logout(View view) {
		application.flagReader();
		application.getSubscriptionManager().logout();
		configureLoginBox();
	}

	/**
	 * Logs in again with the stored username and password and reports only through a toast. No
	 * network check is made, and the login box is not reconfigured.
	 */
	public void refreshLogin(View view) {
		final ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(application.getLanguage().pleasewait);
		progressDialog.setCancelable(false);
		progressDialog.show();

		PS_SubscriptionManager.Login login = application.getSubscriptionManager().getLogin();
		application.getSubscriptionManager().login(login.username, login.password, new PS_SubscriptionManager.LoginListener() {
			@Override
			public void success() {
				progressDialog.dismiss();
				Toast toast = Toast.makeText(context, "Refresh Successful", Toast.LENGTH_LONG);
				toast.show();
			}

			@Override
			public void failure() {
				progressDialog.dismiss();
				Toast toast = Toast.makeText(context, "Refresh Failed", Toast.LENGTH_LONG);
				toast.show();
			}
		});
	}
	
	/**
	 * Non-cancelable alert; the null OK listener just dismisses it.
	 */
	private void showMessage(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("OK", null);
		AlertDialog alert = builder.create();
		alert.show();
	}

	public final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile(
					"[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
					"\\@" +
					"[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
					"(" +
					"\\." +
					"[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
					")+");

	protected boolean verifyEmail(String string) {
		// matches() needs the whole string to fit, so leading or trailing spaces fail.
		return EMAIL_ADDRESS_PATTERN.matcher(string).matches();
	}

	/**
	 * commit() writes synchronously, so the recover button sees the key on its next tap.
	 */
	private void setRecoveryMode(String emailAddress) {
		SharedPreferences.Editor editor = this.sharedPreferences.edit();
		editor.putString("recoveryMode", emailAddress);
		editor.commit();
	}
	
	private void revokeRecoveryMode() {
		SharedPreferences.Editor editor = this.sharedPreferences.edit();
		editor.remove("recoveryMode");
		editor.commit();
	}
	
	/**
	 * Only shows an alert; no exception is thrown.
	 */
	private void throwError(String message) {
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle("Error");
		ad.setMessage(message);
		
		ad.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		ad.show();
	}
	
	/**
	 * "Yes" clears recovery mode, so the recover button returns to the email step. "No" just
	 * closes the prompt.
	 */
	private void cancelAuthorisation() {
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle("Do you wish to cancel?");
		ad.setMessage("Cancelling will prevent you from entering the code that has been sent to your email address and will have to request another.  Would you like to cancel?");
		
		ad.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				revokeRecoveryMode();
			}
		});
		
		ad.setNeutralButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		
		ad.show();
	}
}
