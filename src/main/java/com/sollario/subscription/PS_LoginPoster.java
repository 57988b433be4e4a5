/*
 * Posts a user name and password as a URL-encoded form on a background thread and hands the
 * response body to a listener on the UI thread. doInBackground builds the form, sends it and reads
 * the whole body as one string. onPostExecute then turns a non-empty body into a finished call and
 * an empty or null one into a cancelled call. The listener reference is cleared after that single
 * callback, so each instance serves one execution only.
 */
package com.sollario.subscription;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class PS_LoginPoster extends AsyncTask<Object, Integer, String> {

	public interface HttpRetrieverListener {
		/** Called with the response body when the POST request returned content */
		void finished(String data);
		void cancelled();
	}
	
	private static String URL = "https://mobile.publisher.example/get_subs2.aspx";

	private HttpRetrieverListener listener;
	private String userName;
    private String password;
	
	public PS_LoginPoster(String userName, String password, HttpRetrieverListener listener) {
		this.userName=userName;
        this.password=password;
		this.listener = listener;
	}
	
	@Override
	protected String doInBackground(Object... o) {
		// Starts empty so that a protocol or I/O failure in the try block leaves an empty result,
		// which onPostExecute reports as cancelled.
		String result = "";
		
		HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(URL);
        try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			// The form carries the user name as uid_1 and the password as uid_2, in that order.
			nameValuePairs.add(new BasicNameValuePair("uid_1", userName));
			nameValuePairs.add(new BasicNameValuePair("uid_2", password));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			HttpResponse response = httpclient.execute(httppost);
			result = EntityUtils.toString(response.getEntity());
        } catch (ClientProtocolException e) {
        	
        } catch (IOException e) {
        	
        }
		// Placed after the try so the client's connections are shut down whether the request
		// succeeded or threw.
		httpclient.getConnectionManager().shutdown();
		
		return result;
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		if(result != null) {
			if(result.length()>0) {
				this.listener.finished(result);
			}else {
				this.listener.cancelled();
			}
		}else {
			this.listener.cancelled();
		}

		// Clearing the reference means the listener gets exactly one callback per execution and is
		// not kept alive by this task.
		this.listener = null;
	}
}
