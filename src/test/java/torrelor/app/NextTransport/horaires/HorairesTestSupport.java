package torrelor.app.NextTransport.horaires;

import static org.robolectric.Shadows.shadowOf;
import static torrelor.app.NextTransport.StandInTest.next;
import static torrelor.app.NextTransport.StandInTest.openEntry;
import static torrelor.app.NextTransport.StandInTest.started;
import static torrelor.app.NextTransport.StandInTest.waitFor;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import torrelor.app.NextTransport.NeTrMainTest;
import torrelor.app.NextTransport.R;
import torrelor.app.NextTransport.common.HorairesHelper;

/** Shared steps of the favourites, next departures and widget tests. */
public class HorairesTestSupport {

	public static final int LYON = 0, MULHOUSE = 1, STRASBOURG = 2;

	private static final TimeZone ZONE = TimeZone.getDefault();

	/**
	 * Sets the app's clock (its default time zone) to the coming dayOfWeek at hour:minute, in a
	 * week with no holiday from the day before to the day after.
	 */
	public static void pinClock(int dayOfWeek, int hour, int minute) {
		long now = System.currentTimeMillis();
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.setTimeInMillis(now);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		while (c.get(Calendar.DAY_OF_WEEK) != dayOfWeek || holiday(c, -1) || holiday(c, 0) || holiday(c, 1))
			c.add(Calendar.DAY_OF_MONTH, 1);
		TimeZone.setDefault(new SimpleTimeZone((int) (c.getTimeInMillis() - now), "Test"));
	}

	private static boolean holiday(Calendar c, int days) {
		Calendar d = (Calendar) c.clone();
		d.add(Calendar.DAY_OF_MONTH, days);
		return HorairesHelper.isJourFerie(d.get(Calendar.DAY_OF_MONTH), d.get(Calendar.MONTH) + 1, "Mulhouse") != 0;
	}

	public static void unpinClock() {
		TimeZone.setDefault(ZONE);
	}

	/** Home: chooses the city and opens its favourites from the grid's Horaires entry. */
	public static FavorisListe openFavoris(int city) {
		return openEntry(NeTrMainTest.start(), city, "Horaires", FavorisListe.class);
	}

	/** Home, the city's favourites, then a click on the favourite at position: its departures. */
	public static ActivityController<HorairesListe> openHoraires(int city, int position) {
		FavorisListe favoris = openFavoris(city);
		ListView list = favoris.getListView();
		list.performItemClick(null, position, list.getAdapter().getItemId(position));
		return started(favoris, HorairesListe.class);
	}

	/** Waits until the departures screen has hidden its progress panel. */
	public static void waitForList(final HorairesListe horaires) throws Exception {
		waitFor("departures shown", () -> horaires.findViewById(R.id.progress_panel).getVisibility() != View.VISIBLE);
	}

	/** Stores a favourite as the add form does (title "L : A vers D", n departures). */
	public static long favori(Context context, String ville, String ligne, String arret, String direction, int n) {
		FavorisDbAdapter db = new FavorisDbAdapter(context).open();
		long id = db.createFavoris(ligne + " : " + arret + " vers " + direction, ville, ligne, arret, direction, 0, n);
		db.close();
		return id;
	}

	/** The number of rows of a query; the cursor is closed. */
	public static int count(Cursor cursor) {
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/** A long press on the list row at position, then the context menu item with this title. */
	public static void contextItem(FavorisListe favoris, int position, int title) {
		ListView list = favoris.getListView();
		ContextMenuBuilder menu = new ContextMenuBuilder(favoris);
		AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position,
				list.getAdapter().getItemId(position));
		menu.setCurrentMenuInfo(info);
		favoris.onCreateContextMenu(menu, list, info);
		favoris.onContextItemSelected(find(menu, favoris.getString(title)));
		ShadowLooper.idleMainLooper();
	}

	private static MenuItem find(Menu menu, String title) {
		for (int i = 0; i < menu.size(); i++)
			if (title.equals(String.valueOf(menu.getItem(i).getTitle())))
				return menu.getItem(i);
		return null;
	}

	/** Presses the latest dialog's button (AlertDialog.BUTTON_POSITIVE or BUTTON_NEGATIVE). */
	public static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	public static String latestDialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	/** The list's rows as text: the time of a departure or the hour of a fiche row. */
	public static List<String> rows(ListAdapter adapter) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Object row = adapter.getItem(i);
			rows.add(row instanceof String[] ? ((String[]) row)[0]
					: row instanceof HorairesListe.Fiche ? ((HorairesListe.Fiche) row).getObjet() : String.valueOf(row));
		}
		return rows;
	}
}
