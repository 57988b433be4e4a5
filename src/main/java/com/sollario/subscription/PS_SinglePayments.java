/*
 * Talks to a device-subscription REST service at serverUrl on behalf of one device id and one
 * application package. The constructor starts a registration flow at once: indexDevice asks
 * whether the device is known, a "302" reply leads to checkInfo, a "404" reply leads to
 * registerDevice, and every branch ends in the DeviceRegisteredListener's finished or error. The
 * remaining public methods each build one request (purchase, redeem, subscription listing,
 * authorisation, recovery token and transfer) from a URL and, for some, a JSON body. They pass the
 * caller's CompletionListener to a new ResponseTask. Each request replaces the shared responseTask
 * field, so it refers only to the most recently started task.
 */
package com.sollario.subscription;

import android.os.Build;
import android.util.Log;

import com.sollario.utils.ResponseTask;

import java.net.URL;

import org.json.JSONObject;

public class PS_SinglePayments { 
	
    private String applicationPackage;
    private String deviceId;
    private String serverUrl;
    /**
     * Reassigned by every request method; it only points at the latest task and is not used to
     * wait for or cancel earlier ones.
     */
    private ResponseTask responseTask;
    private PS_SubscriptionManager.DeviceRegisteredListener registeredListener;

    
    /**
     * Construction itself starts network work, so the registered listener may receive finished or
     * error at any time afterwards, with no separate start call.
     */
    public PS_SinglePayments(String deviceId, String serverUrl, String applicationPackage, PS_SubscriptionManager.DeviceRegisteredListener registeredListener)
    {
        this.deviceId=deviceId;
        this.serverUrl=serverUrl;
        this.registeredListener=registeredListener;
        this.applicationPackage=applicationPackage;
        
        Log.d("sub_debug", "REGISTERING");
        indexDevice( new ResponseTask.CompletionListener() {
            
            public void finished(String response) {
                // A null reply takes the same error path as an unexpected code, with null passed
                // as the message.
                if (response!=null)
                {
                	Log.d("sub_debug", "Response: " + response);
                    // The whole reply is compared with status-code strings: "302" means the device
                    // id is already indexed and "404" means it is not, while any other text such
                    // as "500" is handed to error unchanged.
                    if (response.equals("302"))
                    {	// Already registered
                    	Log.d("sub_debug", "Already registered");
                        checkInfo();
                    }
                    else if (response.equals("404"))
                    {	// Not registered
                    	Log.d("sub_debug", "Need to register");
                        registerDevice();
                    }
                    else
                    {	// Something else
                    	Log.d("sub_debug", "Something has gone wrong");
                        PS_SinglePayments.this.registeredListener.error(response);
                    }
                }
                else
                {	// No response
                	Log.d("sub_debug", "Something has gone wrong");
                    PS_SinglePayments.this.registeredListener.error(response);
                }
            }
        });
    }
    
    /**
     * Requests device/<deviceId> with no JSON body. If building the URL or starting the task
     * throws, the exception is only printed and the listener is never called.
     */
    public void indexDevice(ResponseTask.CompletionListener completionListener)
    {
        responseTask = new ResponseTask();
        responseTask.completionListener=completionListener;

        try{
            String urlString = "http://"+this.serverUrl+"/api/v1_0/android/device/"+this.deviceId;
            Log.d("sub_debug", "URL: " + urlString);
            responseTask.url = new URL(urlString);
            responseTask.execute(new Object());
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private boolean areweuptodate()
    {	
        return false;
    }
    
    /**
     * Chooses between sending an update and finishing straight away. Because areweuptodate returns
     * false, the else branch runs and finished is called without an update request.
     */
    private void checkInfo()
    {
        if ( areweuptodate() )
        {
        	updateDeviceDetails(new ResponseTask.CompletionListener() {
                public void finished(String response) {
                    Log.d("sub_debug", "Response: " + response);
                    // In the update path, "200" means the details were stored and exits through
                    // setInfo, and "304" means nothing changed. Both end in finished, and anything
                    // else goes to error.
                    if (response.equals("200"))
                    {	// Details updated
                        setInfo();
                    }
                    else if (response.equals("304"))
                    {	// Details unchanged
                        registeredListener.finished();
                    }
                    else
                    {	// Something else
                        registeredListener.error(response);
                    }
                }
            });
        }	
        else
        {
            registeredListener.finished();
        }
    }
    
    /**
     * Common success exit for the update and registration paths; it only reports finished.
     */
    private void setInfo()
    { // Do nothing with this as yet
        registeredListener.finished();
    }
    
    /**
     * Sends the DesiredID, Name, Model and OSVersion fields, like registration, to the device's
     * own URL rather than the collection URL. The task's putRequest flag is set.
     */
    private void updateDeviceDetails(ResponseTask.CompletionListener completionListener)
    {
        //  Same as registerDevice but sent as a PUT to the device's own URL
        Log.d("sub_debug", "updating device details");
        responseTask = new ResponseTask();
        responseTask.completionListener=completionListener;
        responseTask.putRequest = true;
        try{
	        JSONObject json = new JSONObject();

            json.put("DesiredID", deviceId);


            json.put("Name", android.os.Build.MANUFACTURER);
            json.put("Model", android.os.Build.MODEL.replace("One","Three"));
        	json.put("OSVersion", android.os.Build.VERSION.RELEASE.toString());
	        String urlString = "http://"+this.serverUrl+"/api/v1_0/android/device/"+this.deviceId;
            Log.d("sub_debug", "URL: " + urlString);
	        responseTask.url = new URL(urlString);
	        responseTask.jsonObject = json;
	        responseTask.execute(new Object());
        }catch (Exception e)
        {
        	e.printStackTrace();
        }
    }

    /**
     * Supplies the listener used by the constructor flow. Registration counts as successful when
     * the reply text contains deviceId anywhere; otherwise the whole reply goes to error.
     */
    private void registerDevice()
    {
    	registerDevice(new ResponseTask.CompletionListener() {
    	    public void finished(String response) {
                Log.d("sub_debug", "Response: " + response);
                if (response.contains(deviceId))
                {
                    setInfo();
                }
                else
                {
                    registeredListener.error(response);
                }
    	    }
    	    });
    }
    
    /**
     * Public overload that sends the device description to the device collection URL, with no id
     * in the path, and leaves reply handling to the caller.
     */
    public void registerDevice(ResponseTask.CompletionListener completionListener)
    {
        responseTask = new ResponseTask();
        responseTask.completionListener = completionListener;

        try{ 
            JSONObject json = new JSONObject();
            json.put("DesiredID", deviceId);

            json.put("Name",android.os.Build.MANUFACTURER);
            json.put("Model", android.os.Build.MODEL);
            json.put("OSVersion", android.os.Build.VERSION.RELEASE.toString());
            
            String urlString = "http://"+this.serverUrl+"/api/v1_0/android/device";
            Log.d("sub_debug", "URL: " + urlString);
            responseTask.url = new URL(urlString);
            responseTask.jsonObject = json;
            responseTask.execute(new Object());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Sends the device id, a recovery email address and a receipt field to Product/purchase. For
     * example, subscriptionGuid "g1" and package "pkg" give the receipt "g1,pkg".
     */
    public void purchaseSubscription(ResponseTask.CompletionListener completionListener, String subscriptionGuid, String recoveryEmailAddress)
    {
    	responseTask = new ResponseTask();
        responseTask.completionListener = completionListener;

        String urlString = "http://"+this.serverUrl+"/api/v1_0/android/Product/purchase";
        Log.d("sub_debug", "URL: " + urlString);
        try
        {
	        JSONObject json = new JSONObject();
	        
	        json.put("Device_UDID", deviceId);
	        json.put("Recovery_Email_Address", recoveryEmailAddress);
	        json.put("Apple_Receipt", subscriptionGuid+","+applicationPackage);
	        
	        responseTask.jsonObject = json; 
	        responseTask.url = new URL(urlString);
	        responseTask.execute(new Object());
        }
        catch (Exception e)
        {
            e.printStackTrace();            
        }  
    }
    
    /**
     * Sends the device, publication, edition and package (as Bundle_ID) in one JSON body to
     * Product/redeem. The caller's listener handles the reply.
     */
    public void redeemCredit(ResponseTask.CompletionListener completionListener, String publicationGuid, String editionGuid)
    {
    	responseTask = new ResponseTask();
        responseTask.completionListener = completionListener;
        try
        {
	        JSONObject json = new JSONObject();
	        json.put("Device_UDID", deviceId);
	        json.put("Publication_GUID",publicationGuid);
	        json.put("Edition_GUID", editionGuid);
	        json.put("Bundle_ID", applicationPackage);
	        
	        responseTask.jsonObject = json; 
	        responseTask.url = new URL("http://"+this.serverUrl+"/api/v1_0/android/Product/redeem");
	        responseTask.execute(new Object());
        }
        catch (Exception e)
        {
            e.printStackTrace();            
        }  
    }
    
    /**
     * Requests the path Device/<id>/BundleID/<package>/Subscriptions with no body.
     */
    public void listSubscriptionsInfo(ResponseTask.CompletionListener completionListener)
    {
    	responseTask = new ResponseTask();
        responseTask.completionListener = completionListener;
        try
        {
	        String url1 = "http://"+this.serverUrl+"/api/v1_0/android/Device/"+this.deviceId+"/BundleID/"+applicationPackage+"/Subscriptions";
            String url2 = "http://"+this.serverUrl+"/api/v1_0/android/Device/"+this.deviceId+"/subscriptions//BundleID/"+applicationPackage;
            String urlString = url1;
            Log.d("sub_debug", "URL: " + urlString);
	        responseTask.url = new URL(urlString);
	        responseTask.execute(new Object());
        }
        catch (Exception e)
        {
            e.printStackTrace();            
        }
    }

    /**
     * The whole authorisation request lives in the path, in this order: device id, package,
     * publication guid and edition guid. No body is sent.
     */
    public void authoriseAccess(String pubGuid, String editionGuid, ResponseTask.CompletionListener completionListener)
    {
        responseTask = new ResponseTask();
        responseTask.completionListener = completionListener;
        try
        {
            String urlString = "http://"+this.serverUrl+"/api/v1_0/android/Device/"+this.deviceId+"/BundleID/"+applicationPackage+"/Authorisation/publication/"+pubGuid+"/edition/"+editionGuid;
            Log.d("sub_debug", "URL: " + urlString);
            responseTask.url = new URL(urlString);
            responseTask.execute(new Object());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The email address and then the package are placed in the URL path. No body is sent.
     */
    public void requestTransferToken(ResponseTask.CompletionListener completionListener,String emailAddress)
    {
        responseTask = new ResponseTask();
        responseTask.completionListener=completionListener;
        try{
            Log.d("sub_debug","http://" + this.serverUrl + "/api/v1_0/android/RequestRecoveryToken/"+emailAddress + "/BundleID/" +applicationPackage);
            responseTask.url = new URL("http://"+this.serverUrl +"/api/v1_0/android/RequestRecoveryToken/"+emailAddress+"/BundleID/" +applicationPackage);
            responseTask.execute(new Object());
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The token travels in the JSON body, while this object's device id fills NewDeviceID in the
     * path. The subscription is recovered onto the device this instance was built for.
     */
    public void transferSubscription(ResponseTask.CompletionListener completionListener,String token)
    {
        responseTask = new ResponseTask();
        responseTask.completionListener = completionListener;
        try
        {
            JSONObject json = new JSONObject();
            json.put("token", token);
            Log.d("sub_trace",  "url " + "http://"+this.serverUrl+"/api/v1_0/android/RecoverSubscription/NewDeviceID/"+this.deviceId+"/BundleID/"+applicationPackage);
            responseTask.url = new URL("http://"+this.serverUrl+"/api/v1_0/android/RecoverSubscription/NewDeviceID/"+this.deviceId+"/BundleID/"+applicationPackage);
            responseTask.jsonObject = json;
            responseTask.execute(new Object());

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }
    
}
