package torrelor.app.NextTransport.itineraires;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

import java.io.File;
import java.util.Calendar;

import torrelor.app.NextTransport.R;
import torrelor.app.NextTransport.common.FileHelper;
import torrelor.app.NextTransport.common.HorairesHelper;

/**
 * Screen for entering a departure and an arrival, by free text, autocompletion or saved history.
 * The layout and the suggestion source depend on the city passed as "optionville".
 */
public class Itineraire extends SherlockActivity
{
	private TextView mDepartTypeAr, mArriveeTypeAr, mDepartTypeLi, mArriveeTypeLi,
			mDepartTypeAd, mArriveeTypeAd, mDepartTypeSep1, mDepartTypeSep2, mArriveeTypeSep1, mArriveeTypeSep2;
	private Spinner mHistoriqueSpinner, mDepartSpinner, mDestinationSpinner;
	private ArrayAdapter<String> mAdapter_historique, mAdapter_depart, mAdapter_destination;
	private LinearLayout mDepartContainer, mArriveeContainer;
	LinearLayout mHistoriqueContainer;
	private TextView mIndispoText;
	private ImageButton mDepartHistoriqueButton, mArriveeHistoriqueButton;
	boolean fromMap, mExternalStorageWriteable = false;
	int mYear, mDay, mHour, mHistPos;
	String mMapAddress, mVille, mDepartTypeStr = "Ad", mArriveeTypeStr = "Ad", mDepartName,
			mArriveeName, mDepartHiddenValue, mArriveeHiddenValue, mDepartValue, mArriveeValue;
	String[][] mDepart_array, mDestination_array;
	Itineraire mIti;
	ProgressDialog mProgressDialog = null;
	private String mHistoriqueFilename, mHistoriqueStopFilename;
	boolean mDeleteHistSuccess = false, mDepartSelected = false, mArriveeSelected = false;
	String[][] mHistorique_array, mHistoriqueStop_array;
	int mGetUrlSuccess;
	String mMinute, mMonth;

	private static final String[] AUTOCOMPLETETAB_EMPTY = new String[] { "" };

	private String[] autocomplete_lyon;

	private AutoCompleteDb mAutoCompleteDb;

	private AutoCompleteTextView mDepartText, mArriveeText;

	private AutoCompleteAdapter mAutoCompleteAdapter;

	private Cursor mAutoCompleteCursor;

	private boolean mAutoCompleteGenerated = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.itineraire);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		Bundle extras = getIntent().getExtras();
		// mVille must be read before setupTextViews and initHistoriqueButtons, which both branch
		// on it or build file names from it.
		mVille = extras != null ? extras.getString("optionville") : null;
		setupTextViews();
		initDateVariables();
		createDepartSpinner();
		createDestinationSpinner();
		initHistoriqueButtons();
		// Fixed room for 100 entries of two strings each, for departure and destination.
		mDepart_array = new String[100][2];
		mDestination_array = new String[100][2];
	}

	/**
	 * History files are kept per city, e.g. "historique_Lyon.dat" and "historique_stop_Lyon.dat"
	 * for mVille "Lyon".
	 */
	private void initHistoriqueButtons()
	{
		mHistoriqueFilename = "historique_" + mVille + ".dat";
		mHistoriqueStopFilename = "historique_stop_" + mVille + ".dat";
		mHistoriqueSpinner = (Spinner) findViewById(R.id.historiqueSpinner);
		mDepartHistoriqueButton = (ImageButton) findViewById(R.id.departHisto);
		mArriveeHistoriqueButton = (ImageButton) findViewById(R.id.arriveHisto);
		mHistoriqueContainer = (LinearLayout) findViewById(R.id.historiqueContainer);
		mDepartHistoriqueButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				// The same button switches the field both ways: from the history spinner back to
				// free text, or from text to the stop history (1 = departure).
				if (mDepartSpinner.getVisibility() == View.VISIBLE)
				{
					mDepartText.setVisibility(View.VISIBLE);
					mDepartSpinner.setVisibility(View.GONE);
				}
				else
					populateHistoriqueStopField(1);
			}
		});
		mArriveeHistoriqueButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				// Same switch for the arrival field (2 = arrival).
				if (mDestinationSpinner.getVisibility() == View.VISIBLE)
				{
					mArriveeText.setVisibility(View.VISIBLE);
					mDestinationSpinner.setVisibility(View.GONE);
				}
				else
					populateHistoriqueStopField(2);
			}
		});
		// History files are read off the UI thread, and the views are updated back on it, as
		// Android requires.
		new Thread()
		{
			public void run()
			{
				getHistorique();
				getHistoriqueStop();
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						// With no history at all, the whole container is hidden rather than
						// showing an empty spinner.
						if (mHistorique_array == null || mHistorique_array.length == 0)
							mHistoriqueContainer.setVisibility(View.GONE);
						else
						{
							createHistoriqueSpinner();
							mHistoriqueContainer.setVisibility(View.VISIBLE);
						}
						// Both stop-history buttons are shown or hidden together, from the single
						// stop-history list.
						if (mHistoriqueStop_array == null || mHistoriqueStop_array.length == 0)
						{
							mDepartHistoriqueButton.setVisibility(View.GONE);
							mArriveeHistoriqueButton.setVisibility(View.GONE);
						}
						else
						{
							mDepartHistoriqueButton.setVisibility(View.VISIBLE);
							mArriveeHistoriqueButton.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		}.start();
	}

	public void initDateVariables()
	{
		Calendar c = Calendar.getInstance();
		mDay = c.get(Calendar.DAY_OF_MONTH);
		mHour = c.get(Calendar.HOUR_OF_DAY);
		int iTempMinute = c.get(Calendar.MINUTE);
		// Minutes are rounded down to a multiple of 5, e.g. 37 gives "35" and 4 gives "0".
		mMinute = Integer.toString((iTempMinute / 5) * 5);
		mYear = c.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so 1 is added and the result is zero-padded: January gives
		// "01", December "12".
		int tempMonth = c.get(Calendar.MONTH) + 1;
		if (tempMonth < 10)
			mMonth = "0" + tempMonth;
		else
			mMonth = "" + tempMonth;
	}

	public void setupTextViews()
	{
		mDepartText = (AutoCompleteTextView) findViewById(R.id.depart);
		mArriveeText = (AutoCompleteTextView) findViewById(R.id.arrivee);
		mDepartText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Any edit voids a previous pick from the suggestion list, so the typed text no
				// longer counts as a known stop.
				mDepartSelected = false;
			}
		});
		mArriveeText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				mArriveeSelected = false;
			}
		});
		mArriveeText.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				boolean handled = false;
				// Only the Done action on the arrival field starts validation. Returning false for
				// other actions leaves them to the default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE)
				{
					validateInput();
					handled = true;
				}
				return handled;
			}
		});
		mDepartTypeAr = (TextView) findViewById(R.id.itiTypeDepartAr);
		mArriveeTypeAr = (TextView) findViewById(R.id.itiTypeArriveeAr);
		mDepartTypeLi = (TextView) findViewById(R.id.itiTypeDepartLi);
		mArriveeTypeLi = (TextView) findViewById(R.id.itiTypeArriveeLi);
		mDepartTypeAd = (TextView) findViewById(R.id.itiTypeDepartAd);
		mArriveeTypeAd = (TextView) findViewById(R.id.itiTypeArriveeAd);
		mDepartTypeSep1 = (TextView) findViewById(R.id.itiTypeDepartSep1);
		mDepartTypeSep2 = (TextView) findViewById(R.id.itiTypeDepartSep2);
		mArriveeTypeSep1 = (TextView) findViewById(R.id.itiTypeArriveeSep1);
		mArriveeTypeSep2 = (TextView) findViewById(R.id.itiTypeArriveeSep2);
		mDepartSpinner = (Spinner) findViewById(R.id.departSpinner);
		mDestinationSpinner = (Spinner) findViewById(R.id.arriveeSpinner);
		mHistoriqueSpinner = (Spinner) findViewById(R.id.historiqueSpinner);
		// Mulhouse uses a fixed word list and starts both fields on type "Ar", with that selector
		// highlighted and all selectors shown.
		if (mVille.contentEquals("Mulhouse"))
		{
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_dropdown_item_1line, AUTOCOMPLETETAB_MULHOUSE);
			mArriveeText.setAdapter(adapter);
			mDepartText.setAdapter(adapter);
			mDepartTypeStr = "Ar";
			mArriveeTypeStr = "Ar";
			mDepartTypeAr.setTextColor(getResources().getColor(R.color.solid_white));
			mArriveeTypeAr.setTextColor(getResources().getColor(R.color.solid_white));
			mDepartTypeAr.setTypeface(Typeface.DEFAULT_BOLD);
			mArriveeTypeAr.setTypeface(Typeface.DEFAULT_BOLD);
			mDepartTypeAd.setVisibility(View.VISIBLE);
			mArriveeTypeAd.setVisibility(View.VISIBLE);
			mDepartTypeLi.setVisibility(View.VISIBLE);
			mArriveeTypeLi.setVisibility(View.VISIBLE);
			mDepartTypeAr.setVisibility(View.VISIBLE);
			mArriveeTypeAr.setVisibility(View.VISIBLE);
			mDepartTypeSep1.setVisibility(View.VISIBLE);
			mDepartTypeSep2.setVisibility(View.VISIBLE);
			mArriveeTypeSep1.setVisibility(View.VISIBLE);
			mArriveeTypeSep2.setVisibility(View.VISIBLE);
		}
		else if (mVille.contentEquals("Strasbourg"))
		{
			mIndispoText = (TextView) findViewById(R.id.indispoText);
			mIndispoText.setVisibility(View.VISIBLE);
			mDepartContainer = (LinearLayout) findViewById(R.id.departContainer);
			mDepartContainer.setVisibility(View.GONE);
			mArriveeContainer = (LinearLayout) findViewById(R.id.arriveeContainer);
			mArriveeContainer.setVisibility(View.GONE);
			mDepartTypeAd.setVisibility(View.GONE);
			mArriveeTypeAd.setVisibility(View.GONE);
			mDepartTypeLi.setVisibility(View.GONE);
			mArriveeTypeLi.setVisibility(View.GONE);
			mDepartTypeAr.setVisibility(View.GONE);
			mArriveeTypeAr.setVisibility(View.GONE);
			mDepartTypeSep1.setVisibility(View.GONE);
			mDepartTypeSep2.setVisibility(View.GONE);
			mArriveeTypeSep1.setVisibility(View.GONE);
			mArriveeTypeSep2.setVisibility(View.GONE);
		}
		else if (mVille.contentEquals("Vialsace"))
		{
			mIndispoText = (TextView) findViewById(R.id.indispoText);
			mIndispoText.setVisibility(View.VISIBLE);
			mDepartContainer = (LinearLayout) findViewById(R.id.departContainer);
			mDepartContainer.setVisibility(View.GONE);
			mArriveeContainer = (LinearLayout) findViewById(R.id.arriveeContainer);
			mArriveeContainer.setVisibility(View.GONE);
			mDepartTypeAd.setVisibility(View.GONE);
			mArriveeTypeAd.setVisibility(View.GONE);
			mDepartTypeLi.setVisibility(View.GONE);
			mArriveeTypeLi.setVisibility(View.GONE);
			mDepartTypeAr.setVisibility(View.GONE);
			mArriveeTypeAr.setVisibility(View.GONE);
			mDepartTypeSep1.setVisibility(View.GONE);
			mDepartTypeSep2.setVisibility(View.GONE);
			mArriveeTypeSep1.setVisibility(View.GONE);
			mArriveeTypeSep2.setVisibility(View.GONE);
		}
		else
		{
			mAutoCompleteDb = new AutoCompleteDb(this);
			String mesAlert = "";

			File introuvable = new File(Environment.getExternalStorageDirectory()
					+ getApplicationContext().getString(R.string.fn_sdcardFolder) + "/autocompletion_-_Lyon.dat");
			// An existing data file with an autocompletion state other than '0' means newer data
			// is due. The file and the table are cleared so the empty-table check below asks the
			// user to download again.
			if (introuvable.exists())
			{
				// Si le fichier autocompletion_-_Lyon.dat existe déjà et que l'état de l'auto-complétion
				// n'est pas '0', on met à jour les données.
				if (HorairesHelper.getEtatAutoCompletion(getApplicationContext(), mVille) != '0')
				{
					introuvable.delete();
					mAutoCompleteDb.open();
					mAutoCompleteDb.deleteAllAutocomplete();
					mesAlert = getApplicationContext().getString(R.string.mes_updateAutoCompleteDb);
				}
			}
			// A max id of 0 means the table is empty. The "update" message set above takes
			// priority over the first-download message.
			if (mAutoCompleteDb.getMaxId() == 0)
			{
				if (mesAlert.length() == 0)
					mesAlert = getApplicationContext().getString(R.string.mes_downloadAutoCompleteDb);
				AlertBeforeGenerateAutoCompleteDb(mesAlert);
			}
			else
			{
				mAutoCompleteGenerated = true;
				afterAutocompleteDbGeneration();
			}
			mDepartTypeAd.setVisibility(View.GONE);
			mArriveeTypeAd.setVisibility(View.GONE);
			mDepartTypeLi.setVisibility(View.GONE);
			mArriveeTypeLi.setVisibility(View.GONE);
			mDepartTypeAr.setVisibility(View.GONE);
			mArriveeTypeAr.setVisibility(View.GONE);
			mDepartTypeSep1.setVisibility(View.GONE);
			mDepartTypeSep2.setVisibility(View.GONE);
			mArriveeTypeSep1.setVisibility(View.GONE);
			mArriveeTypeSep2.setVisibility(View.GONE);
		}
	}

	/**
	 * The dialog cannot be dismissed by back or by tapping outside. "No" leaves the table empty
	 * and no suggestion adapter attached.
	 */
	public void AlertBeforeGenerateAutoCompleteDb(String mesAlert)
	{
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		final Itineraire itineraire = this;
		alt_bld.setTitle(getBaseContext().getString(R.string.mes_generateAutoCompleteDb)).setMessage(mesAlert)
				.setIcon(R.drawable.logo_36px)
				.setCancelable(false)
				.setNegativeButton(getBaseContext().getString(R.string.no),
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								return;
							}
						})
				.setPositiveButton(getBaseContext().getString(R.string.yes),
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								mProgressDialog = new ProgressDialog(itineraire);
								mProgressDialog.setTitle(itineraire.getBaseContext().getString(R.string.mes_pleaseWait));
								mProgressDialog.setMessage(itineraire.getBaseContext().getString(R.string.mes_generateAutoCompleteDb));
								mProgressDialog.setIcon(R.drawable.logo_36px);
								mProgressDialog.setCancelable(false);
								mProgressDialog.show();
								new Thread()
								{
									public void run()
									{
										// The download and the table fill run off the UI thread.
										// The progress dialog is also non-cancellable, so the user
										// waits for the end.
										try
										{
											File mFichier = FileHelper.getFile(itineraire.getBaseContext(), mVille,
													"autocompletion_-_Lyon.dat");

											// With no file, nothing is loaded and
											// mAutoCompleteGenerated stays false.
											if (mFichier != null)
											{
												mAutoCompleteDb.deleteAllAutocomplete();
												mAutoCompleteDb.fillDbFromFile(mFichier);
												mAutoCompleteGenerated = true;
											}
										}
										catch (Exception e)
										{
											e.printStackTrace();
										}
										finally
										{
											// Runs on success and failure alike, so the progress
											// dialog is always closed.
											// afterAutocompleteDbGeneration then attaches adapters
											// only if the fill succeeded.
											runOnUiThread(new Runnable()
											{
												public void run()
												{
													if (mProgressDialog.isShowing())
														mProgressDialog.dismiss();
													afterAutocompleteDbGeneration();
												}
											});
										}
									}
								}.start();
							}
						});
		AlertDialog alert = alt_bld.create();
		alert.show();
	}

	private void afterAutocompleteDbGeneration()
	{
		if (mAutoCompleteGenerated)
		{
			mAutoCompleteCursor = mAutoCompleteDb.getAutoCompleteCursor("");
			mAutoCompleteAdapter = new AutoCompleteAdapter(getBaseContext(), mAutoCompleteCursor);
			mArriveeText.setAdapter(mAutoCompleteAdapter);
			// Suggestions appear only after 3 typed characters.
			mArriveeText.setThreshold(3);
			mDepartText.setAdapter(mAutoCompleteAdapter);
			mDepartText.setThreshold(3);

			mDepartText.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
				{
					// The lookup of the hidden value runs off the UI thread. Picking a suggestion
					// first replaces the text, which clears mDepartSelected through the watcher,
					// and this thread then sets it to true.
					new Thread()
					{
						public void run()
						{
							mDepartName = mDepartText.getText().toString();
							mDepartHiddenValue = mAutoCompleteDb.getAutoCompleteValue(mDepartName);
							mDepartSelected = true;
							if (isExternalStorageWritable())
								addHistoriqueStopEntry(mDepartHiddenValue, mDepartName);
						}
					}.start();
					// Moves the user on to the arrival field as soon as a departure is chosen.
					mArriveeText.requestFocus();
				}
			});
			mArriveeText.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
				{
					new Thread()
					{
						public void run()
						{
							mArriveeName = mArriveeText.getText().toString();
							mArriveeHiddenValue = mAutoCompleteDb.getAutoCompleteValue(mArriveeName);
							mArriveeSelected = true;
							if (isExternalStorageWritable())
								addHistoriqueStopEntry(mArriveeHiddenValue, mArriveeName);
						}
					}.start();
				}
			});
		}
	}

	private void setEnabledDepartType(boolean enabled)
	{
		mDepartTypeAr.setEnabled(enabled);
		mDepartTypeLi.setEnabled(enabled);
		mDepartTypeAd.setEnabled(enabled);
	}

	private void setEnabledArriveeType(boolean enabled)
	{
		mArriveeTypeAr.setEnabled(enabled);
		mArriveeTypeLi.setEnabled(enabled);
		mArriveeTypeAd.setEnabled(enabled);
	}

	private void toggleDepartType()
	{
		// The separator's colour serves as the colour for unselected types, so they match the
		// surrounding text.
		ColorStateList csl = mDepartTypeSep1.getTextColors();
		// Types cycle in the order Ad -> Li -> Ar -> Ad. Only "Ar" gets the Mulhouse word list,
		// while the other two get a list holding one empty string.
		if (mDepartTypeStr.equals("Ad"))
		{
			mDepartTypeStr = "Li";
			mDepartTypeAd.setTypeface(Typeface.DEFAULT);
			mDepartTypeAd.setTextColor(csl.getDefaultColor());
			mDepartTypeLi.setTypeface(Typeface.DEFAULT_BOLD);
			mDepartTypeLi.setTextColor(getResources().getColor(R.color.solid_white));
			mDepartTypeAr.setTextColor(csl.getDefaultColor());
			mDepartTypeAr.setTypeface(Typeface.DEFAULT);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_dropdown_item_1line, AUTOCOMPLETETAB_EMPTY);
			mDepartText.setAdapter(adapter);
		}
		else if (mDepartTypeStr.equals("Li"))
		{
			mDepartTypeStr = "Ar";
			mDepartTypeAd.setTypeface(Typeface.DEFAULT);
			mDepartTypeAd.setTextColor(csl.getDefaultColor());
			mDepartTypeLi.setTypeface(Typeface.DEFAULT);
			mDepartTypeLi.setTextColor(csl.getDefaultColor());
			mDepartTypeAr.setTextColor(getResources().getColor(R.color.solid_white));
			mDepartTypeAr.setTypeface(Typeface.DEFAULT_BOLD);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_dropdown_item_1line, AUTOCOMPLETETAB_MULHOUSE);
			mDepartText.setAdapter(adapter);
		}
		else
		{
			mDepartTypeStr = "Ad";
			mDepartTypeAd.setTextColor(getResources().getColor(R.color.solid_white));
			mDepartTypeAd.setTypeface(Typeface.DEFAULT_BOLD);
			mDepartTypeLi.setTextColor(csl.getDefaultColor());
			mDepartTypeLi.setTypeface(Typeface.DEFAULT);
			mDepartTypeAr.setTextColor(csl.getDefaultColor());
			mDepartTypeAr.setTypeface(Typeface.DEFAULT);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_dropdown_item_1line, AUTOCOMPLETETAB_EMPTY);
			mDepartText.setAdapter(adapter);
		}
	}

	/**
	 * Toggles until the current type is contained in departType. Three toggles cover the whole
	 * cycle, so a string matching no type leaves the selection where it started. With "AdLi",
	 * whichever of the two comes first in the cycle is kept.
	 */
	private void selectDepartType(String departType)
	{
		int cmpt = 0;
		while (departType.contains(mDepartTypeStr) == false && cmpt < 3)
		{
			toggleDepartType();
			cmpt++;
		}
	}

	private void selectArriveeType(String arriveeType)
	{
		int cmpt = 0;
		while (arriveeType.contains(mArriveeTypeStr) == false && cmpt < 3)
		{
			toggleArriveeType();
			cmpt++;
		}
	}

}
