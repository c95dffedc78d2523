package torrelor.app.NextTransport.horaires;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import torrelor.app.NextTransport.common.DbHelper;

/**
 * Access to the favourites table: one row per saved route (ville, ligne, arret, direction) with
 * its title, a walking delay and, in urgent_delay, the number of departures to show. Open it
 * with open() before use and close it with close(); open() may be called again after close().
 */
public class FavorisDbAdapter {

	public static final String KEY_ROWID = "_id";
	public static final String KEY_TITLE = "title";
	public static final String KEY_VILLE = "ville";
	public static final String KEY_LIGNE = "ligne";
	public static final String KEY_ARRET = "arret";
	public static final String KEY_DIRECTION = "direction";
	public static final String KEY_WALKING_DELAY = "walking_delay";
	public static final String KEY_URGENT_DELAY = "urgent_delay";

	private static final String DATABASE_NAME = "favoris.db";
	private static final String DATABASE_TABLE = "favoris";
	private static final int DATABASE_VERSION = 1;

	private static final String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE + " ("
			+ KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ KEY_TITLE + " TEXT NOT NULL, "
			+ KEY_VILLE + " TEXT NOT NULL, "
			+ KEY_LIGNE + " TEXT NOT NULL, "
			+ KEY_ARRET + " TEXT NOT NULL, "
			+ KEY_DIRECTION + " TEXT NOT NULL, "
			+ KEY_WALKING_DELAY + " INTEGER NOT NULL DEFAULT 0, "
			+ KEY_URGENT_DELAY + " INTEGER NOT NULL DEFAULT 5);";

	private static final String[] ALL_COLUMNS = new String[] { KEY_ROWID, KEY_TITLE, KEY_VILLE,
			KEY_LIGNE, KEY_ARRET, KEY_DIRECTION, KEY_WALKING_DELAY, KEY_URGENT_DELAY };

	private final Context mCtx;
	private DbHelper mDbHelper;
	private SQLiteDatabase mDb;


	public FavorisDbAdapter(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * Opens (creating it if needed) the favourites database and returns this adapter.
	 */
	public FavorisDbAdapter open() throws SQLException {
		mDbHelper = new DbHelper(mCtx, DATABASE_NAME, DATABASE_VERSION, DATABASE_CREATE);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		if (mDbHelper != null) {
			mDbHelper.close();
		}
	}

	/**
	 * Inserts a favourite and returns its row id, or -1 on failure.
	 */
	public long createFavoris(String title, String ville, String ligne, String arret,
			String direction, int walkingDelay, int urgentDelay) {
		ContentValues values = favoriValues(title, ville, ligne, arret, direction, walkingDelay,
				urgentDelay);
		return mDb.insert(DATABASE_TABLE, null, values);
	}

	/**
	 * Replaces every field of the favourite rowId. Returns true if a row was updated.
	 */
	public boolean updateFavori(long rowId, String title, String ville, String ligne,
			String arret, String direction, int walkingDelay, int urgentDelay) {
		ContentValues values = favoriValues(title, ville, ligne, arret, direction, walkingDelay,
				urgentDelay);
		return mDb.update(DATABASE_TABLE, values, KEY_ROWID + " = ?",
				new String[] { String.valueOf(rowId) }) > 0;
	}

	public boolean deleteFavori(long rowId) {
		return mDb.delete(DATABASE_TABLE, KEY_ROWID + " = ?",
				new String[] { String.valueOf(rowId) }) > 0;
	}

	/**
	 * Deletes the favourites of every city.
	 */
	public boolean deleteAll() {
		return mDb.delete(DATABASE_TABLE, null, null) > 0;
	}

	/**
	 * Returns the favourites of one city, ordered by title.
	 */
	public Cursor fetchFavorisByVille(String ville) {
		return mDb.query(DATABASE_TABLE, ALL_COLUMNS, KEY_VILLE + " = ?",
				new String[] { ville }, null, null, KEY_TITLE);
	}

	/**
	 * Returns the favourite rowId, already moved to its first row (empty if there is no such
	 * favourite).
	 */
	public Cursor fetchFavori(long rowId) throws SQLException {
		Cursor cursor = mDb.query(DATABASE_TABLE, ALL_COLUMNS, KEY_ROWID + " = ?",
				new String[] { String.valueOf(rowId) }, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Returns the id of the favourite shown by widget "A" (prefs widget_*) or by the other widget
	 * (prefs widgetb_*): the favourite with the same ville, ligne, arret and direction. Returns
	 * null when the widget has no route or no favourite matches it.
	 */
	public Long getFavorisIdFromWidget(String widget) {
		String prefix = "A".equalsIgnoreCase(widget) ? "widget_" : "widgetb_";
		SharedPreferences settings = mCtx.getSharedPreferences("NeTrPrefsFile",
				Context.MODE_MULTI_PROCESS);
		String[] key = new String[] {
				settings.getString(prefix + "ville", ""),
				settings.getString(prefix + "ligne", ""),
				settings.getString(prefix + "arret", ""),
				settings.getString(prefix + "direction", "") };
		Long rowId = null;
		Cursor cursor = mDb.query(DATABASE_TABLE, new String[] { KEY_ROWID },
				KEY_VILLE + " = ? AND " + KEY_LIGNE + " = ? AND " + KEY_ARRET + " = ? AND "
						+ KEY_DIRECTION + " = ?", key, null, null, KEY_ROWID, "1");
		try {
			if (cursor.moveToFirst()) {
				rowId = cursor.getLong(0);
			}
		} finally {
			cursor.close();
		}
		return rowId;
	}

	private static ContentValues favoriValues(String title, String ville, String ligne,
			String arret, String direction, int walkingDelay, int urgentDelay) {
		ContentValues values = new ContentValues();
		values.put(KEY_TITLE, title);
		values.put(KEY_VILLE, ville);
		values.put(KEY_LIGNE, ligne);
		values.put(KEY_ARRET, arret);
		values.put(KEY_DIRECTION, direction);
		values.put(KEY_WALKING_DELAY, walkingDelay);
		values.put(KEY_URGENT_DELAY, urgentDelay);
		return values;
	}
}
