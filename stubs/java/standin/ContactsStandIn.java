/*
 * Stand-in for Android's contacts app, which Robolectric does not have: a ContentProvider for the
 * com.android.contacts authority, written for this project from the queries that
 * data/addressbook/AddressBook makes. It keeps its contacts in an in-memory SQLite database with
 * the columns of ContactsContract (table "contacts": _id, display_name; table "data": contact_id,
 * mimetype, data1 to data10), the table named by the URI's first path segment, and runs every
 * query there with the projection, selection, arguments and sort order it gets.
 * install() registers it; add() puts a contact in.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

import org.robolectric.Robolectric;

public class ContactsStandIn extends ContentProvider {
    private SQLiteDatabase db;

    public static ContactsStandIn install() {
        return Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
    }

    /** A contact with one postal address of a StructuredPostal type, and a company unless null. */
    public ContactsStandIn add(String name, String company, String street, String city, String region,
            String postcode, String country, int type) {
        ContentValues contact = new ContentValues();
        contact.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        long id = ContentUris.parseId(insert(ContactsContract.Contacts.CONTENT_URI, contact));
        ContentValues postal = new ContentValues();
        postal.put(StructuredPostal.CONTACT_ID, id);
        postal.put(StructuredPostal.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
        postal.put(StructuredPostal.STREET, street);
        postal.put(StructuredPostal.CITY, city);
        postal.put(StructuredPostal.REGION, region);
        postal.put(StructuredPostal.POSTCODE, postcode);
        postal.put(StructuredPostal.COUNTRY, country);
        postal.put(StructuredPostal.TYPE, type);
        insert(ContactsContract.Data.CONTENT_URI, postal);
        if (company != null) {
            ContentValues organization = new ContentValues();
            organization.put(Organization.CONTACT_ID, id);
            organization.put(Organization.MIMETYPE, Organization.CONTENT_ITEM_TYPE);
            organization.put(Organization.COMPANY, company);
            insert(ContactsContract.Data.CONTENT_URI, organization);
        }
        return this;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT)");
        StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, mimetype TEXT");
        for (int i = 1; i <= 10; i++) data.append(", data").append(i).append(" TEXT");
        db.execSQL(data.append(')').toString());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(uri.getPathSegments().get(0), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(0), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(uri.getPathSegments().get(0), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(uri.getPathSegments().get(0), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
