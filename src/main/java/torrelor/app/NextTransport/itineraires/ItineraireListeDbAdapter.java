package torrelor.app.NextTransport.itineraires;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import torrelor.app.NextTransport.common.DbHelper;

/**
 * Table of the itineraries found by the last search, written by the parsers of ItineraireListe
 * and read back by its list and by ItineraireDetails. Open it with open() and close it with close().
 * Columns: _id, heure (departure time shown in the list), champ1 and champ2 (stored as given; the
 * callers always pass "1" and "2"), adresseurl (detail URL, or the detail HTML/XML fragment) and
 * info (duration and changes, shown in the list).
 */
public class ItineraireListeDbAdapter {

	private static final String DATABASE_NAME = "itineraires.db";
	private static final String DATABASE_TABLE = "itineraires";
	private static final int DATABASE_VERSION = 1;

	private static final String KEY_ROWID = "_id";
	private static final String KEY_HEURE = "heure";
	private static final String KEY_CHAMP1 = "champ1";
	private static final String KEY_CHAMP2 = "champ2";
	private static final String KEY_ADRESSEURL = "adresseurl";
	private static final String KEY_INFO = "info";

	private static final String DATABASE_CREATE = "CREATE TABLE " + DATABASE_TABLE + " ("
			+ KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ KEY_HEURE + " TEXT, "
			+ KEY_CHAMP1 + " TEXT, "
			+ KEY_CHAMP2 + " TEXT, "
			+ KEY_ADRESSEURL + " TEXT, "
			+ KEY_INFO + " TEXT);";

	private final Context mCtx;
	private DbHelper mDbHelper;
	private SQLiteDatabase mDb;


	public ItineraireListeDbAdapter(Context ctx) {
		this.mCtx = ctx;
	}

	public ItineraireListeDbAdapter open() {
		mDbHelper = new DbHelper(mCtx, DATABASE_NAME, DATABASE_VERSION, DATABASE_CREATE);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mDbHelper.close();
	}

	/**
	 * Returns the new row id, or -1 when the insert failed.
	 */
	public long createItineraire(String heure, String champ1, String champ2, String adresseurl, String info) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_HEURE, heure);
		initialValues.put(KEY_CHAMP1, champ1);
		initialValues.put(KEY_CHAMP2, champ2);
		initialValues.put(KEY_ADRESSEURL, adresseurl);
		initialValues.put(KEY_INFO, info);
		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}

	public boolean deleteAllItineraires() {
		return mDb.delete(DATABASE_TABLE, null, null) > 0;
	}

	/**
	 * All rows in insertion order, each as { _id, heure, info }.
	 */
	public ArrayList<String[]> fetchAllItinerairesListe() {
		ArrayList<String[]> liste = new ArrayList<String[]>();
		Cursor c = mDb.query(DATABASE_TABLE, new String[] { KEY_ROWID, KEY_HEURE, KEY_INFO },
				null, null, null, null, KEY_ROWID);
		try {
			while (c.moveToNext()) {
				liste.add(new String[] { String.valueOf(c.getLong(0)), c.getString(1), c.getString(2) });
			}
		} finally {
			c.close();
		}
		return liste;
	}

	/**
	 * Returns a cursor positioned on the row (all columns), or an empty cursor when there is no
	 * such row.
	 */
	public Cursor fetchItineraire(long rowId) {
		Cursor c = mDb.query(DATABASE_TABLE,
				new String[] { KEY_ROWID, KEY_HEURE, KEY_CHAMP1, KEY_CHAMP2, KEY_ADRESSEURL, KEY_INFO },
				KEY_ROWID + "=?", new String[] { String.valueOf(rowId) }, null, null, null);
		c.moveToFirst();
		return c;
	}
}
