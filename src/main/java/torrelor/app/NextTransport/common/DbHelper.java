package torrelor.app.NextTransport.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the database of one of the app's tables, creating the table with the given statements.
 * On a version change the table is dropped and created again.
 */
public class DbHelper extends SQLiteOpenHelper {

	private final String mTable;
	private final String[] mCreate;

	public DbHelper(Context context, String name, int version, String table, String... create) {
		super(context, name, null, version);
		mTable = table;
		mCreate = create;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String statement : mCreate) {
			db.execSQL(statement);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + mTable);
		onCreate(db);
	}
}
