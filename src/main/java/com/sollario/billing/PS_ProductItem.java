/*
 * Plain data object describing one purchasable product, filled once through the constructor and
 * read by PS_BillingManager, whose purchase method branches on type.
 */
package com.sollario.billing;

import com.sollario.billing.google.Billing;

/**
 * Product Identification Object. If there are more Product ID's on your store, you can add different parameters here to suite your needs.
 */
public class PS_ProductItem
{
    /**
     * Product ID for ProductItem
     */
    public String productID;

    public String publicationGUID;

    /**
     * Title of Product
     */
    public String title;

    public String description;

    /**
     * Purchase type, e.g. single edition (0); interpreted by the application.
     */
    public int type;

    public int quantity;

    public Billing.Managed managed;

    public String price;



    /**
     * These type codes are matched as literals in PS_BillingManager.purchase, so changing a value
     * here does not change that routing.
     */
    public static int SINGLE_EDITION = 0;

    public static int DATE_WEEK = 1;

    public static int DATE_MONTH = 2;

    public static int DATE_YEAR = 3;

    public static int FREE_TRIAL = 4;




    /**
     * The productGUID argument is stored in publicationGUID.
     */
    public PS_ProductItem(String productID, String productGUID, String title, String description, int type, int quantity, String price, Billing.Managed managed) {
        this.productID = productID;
        this.publicationGUID = productGUID;

        this.title = title;
        this.description = description;


        this.type = type;
        this.quantity = quantity;
        this.price = price;
        this.managed = managed;
    }
}
