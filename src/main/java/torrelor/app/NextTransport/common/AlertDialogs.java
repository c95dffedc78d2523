/*
 * Shows non-cancelable warning dialogs built from string resources, titled with the warning string
 * and the app icon. One has a single button that can close the calling activity; the other offers
 * yes or no, where only no finishes it.
 */
package torrelor.app.NextTransport.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import torrelor.app.NextTransport.R;

public class AlertDialogs {

	////////////////////////////////////////////////////////////////////
	// Display message : car carte SD absente
	////////////////////////////////////////////////////////////////////
	public static void AlertNoExternalStorageWritable(final Activity oActivity,final boolean finishActivity) {
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(oActivity);
		
		// setCancelable(false) stops the back key from dismissing the dialog, so the only way out
		// is the button and its finish decision.
		alt_bld.setMessage(oActivity.getString(R.string.mes_NoExternalStorageWritable))
		       .setCancelable(false)
		       .setPositiveButton("Ok",
		               new DialogInterface.OnClickListener() {
		        	   public void onClick(final DialogInterface dialog, final int id) {
	                     // When finishActivity is false, the button only closes the dialog and the
	                     // activity stays on screen.
	                     if (finishActivity) {
	                        oActivity.finish();
	                     }
	                  }
	               });
		
		final AlertDialog alert = alt_bld.create();
		alert.setTitle(oActivity.getString(R.string.mes_warning));
	    alert.setIcon(R.drawable.logo_36px);
		alert.show();
	}
	
	////////////////////////////////////////////////////////////////////
	// Display message : car carte SD absente => continuer ou pas
	////////////////////////////////////////////////////////////////////
	public static void AlertNoExternalStorageWritableConfirm(final Activity oActivity) {
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(oActivity);
		
		alt_bld.setMessage(oActivity.getString(R.string.mes_NoExternalStorageWritableContinueOrStop))
		       .setCancelable(false)
		       .setPositiveButton(oActivity.getString(R.string.staticTxtBtOui),
		               new DialogInterface.OnClickListener() {
		        	   // An empty handler is enough, because the dialog closes itself on any
		        	   // button click and the activity simply continues.
		        	   public void onClick(final DialogInterface dialog, final int id) {
		        	   }
		       })
		       .setNegativeButton(oActivity.getString(R.string.staticTxtBtNon), new DialogInterface.OnClickListener() {
	               @Override
	               public void onClick(final DialogInterface dialog, final int id) {
	                  // Choosing no finishes the calling activity, not just the dialog.
	                  oActivity.finish();
	               }
		       });
		
		final AlertDialog alert = alt_bld.create();
		alert.setTitle(oActivity.getString(R.string.mes_warning));
	    alert.setIcon(R.drawable.logo_36px);
		alert.show();
	}
	
}
