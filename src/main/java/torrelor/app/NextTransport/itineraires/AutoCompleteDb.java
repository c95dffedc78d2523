package torrelor.app.NextTransport.itineraires;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import torrelor.app.NextTransport.common.DbHelper;

/**
 * Lyon stop names for the autocompletion of Itineraire, each with its hidden value (the stop
 * identifier sent to the itinerary search). The constructor opens the database. After close()
 * the next call opens it again.
 * <p>
 * The table is filled from autocompletion_-_Lyon.dat (UTF-8): the first line is the file date
 * (//yyyyMMdd), lines starting with "//" are comments, and every other line is
 * {@code name>>value}, e.g. {@code Bellecour>>stop_area:TCL:SA:1234}. The name is the text before
 * the first "&gt;&gt;" and the value the text after it, both trimmed. Lines without "&gt;&gt;" or
 * with an empty name or value are skipped.
 */
public class AutoCompleteDb {

	private static final String DATABASE_NAME = "autocompletion.db";
	private static final String DATABASE_TABLE = "autocompletion";
	private static final int DATABASE_VERSION = 1;

	private static final String KEY_ROWID = "_id";
	public static final String KEY_NOM = "nom";
	private static final String KEY_VALEUR = "valeur";

	private static final String DATABASE_CREATE = "CREATE TABLE " + DATABASE_TABLE + " ("
			+ KEY_ROWID + " INTEGER PRIMARY KEY, "
			+ KEY_NOM + " TEXT NOT NULL, "
			+ KEY_VALEUR + " TEXT NOT NULL);";

	private static final String SEPARATEUR = ">>";

	private final DbHelper mDbHelper;


	public AutoCompleteDb(Context ctx) {
		mDbHelper = new DbHelper(ctx, DATABASE_NAME, DATABASE_VERSION, DATABASE_CREATE);
		open();
	}

	public AutoCompleteDb open() {
		mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mDbHelper.close();
	}

	/**
	 * SQLiteOpenHelper keeps the database it opened and reopens it after close().
	 */
	private SQLiteDatabase getDb() {
		return mDbHelper.getWritableDatabase();
	}

	public boolean deleteAllAutocomplete() {
		return getDb().delete(DATABASE_TABLE, null, null) > 0;
	}

	/**
	 * Highest row id, 0 when the table is empty.
	 */
	public long getMaxId() {
		return DatabaseUtils.longForQuery(getDb(), "SELECT MAX(" + KEY_ROWID + ") FROM " + DATABASE_TABLE, null);
	}

	/**
	 * Adds the name/value lines of the file (format in the class comment) in one transaction.
	 */
	public void fillDbFromFile(File file) throws IOException {
		SQLiteDatabase db = getDb();
		BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		SQLiteStatement insert = db.compileStatement("INSERT INTO " + DATABASE_TABLE
				+ " (" + KEY_NOM + ", " + KEY_VALEUR + ") VALUES (?, ?)");
		db.beginTransaction();
		try {
			// first line: file date
			String line = br.readLine();
			while ((line = br.readLine()) != null) {
				if (line.startsWith("//"))
					continue;
				int sep = line.indexOf(SEPARATEUR);
				if (sep == -1)
					continue;
				String nom = line.substring(0, sep).trim();
				String valeur = line.substring(sep + SEPARATEUR.length()).trim();
				if (nom.length() == 0 || valeur.length() == 0)
					continue;
				insert.bindString(1, nom);
				insert.bindString(2, valeur);
				insert.executeInsert();
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			insert.close();
			br.close();
		}
	}

	/**
	 * Rows (_id, nom) whose name contains the filter, sorted by name; all rows for "".
	 */
	public Cursor getAutoCompleteCursor(String filter) {
		return getDb().query(DATABASE_TABLE, new String[] { KEY_ROWID, KEY_NOM },
				KEY_NOM + " LIKE ?", new String[] { "%" + filter + "%" }, null, null, KEY_NOM);
	}

	/**
	 * Hidden value of the stop with exactly this name, or null when there is none.
	 */
	public String getAutoCompleteValue(String name) {
		Cursor c = getDb().query(DATABASE_TABLE, new String[] { KEY_VALEUR },
				KEY_NOM + "=?", new String[] { name }, null, null, KEY_ROWID, "1");
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}
}
