/*
 * Imitates the device's contacts and call-log providers with one in-memory SQLite database. Each
 * URI maps to a table by its first path segment, so only the columns created here can be read or
 * written. Insert, update and delete each notify observers of the URI given.
 */
package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the phone's own contacts and call-log providers (the device), which Robolectric
 * lacks. It keeps the rows a run or a test puts in, in an in-memory table per kind, and answers the
 * URIs, columns, selections and sort orders the app uses, for the authorities com.android.contacts
 * and call_log.
 */
public class PhoneProvider extends ContentProvider {

    private SQLiteDatabase db;

    /**
     * Registers a new, empty provider for both authorities under Robolectric.
     */
    public static PhoneProvider install() {
        PhoneProvider provider = Robolectric.setupContentProvider(PhoneProvider.class, ContactsContract.AUTHORITY);
        ShadowContentResolver.registerProviderInternal("call_log", provider);
        return provider;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT)");
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, contact_id INTEGER,"
                + " display_name TEXT, mimetype TEXT, data1 TEXT, data2 INTEGER, photo_thumb_uri TEXT)");
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, date INTEGER, duration INTEGER,"
                + " type INTEGER, new INTEGER, name TEXT, numbertype INTEGER, numberlabel TEXT)");
        return true;
    }

    /**
     * Adds one contact with its company and numbers, each number written as "type:number" with a
     * Phone.TYPE code, e.g. "2:+447911123456".
     */
    public long addContact(String name, String company, String... typedNumbers) {
        ContentValues values = new ContentValues();
        values.put("display_name", name);
        long contactId = db.insert("contacts", null, values);
        values.clear();
        values.put("contact_id", contactId);
        long rawContactId = db.insert("raw_contacts", null, values);
        values.put("raw_contact_id", rawContactId);
        values.put("display_name", name);
        if (!TextUtils.isEmpty(company)) {
            values.put("mimetype", ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
            values.put("data1", company);
            db.insert("data", null, values);
        }
        values.put("mimetype", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        for (String typedNumber : typedNumbers) {
            String[] parts = typedNumber.split(":", 2);
            values.put("data2", Integer.parseInt(parts[0]));
            values.put("data1", parts[1]);
            db.insert("data", null, values);
        }
        return contactId;
    }

    /**
     * Adds the contacts of a file with one contact a line: name;company;type:number,type:number.
     */
    public void addContacts(String file) throws IOException {
        for (String line : Files.readAllLines(Paths.get(file))) {
            String[] fields = line.split(";", -1);
            if (fields.length == 3)
                addContact(fields[0], fields[1], fields[2].split(","));
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Target target = new Target(uri, selection, selectionArgs);
        return db.query(target.table, projection, target.where, target.args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri row = ContentUris.withAppendedId(uri, db.insert(new Target(uri, null, null).table, null, values));
        getContext().getContentResolver().notifyChange(uri, null);
        return row;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target target = new Target(uri, selection, selectionArgs);
        int count = db.update(target.table, values, target.where, target.args);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Target target = new Target(uri, selection, selectionArgs);
        int count = db.delete(target.table, target.where, target.args);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI, unlike the Android contacts provider, which returns the MIME
        // type of the URI.
        return null;
    }

    /**
     * The table a URI names, with the caller's selection narrowed to the row id or the kind of data
     * that the URI itself names.
     */
    private static class Target {
        String table;
        String where;
        String[] args;

        Target(Uri uri, String selection, String[] selectionArgs) {
            String path = uri.getPath();
            String condition = null;
            String value = null;
            // Only /data/phones is mapped to a data kind. Other paths are read as a table plus a
            // row id, so filter and lookup URIs that the Android provider answers are not
            // understood here.
            if (path.startsWith("/data/phones")) {
                table = "data";
                condition = "mimetype = ?";
                value = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
            } else {
                table = uri.getPathSegments().get(0);
                if (uri.getPathSegments().size() > 1) {
                    condition = "_id = ?";
                    value = uri.getLastPathSegment();
                }
            }
            where = selection;
            args = selectionArgs;
            if (condition != null) {
                where = TextUtils.isEmpty(selection) ? condition : condition + " AND (" + selection + ")";
                args = new String[(selectionArgs == null ? 0 : selectionArgs.length) + 1];
                args[0] = value;
                if (selectionArgs != null)
                    System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
            }
            if (TextUtils.isEmpty(where))
                where = null;
        }
    }
}
