/*
 * Stores known printer IP addresses per network ID in one SQLite table, through Android's
 * SQLiteOpenHelper. onCreate builds the table, and onUpgrade drops and rebuilds it, so stored rows
 * are lost on a version change. writeIPAddresses inserts only the (network, address) pairs that
 * are not already stored. getIPAddressesForNetworkWithID reads them back without duplicates, in
 * descending text order.
 */
package com.daltemex.icon.printer.discovery;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class SQLDBHelper extends SQLiteOpenHelper {
    // Database constants
    private static final String DATABASE_NAME = "DaltemexIconStorage.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases, which
     * discards every stored address.
     */
    private static final int DATABASE_VERSION = 1;

    // Table constants
    private static final String TABLE_NAME = "KNOWN_IPS";
    private static final String NETWORK_ID_FIELD = "NETWORK_ID";
    private static final String IP_ADDRESS_FIELD = "IP_ADDRESS";

    // SQLite commands
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + TABLE_NAME + " (" +
            "ID INTEGER PRIMARY KEY," +
                    NETWORK_ID_FIELD + " INTEGER," + IP_ADDRESS_FIELD + " TEXT)";
    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + TABLE_NAME;
    SQLDBHelper(Context context) {
        super(context,DATABASE_NAME,null,DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrade policy: discard the data and start over
        db.execSQL(SQL_DELETE_ENTRIES);
        onCreate(db);
    }

    public ArrayList<String> getIPAddressesForNetworkWithID(int networkID) {
        SQLiteDatabase db = this.getReadableDatabase();

        // Query database
        final String[] columns = {NETWORK_ID_FIELD, IP_ADDRESS_FIELD};
        final String selection = NETWORK_ID_FIELD + " = ?";
        final String[] selectionArgs = {Integer.toString(networkID)};
        final String sortOrder = IP_ADDRESS_FIELD + " DESC";

        final Cursor cur = db.query(TABLE_NAME, columns, selection, selectionArgs, null, null, sortOrder);
        final ArrayList<String> addresses = new ArrayList<String>();

        // Collect all results
        while(cur.moveToNext()) {
            final String ipAddress = cur.getString(cur.getColumnIndexOrThrow(IP_ADDRESS_FIELD));
            // The table has no unique constraint, so this check keeps only the first occurrence of
            // each address. It is a linear scan, so n rows cost about n squared comparisons.
            if (!addresses.contains(ipAddress)) {
                addresses.add(ipAddress);
            }
        }
        cur.close();

        return addresses;
    }

    /**
     * For each address, counts the rows that already hold this exact pair and inserts only when
     * there are none. A repeated address inside the array is inserted once, because the second
     * pass finds the row that the first pass wrote.
     */
    public void writeIPAddresses(String[] ipAddresses, int networkID) {
        SQLiteDatabase db = this.getWritableDatabase();
        for (String ip : ipAddresses) {
            // Check if entry already exists
            final String[] columns = null; // Null projection takes all columns in the table
            final String selection = NETWORK_ID_FIELD + " = ? and " + IP_ADDRESS_FIELD + " = ?";
            final String[] selectionArgs = { Integer.toString(networkID), ip };
            final String sortOrder = IP_ADDRESS_FIELD + " DESC";
            // Only the row count is used, so the projection and sort order do not change the
            // outcome.
            final Cursor cur = getReadableDatabase().query(TABLE_NAME, columns, selection, selectionArgs, null, null, sortOrder);
            final int count = cur.getCount();
            cur.close();

            if (count == 0) {
                // Create map of values, where column names are the keys
                final ContentValues values = new ContentValues();
                values.put(NETWORK_ID_FIELD, networkID);
                values.put(IP_ADDRESS_FIELD, ip);

                // Insert new row
                db.insert(TABLE_NAME, null, values);
            }
        }
    }
}
