package torrelor.app.NextTransport.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the database of one of the app's tables, creating the table with the given statements.
 */
public class DbHelper extends SQLiteOpenHelper {

	private final String[] mCreate;

	public DbHelper(Context context, String name, int version, String... create) {
		super(context, name, null, version);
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
	}
}
