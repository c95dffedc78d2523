/*
 * Robolectric tests for home-screen widgets A and B. A favourite is created, chosen for one widget
 * from the favourites' long-press menu, the widget is added through ShadowAppWidgetManager, and
 * then the service's views are built and applied as the home screen would apply them. A tap on the
 * widget is then followed through home and the favourites to the chosen timetable. Each test pins
 * the clock so departure times are fixed, and tearDown unpins it. The last test sets both widgets
 * to different cities and checks that each keeps its own.
 */
package torrelor.app.NextTransport.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static torrelor.app.NextTransport.horaires.HorairesTestSupport.*;

import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import torrelor.app.NextTransport.NeTrMain;
import torrelor.app.NextTransport.R;
import torrelor.app.NextTransport.StandInTest;
import torrelor.app.NextTransport.horaires.FavorisListe;
import torrelor.app.NextTransport.horaires.HorairesListe;

/** Widgets A and B: provider, refresh, the service's views and the tap that opens the app. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest extends StandInTest {

	private static final String VAULX = "Vaulx-en-Velin La Soie";
	/**
	 * The label and time of the next departure, then of the following one, e.g. "Prochain ",
	 * "23:43", "Suivant ", "00:03".
	 */
	private static final int[] DEPARTURES = { R.id.horaire1_debut, R.id.horaire1, R.id.horaire2_debut, R.id.horaire2 };

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		// Later tests would otherwise run on the pinned clock.
		unpinClock();
	}

	/** The city's first favourite, chosen for a widget from its long-press menu: its departures
	 * are downloaded, then the widget is set. */
	private void chooseForWidget(int city, int menuTitle) throws Exception {
		FavorisListe favoris = openFavoris(city);
		// Kept so the wait only accepts a new dialog with the widget-set message.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		contextItem(favoris, 0, menuTitle);
		HorairesListe horaires = next(favoris, HorairesListe.class);
		waitFor("widget set", () -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& app.getString(R.string.widget_hasbeen_set).equals(latestDialogMessage()));
		press(AlertDialog.BUTTON_POSITIVE);
		// After OK, the timetable opened for the choice is closed.
		assertTrue(horaires.isFinishing());
	}

	/** The views that the service builds with the timetable, applied as the home screen would. */
	private View viewsOfA() {
		NeTrServiceA service = Robolectric.buildService(NeTrServiceA.class).create().get();
		return applied(() -> service.buildUpdate(service, true, 0));
	}

	private View viewsOfB() {
		NeTrServiceB service = Robolectric.buildService(NeTrServiceB.class).create().get();
		return applied(() -> service.buildUpdate(service, true, 0));
	}

	/** Applies the views that a service's update builds; the update leaves no database open. */
	private View applied(Supplier<RemoteViews> update) {
		// Snapshot of open databases before the update; afterwards every open one must be among
		// them, so the update closed any it opened.
		List<?> open = openDatabases();
		View views = update.get().apply(app, new FrameLayout(app));
		assertTrue(open.containsAll(openDatabases()));
		return views;
	}

	private static List<?> openDatabases() {
		// getActiveDatabases is not public, so it is called by reflection.
		return ReflectionHelpers.callStaticMethod(SQLiteDatabase.class, "getActiveDatabases");
	}

	private static List<String> texts(View views, int... ids) {
		List<String> texts = new ArrayList<String>();
		for (int id : ids)
			texts.add(((TextView) views.findViewById(id)).getText().toString());
		return texts;
	}

	/** Adds the widget (the provider's update), then presses its refresh button: each starts the
	 * service. Returns the widget's view. */
	private View addWidget(Class<? extends android.appwidget.AppWidgetProvider> provider, Class<?> service) {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		// Creating the widget runs the provider's update, which must start the service.
		int id = widgets.createWidget(provider, R.layout.album_appwidget_4x1a);
		assertEquals(service.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		View widget = widgets.getViewFor(id);
		// The refresh button starts the service again; getNextStartedService consumed the first
		// start, so this checks a new one.
		widget.findViewById(R.id.control_next).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(service.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		return widget;
	}

	/** A tap on the widget: home opens the favourites of the widget's city, which open its favourite. */
	private HorairesListe tap(View widget, String aOrB, String city) {
		widget.findViewById(R.id.main_appwidget).performClick();
		Intent tap = shadowOf(app).getNextStartedActivity();
		// The tap's intent names the widget, A or B, in optionwidget.
		assertEquals(aOrB, tap.getStringExtra("optionwidget"));
		NeTrMain home = Robolectric.buildActivity(NeTrMain.class, tap).setup().get();
		ShadowLooper.idleMainLooper();
		// Home opened by the tap switches the stored city to the widget's city before opening its
		// favourites.
		assertEquals(city, home.getSharedPreferences(NeTrMain.PREFS_NAME, 0).getString("ville", null));
		FavorisListe favoris = next(home, FavorisListe.class);
		assertEquals(city, favoris.getIntent().getStringExtra("optionville"));
		return next(favoris, HorairesListe.class);
	}

	@Test
	public void widgetAShowsItsFavouritesNextTwoDeparturesAndATapOpensIt() throws Exception {
		pinClock(Calendar.FRIDAY, 23, 35);
		long id = favori(app, "Lyon", "A", "Bellecour", VAULX, 5);
		chooseForWidget(LYON, R.string.menu_widgetfavorite);
		View widget = addWidget(NeTrAppWidgetProvider4x1A.class, NeTrServiceA.class);
		View views = viewsOfA();
		assertEquals("Lyon - Ligne A - Bellecour vers " + VAULX, texts(views, R.id.title1).get(0));
		// At 23:35 the next two departures cross midnight.
		assertEquals(Arrays.asList("Prochain ", "23:43", "Suivant ", "00:03"), texts(views, DEPARTURES));
		HorairesListe horaires = tap(widget, "A", "Lyon");
		assertEquals(id, horaires.getIntent().getLongExtra("_id", 0));
		waitForList(horaires);
	}

	@Test
	public void widgetBShowsItsFavouritesNextTwoDeparturesAndATapOpensItsCity() throws Exception {
		pinClock(Calendar.FRIDAY, 23, 35);
		long id = favori(app, "Mulhouse", "1", "Porte Jeune", "Châtaignier", 5);
		chooseForWidget(MULHOUSE, R.string.menu_widgetfavoriteB);
		View widget = addWidget(NeTrAppWidgetProvider4x1B.class, NeTrServiceB.class);
		View views = viewsOfB();
		assertEquals("Mulhouse - Ligne 1 - Porte Jeune vers Châtaignier", texts(views, R.id.title1).get(0));
		assertEquals(Arrays.asList("Prochain ", "23:49", "Suivant ", "00:04"), texts(views, DEPARTURES));
		HorairesListe horaires = tap(widget, "B", "Mulhouse");
		assertEquals(id, horaires.getIntent().getLongExtra("_id", 0));
		waitForList(horaires);
	}

	@Test
	public void widgetSaysWhenNoFavouriteIsChosenAndCanShowEachRunsTerminus() throws Exception {
		pinClock(Calendar.FRIDAY, 16, 55);
		// With no favourite chosen, widget B shows the app name and a message instead of times.
		assertEquals(Arrays.asList("Next Transport", "Aucun favori n'est sélectionné..."),
				texts(viewsOfB(), R.id.horaire1, R.id.horaire2_details));

		favori(app, "Lyon", "A", "Bellecour", VAULX, 5);
		chooseForWidget(LYON, R.string.menu_widgetfavoriteB);
		// With the terminus option on, each departure shows its run's destination instead of the
		// logo.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("widgetb_display_terminus", true).commit();
		View views = viewsOfB();
		// 17:08 is a short run to Hôtel de Ville
		assertEquals(Arrays.asList("17:03 - " + VAULX, "17:08 - Hôtel de Ville - Louis Pradel"),
				texts(views, R.id.horaire1_details, R.id.horaire2_details));
		assertEquals(View.GONE, views.findViewById(R.id.widget_logo).getVisibility());
	}

	@Test
	public void widgetsOfTwoCitiesEachShowTheirOwnCitysDepartures() throws Exception {
		pinClock(Calendar.FRIDAY, 23, 35);
		favori(app, "Lyon", "A", "Bellecour", VAULX, 5);
		favori(app, "Mulhouse", "1", "Porte Jeune", "Châtaignier", 5);
		chooseForWidget(LYON, R.string.menu_widgetfavorite);
		assertEquals(Arrays.asList("Prochain ", "23:43", "Suivant ", "00:03"), texts(viewsOfA(), DEPARTURES));
		chooseForWidget(MULHOUSE, R.string.menu_widgetfavoriteB);
		assertEquals(Arrays.asList("Prochain ", "23:49", "Suivant ", "00:04"), texts(viewsOfB(), DEPARTURES));
		// Choosing a Mulhouse favourite for B leaves widget A on its Lyon favourite.
		assertEquals(Arrays.asList("Prochain ", "23:43", "Suivant ", "00:03"), texts(viewsOfA(), DEPARTURES));
	}
}
