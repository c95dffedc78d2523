package torrelor.app.NextTransport.horaires;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import torrelor.app.NextTransport.common.Constants;
import torrelor.app.NextTransport.common.DbHelper;
import torrelor.app.NextTransport.common.HorairesHelper;

/**
 * Access to the schedules table: one row per departure of a route (ville, ligne, arret,
 * direction), with the id of its period, its day codes (Calendar.DAY_OF_WEEK digits, e.g.
 * "23456"), its hour (0-23) and minute. A service day runs from Constants.SCHED_HOUR_CHANGEDAY
 * to the same hour the next morning, so a departure at 0h-3h belongs to the day before.
 */
public class HorairesDbAdapter {

	private static final String DATABASE_NAME = "horaires.db";
	private static final String DATABASE_TABLE = "horaires";
	private static final int DATABASE_VERSION = 1;

	private static final String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE + " ("
			+ Constants.KEY_SCHEDID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ Constants.KEY_LABEL + " TEXT, "
			+ Constants.KEY_LABELDETAILS + " TEXT, "
			+ Constants.KEY_VILLE + " TEXT NOT NULL, "
			+ Constants.KEY_LIGNE + " TEXT NOT NULL, "
			+ Constants.KEY_ARRET + " TEXT NOT NULL, "
			+ Constants.KEY_DIRECTION + " TEXT NOT NULL, "
			+ Constants.KEY_PERIODE + " TEXT NOT NULL, "
			+ Constants.KEY_DAY + " TEXT NOT NULL, "
			+ Constants.KEY_HOUR + " INTEGER NOT NULL, "
			+ Constants.KEY_MINUTE + " INTEGER NOT NULL);";

	private static final String WHERE_ROUTE = Constants.KEY_VILLE + " = ? AND "
			+ Constants.KEY_LIGNE + " = ? AND " + Constants.KEY_ARRET + " = ? AND "
			+ Constants.KEY_DIRECTION + " = ?";

	private static final String WHERE_ROUTE_DAY = WHERE_ROUTE + " AND " + Constants.KEY_PERIODE
			+ " = ? AND " + Constants.KEY_DAY + " LIKE ?";

	/**
	 * Departures of one service day with the minutes left until each one. Parameters: the change
	 * of day hour, the current time in minutes of that service day (minus 1440 per day ahead), the
	 * route, the period, the day pattern and the maximum number of rows.
	 */
	private static final String QUERY_NEXT = "SELECT " + Constants.KEY_HOUR + ", "
			+ Constants.KEY_MINUTE + ", " + Constants.KEY_LABELDETAILS + ", "
			+ Constants.KEY_REMAININGMINUTES
			+ " FROM (SELECT " + Constants.KEY_SCHEDID + ", " + Constants.KEY_HOUR + ", "
			+ Constants.KEY_MINUTE + ", " + Constants.KEY_LABELDETAILS + ", "
			+ "(CASE WHEN " + Constants.KEY_HOUR + " < CAST(? AS INTEGER) THEN "
			+ Constants.KEY_HOUR + " + 24 ELSE " + Constants.KEY_HOUR + " END) * 60 + "
			+ Constants.KEY_MINUTE + " - CAST(? AS INTEGER) AS " + Constants.KEY_REMAININGMINUTES
			+ " FROM " + DATABASE_TABLE + " WHERE " + WHERE_ROUTE_DAY + ")"
			+ " WHERE " + Constants.KEY_REMAININGMINUTES + " >= 0"
			+ " ORDER BY " + Constants.KEY_REMAININGMINUTES + ", " + Constants.KEY_SCHEDID
			+ " LIMIT CAST(? AS INTEGER)";

	private final Context mCtx;
	private DbHelper mDbHelper;
	private SQLiteDatabase mDb;


	public HorairesDbAdapter(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * Opens (creating it if needed) the schedules database and returns this adapter.
	 */
	public HorairesDbAdapter open() throws SQLException {
		mDbHelper = new DbHelper(mCtx, DATABASE_NAME, DATABASE_VERSION, DATABASE_CREATE);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		if (mDbHelper != null) {
			mDbHelper.close();
		}
	}

	public void beginTransaction() {
		mDb.beginTransaction();
	}

	public void setTransactionSuccessful() {
		mDb.setTransactionSuccessful();
	}

	public void endTransaction() {
		mDb.endTransaction();
	}

	/**
	 * Inserts one departure and returns its row id, or -1 on failure.
	 */
	public long insertSchedule(String label, String labelDetails, String ville, String ligne,
			String arret, String direction, String periode, String day, int hour, int minute) {
		ContentValues values = new ContentValues();
		values.put(Constants.KEY_LABEL, label);
		values.put(Constants.KEY_LABELDETAILS, labelDetails);
		values.put(Constants.KEY_VILLE, ville);
		values.put(Constants.KEY_LIGNE, ligne);
		values.put(Constants.KEY_ARRET, arret);
		values.put(Constants.KEY_DIRECTION, direction);
		values.put(Constants.KEY_PERIODE, periode);
		values.put(Constants.KEY_DAY, day);
		values.put(Constants.KEY_HOUR, hour);
		values.put(Constants.KEY_MINUTE, minute);
		return mDb.insert(DATABASE_TABLE, null, values);
	}

	/**
	 * Deletes every departure of one route.
	 */
	public boolean deleteAllAdaptedSchedules(String ville, String ligne, String arret,
			String direction) {
		return mDb.delete(DATABASE_TABLE, WHERE_ROUTE,
				new String[] { ville, ligne, arret, direction }) > 0;
	}

	/**
	 * Deletes the departures of every route.
	 */
	public boolean deleteAllSchedules() {
		return mDb.delete(DATABASE_TABLE, null, null) > 0;
	}

	/**
	 * Returns the departures (columns _id, hour, minute) of one route in one period whose day
	 * codes contain day, ordered by hour and minute.
	 */
	public Cursor fetchAdaptedSchedulesFiche(String ville, String ligne, String arret,
			String direction, String periode, String day) {
		return mDb.query(DATABASE_TABLE,
				new String[] { Constants.KEY_SCHEDID, Constants.KEY_HOUR, Constants.KEY_MINUTE },
				WHERE_ROUTE_DAY,
				new String[] { ville, ligne, arret, direction, periode,
						"%" + day + "%" },
				null, null, Constants.KEY_HOUR + ", " + Constants.KEY_MINUTE);
	}

	/**
	 * Returns at most n next departures of one route from now, in time order: the rest of the
	 * current service day, then the following ones up to tomorrow's. Today's service day uses
	 * periodeToday (so does yesterday's, still running before SCHED_HOUR_CHANGEDAY), tomorrow's
	 * uses periodeTomorrow. Each element is { "HH:mm", details stored with the departure }. The
	 * list is empty, never null, when nothing matches (e.g. a period "erreur").
	 */
	public ArrayList<String[]> getNextHoraires(int n, String ville, String ligne, String arret,
			String direction, String periodeToday, String periodeTomorrow) {
		ArrayList<String[]> nextHoraires = new ArrayList<String[]>();

		Calendar now = Calendar.getInstance();
		int nowMinutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		// Before the change of day hour the previous service day is still running, and its
		// times after midnight count from 24h.
		int firstDay = 0;
		if (now.get(Calendar.HOUR_OF_DAY) < Constants.SCHED_HOUR_CHANGEDAY) {
			firstDay = -1;
			nowMinutes += 24 * 60;
		}

		for (int offset = firstDay; offset <= 1 && nextHoraires.size() < n; offset++) {
			String periode = (offset < 1) ? periodeToday : periodeTomorrow;
			int minutesBefore = nowMinutes - (offset - firstDay) * 24 * 60;

			Cursor cursor = mDb.rawQuery(QUERY_NEXT, new String[] {
					String.valueOf(Constants.SCHED_HOUR_CHANGEDAY), String.valueOf(minutesBefore),
					ville, ligne, arret, direction, periode,
					"%" + getDayCode(ville, now, offset) + "%",
					String.valueOf(n - nextHoraires.size()) });
			try {
				while (cursor.moveToNext()) {
					int hour = cursor.getInt(cursor.getColumnIndexOrThrow(Constants.KEY_HOUR));
					int minute = cursor.getInt(cursor.getColumnIndexOrThrow(Constants.KEY_MINUTE));
					String details = cursor.getString(
							cursor.getColumnIndexOrThrow(Constants.KEY_LABELDETAILS));
					nextHoraires.add(new String[] {
							String.format(Locale.FRENCH, "%02d:%02d", hour, minute),
							details == null ? "" : details });
				}
			} finally {
				cursor.close();
			}
		}
		return nextHoraires;
	}

	/**
	 * Day code of today plus offset days, as HorairesListe's fiche display computes it: a holiday
	 * is a Sunday (1), Lyon's 1 May is 10, any other day is its Calendar.DAY_OF_WEEK.
	 */
	private static String getDayCode(String ville, Calendar now, int offset) {
		Calendar c = (Calendar) now.clone();
		c.add(Calendar.DAY_OF_MONTH, offset);
		int ferie = HorairesHelper.isJourFerie(c.get(Calendar.DAY_OF_MONTH),
				c.get(Calendar.MONTH) + 1, ville);
		if (ferie == 1) {
			return String.valueOf(Calendar.SUNDAY);
		} else if (ferie == 2) {
			return "10";
		}
		return String.valueOf(c.get(Calendar.DAY_OF_WEEK));
	}
}
