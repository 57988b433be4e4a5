/*
 * Talks to the SinglePayments web service for device registration, subscriptions, credit
 * redemption, purchases and subscription transfer. The constructor fixes two values that every
 * request uses: the application's package name, and a device ID that is derived once and then
 * cached in SharedPreferences so it stays the same across launches. Each request method builds a
 * new ResponseTask with the caller's listener, an https URL on serverUrl and, for some calls, a
 * JSON body, then starts it; the responseTask field only holds the most recent task. A failure
 * while building the body or URL is printed, and no task is started.
 */
package com.sollario.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.sollario.utils.ResponseTask;

import java.net.URL;
import java.util.UUID;

import org.json.JSONObject;

public class PS_SinglePayments {
	
	private ResponseTask responseTask;

    /**
     * Host name only; each method adds the https scheme and the path.
     */
    private String serverUrl = "payments-test.example";
	
	private String applicationPackage;
	private String deviceId;
	
	public PS_SinglePayments(Context parent) 
	{
		this.applicationPackage = parent.getApplicationContext().getPackageName();

        SharedPreferences prefs = parent.getSharedPreferences("SharedPrefs", Context.MODE_PRIVATE);
        
        // The telephony and settings lookups below happen only when no ID is stored yet; otherwise
        // the stored ID is reused.
        if(prefs.contains("deviceId"))
        {
        	deviceId = prefs.getString("deviceId","");
        }
        else
        {
            final TelephonyManager tm = (TelephonyManager) parent.getSystemService(Context.TELEPHONY_SERVICE);

            final String tmDevice, tmSerial, androidId;
            // Prefixing "" turns a null result into the text "null", so the hashCode calls below
            // never see null.
            tmDevice = "" + tm.getDeviceId();
            tmSerial = "" + tm.getSimSerialNumber();
            androidId = "" + Settings.Secure.getString(parent.getContentResolver(), Settings.Secure.ANDROID_ID);

            // The Android ID hash fills the high 64 bits, and the device ID and SIM serial hashes
            // share the low 64: for example, hashes 1 and 2 give a low half of 0x0000000100000002.
            UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
            deviceId = deviceUuid.toString();

            Log.i(this.getClass().getSimpleName(), "DeviceId: " + deviceId);

	        
	        SharedPreferences.Editor editor = prefs.edit();
	        editor.putString("deviceId", deviceId);
	        // commit writes synchronously, so the ID is stored before the constructor returns.
	        editor.commit();
        }
		
	}

	// Registers the device with SinglePayments
	public void registerDevice(ResponseTask.CompletionListener completionListener)
    {
		responseTask = new ResponseTask();
		responseTask.completionListener = completionListener;
		
		try
        {
			JSONObject jsonObject = new JSONObject();
			// The same deviceId is sent as AndroidID here and as Device_UDID in the redeem and
			// purchase bodies.
			jsonObject.put("AndroidID", deviceId);
			jsonObject.put("Name", Build.MANUFACTURER);
			jsonObject.put("Model", Build.MODEL);
			jsonObject.put("OSVersion", Build.VERSION.RELEASE.toString());
			
			responseTask.url = new URL("https://" + serverUrl + "/SinglePayments/api/v1_0/android/RegisterDevice");
			responseTask.jsonObject = jsonObject;
			responseTask.execute(new Object());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}

    // Gets the available subscriptions for this device and application
    public void getSubscriptionsForApp(ResponseTask.CompletionListener completionListener)
    {
    	responseTask = new ResponseTask();
		responseTask.completionListener = completionListener;
		try 
		{
			// deviceId and the package name go directly into the path, so both must be set, which
			// the constructor guarantees.
			responseTask.url = new URL("https://" + serverUrl + "/SinglePayments/api/v1_0/android/Device/" + deviceId + "/subscriptions/" + applicationPackage);
			responseTask.execute(new Object());
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	
    }

    // Redeems a credit for an edition using your device ID
    public void redeemCredit(ResponseTask.CompletionListener completionListener, String publicationGuid, String editionGuid)
    {
    	responseTask = new ResponseTask();
		responseTask.completionListener = completionListener;
		try 
		{
			JSONObject jsonObjectActivation = new JSONObject();
			jsonObjectActivation.put("Device_UDID", deviceId);
			jsonObjectActivation.put("Publication_GUID", publicationGuid);
			jsonObjectActivation.put("Edition_GUID", editionGuid);
			// The package name is sent here as Bundle_ID, as it is sent in the path segment of the
			// other calls.
			jsonObjectActivation.put("Bundle_ID", applicationPackage);
			
			responseTask.jsonObject = jsonObjectActivation;
			responseTask.url = new URL("https://" + serverUrl + "/SinglePayments/api/v1_0/android/Product/redeem");
			responseTask.execute(new Object());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
    }

    // Lists subscription info for this device and application
    public void listSubscriptionsInfo(ResponseTask.CompletionListener completionListener)
    {
		responseTask = new ResponseTask();
		responseTask.completionListener = completionListener;
		
		try 
		{
			responseTask.url  = new URL("https://" + serverUrl + "/SinglePayments/api/v1_0/android/Device/" + deviceId + "/BundleID/" + applicationPackage + "/Subscriptions");
			responseTask.execute(new Object());
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

    // Purchases a subscription using SinglePayments
	public void purchaseSubscription(ResponseTask.CompletionListener completionListener, String productId, String userEmail)
    {
		
		responseTask = new ResponseTask();
		responseTask.completionListener = completionListener;
		
		
		try
        {
			JSONObject jsonObjectPurchase = new JSONObject();
			jsonObjectPurchase.put("Device_UDID", deviceId);
			jsonObjectPurchase.put("Recovery_Email_Address", userEmail);
			// Apple_Receipt carries the product ID and the package joined by a comma, such as
			// "sku1,com.example.app".
			jsonObjectPurchase.put("Apple_Receipt", productId + "," + applicationPackage);
			
			
			responseTask.jsonObject = jsonObjectPurchase;
			responseTask.url = new URL("https://" + serverUrl + "/SinglePayments/api/v1_0/android/Product/purchase");
			responseTask.execute(new Object());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}

    // Requests a transfer token used to move an existing subscription to a new device
    public void requestTransferToken(ResponseTask.CompletionListener completionListener, String userEmail)
    {
		responseTask = new ResponseTask();
		responseTask.completionListener = completionListener;
		try 
		{
			// The email is a path segment here, while purchaseSubscription sends it in the body.
			responseTask.url = new URL("https://" + serverUrl +"/SinglePayments/api/v1_0/android/RequestRecoveryToken/" + userEmail + "/BundleID/" + applicationPackage);
			responseTask.execute(new Object());
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}	
	}

    // Transfers a subscription to this device using a token from requestTransferToken
	public void transferSubscription(ResponseTask.CompletionListener completionListener, String token)
    {
		responseTask = new ResponseTask();
		responseTask.completionListener = completionListener;
		try 
		{
			JSONObject jsonObjectToken = new JSONObject();
			// The token from the transfer-token flow goes in the body; the new device ID goes in
			// the path.
			jsonObjectToken.put("token", token);
			
			responseTask.url = new URL("https://" + serverUrl + "/SinglePayments/api/v1_0/android/RecoverSubscription/NewDeviceID/" + deviceId + "/BundleID/" + applicationPackage);
			responseTask.jsonObject = jsonObjectToken;
			responseTask.execute(new Object());
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
}
