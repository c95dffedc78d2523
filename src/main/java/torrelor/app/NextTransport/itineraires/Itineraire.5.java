package torrelor.app.NextTransport.itineraires;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Array;

import torrelor.app.NextTransport.R;

/**
 * Activity keeping two history lists as text files on external storage, one line per entry with
 * fields joined by ">>". Each change reloads the file, rebuilds the array and rewrites the whole
 * file.
 */
public class Itineraire extends SherlockActivity {

	/**
	 * Rows are [adresse, depart, arrivee], most recent first; null means no history was loaded.
	 */
	String[][] mHistorique_array;
	/**
	 * Rows are [adresse, stop], most recent first; null means no history was loaded.
	 */
	String[][] mHistoriqueStop_array;
	private String mHistoriqueFilename;
	private String mHistoriqueStopFilename;


	/******************** ADD NEW HISTORIQUE ENTRY !! ***********************************/
	/**
	 * Add one entry to the Historique and save it (Historique file)
	 * 
	 * @param adresse
	 * @param depart
	 * @param arrivee
	 * @return 0 if ok, -1 if error occured
	 */
	public int addHistoriqueEntry(String adresse, String depart, String arrivee)  {

		int histPos;
		boolean histExists;

		// Get Historique
		getHistorique();

		// If no Historique file
		if (mHistorique_array == null || mHistorique_array.length == 0) {
			int[] tArray = {1, 3};
			mHistorique_array = (String[][]) Array.newInstance(String.class, tArray);
			mHistorique_array[0][0] = adresse;
			mHistorique_array[0][1] = depart;
			mHistorique_array[0][2] = arrivee;

		} // else historique exists
		else {

			// Does the depart-arrivee couple already exists ? -> replace at the top!
			histExists = false;
			histPos = -1;

			// Copy Historique in temp array
			int[] tArray = {mHistorique_array.length, 3};
			String[][] tempHistorique_array = (String[][])
					Array.newInstance(String.class, tArray);

			for (int i=0; i < mHistorique_array.length; i++) {
				tempHistorique_array[i][0] = mHistorique_array[i][0];
				tempHistorique_array[i][1] = mHistorique_array[i][1];
				tempHistorique_array[i][2] = mHistorique_array[i][2];

				// Entries match on depart and arrivee only; adresse is not compared. On a match
				// the copy stops early, but the match branch never reads tempHistorique_array.
				if (tempHistorique_array[i][1].equals(depart) && tempHistorique_array[i][2].equals(arrivee)) {
					histExists = true;
					histPos = i;
					break;
				}
			}

			// If couple not already exists -> put it to the top
			if (!histExists) {
				mHistorique_array = null;

				// Recreate historique_array (for writing done next) 
				int[] mHArray = {tempHistorique_array.length + 1, 3};
				mHistorique_array = (String[][])
						Array.newInstance(String.class, mHArray);

				// Put new entry at the top
				mHistorique_array[0][0] = adresse;
				mHistorique_array[0][1] = depart;
				mHistorique_array[0][2] = arrivee;

				// Put old entries after
				for (int i = 0; i < tempHistorique_array.length; i++) {
					mHistorique_array[i+1][0] = tempHistorique_array[i][0];
					mHistorique_array[i+1][1] = tempHistorique_array[i][1];
					mHistorique_array[i+1][2] = tempHistorique_array[i][2];
				}

			} else {
				// A known couple is moved to the top with the new adresse by re-reading the file,
				// so histPos must index the file's rows.
				majHistoriqueEntry(histPos, adresse);
				return 0;
			}

		}

		// Write to EXTERNAL_STORAGE
		FileWriter fW = null;
		try {
			fW = new FileWriter(Environment.getExternalStorageDirectory() + getString(R.string.fn_sdcardFolder) + "/" + mHistoriqueFilename);

			// Limit the number of saved entries to 10
			int max = 10;
			// Only the first 10 rows are written, so with 10 stored entries plus a new one (11
			// rows) the oldest row is dropped from the file.
			if (mHistorique_array.length < 11) {
				max = mHistorique_array.length;
			}
			for (int i=0; i < max; i++) {
				// Fields must not contain ">>" or a newline, or the line splits differently when
				// read back.
				fW.write( (mHistorique_array[i][0] + ">>" + mHistorique_array[i][1] + ">>" + mHistorique_array[i][2] + "\n").toString() );
			}

		} catch(Exception e) {
			// return with error
			e.printStackTrace(); 
			return -1;

		} finally {
			try {
				if (fW != null) fW.close();
			} catch (IOException e) {
				// return with error
				e.printStackTrace();
				// A return in finally replaces the earlier return value, so a failed close yields
				// -1 even after a complete write.
				return -1;
			}
		}

		return 0;
	}



	/**
	 * Add one entry to the Historique (Stop) and save it (HistoriqueStop file)
	 * @param adresse
	 * @param stop
	 * @return 0 if ok, -1 if error occured
	 */
	public int addHistoriqueStopEntry(String adresse, String stop) {

		int histPos;
		boolean histExists;

		// Get HistoriqueStop
		getHistoriqueStop();

		// If no Historique file
		if (mHistoriqueStop_array == null || mHistoriqueStop_array.length == 0) {
			int[] tArray = {1, 2};
			mHistoriqueStop_array = (String[][]) Array.newInstance(String.class, tArray);
			mHistoriqueStop_array[0][0] = adresse;
			mHistoriqueStop_array[0][1] = stop;

		} // else historique exists
		else {

			// Does the stop-couple already exists ? -> replace at the top!
			histExists = false;
			histPos = -1;

			// Copy Historique in temp array
			int[] tArray = {mHistoriqueStop_array.length, 2};
			String[][] tempHistorique_array = (String[][])
					Array.newInstance(String.class, tArray);

			for (int i=0; i < mHistoriqueStop_array.length; i++) {
				tempHistorique_array[i][0] = mHistoriqueStop_array[i][0];
				tempHistorique_array[i][1] = mHistoriqueStop_array[i][1];

				// Stop entries match on the stop name only, and adresse is replaced by the one
				// passed in.
				if (tempHistorique_array[i][1].equals(stop)) {
					histExists = true;
					histPos = i;
					break;
				}
			}

			// If couple not already exists -> put it to the top
			if (!histExists) {
				mHistoriqueStop_array = null;

				// Recreate historique_array (for writing done next) 
				int[] mHArray = {tempHistorique_array.length + 1, 2};
				mHistoriqueStop_array = (String[][])
						Array.newInstance(String.class, mHArray);

				// Put new entry at the top
				mHistoriqueStop_array[0][0] = adresse;
				mHistoriqueStop_array[0][1] = stop;

				// Put old entries after
				for (int i = 0; i < tempHistorique_array.length; i++) {
					mHistoriqueStop_array[i+1][0] = tempHistorique_array[i][0];
					mHistoriqueStop_array[i+1][1] = tempHistorique_array[i][1];
				}

			} else {
				majHistoriqueStopEntry(histPos, adresse);
				return 0;
			}

		}

		// Write to EXTERNAL_STORAGE
		FileWriter fW = null;
		try {
			fW = new FileWriter(Environment.getExternalStorageDirectory() + getString(R.string.fn_sdcardFolder) + "/" + mHistoriqueStopFilename);

			// Limit the number of saved entries to 10
			int max = 10;
			// Same 10-entry cap as the departure-arrival file; the oldest row falls off.
			if (mHistoriqueStop_array.length < 11) {
				max = mHistoriqueStop_array.length;
			}
			for (int i=0; i < max; i++) {
				fW.write( (mHistoriqueStop_array[i][0] + ">>" + mHistoriqueStop_array[i][1] + "\n").toString() );
			}

		} catch(Exception e) {
			// return with error
			e.printStackTrace(); 
			return -1;

		} finally {
			try {
				if (fW != null) fW.close();
			} catch (IOException e) {
				// return with error
				e.printStackTrace();
				return -1;
			}
		}

		return 0;
	}




	/******************** UPDATE HISTORIQUE ENTRY !! ***********************************/
	/**
	 * Update Historique : put pos at the top and add adr
	 * @param pos (int)
	 * @param adr
	 * @return 0 if ok, -1 if error occured
	 */
	public int majHistoriqueEntry(int pos, String adr) {

		// Get Historique
		getHistorique();

		if (mHistorique_array != null && mHistorique_array.length != 0) {
			int[] tArray = {mHistorique_array.length, 3};
			String[][] tempHistorique_array = (String[][])
					Array.newInstance(String.class, tArray);

			for (int i=0; i < mHistorique_array.length; i++) {
				tempHistorique_array[i][0] = mHistorique_array[i][0];
				tempHistorique_array[i][1] = mHistorique_array[i][1];
				tempHistorique_array[i][2] = mHistorique_array[i][2];
			}

			mHistorique_array = null;

			// Recreate historique_array (for writing done next) 
			int[] mHArray = {tempHistorique_array.length, 3};
			mHistorique_array = (String[][])
					Array.newInstance(String.class, mHArray);

			// Put new entry at the top
			mHistorique_array[0][0] = adr;
			// pos must be within the reloaded array; an index outside it throws before the try and
			// is not turned into -1.
			mHistorique_array[0][1] = tempHistorique_array[pos][1];
			mHistorique_array[0][2] = tempHistorique_array[pos][2];

			// Put old entries after
			int ind = 1;
			// Every row except pos keeps its relative order after the moved entry, so the row
			// count is unchanged and no cap is needed when writing.
			for (int i = 0; i < tempHistorique_array.length; i++) {
				if (i != pos) {
					mHistorique_array[ind][0] = tempHistorique_array[i][0];
					mHistorique_array[ind][1] = tempHistorique_array[i][1];
					mHistorique_array[ind][2] = tempHistorique_array[i][2];
					ind++;
				}
			}

		}

		// Write to EXTERNAL_STORAGE
		FileWriter fW = null;
		try {
			fW = new FileWriter(Environment.getExternalStorageDirectory() + getString(R.string.fn_sdcardFolder) + "/" + mHistoriqueFilename);

			// If no history was loaded the array is null, the loop throws inside the try and the
			// method returns -1.
			for (int i=0; i < mHistorique_array.length; i++) {
				fW.write( (mHistorique_array[i][0] + ">>" + mHistorique_array[i][1] + ">>" + mHistorique_array[i][2] + "\n").toString() );
			}

		} catch(Exception e) {
			// return with error
			e.printStackTrace(); 
			return -1;

		} finally {
			try {
				if (fW != null) fW.close();
			} catch (IOException e) {
				// return with error
				e.printStackTrace();
				return -1;
			}
		}

		return 0;
	}



	/**
	 * Update HistoriqueStop : put pos at the top and add adr
	 * @param pos (int)
	 * @param adr
	 * @return 0 if ok, -1 if error occured
	 */
	public int majHistoriqueStopEntry(int pos, String adr) {

		// Get HistoriqueStop
		getHistoriqueStop();

		if (mHistoriqueStop_array != null && mHistoriqueStop_array.length != 0) {
			int[] tArray = {mHistoriqueStop_array.length, 2};
			String[][] tempHistorique_array = (String[][])
					Array.newInstance(String.class, tArray);

			for (int i=0; i < mHistoriqueStop_array.length; i++) {
				tempHistorique_array[i][0] = mHistoriqueStop_array[i][0];
				tempHistorique_array[i][1] = mHistoriqueStop_array[i][1];
			}

			mHistoriqueStop_array = null;

			// Recreate historique_array (for writing done next) 
			int[] mHArray = {tempHistorique_array.length, 2};
			mHistoriqueStop_array = (String[][])
					Array.newInstance(String.class, mHArray);

			// Put new entry at the top
			mHistoriqueStop_array[0][0] = adr;
			// Only adresse is replaced; the stop name of row pos is kept.
			mHistoriqueStop_array[0][1] = tempHistorique_array[pos][1];

			// Put old entries after
			int ind = 1;
			// Rows other than pos keep their order behind the moved entry.
			for (int i = 0; i < tempHistorique_array.length; i++) {
				if (i != pos) {
					mHistoriqueStop_array[ind][0] = tempHistorique_array[i][0];
					mHistoriqueStop_array[ind][1] = tempHistorique_array[i][1];
					ind++;
				}
			}

		}

		// Write to EXTERNAL_STORAGE
		FileWriter fW = null;
		try {
			fW = new FileWriter(Environment.getExternalStorageDirectory() + getString(R.string.fn_sdcardFolder) + "/" + mHistoriqueStopFilename);

			for (int i=0; i < mHistoriqueStop_array.length; i++) {
				fW.write( (mHistoriqueStop_array[i][0] + ">>" + mHistoriqueStop_array[i][1] + "\n").toString() );
			}

		} catch(Exception e) {
			// return with error
			e.printStackTrace(); 
			return -1;

		} finally {
			try {
				if (fW != null) fW.close();
			} catch (IOException e) {
				// return with error
				e.printStackTrace();
				return -1;
			}
		}

		return 0;
	}



	/******************** GET HISTORIQUE !! ***********************************/
	/**
	 * Get Historique file (for Departure-Arrival)
	 */
	public void getHistorique() {

		try {
			// One read of up to 32768 chars; unused buffer slots stay '\0', so the text ends in
			// padding after the last newline.
			char[] inputBuffer = new char[32768];

			// Open File
			File mFile = new File(Environment.getExternalStorageDirectory() + getString(R.string.fn_sdcardFolder) + "/" + mHistoriqueFilename);

			// If file exists
			if (mFile.exists()) {
				InputStream mIS = new FileInputStream(mFile);
				InputStreamReader mISR = new InputStreamReader(mIS);
				mISR.read(inputBuffer);
				String result = new String(inputBuffer);
				String[] lines = result.split("\n");
				// The last split piece is that trailing padding, not an entry. Example:
				// "a>>b>>c\nd>>e>>f\n" splits into 3 pieces, giving len 2.
				int len = lines.length -1;
				// Limit the number of saved entries to 10
				if (len > 10) len = 10;
				int[] tArray = {len, 3};
				mHistorique_array = (String[][])
						Array.newInstance(String.class, tArray);

				// Rows keep their line index, so a "//" line or a line without three non-empty
				// fields leaves a row of nulls.
				for (int i = 0; i < len; i++) {
					if (lines[i].startsWith("//")) continue;
					String[] oneAdd = lines[i].split(">>");
					if (oneAdd != null && oneAdd.length > 2 && oneAdd[0].length() != 0 && oneAdd[1].length() != 0 && oneAdd[2].length() != 0) {
						mHistorique_array[i][0] = oneAdd[0];
						mHistorique_array[i][1] = oneAdd[1];
						mHistorique_array[i][2] = oneAdd[2];
					}
				}
			} else {
				mHistorique_array = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
			mHistorique_array = null;
		}
	}


	/**
	 * Get HistoriqueStop (for stop (name))
	 */
	public void getHistoriqueStop() {

		try {
			getBaseContext();
			char[] inputBuffer = new char[32768];

			// Open File
			File mFile = new File(Environment.getExternalStorageDirectory() + getString(R.string.fn_sdcardFolder) + "/" + mHistoriqueStopFilename);

			// If file exists
			if (mFile.exists()) {
				InputStream mIS = new FileInputStream(mFile);
				InputStreamReader mISR = new InputStreamReader(mIS);
				mISR.read(inputBuffer);
				String result = new String(inputBuffer);
				String[] lines = result.split("\n");
				// Same padding rule as getHistorique: the last split piece is dropped and at most
				// 10 lines are kept.
				int len = lines.length -1;
				// Limit the number of saved entries to 10
				if (len > 10) len = 10;
				int[] tArray = {len, 2};
				String[][] mHStop_array = (String[][])
						Array.newInstance(String.class, tArray);

				int[] tArray2 = {len, 2};
				mHistoriqueStop_array = (String[][])
						Array.newInstance(String.class, tArray2);

				for (int i = 0; i < len; i++) {
					if (lines[i].startsWith("//")) continue;
					String[] oneAdd = lines[i].split(">>");
					if (oneAdd != null && oneAdd.length > 1 && oneAdd[0].length() != 0 && oneAdd[1].length() != 0) {
						mHistoriqueStop_array[i][0] = oneAdd[0];
						mHistoriqueStop_array[i][1] = oneAdd[1];
					}
				}
				// An empty result is stored as null so callers treat it the same as a missing
				// file.
				if (mHistoriqueStop_array.length == 0) mHistoriqueStop_array = null;
			} else {
				mHistoriqueStop_array = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
			mHistoriqueStop_array = null;
		}
	}


	/******************** GET ADRESS FROM MAP ***********************************/
	public String getAdresseFromMap() {
		// Stays "" when address.tmp does not exist or cannot be read.
		String adress = "";
		Context context = getBaseContext();
		char[] inputBuffer = new char[32768];

		// Open File
		File mapFile = new File(Environment.getExternalStorageDirectory() + getString(R.string.fn_sdcardFolder) + 
				getString(R.string.fn_userFolder) + "/address.tmp");

		// If MapFile exists
		if (mapFile.exists()) {
			try {
				InputStream mIS = new FileInputStream(mapFile);
				InputStreamReader mISR = new InputStreamReader(mIS);
				mISR.read(inputBuffer);
				String result = new String(inputBuffer);
				mISR.close();
				// Only the first line of the file is returned.
				adress = result.split("\n")[0];
			} catch (Exception e) {
				// A read failure is shown to the user and the empty string is returned.
				Toast.makeText(context, getString(R.string.mes_historiqueunreachable), Toast.LENGTH_SHORT).show();
				e.printStackTrace();
				return adress;
			}
		}

		return adress;
	}


	/**
	 * Alert if no connection found
	 */
	public void AlertNoConnection() {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Not cancelable, so only the Ok button can close the dialog.
			builder.setMessage(getString(R.string.mes_ConnexionError))
			.setCancelable(false)
			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});

			AlertDialog alert = builder.create();
			alert.setTitle("");
			alert.show();
	}


	/**
	 * Alert if no connection found, try again ?
	 * @param tryA operation that failed
	 */
	public void AlertNoConnectionRetry(int tryA) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so the user must pick retry or cancel to close it.
		builder.setMessage(getString(R.string.mes_ConnexionErrorRetry))
		.setCancelable(false)
		.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		})
		.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// do nothing
			}
		});

		AlertDialog alert = builder.create();
		alert.setTitle(getString(R.string.mes_warning));
		alert.setIcon(android.R.drawable.ic_dialog_alert);
		alert.show();
	}


}
