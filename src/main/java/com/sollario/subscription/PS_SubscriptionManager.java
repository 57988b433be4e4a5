/*
 * Tracks which of the app's publications the user may read by merging two sources: subscriptions
 * returned by a username/password login, and purchases listed by PS_SinglePayments once the device
 * has registered. Construction starts device registration, whose completion triggers a throttled
 * poll, and, if credentials were saved in SharedPreferences, a login. Each source sets its own
 * loaded flag when it ends, whether it succeeded or not. Calls to getSubscriptions and checkAccess
 * wait as queued SubsLoadedListener objects until both flags are true, then are answered from the
 * two maps. Purchases are forwarded to PS_SinglePayments, and date-based ones re-poll so the new
 * end date reaches the map.
 */
package com.sollario.subscription;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.sollario.billing.PS_ProductItem;
import com.sollario.utils.ResponseTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PS_SubscriptionManager {
    private PS_SinglePayments singlePayments;
    /**
     * Filled only from a successful login response and emptied by logout.
     */
    private HashMap<String, PS_Subscription> ps_subscriptions;    // hashmap of pub guid -> subscription
    /**
     * Filled only by pollforPublication, and never cleared here; a later poll overwrites a guid's
     * entry but does not remove guids missing from the response.
     */
    private HashMap<String, PS_Subscription> inapp_subscriptions; // hashmap of pub guid -> subscription

    /**
     * Zero means no throttled poll has started yet; only pollServers reads or writes it.
     */
    private long lastTimePolled = 0;
    private Context context;
    /**
     * Guids the manager cares about. getActiveSubscription reads the first entry, hasPub matches
     * guids ignoring case, and pollforPublication matches them exactly.
     */
    private ArrayList<String> publicationGuids;
    private boolean single_payments_loaded = false;
    private boolean ps_subs_loaded = false;
    /**
     * Callers waiting for both loaded flags. The list is never emptied, so each later
     * notifySubDownloadFinish call made while both flags are true runs every earlier listener
     * again.
     */
    private ArrayList<SubsLoadedListener> subsLoadedListeners = new ArrayList<SubsLoadedListener>();

    /**
     * This preferences file holds the loggedin, username and password keys written by saveLogin.
     */
    private static String PREFS_NAME = "login_prefs_file";

    public PS_SubscriptionManager(
            Context con,
            ArrayList<String> publicationGuids,
            String deviceId,
            String apiUrl,
            String appName
    ) {

        context = con;
        this.publicationGuids = publicationGuids;
        inapp_subscriptions = new HashMap<String, PS_Subscription>();
        ps_subscriptions = new HashMap<String, PS_Subscription>();

        // Polling starts only from this callback, so single_payments_loaded stays false until
        // registration finishes. On a registration error nothing polls, and queued callers keep
        // waiting.
        singlePayments = new PS_SinglePayments(deviceId, apiUrl, appName, new DeviceRegisteredListener() {
            @Override
            public void finished() {
                Log.d("PS_Subs", "REGISTRATION COMPLETE");
                pollServers();
            }

            @Override
            public void error(String errorCode) { Log.d("PS_Subs", "REGISTRATION ERRORED!!"); }
        });

        // With saved credentials the login runs asynchronously and sets ps_subs_loaded when it
        // ends. Without them there is nothing to load from that source, so the flag is set at
        // once.
        if (isLoggedIn()) {
            login();
        } else {
            ps_subs_loaded = true;
        }
    }

    private void pollServers() {
        // The first call always polls; later calls poll only when more than 600,000 ms have
        // passed. For example, last poll at 1,000,000 and now 1,500,000 gives an interval of
        // 500,000, so the call is skipped.
        long timeNow = Calendar.getInstance().getTimeInMillis();
        long interval = timeNow - lastTimePolled;
        if ((lastTimePolled == 0) || (interval > 1000 * 60 * 10)) { // poll at most every ten minutes
            // The timestamp is taken before any response, so a failed poll still blocks the next
            // one for ten minutes.
            lastTimePolled = timeNow;
            pollforPublication(publicationGuids, new PollingListener() {
                @Override
                public void finished() {
                    // Both outcomes set the flag so that waiting callers are released even on
                    // failure; access is then decided from whatever the maps hold.
                    single_payments_loaded = true;
                    notifySubDownloadFinish();
                }
                @Override
                public void error() {
                    single_payments_loaded = true;
                    notifySubDownloadFinish();
                }
            });
        }
    }

    private boolean subsFinished() {
        return ps_subs_loaded && single_payments_loaded;
    }

    private void notifySubDownloadFinish() {
        if (subsFinished()) {
            for (SubsLoadedListener listener : subsLoadedListeners) {
                listener.finished();
            }
        }
    }

    /**
     * For each requested guid, stores the first Publications entry that has the same guid and a
     * non-null EndDate in inapp_subscriptions. Guids with no such entry keep any value from
     * earlier polls.
     */
    public void pollforPublication(final ArrayList<String> pubGuids, final PollingListener pollListen) {
        Log.d("PS_Subs", "Poll for publication");
        singlePayments.listSubscriptionsInfo(new ResponseTask.CompletionListener() {
            @Override
            public void finished(String response) {
                if (response != null) {
                    Log.d("PS_Subs", "Response: "+response);
                    // These exact status strings count as errors; any other non-null response is
                    // parsed as JSON.
                    if (response.equals("403") || response.equals("404") || response.equals("400") || response.equals("500")) {
                        pollListen.error();
                    } else {
                        try {
                            JSONObject json_root = new JSONObject(response);
                            JSONArray pubs = json_root.getJSONArray("Publications");
                            for (String pubGuid : pubGuids) {
                                for (int i = 0; i < pubs.length(); i++) {
                                    String jsonPubGuid = pubs.getJSONObject(i).getString("PublicationGuid");
                                    String jsonEndDate = pubs.getJSONObject(i).getString("EndDate");
                                    // getString returns a JSON null EndDate as the text "null", so
                                    // this skips publications without an end date.
                                    if (jsonPubGuid.equals(pubGuid) && !jsonEndDate.equals("null")) {
                                        String endDate = jsonEndDate;
                                        PS_Subscription sub = new PS_Subscription(pubGuid, endDate);
                                        sub.isSollario = false;
                                        inapp_subscriptions.put(pubGuid, sub);
                                        // Stops at the first matching entry for this guid.
                                        break;
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("PS_Subs", "JSON error");
                        }
                        pollListen.finished();
                    }
                } else {
                    pollListen.error();
                }
            }
        });
    }

    public void getSubscriptions(final GetSubscriptionsListener listener) {
        if (subsFinished()) {
            doGetSubscriptions(listener);
        } else {
            addOnSubsLoadedListener(new SubsLoadedListener() {
                @Override
                public void finished() {
                    doGetSubscriptions(listener);
                }
            });
        }
    }

    /**
     * Login subscriptions come first, then in-app ones, each in HashMap order. A guid held in both
     * maps appears twice.
     */
    private void doGetSubscriptions(GetSubscriptionsListener listener) {
        ArrayList<PS_Subscription> subscriptions = new ArrayList<PS_Subscription>();
        for (PS_Subscription sub : ps_subscriptions.values()) {
            subscriptions.add(sub);
        }
        for (PS_Subscription sub : inapp_subscriptions.values()) {
            subscriptions.add(sub);
        }
        listener.subscription(subscriptions);
    }

    /**
     * Always polls, bypassing the ten-minute throttle and leaving the loaded flags alone. Then it
     * reports the in-app subscription for the first guid, or null if there is none. On error it
     * reports the cached entry instead.
     */
    public void getActiveSubscription(final GetSubscriptionListener listener) {
        PollingListener pollListen = new PollingListener() {
            @Override
            public void finished() {
                Log.d("PS_Subs", "got subscription");
                listener.subscription(inapp_subscriptions.get(publicationGuids.get(0)));
            }
            @Override
            public void error() {
                listener.subscription(inapp_subscriptions.get(publicationGuids.get(0)));
            }
        };

        pollforPublication(publicationGuids, pollListen);
    }

    public void checkAccess(final String editionGuid, final String publicationGuid, final AllowAccessListener listener) {
        // Same condition as subsFinished; a call made before both loads finish is answered once
        // they do.
        if (ps_subs_loaded && single_payments_loaded) {
            doCheckAccess(editionGuid, publicationGuid, listener);
        } else {
            addOnSubsLoadedListener(new SubsLoadedListener() {
                @Override
                public void finished() {
                    doCheckAccess(editionGuid, publicationGuid, listener);
                }
            });
        }
    }

    private void addOnSubsLoadedListener(SubsLoadedListener listener) {
        subsLoadedListeners.add(listener);
    }

    /**
     * editionGuid takes no part in the decision. Access is allowed when either map holds a
     * subscription with a non-null endDate for this exact guid, and in-app entries are checked
     * first. The end date is not compared with the current time, so only its presence matters.
     */
    private void doCheckAccess(String editionGuid, String publicationGuid, AllowAccessListener listener) {
        if((inapp_subscriptions.get(publicationGuid) != null) && (inapp_subscriptions.get(publicationGuid).endDate != null))
        {
            listener.allowAccess();
        }
        else if((ps_subscriptions.get(publicationGuid) != null) && (ps_subscriptions.get(publicationGuid).endDate != null))
        {
            listener.allowAccess();
        }
        else
        {
            listener.denied();
        }
    }

    public void subscribe(final PS_ProductItem item, final String editionGuid, final String recoveryEmail, final SubscriptionListener listener) {
        Log.d("PS_Subs",item.productID + ", " + item.type);
        // Type 0 is a single edition, types 1 to 3 are date-based, and type 4 is a free trial;
        // other values do nothing. Only the date-based path receives the listener, so other types
        // never call it back.
        switch (item.type) {
            case 0:
                subscribeSingleEdition(item, editionGuid, recoveryEmail);
                break;
            case 1:
            case 2:
            case 3:
                subscribeDateBased(item, listener, recoveryEmail);
                break;
            case 4:
                subscribeFreeTrial(item);
                break;
        }

    }

    /**
     * After a "200" purchase response, redeems one credit for the item's publication and the given
     * edition. The redeem response is only logged and no caller is notified.
     */
    public void subscribeSingleEdition(final PS_ProductItem item, final String editionGuid, final String recoveryEmail) {
        Log.d("PS_Subs", "purchasing single credit");
        singlePayments.purchaseSubscription(new ResponseTask.CompletionListener() {
            @Override
            public void finished(String response) {
                Log.d("PS_Subs", "Response: "+response);
                // Repeats the case 0 check in subscribe, so a direct call with another type still
                // purchases but redeems nothing.
                if (item.type == 0) { // single credit
                    if (response.equals("200")) { // success!
                        singlePayments.redeemCredit(
                                new ResponseTask.CompletionListener() {
                                    @Override
                                    public void finished(String response) {
                                        Log.d("PS_Subs", "Response: "+response);
                                    }
                                },
                                item.publicationGUID,
                                editionGuid
                        );
                    }
                }
            }
        }, item.productID, recoveryEmail);
    }

    /**
     * After a "200" purchase, polls before reporting so that the new end date is already in
     * inapp_subscriptions when success is called. A failed poll reports failure. A null or non-200
     * purchase response is only logged, and subsListener is not called.
     */
    public void subscribeDateBased(final PS_ProductItem item, final SubscriptionListener subsListener, final String recoveryEmail) {
        Log.d("PS_Subs", "purchasing date based");
        singlePayments.purchaseSubscription(new ResponseTask.CompletionListener() {
            @Override
            public void finished(String response) {
                if (response != null) {
                    Log.d("PS_Subs", "Response: " + response);
                    if (response.equals("200")) {
                        Log.d("PS_Subs", "success");
                        PollingListener pollListen = new PollingListener() {
                            @Override
                            public void finished() {
                                Log.d("PS_Subs", "got subscription");
                                subsListener.success();
                            }

                            @Override
                            public void error() {
                                subsListener.failure();
                            }
                        };

                        pollforPublication(publicationGuids, pollListen);
                    } else {
                        Log.d("PS_Subs", "error");
                    }
                } else {
                    Log.d("PS_Subs", "Response null");
                }
            }
        }, item.productID, recoveryEmail);
    }

    public void subscribeFreeTrial(final PS_ProductItem item) {
        Log.d("PS_Subs", "purchasing free trial");
    }

    public void login() {
        // Replays the credentials stored by saveLogin.
        login(getLogin());
    }

    public void login(Login login) {
        login(login.username, login.password, null);
    }

    /**
     * Success needs a status field equal to 200. The credentials are then saved, and listed
     * subscriptions for known publications are stored with their end dates. Every other outcome,
     * including a JSON error or cancellation, still sets ps_subs_loaded so that waiting callers
     * proceed, then reports failure.
     */
    public void login(final String username, final String password, final LoginListener listener) {
        PS_LoginPoster poster = new PS_LoginPoster(username, password, new PS_LoginPoster.HttpRetrieverListener() {
            @Override
            public void finished(String result) {
                Log.i("PS_Login", result);
                try {
                    JSONObject root = new JSONObject(result);
                    if (root.has("status") && root.getInt("status") == 200) {
                        saveLogin(username, password);
                        if (root.has("subscriptions")) {
                            JSONArray jsonSubs = root.getJSONArray("subscriptions");
                            for (int i = 0; i < jsonSubs.length(); i++) {
                                String pubGuid = jsonSubs.getJSONObject(i).getString("publicationGUID");
                                // Subscriptions for publications outside publicationGuids are
                                // ignored; the comparison ignores case.
                                if (hasPub(pubGuid)) {
                                    String endDate = jsonSubs.getJSONObject(i).getString("endDate");
                                    PS_Subscription sub = new PS_Subscription(pubGuid, endDate);
                                    sub.isSollario = true;
                                    ps_subscriptions.put(pubGuid, sub);
                                }
                            }
                        }
                        ps_subs_loaded = true;
                        notifySubDownloadFinish();
                        if (listener != null) {

                        listener.success();
                        }
                        // Returning here keeps the failure handling below from also running after
                        // a success.
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ps_subs_loaded = true;
                notifySubDownloadFinish();
                if (listener != null) {
                listener.failure();
                }
            }

            @Override
            public void cancelled() {
                ps_subs_loaded = true;
                notifySubDownloadFinish();
                if (listener != null) {
                    listener.failure();
                }

            }
        });
        // The callbacks arrive after execute starts the request, so ps_subs_loaded stays false
        // until one of them runs.
        poster.execute();
    }

    private boolean hasPub(String pubGuid) {
        for (String thisPubGuid : publicationGuids) {
            if (thisPubGuid.equalsIgnoreCase(pubGuid)){
                return true;
            }
        }
        return false;
    }

    private void saveLogin(String username, String password) {
        // commit writes synchronously and returns whether it succeeded; that result is ignored
        // here.
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("loggedin", true);
        editor.putString("username", username);
        editor.putString("password", password);
        // Commit the edits!
        editor.commit();
    }

    /**
     * Reads the flag set only by saveLogin and removed by logout.
     */
    public Boolean isLoggedIn() {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        // Restore preferences
        boolean loggedIn = settings.getBoolean("loggedin", false);
        return loggedIn;
    }

    public Login getLogin() {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        // Restore preferences
        String username = settings.getString("username", "");
        String password = settings.getString("password","");
        return new Login(username, password);
    }

    /**
     * Clears the whole preferences file and the login subscriptions only. In-app subscriptions and
     * both loaded flags stay as they are, so in-app purchases still grant access after logout.
     */
    public void logout() {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        editor.commit();
        ps_subscriptions.clear();
    }
    /**
     * The response goes straight to the caller's listener; the maps change only after a later
     * poll.
     */
    public void recoverSubscription(String emailAddress, ResponseTask.CompletionListener completionListener) {
        singlePayments.requestTransferToken(completionListener, emailAddress);
    }
    /**
     * Passes the received code to transferSubscription. Any transferred subscription reaches
     * inapp_subscriptions only after a later poll.
     */
    public void requestAuthorisation(String authCode, ResponseTask.CompletionListener completionListener) {
        singlePayments.transferSubscription(completionListener, authCode);
    }
    /**
     * Reports the end of one pollforPublication call; error covers both a null response and an
     * error status string.
     */
    public interface PollingListener {
        void finished();
        void error();
    }
    /**
     * Callbacks for the device registration started in the constructor.
     */
    public interface DeviceRegisteredListener {
        void finished();
        void error(String errorCode);
    }
    public interface SubscriptionListener {
        void success();
        void failure();
    }
    public interface GetSubscriptionListener {
        void subscription(PS_Subscription sub);
    }
    public interface GetSubscriptionsListener {
        void subscription(ArrayList<PS_Subscription> subs);
    }
    public interface LoginListener {
        void success();
        void failure();
    }
    public interface SubscriptionCheckListener {
        void result();
    }
    /**
     * checkAccess calls exactly one of these for each request.
     */
    public interface AllowAccessListener {
        void allowAccess();
        void denied();
    }
    public interface SubsLoadedListener {
        void finished();
    }
    /**
     * Non-static inner class, so each instance belongs to a manager; getLogin builds one from the
     * stored preferences.
     */
    public class Login {
        public String username;
        public String password;

        public Login(String username, String password) {
            this.username = username;
            this.password = password;
        }
    }
}
