/*
 * Drives the Google in-app billing flow through BillingService and ResponseHandler for a catalog
 * of PS_ProductItem entries keyed by product ID. The constructor creates a Handler-backed
 * BillingPurchaseObserver, registers it with ResponseHandler, binds a BillingService, opens the
 * PurchaseDatabase and checks billing support, showing a dialog if that check fails. Purchases
 * start in purchaseDate or purchaseSingleEdition, which store the listener and the item. The
 * observer then passes request results to requestPurchaseResponse and state changes to
 * purchaseStateChanged, and these report cancelled, failed or finished to that listener. When
 * billing is supported, transactions are restored once, guarded by a preferences flag. The host
 * activity should call register and unregister around its lifecycle, call unbind when done, and
 * delegate onCreateDialog so that the dialog IDs passed to showDialog are built here.
 */
package com.sollario.billing.google;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.sollario.billing.PS_BillingManager;
import com.sollario.billing.PS_ProductItem;
import com.sollario.billing.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class Billing {
    private BillingService mBillingService;
    private BillingPurchaseObserver mPurchaseObserver;

    public enum Managed {
        MANAGED, UNMANAGED
    }

    /**
     * Product items keyed by productID. setItems stores the caller's map itself, so addItem writes
     * into that same map.
     */
    protected HashMap<String, PS_ProductItem> CATALOG;
    /**
     * The item from the most recent purchase call, set before the request is sent.
     */
    private PS_ProductItem purchasedCatalogItem;


    //============================================================================================
    // Utility Members
    //============================================================================================
    private static final String TAG = "Billing";


    //============================================================================================
    // Data Used to Hold Purchase State
    //============================================================================================
    private Cursor mOwnedItemsCursor;
    /**
     * Product IDs seen in PURCHASED state changes while this object lives. Entries are only ever
     * added.
     */
    private Set<String> mOwnedItems = new HashSet<String>();
    /**
     * Preference key marking that a RestoreTransactions request finished with RESULT_OK, so
     * restoreDatabase skips the restore afterwards.
     */
    public static final String DB_INITIALIZED = "db_initialized";
    private Activity ctx;

    /**
     * A single listener shared by all purchases. Each purchase call replaces it, so overlapping
     * purchases all report to the latest caller.
     */
    private PS_BillingManager.BillingListener listener;

    private PurchaseDatabase mPurchaseDatabase;
    private Handler mHandler;
    private CatalogAdapter mCatalogAdapter;

    public Billing(Activity ctx, HashMap<String, PS_ProductItem> itemsList) {
        this.ctx = ctx;

        // The handler is created first because the observer takes it in its constructor. A
        // no-argument Handler binds to the calling thread's looper, so the constructor must run on
        // a thread that has one.
        setmHandler(new Handler());
        setPurchaseObserver(new BillingPurchaseObserver(ctx, getmHandler()));
        mBillingService = new BillingService();
        mBillingService.setContext(ctx);
        mPurchaseDatabase = new PurchaseDatabase(ctx);

        // Check if billing is supported.
        ResponseHandler.register(getPurchaseObserver());
        // The observer is registered before this check so the asynchronous support answer has a
        // receiver. A false return shows the cannot-connect dialog, while an unsupported answer
        // arrives later through billingSupported.
        if (!getmBillingService().checkBillingSupported()) {
            ctx.showDialog(DIALOG_CANNOT_CONNECT_ID);
        }

        setItems(itemsList);

        // setupWidgets runs last, so a subclass that overrides it sees CATALOG already set.
        setupWidgets();
    }

    public void setListener(PS_BillingManager.BillingListener listener) {
        this.listener = listener;
    }

    /**
     * The entry argument is ignored; only the purchased flag reaches listener.finished.
     */
    public void fireListener(Boolean purchased, PS_ProductItem entry) {
        listener.finished(purchased);
    }

    /**
     * Registers the observer again (the constructor already registered it) and starts loading
     * owned product IDs from the database on a background thread. Pair each call with unregister.
     */
    public void register() {
        ResponseHandler.register(getPurchaseObserver());
        initializeOwnedItems();
    }

    public void unregister() {
        ResponseHandler.unregister(getPurchaseObserver());
    }

    public void unbind() {
        // Closes the database before unbinding the service. The host should call this once when it
        // is finished with billing.
        mPurchaseDatabase.close();
        getmBillingService().unbind();
    }


    //============================================================================================
    // Helper Dialog Methods
    //============================================================================================

    public Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // Builds the dialogs requested through ctx.showDialog with the two private IDs. Any other
        // id returns null.
        switch (id) {
            case DIALOG_CANNOT_CONNECT_ID:
                dialog = createDialog(R.string.cannot_connect_title,
                        R.string.cannot_connect_message);
                break;
            case DIALOG_BILLING_NOT_SUPPORTED_ID:
                dialog = createDialog(R.string.billing_not_supported_title,
                        R.string.billing_not_supported_message);
                break;
        }
        return dialog;
    }

    public Dialog createDialog(int titleId, int messageId) {
        // The help URL resource has its %lang% and %region% placeholders filled from the default
        // locale before parsing. The negative button opens the URL with ACTION_VIEW, and the OK
        // button only dismisses the dialog.
        String helpUrl = replaceLanguageAndRegion(ctx.getString(R.string.help_url));
        Log.i(TAG, helpUrl);
        final Uri helpUri = Uri.parse(helpUrl);

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(titleId)
                .setIcon(android.R.drawable.stat_sys_warning)
                .setMessage(messageId)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(R.string.learn_more,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent =
                                        new Intent(Intent.ACTION_VIEW, helpUri);
                                ctx.startActivity(intent);
                            }
                        });
        return builder.create();
    }


    //============================================================================================
    // Catalog Adaptors
    //============================================================================================

    private static class CatalogAdapter extends ArrayAdapter<String> {
        /**
         * Rows follow the same order as this array: position i shows mCatalog[i].title, so
         * isEnabled can index the array directly by position.
         */
        private PS_ProductItem[] mCatalog; // All items in the catalog
        private Set<String> mOwnedItems = new HashSet<String>(); //Those owned

        public CatalogAdapter(Context context, PS_ProductItem[] catalog) {
            super(context, android.R.layout.simple_spinner_item);
            mCatalog = catalog;
            for (PS_ProductItem element : catalog) {
                add(element.title);
            }
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }

        public void setOwnedItems(Set<String> ownedItems) {
            // Keeps the caller's set by reference, so items added to it later appear after the
            // next notifyDataSetChanged.
            mOwnedItems = ownedItems;
            notifyDataSetChanged();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false; // Return false to have the adapter call isEnabled
        }

        @Override
        public boolean isEnabled(int position) {
            PS_ProductItem entry = mCatalog[position];
            // A MANAGED item whose productID is in the owned set is disabled and cannot be picked
            // again. UNMANAGED items stay enabled even when owned.
            if (entry.managed == Managed.MANAGED &&
                    mOwnedItems.contains(entry.productID)) {
                return false;
            }
            return true;
        }

        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            View view = super.getDropDownView(position, convertView, parent);
            // Greys out the dropdown row so its look matches isEnabled for the same position.
            view.setEnabled(isEnabled(position));
            return view;
        }
    }

    /**
     * Hook for setting up UI elements; does nothing by default.
     */
    protected void setupWidgets() {
    }


    /**
     * Dialog IDs passed to ctx.showDialog and resolved in onCreateDialog.
     */
    private static final int DIALOG_CANNOT_CONNECT_ID = 1;
    private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;

    //============================================================================================
    // Purchase Methods
    //============================================================================================

    public void setItems(HashMap<String, PS_ProductItem> itemsList) {
        CATALOG = itemsList;
    }

    public void addItem(PS_ProductItem item) {
        CATALOG.put(item.productID, item);
    }

    public void purchaseDate(PS_ProductItem item, PS_BillingManager.BillingListener listener) {
        // Stores the listener and item, then sends the purchase with the item title as the second
        // requestPurchase argument, where purchaseSingleEdition passes an empty string.
        Log.d("devuser", "purchasing date");
        setListener(listener);
        purchasedCatalogItem = item;
        // A false return means the request was not sent. Only the not-supported dialog appears,
        // and the listener is not called.
        if (!getmBillingService().requestPurchase(item.productID, item.title)) {
            ctx.showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
        }
    }

    public void purchaseSingleEdition(PS_ProductItem item, PS_BillingManager.BillingListener listener) {
        setListener(listener);
        purchasedCatalogItem = item;

        // Same flow as purchaseDate, except the second argument is empty, so purchaseStateChanged
        // logs no extra payload line for this request.
        if (!getmBillingService().requestPurchase(item.productID, "")) {
            ctx.showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
        }
    }


    /**
     * Callback that indicates that a request was sent to Android Market.
     *
     * @param request      the request object.
     * @param responseCode the result of sending the request.
     */
    public void requestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
        // RESULT_OK only means the request reached the store. The final outcome arrives later
        // through purchaseStateChanged, so the listener is not called here.
        if (responseCode == Consts.ResponseCode.RESULT_OK) {
            Log.i(TAG, "purchase was successfully sent to server");
            logProductActivity(request.mProductId, "sending purchase request");
        } else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
            Log.i(TAG, "user canceled purchase");
            logProductActivity(request.mProductId, "dismissed purchase dialog");
            listener.cancelled();
        } else {
            Log.i(TAG, "purchase failed");
            logProductActivity(request.mProductId, "request purchase returned " + responseCode);
            listener.failed();
        }
    }


    /**
     * Called when the purchase state of an item changes.
     */
    public void purchaseStateChanged(Consts.PurchaseState purchaseState, String productId, int quantity, long purchaseTime, String developerPayload) {
        // A null payload is logged as the state alone. Otherwise the payload goes on an indented
        // second line, for example "PURCHASED\n\tmy title".
        if (developerPayload == null) {
            logProductActivity(productId, purchaseState.toString());
        } else {
            logProductActivity(productId, purchaseState + "\n\t" + developerPayload);
        }

        // Only PURCHASED records ownership and notifies the listener. Every other state is only
        // logged.
        if (purchaseState == Consts.PurchaseState.PURCHASED) {
            mOwnedItems.add(productId);
            listener.finished(true);
        }
        // The listener has already been notified before this block, so an exception thrown while
        // updating the adapter or cursor is caught and printed without affecting that
        // notification.
        try {
            mCatalogAdapter.setOwnedItems(mOwnedItems);
            mOwnedItemsCursor.requery();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Example: with default locale en_US, "x/%lang%-%region%" becomes "x/en-us". A string with
     * neither placeholder is returned unchanged.
     */
    private String replaceLanguageAndRegion(String str) {
        // Substitute language and or region if present in string
        if (str.contains("%lang%") || str.contains("%region%")) {
            Locale locale = Locale.getDefault();
            str = str.replace("%lang%", locale.getLanguage().toLowerCase());
            str = str.replace("%region%", locale.getCountry().toLowerCase());
        }
        return str;
    }

    /**
     * Restores transactions when billing is supported, otherwise shows the
     * billing not supported dialog.
     *
     * @param supported true if in-app billing is supported.
     */

    public void billingSupported(boolean supported) {
        // Reached from the observer's onBillingSupported once the support check answers.
        if (supported) {
            restoreDatabase();
        } else {
            ctx.showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
        }
    }


    /**
     * A {@link PurchaseObserver} is used to get callbacks when Android Market
     * sends messages to this application.
     */
    protected class BillingPurchaseObserver extends PurchaseObserver {
        /**
         * Passes the activity and the Billing handler to PurchaseObserver. Each override below
         * logs the event and forwards it to the enclosing Billing instance.
         */
        public BillingPurchaseObserver(Activity parent, Handler handler) {
            super(parent, handler);
        }

        @Override
        public void onBillingSupported(boolean supported) {
            Log.i("PurchaseObserver", "supported: " + supported);
            billingSupported(supported);
        }

        @Override
        public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload) {
            Log.i("PurchaseObserver", "onPurchaseStateChange() itemId: " + itemId + " " + purchaseState);
            purchaseStateChanged(purchaseState, itemId, quantity, purchaseTime, developerPayload);
        }

        @Override
        public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
            Log.d("PurchaseObserver", request.mProductId + ": " + responseCode);
            requestPurchaseResponse(request, responseCode);
        }

        @Override
        public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) {
            // Only a successful restore sets the flag. After an error the flag stays false, so the
            // next supported callback runs restoreDatabase again.
            if (responseCode == Consts.ResponseCode.RESULT_OK) {
                Log.d("PurchaseObserver", "completed RestoreTransactions request");
                // Update the shared preferences so that we don't perform
                // a RestoreTransactions again.
                SharedPreferences prefs = ctx.getPreferences(Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean(DB_INITIALIZED, true);
                edit.commit();
            } else {
                Log.d("PurchaseObserver", "RestoreTransactions error: " + responseCode);
            }
        }

    }

    public void setmBillingService(BillingService mBillingService) {
        this.mBillingService = mBillingService;
    }

    public BillingService getmBillingService() {
        return mBillingService;
    }

    public void setPurchaseObserver(BillingPurchaseObserver mPurchaseObserver) {
        this.mPurchaseObserver = mPurchaseObserver;
    }

    public BillingPurchaseObserver getPurchaseObserver() {
        return mPurchaseObserver;
    }

    public void logProductActivity(String product, String activity) {
        // For example, ("gold", "sending purchase request") logs "Product: gold, Activity:sending
        // purchase request".
        SpannableStringBuilder contents = new SpannableStringBuilder();
        contents.append(Html.fromHtml("<b>" + product + "</b>: "));
        contents.append(activity);
        Log.d(TAG, "Product: " + product + ", Activity:" + activity);
    }

    public void restoreDatabase() {
        // Reads the same activity-scoped preferences that onRestoreTransactionsResponse writes. A
        // restore is requested each time until one attempt reports RESULT_OK.
        SharedPreferences prefs = ctx.getPreferences(Context.MODE_PRIVATE);
        boolean initialized = prefs.getBoolean(DB_INITIALIZED, false);
        if (!initialized) {
            getmBillingService().restoreTransactions();
        }
    }


    /**
     * Loads the owned items from the database on a background thread.
     */
    private void initializeOwnedItems() {
        // Starts a new thread on every call, so the database query never runs on the caller's
        // thread.
        new Thread(new Runnable() {
            public void run() {
                doInitializeOwnedItems();
            }
        }).start();
    }

    /**
     * Reads the purchased product ids from the database.
     */
    private void doInitializeOwnedItems() {
        Cursor cursor = mPurchaseDatabase.queryAllPurchasedItems();
        // A null cursor means there is nothing to read, and the load ends early.
        if (cursor == null) {
            return;
        }

        final Set<String> ownedItems = new HashSet<String>();
        try {
            // Product IDs come from the _id column. getColumnIndexOrThrow throws if that column is
            // missing, and the finally block still closes the cursor.
            int productIdCol = cursor.getColumnIndexOrThrow("_id");
            while (cursor.moveToNext()) {
                String productId = cursor.getString(productIdCol);
                ownedItems.add(productId);
            }
        } finally {
            cursor.close();
        }

        getmHandler().post(new Runnable() {
            public void run() {
            }
        });
    }


    public void onClick(View v) {
    }

    public void setmHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }

    public Handler getmHandler() {
        return mHandler;
    }

}
