/*
 * Stores a log of placed calls in one SQLite table and reads it back. addContact inserts one row
 * per call and lets the table assign an increasing id, and getAllContacts returns every row
 * ordered by that id, so the call logged first comes first and the newest call is the last
 * element. Each method opens and closes its own database handle, so no call order is needed beyond
 * building the helper with a Context.
 */
package icl.global.dialer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import icl.global.dialer.model.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps every call placed through the app, one row per call, in the order it was logged.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade, which drops every logged call.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "recentCalls";
	private static final String TABLE_CONTACTS = "contacts";

	private static final String KEY_ID = "id";
	private static final String KEY_NAME = "name";
	private static final String KEY_PH_NO = "phone_number";
	private static final String KEY_DATE_TIME = "date_time";
	private static final String KEY_PHOTO = "photo";
	private static final String KEY_TYPE = "type";

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The column order here fixes the cursor indexes that getAllContacts reads: 0 id, 1 name,
		// 2 number, 3 date/time, 4 photo, 5 type.
		db.execSQL("CREATE TABLE " + TABLE_CONTACTS + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ KEY_NAME + " TEXT," + KEY_PH_NO + " TEXT," + KEY_DATE_TIME + " TEXT," + KEY_PHOTO + " TEXT,"
				+ KEY_TYPE + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrades keep no data: the table is dropped and then recreated empty.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);
		onCreate(db);
	}

	// The contact's own id is not stored; the table gives each row its own.
	public void addContact(Contact contact) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_NAME, contact.getName());
		values.put(KEY_PH_NO, contact.getPhoneNumber());
		values.put(KEY_DATE_TIME, contact.getDateTime());
		values.put(KEY_PHOTO, contact.getPhoto());
		values.put(KEY_TYPE, contact.getType());
		db.insert(TABLE_CONTACTS, null, values);
		db.close();
	}

	public List<Contact> getAllContacts() {
		List<Contact> contactList = new ArrayList<Contact>();
		SQLiteDatabase db = getReadableDatabase();
		// Null columns select all six in table order, and ordering by the AUTOINCREMENT id gives
		// insertion order.
		Cursor cursor = db.query(TABLE_CONTACTS, null, null, null, null, null, KEY_ID);
		while (cursor.moveToNext()) {
			contactList.add(new Contact(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
					cursor.getString(3), cursor.getString(4), cursor.getString(5)));
		}
		// The cursor and database are closed before returning, and the list is complete at that
		// point.
		cursor.close();
		db.close();
		return contactList;
	}
}
