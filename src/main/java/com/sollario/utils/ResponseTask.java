/*
 * Performs one HTTP request on a background thread and delivers the response as a string to
 * completionListener on the UI thread. Callers set the public fields before execute. With
 * jsonObject set, its JSON text is sent as a PUT when putRequest is true and as a POST otherwise;
 * with jsonObject null, url is fetched with GET through getInputStreamFromUrl. In both paths a 200
 * yields the body, or the text "200" when the body is empty; any other status yields its code as
 * text, and an exception yields null.
 */
package com.sollario.utils;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

@SuppressWarnings({"UnusedReturnValue", "BooleanMethodIsAlwaysInverted", "ConstantConditions", "unused", "DefaultFileTemplate"})
public class ResponseTask extends AsyncTask<Object, Object, String> {

    // Receives the body, a status code as text, or null, as produced by doInBackground.
    public interface CompletionListener {
        void finished(String res);
    }

    public URL url;
    public JSONObject jsonObject;
    public CompletionListener completionListener;
    // Only consulted when jsonObject is non-null; the GET path ignores it.
    public boolean putRequest = false;

    @Override
    protected String doInBackground(Object... params) {
        if (jsonObject != null) {
            try {
                HttpResponse response;
                if (putRequest) {
                    HttpPut httpPut = new HttpPut(url.toString());
                    httpPut.setHeader("Content-type", "application/json");

                    // The body is encoded explicitly as UTF-8, so non-ASCII JSON text does not
                    // depend on the platform default charset.
                    httpPut.setEntity(new ByteArrayEntity(jsonObject.toString().getBytes("UTF8")));

                    // A new client is built per request, so no connection state is shared between
                    // runs.
                    HttpClient httpclient = new DefaultHttpClient();
                    response = httpclient.execute(httpPut);
                } else {
                    HttpPost httpPost = new HttpPost(url.toString());
                    httpPost.setHeader("Content-type", "application/json");

                    httpPost.setEntity(new ByteArrayEntity(jsonObject.toString().getBytes("UTF8")));

                    HttpClient httpclient = new DefaultHttpClient();
                    response = httpclient.execute(httpPost);
                }

                // Only exactly 200 counts as success here: a 201 or 204 returns "201" or "204"
                // without reading the entity.
                if (response.getStatusLine().getStatusCode() == 200) {
                    InputStream es = response.getEntity().getContent();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(es), 4096);
                    String line;
                    StringBuilder sb = new StringBuilder();
                    // readLine drops line terminators, so a multi-line body arrives joined without
                    // newlines, e.g. "{\n}" becomes "{}".
                    while ((line = rd.readLine()) != null) {
                        sb.append(line);
                    }
                    rd.close();
                    // An empty body is replaced by "200", so the listener never gets an empty
                    // string on success.
                    return sb.toString().equalsIgnoreCase("") ? "200" : sb.toString();
                } else {
                    return Integer.toString(response.getStatusLine().getStatusCode());
                }
            } catch (Exception e) {
                e.printStackTrace();
                // null signals any failure, including a null url, and the listener must handle it.
                return null;
            }
        }
        // no body to send: a plain GET
        return getInputStreamFromUrl();
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // Without a listener the result is discarded.
        if (completionListener != null) {
            Log.d("Tamsin", "res " + s);
            completionListener.finished(s);
        }
    }

    // Synchronous and public; when called outside the task it blocks the calling thread for the
    // whole request.
    public String getInputStreamFromUrl() {
        try {
            HttpURLConnection ucon = (HttpURLConnection) url.openConnection();
            ucon.setRequestMethod("GET");
            ucon.connect();

            int responseCode = ucon.getResponseCode();
            if (responseCode == 200) {
                BufferedReader rd = new BufferedReader(new InputStreamReader(ucon.getInputStream()), 4096);
                String line;
                StringBuilder sb = new StringBuilder();
                while ((line = rd.readLine()) != null) {
                    sb.append(line);
                }
                rd.close();
                // Same rule as the JSON path: an empty 200 body becomes "200".
                return sb.toString().equals("") ? Integer.toString(responseCode) : sb.toString();
            } else {
                return Integer.toString(responseCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
