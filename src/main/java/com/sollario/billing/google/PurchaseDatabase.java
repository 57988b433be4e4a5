/*
 * Wraps a single SQLite table keyed by product id. The constructor opens a writable database at
 * once, so each instance holds a connection until close is called. ResponseHandler creates one per
 * purchase, updates it and closes it.
 */
package com.sollario.billing.google;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The items bought through the store: one row per product id (_id) with the quantity owned.
 */
public class PurchaseDatabase {
    private static final String DATABASE_NAME = "purchase.db";
    private static final String PURCHASED_ITEMS_TABLE = "purchased";

    private final SQLiteOpenHelper mHelper;
    private final SQLiteDatabase mDb;

    public PurchaseDatabase(Context context) {
        // The schema is version 1 with an empty onUpgrade, so raising the version would run no
        // migration and leave the old table as it is.
        mHelper = new SQLiteOpenHelper(context, DATABASE_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + PURCHASED_ITEMS_TABLE + " (_id TEXT PRIMARY KEY, quantity INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        mDb = mHelper.getWritableDatabase();
    }

    public Cursor queryAllPurchasedItems() {
        // Returns a cursor over every row. The caller must close it, and it can only be read while
        // the database is still open.
        return mDb.query(PURCHASED_ITEMS_TABLE, new String[]{"_id", "quantity"}, null, null, null, null, null);
    }

    /**
     * Adds a purchased item to the owned quantity of its product and returns that quantity.
     */
    public synchronized int updatePurchase(String productId, Consts.PurchaseState purchaseState) {
        Cursor cursor = mDb.query(PURCHASED_ITEMS_TABLE, new String[]{"quantity"}, "_id=?", new String[]{productId}, null, null, null);
        // A missing row counts as 0, so the first purchase of a product stores 1 and the next
        // reads 1 and stores 2.
        int quantity = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();
        if (purchaseState == Consts.PurchaseState.PURCHASED) {
            quantity++;
        }
        ContentValues values = new ContentValues();
        values.put("_id", productId);
        values.put("quantity", quantity);
        // replace removes any row with the same _id before inserting, so each product keeps
        // exactly one row.
        mDb.replace(PURCHASED_ITEMS_TABLE, null, values);
        return quantity;
    }

    public void close() {
        mHelper.close();
    }
}
