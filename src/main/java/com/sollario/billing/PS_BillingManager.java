/*
 * Routes in-app billing to one of two stores, chosen by device model: when Build.MODEL is exactly
 * "Kindle Fire", calls go to AmazonHelper and PurchasingManager, and otherwise to the Google
 * Billing object. initialize must run first, because it builds only the backend for the current
 * model and every other method dereferences that one. Service binding, broadcast registration and
 * dialogs exist only for Google, and on Kindle Fire they do nothing or return null. purchase picks
 * a flow from the product type, and results reach callers through the stored BillingListener.
 */
package com.sollario.billing;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.util.Log;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.sollario.billing.amazon.AmazonHelper;
import com.sollario.billing.google.Billing;

import java.util.HashMap;
import java.util.Set;

public class PS_BillingManager {

    /**
     * Holds the device model, not an OS name; every store check compares it case-sensitively to
     * "Kindle Fire".
     */
    public final String OPERATING_SYSTEM = Build.MODEL;
    private boolean _isInitialized = false;

    private AmazonHelper amazonHelper;
    private Billing googleBilling;

    public boolean isInitialized() {
        return _isInitialized;
    }

    public void initialize(Activity ctx, HashMap<String, PS_ProductItem> items) {
        this.items = items;
        if(OPERATING_SYSTEM.equals("Kindle Fire"))
        {
            // The map's keys are handed to Amazon as the SKU set.
            Set<String> skuSet = items.keySet();
            amazonHelper = new AmazonHelper(ctx, skuSet);
        }
        else
        {
            googleBilling = new Billing(ctx, items);
        }
        _isInitialized = true;
    }

    /**
     * The listener is stored before the two-argument initialize runs; that overload leaves any
     * existing listener unchanged.
     */
    public void initialize(Activity ctx, HashMap<String, PS_ProductItem> items, BillingListener listener) {
        this.billingListener = listener;
        initialize(ctx, items);
    }

    /**
     * Unbind/destroyed service connection.
     */
    public void unBindBilling()
    {
        if (!OPERATING_SYSTEM.equals("Kindle Fire"))
        {
            googleBilling.unbind();

        }
    }

    /**
     * Register for broadcasts from framework.
     */
    public void register()
    {
        if (!OPERATING_SYSTEM.equals("Kindle Fire"))
        {
            googleBilling.register();
        }
    }

    /**
     * Remove Broadcast receivers
     */
    public void unregister()
    {
        if (!OPERATING_SYSTEM.equals("Kindle Fire"))
        {
            googleBilling.unregister();
        }
    }

    /**
     * Creates the billing dialog for the given id; none on Kindle Fire.
     */
    public Dialog onCreateDialog(int id)
    {
        if (OPERATING_SYSTEM.equals("Kindle Fire"))
        {
            return null;
        }
        else
        {
            return googleBilling.onCreateDialog(id);
        }

    }

    public Dialog onCreateDialog(int id, int string)
    {
        if (OPERATING_SYSTEM.equals("Kindle Fire"))
        {
            return null;
        }
        else
        {
            return googleBilling.createDialog(id, string);
        }

    }

    public void purchase(PS_ProductItem productItem, BillingListener billingListener)
    {

        // Type 0 buys a single edition, and 1 to 3 buy a week, month or year period; any other
        // value, such as FREE_TRIAL (4), starts no purchase.
        switch (productItem.type) {
            case 0: //SINGLE_EDITION
                purchaseSingleEdition(productItem, billingListener);
                break;
            case 1: //DATE_WEEK:
            case 2: //DATE_MONTH:
            case 3: //DATE_YEAR:
                purchaseDate(productItem, billingListener);
                break;
        }
    }

    private void purchaseDate(PS_ProductItem productItem, BillingListener billingListener)
    {
        if (OPERATING_SYSTEM.equals("Kindle Fire"))
        {
            Log.d("tester", productItem.productID);
            // On Amazon the listener is set on the helper before the request is started.
            amazonHelper.setListener(billingListener);
            PurchasingManager.initiatePurchaseRequest(productItem.productID);
        }
        else
        {
            googleBilling.purchaseDate(productItem, billingListener);
        }
    }

    private void purchaseSingleEdition(PS_ProductItem productItem, BillingListener billingListener)
    {
        if (OPERATING_SYSTEM.equals("Kindle Fire"))
        {
            PurchasingManager.initiatePurchaseRequest(productItem.productID);
        }
        else
        {
            googleBilling.purchaseSingleEdition(productItem, billingListener);
        }
    }

    public void setBillingListener(BillingListener billingListener)
    {
        this.billingListener = billingListener;
    }

    public void fireBillingListener(final Boolean purchased, final PS_ProductItem entry)
    {
        // Requires a listener set by setBillingListener or the three-argument initialize, and
        // calls its finished with the purchased flag.
        PS_BillingManager.this.billingListener.finished(purchased);
    }


    private BillingListener billingListener;
    private HashMap<String, PS_ProductItem> items;

    /**
     * Callback class for returning success or failure of process.
     */
    public interface BillingListener
    {
        public void finished(Boolean purchased);

        public void cancelled();

        public void failed();
    }

    public void destroy()
    {
        // Assumes initialize ran, since items is only set there; each backend is released only if
        // it was created.
        items.clear();
        items = null;
        if(googleBilling != null)
        {
            googleBilling.unbind();
            googleBilling.unregister();
            googleBilling = null;
        }

        if(amazonHelper != null)
        {
            amazonHelper.destroy();
            amazonHelper = null;
        }
    }
}
