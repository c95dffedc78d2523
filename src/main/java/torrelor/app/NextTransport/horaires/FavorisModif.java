/*
 * Provides the Android screen that creates or edits a saved transit favourite: a title, a line, a
 * stop, a direction and a count of schedules, all for the city passed in the intent. Three chained
 * spinners are filled from HorairesHelper lookups, so choosing a line reloads stops and
 * directions, and choosing a stop reloads directions. Stored values are read from FavorisDbAdapter
 * on a background thread, and widgets are changed through runOnUiThread. The validate action
 * writes the row and, for a new favourite, opens HorairesListe; back or up restores the initial
 * values and cancels.
 */
package torrelor.app.NextTransport.horaires;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import torrelor.app.NextTransport.R;
import torrelor.app.NextTransport.common.HorairesHelper;

public class FavorisModif extends SherlockActivity {

	ProgressDialog mProgressDialog = null;

	/**
	 * Request code used when the schedules list is opened after a new favourite is saved.
	 */
	private static final int ACTIVITY_SCHEDULES = 1;
	/**
	 * Id of the validate action, added in onCreateOptionsMenu and matched in
	 * onOptionsItemSelected.
	 */
	private static final int ID_ACTION_VALID = Menu.FIRST;

	private Spinner ligneSpinner;
	private ArrayAdapter<String> adapter_ligne;
	private String[] mArray_lignes;
	private Spinner arretSpinner;
	private ArrayAdapter<String> adapter_arret;
	private String[] mArray_arrets;
	private Spinner directionSpinner;
	private ArrayAdapter<String> adapter_direction;
	private String[] mArray_directions;

	private EditText mTitleText;
	private EditText mNbHorairesText;
	private String mTitleIni;
	private String mNbHorairesIni;
	private Long mRowId;
	private String mVille;
	private String mLigne;
	/**
	 * The *Ini fields hold the row as first read; the string "null" means nothing was read, which
	 * updateFavori checks before comparing titles.
	 */
	private String mLigneIni;
	private String mArret;
	private String mArretIni;
	private String mDirection;
	private String mDirectionIni;
	/**
	 * Sentinel meaning no selection has been reported since the last reset; the line and stop
	 * listeners skip their first event after a reset, so a programmatic setSelection does not
	 * start a reload.
	 */
	private static final int POSITION_NULL = -5;
	private int mLignePosition;
	private int mArretPosition;
	private int mDirectionPosition;

	private FavorisDbAdapter mDbHelper;

	/**
	 * True when there is no row id; otherwise it comes from the "newFavori" extra, defaulting to
	 * false. After a save it decides whether the schedules list opens.
	 */
	private boolean mIsNewFavorite = true;

	@Override
	protected void onCreate(Bundle theBundle) {
		super.onCreate(theBundle);

		super.onCreate(theBundle);
		setContentView(R.layout.favoris_modif);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		mDbHelper = new FavorisDbAdapter(this);
		mDbHelper.open();

		Bundle extras = getIntent().getExtras();
		mVille = (extras != null) ? extras.getString("optionville") : null;

		// Every selection starts on the placeholder text, which updateFavori rejects, so nothing
		// can be saved until each spinner holds a real choice.
		mLigne = getString(R.string.spinner_default);
		mArret = getString(R.string.spinner_default);
		mDirection = getString(R.string.spinner_default);
		mLignePosition = POSITION_NULL;
		mArretPosition = POSITION_NULL;
		mDirectionPosition = POSITION_NULL;

		/* Champ Titre */
		mTitleText = (EditText) findViewById(R.id.title);
		mLigneIni = "null";
		mArretIni = "null";
		mDirectionIni = "null";

		/* Champ Horaires */
		mNbHorairesText = (EditText) findViewById(R.id.NbHoraires);
		// Default count for a new favourite; populateFields overwrites it for an existing row.
		mNbHorairesText.setText("5");

		// An id saved by onSaveInstanceState wins over the intent extra, so a recreated activity
		// keeps editing the row a first save created.
		mRowId = (theBundle != null && theBundle.containsKey("_id")) ? theBundle.getLong("_id") : null;

		if (mRowId == null) {
			mRowId = (extras != null && extras.containsKey("_id")) ? extras.getLong("_id") : null;
		}

		if (mRowId != null) {
			mIsNewFavorite = ((extras != null) ? extras
					.getBoolean("newFavori") : false);
		} else {
			mIsNewFavorite = true;
		}

		/* Spinners ligne, arret, direction */
		createLigneSpinner();
		createArretsSpinner();
		createDirectionsSpinner();

		/* Populate fields */
		Thread thread_populateFields = new Thread(new Runnable() {
			public void run() {
				populateIniFields();
				populateFields();
			}
		});
		thread_populateFields.start();
	}

	/* Lit les valeurs initiales du favori */
	private void populateIniFields() {
		// For a new favourite the *Ini strings stay "null" and mTitleIni and mNbHorairesIni stay
		// null.
		if (mRowId != null) {
			Cursor trajet = mDbHelper.fetchFavori(mRowId);
			mTitleIni = trajet.getString(trajet
					.getColumnIndexOrThrow("title"));
			mLigneIni = trajet.getString(trajet
					.getColumnIndexOrThrow("ligne"));
			mArretIni = trajet.getString(trajet
					.getColumnIndexOrThrow("arret"));
			mDirectionIni = trajet.getString(trajet
					.getColumnIndexOrThrow("direction"));
			mNbHorairesIni = trajet.getString(trajet
					.getColumnIndexOrThrow("urgent_delay"));

		} else {
			initTitleText(getString(R.string.newTrajet_name));
		}
	}

	/* Restaure les valeurs initiales des champs */
	private void restoreIniFields() {
		// Positions are reset to POSITION_NULL before the spinners are refilled, so the line and
		// stop listeners ignore the reselection instead of reloading.
		if (mRowId != null) {
			mTitleText.setText(mTitleIni);
			mLigne = mLigneIni;
			mArret = mArretIni;
			mDirection = mDirectionIni;
			mLignePosition = POSITION_NULL;
			mArretPosition = POSITION_NULL;
			mDirectionPosition = POSITION_NULL;

			initLigneSpinner(mLigneIni);
			initArretSpinner(mArretIni);
			initDirectionSpinner(mDirectionIni);

			mNbHorairesText.setText(mNbHorairesIni);
		} else {
			mTitleText.setText(getString(R.string.newTrajet_name));
		}
	}

	/**
	 * Loads the city's lines on the calling thread, then rebuilds the adapter on the UI thread as
	 * the placeholder at index 0 followed by the lines, and selects the given line by name; an
	 * unknown name makes getPosition return -1.
	 */
	private void initLigneSpinner(final String ligne) {
		try {
			mArray_lignes = HorairesHelper.getLignesFromVille(getBaseContext(),
					mVille);
		} catch (Exception e) {
			e.printStackTrace();
		}

		runOnUiThread(new Runnable() {
			public void run() {
				int selectedPos;

				adapter_ligne.clear();
				// Clearing first and adding the placeholder again keeps repeated loads from
				// stacking entries.
				adapter_ligne.add(getString(R.string.spinner_default));
				// A first load that failed (no lines file, no connection) leaves the array null.
				for (int k = 0; mArray_lignes != null && k < mArray_lignes.length; k++) {
					adapter_ligne.add(mArray_lignes[k]);
				}
				selectedPos = adapter_ligne.getPosition(ligne);
				ligneSpinner.setAdapter(adapter_ligne);
				ligneSpinner.setSelection(selectedPos);
			}
		});
	}

	/**
	 * Looks stops up by mVille and the current mLigne, so mLigne must be set before the call.
	 * Entries equal to "-1" are left out and the given stop is selected by name.
	 */
	private void initArretSpinner(final String arret) {
		mArray_arrets = HorairesHelper.getArretsFromLigneVille(getBaseContext(),
				mVille, mLigne);

		runOnUiThread(new Runnable() {
			public void run() {
				int selectedPos;

				adapter_arret.clear();
				adapter_arret.add(getString(R.string.spinner_default));
				for (int k = 0; k < mArray_arrets.length; k++) {
					if (!"-1".equalsIgnoreCase(mArray_arrets[k])) {
						adapter_arret.add(mArray_arrets[k]);
						if (arret.equalsIgnoreCase(adapter_arret.getItem(k))) {
						}
					}
				}

				selectedPos = adapter_arret.getPosition(arret);
				arretSpinner.setAdapter(adapter_arret);
				arretSpinner.setSelection(selectedPos);
			}
		});
	}

	/**
	 * Looks directions up by city and current line and drops "-1" and "-2" entries.
	 */
	private void initDirectionSpinner(final String direction) {
		mArray_directions = HorairesHelper.getDirectionsFromVilleLigne(
				getBaseContext(), mVille, mLigne);

		runOnUiThread(new Runnable() {
			public void run() {
				int selectedPos;

				adapter_direction.clear();
				adapter_direction.add(getString(R.string.spinner_default));
				for (int k = 0; k < mArray_directions.length; k++) {
					if (!"-1".equalsIgnoreCase(mArray_directions[k])
							&& !"-2".equalsIgnoreCase(mArray_directions[k])) {
						adapter_direction.add(mArray_directions[k]);
					}
				}
				directionSpinner.setAdapter(adapter_direction);

				// When the current stop is also a direction, it is removed and index 1 selected:
				// [placeholder, A, B] with stop A becomes [placeholder, B] with B chosen.
				// Otherwise the given direction is selected by name.
				if ((adapter_direction.getPosition(mArret) != -1)
						&& !getString(R.string.spinner_default)
								.equalsIgnoreCase(mArret)) {
					adapter_direction.remove(mArret);
					directionSpinner.setSelection(1);
				} else {
					selectedPos = adapter_direction.getPosition(direction);
					directionSpinner.setSelection(selectedPos);
				}
			}
		});
	}

	private void initTitleText(final String title) {
		runOnUiThread(new Runnable() {
			public void run() {
				mTitleText.setText(title);
			}
		});
	}

	private void initNbHorairesText(final String nbHoraires) {
		runOnUiThread(new Runnable() {
			public void run() {
				mNbHorairesText.setText(nbHoraires);
			}
		});
	}

	/* Remplit les champs Titre, Ligne, Arret et Direction */
	private void populateFields() {
		// mLigne is assigned before the stop and direction spinners are filled because both look
		// up by it; each widget is then set from the same cursor row.
		if (mRowId != null) {
			Cursor trajet = mDbHelper.fetchFavori(mRowId);
			initTitleText(trajet.getString(trajet
					.getColumnIndexOrThrow("title")));
			mLigne = trajet.getString(trajet
					.getColumnIndexOrThrow("ligne"));
			initLigneSpinner(mLigne);
			mArret = trajet.getString(trajet
					.getColumnIndexOrThrow("arret"));
			initArretSpinner(mArret);
			mDirection = trajet.getString(trajet
					.getColumnIndexOrThrow("direction"));
			initDirectionSpinner(mDirection);
			String nbHoraires = trajet
					.getString(trajet
							.getColumnIndexOrThrow("urgent_delay"));
			initNbHorairesText(nbHoraires);
		} else {
			// For a new favourite only the title and the line list are filled; stops and
			// directions wait for a line choice.
			initTitleText(getString(R.string.newTrajet_name));
			initLigneSpinner(mLigne);
		}
	}

	/* Recupere un String et convertit en int */
	private int nbHoraires(String theNb) {

		// Keeps only digit characters and parses them, so "1a2" gives 12 and text without digits
		// gives 0, which updateFavori rejects. A digit run beyond int range makes parseInt throw
		// NumberFormatException.
		String nb = "";

		for (int k = 0; k < theNb.length(); k++) {
			char c = theNb.charAt(k);
			if (Character.isDigit(c)) {
				nb = nb.concat(theNb.substring(k, k + 1));
			}
		}

		int nbResult = 0;
		if (nb.length() > 0) {
			nbResult = Integer.parseInt(nb);
		}
		return nbResult;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the row id is kept; on recreation the fields are reloaded from that row.
		if (mRowId != null) {
			outState.putLong("_id", mRowId);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Thread thread_populateFields = new Thread(new Runnable() {
			public void run() {
				populateFields();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the adapter opened in onCreate.
		mDbHelper.close();
	}

	/* Update d'un favori */
	private boolean updateFavori() {
		// Returns true whenever validation passes, whether or not the create call produced an id.
		String title = mTitleText.getText().toString();
		/* Nom trajet par defaut */
		if (title.equals(getString(R.string.newTrajet_name))) {
			title = mLigne.toString() + " : " + mArret.toString() + " vers "
					+ mDirection.toString();
		}

		/* Si favori existant */
		else if (!mLigneIni.equals("null") && !mArretIni.equals("null")
				&& !mDirectionIni.equals("null")) {

			/*
			 * Si le nom n'a pas change, alors on suppose que c'est celui par
			 * defaut donc on l'actualise avec les nouvelles valeurs
			 */
			if (title.equals(mLigneIni.toString() + " : "
					+ mArretIni.toString() + " vers "
					+ mDirectionIni.toString())) {

				title = mLigne.toString() + " : " + mArret.toString()
						+ " vers " + mDirection.toString();
			}
		}

		int nbHoraires = nbHoraires(mNbHorairesText.getText().toString());
		String default_value = getString(R.string.spinner_default);
		boolean valid = false;

		/*
		 * Si Title / Ville / Ligne / Arret / Direction saisis et valeur de
		 * conversion du champ nbHoraires diff de 0
		 */
		if (title.length() != 0 && title.indexOf(default_value) == -1
				&& mVille.length() != 0 && !default_value.equals(mVille)
				&& mLigne.length() != 0 && !default_value.equals(mLigne)
				&& mArret.length() != 0 && !default_value.equals(mArret)
				&& mDirection.length() != 0 && !default_value.equals(mDirection)
				&& nbHoraires != 0) {

			/* Si mRowId null alors creation, sinon modification */
			if (mRowId == null) {
				long id = mDbHelper.createFavoris(title, mVille, mLigne, mArret,
						mDirection, 0, nbHoraires);
				// Keeping the new id in mRowId makes a later validate update the same row and
				// gives the schedules list its id.
				if (id > 0) {
					mRowId = id;
				}
			} else {
				mDbHelper.updateFavori(mRowId, title, mVille, mLigne, mArret,
						mDirection, 0, nbHoraires);
			}
			valid = true;
		} else {
			String message = getString(R.string.mes_ErreurValeursFavoris);
			AlertFavorisModif(message);

			valid = false;
		}

		return valid;

	}

	/* On affiche un message d'erreur */
	private void AlertFavorisModif(final String message) {
		// Built on the UI thread; the Ok button only dismisses the dialog.
		runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder alt_bld = new AlertDialog.Builder(
						FavorisModif.this);
				alt_bld.setMessage(message).setCancelable(false)
						.setPositiveButton("Ok",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {

									}
								});
				AlertDialog alert = alt_bld.create();
				alert.setTitle("");
				alert.show();
			}
		});
	}

	/* Spinner Ligne */
	private void createLigneSpinner() {
		ligneSpinner = (Spinner) findViewById(R.id.ligne);

		adapter_ligne = new ArrayAdapter<String>(this,
				R.layout.sherlock_spinner_item);
		adapter_ligne
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		ligneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parentView, View v,
					int pos, long id) {

				// Skips the first event after a reset and reselection of the same line; otherwise
				// records the line and, on a new thread, refills stops and directions, both back
				// on the placeholder.
				if ((mLignePosition != pos) && mLignePosition != POSITION_NULL) {
					mLigne = adapter_ligne.getItem(pos);

					Thread thread_initSpinners = new Thread(new Runnable() {
						public void run() {
							initArretSpinner(getString(R.string.spinner_default));
							initDirectionSpinner(getString(R.string.spinner_default));
						}
					});
					thread_initSpinners.start();
				}
				mLignePosition = pos;
			}

			public void onNothingSelected(AdapterView<?> parentView) {
			}

		});
	}

	/* Spinner Arrets */
	private void createArretsSpinner() {
		arretSpinner = (Spinner) findViewById(R.id.arret);

		adapter_arret = new ArrayAdapter<String>(this,
				R.layout.sherlock_spinner_item);
		adapter_arret
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		arretSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parentView, View v,
					int pos, long id) {

				// Same guard as the line spinner; on a real change the directions are rebuilt on
				// the listener's own thread, because initDirectionSpinner drops the chosen stop
				// from the direction list.
				if ((mArretPosition != pos)
						&& mArretPosition != POSITION_NULL) {
					mArret = adapter_arret.getItem(pos);
					initDirectionSpinner(mDirection);
				}
				mArretPosition = pos;
			}

			public void onNothingSelected(AdapterView<?> parentView) {
			}

		});
	}

	/* Spinner Directions */
	private void createDirectionsSpinner() {
		directionSpinner = (Spinner) findViewById(R.id.direction);

		adapter_direction = new ArrayAdapter<String>(this,
				R.layout.sherlock_spinner_item);
		adapter_direction
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		directionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parentView, View v,
					int pos, long id) {
				// No POSITION_NULL guard here: every selection, including programmatic ones,
				// updates mDirection.
				mDirection = adapter_direction.getItem(pos);
				mDirectionPosition = pos;
			}

			public void onNothingSelected(AdapterView<?> parentView) {
			}

		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem action_valid = menu.add(Menu.NONE, ID_ACTION_VALID,
				Menu.FIRST, R.string.menu_valid);
		// Shown always in the action bar instead of the overflow.
		action_valid.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		action_valid.setIcon(R.drawable.ic_menu_valid);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean ret = true;

		switch (item.getItemId()) {

		case ID_ACTION_VALID:
			// On success a new favourite also opens the schedules list for its row before this
			// screen finishes; on failure the screen stays open behind the alert.
			if (updateFavori()) {
				if (mIsNewFavorite) {
					Intent i = new Intent(this, HorairesListe.class);
					i.putExtra("_id", mRowId);
					i.putExtra("optionwidget", false);
					startActivityForResult(i, ACTIVITY_SCHEDULES);
				}

				setResult(RESULT_OK);
				finish();
			} else {
				ret = false;
			}
			break;

		case android.R.id.home:
			// Up behaves like back: initial values are restored and nothing is saved.
			restoreIniFields();
			setResult(RESULT_CANCELED);
			finish();
			break;

		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	public void onBackPressed() {
		// Back never saves; it restores the snapshot and reports RESULT_CANCELED.
		restoreIniFields();
		setResult(RESULT_CANCELED);
		finish();
		return;
	}

}
