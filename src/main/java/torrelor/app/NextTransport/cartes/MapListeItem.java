/*
 * Represents one downloadable map in a MapListe screen and drives its download, delete, update and
 * extract actions. The status comes from whether the PNG exists under external storage +
 * fn_sdcardFolder + "/cartes/". A click either opens MapView, asks to download, or deletes
 * straight away. Confirmation dialogs store the chosen code in currentAction. Background work
 * reports back through doAfterOk or doAfterError, which update mImageStatus and call
 * mMapListe.updateStatus(). Error dialogs offer a retry of the failed action.
 */
package torrelor.app.NextTransport.cartes;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import torrelor.app.NextTransport.R;
import torrelor.app.NextTransport.common.FileDezipper;

public class MapListeItem {
	
	/**
	 * Action codes kept in currentAction and passed to doAfterOk, doAfterError and
	 * AlertErrorTraitement to pick what runs next.
	 */
	public static final int ACTION_TELECHARGER = 1;
	public static final int ACTION_EXTRAIRE = 2;
	public static final int ACTION_SUPPRIMER = 3;
	public static final int ACTION_UPDATE= 4;
	
	/**
	 * Map status values; TUILES_ERREUR is set only by doAfterError, and the others by the
	 * constructor or doAfterOk.
	 */
	public static final int TUILES_OK = 1;
	public static final int TUILES_A_TELECHARGER =   2;
	public static final int TUILES_ERREUR = 4;
	
	/**
	 * Zero means no action is running; it is set on a confirmed Yes or a click on an errored map,
	 * and cleared by doAfterCancel and after a successful download.
	 */
	private int currentAction;
	
	private String mapName;
	private int num;
	private boolean checked;
	
	/**
	 * Read from disk once in the constructor, then changed only by doAfterOk and doAfterError,
	 * never re-read from the file system.
	 */
	private int mImageStatus = 0;
	
    private Context baseContext = null;
    private String mVille = "";
	
    private MapListe mMapListe = null;
    private ProgressDialog mProgressDialog = null;

    private String filenameBase = null;
		
	protected MapListeItem(MapListe iListe, String iVille, int iNum,String iMapName, String iFileNameBase) {	
		
		
		filenameBase=iFileNameBase;
		
		mMapListe = iListe;
		baseContext = mMapListe.getBaseContext();
		mVille = iVille;			
		mapName=iMapName;
		num=iNum;
		setChecked(false);
		
		// Needs baseContext and filenameBase already assigned, since getStatusMap builds the file
		// path from both.
		mImageStatus = getStatusMap();
	}

	
public String getMapName() {
	return mapName;
}


public void setMapName(String mapName) {
	this.mapName = mapName;
}


	public int getStatus() {
		return mImageStatus;
	}
	
	
	private int getStatusMap(){	
		// For a filenameBase of "tram" this checks <external
		// storage><fn_sdcardFolder>/cartes/tram.png; existence alone counts as downloaded.
		File imgFile = new  File(Environment.getExternalStorageDirectory() + baseContext.getString(R.string.fn_sdcardFolder) + "/cartes/" +  filenameBase  +".png");
		if(imgFile.exists()){
			return TUILES_OK;
		}else{
			return TUILES_A_TELECHARGER;
		}
	}

	protected void deleteImage() {

		try {

			// The progress dialog is built and shown on the calling thread; the file work runs on
			// a new thread, and its result is posted back with runOnUiThread so dismiss and
			// doAfterOk touch views on the UI thread.
			mProgressDialog = new ProgressDialog(mMapListe);
			mProgressDialog.setTitle(baseContext.getString(R.string.mes_pleaseWait));
			mProgressDialog.setMessage(baseContext.getString(R.string.mes_deleteMaps));
			mProgressDialog.setIcon(R.drawable.logo_36px);
			mProgressDialog.setCancelable(false);

			mProgressDialog.show();

			new Thread() {
				public void run() {
				
						try {
							// Called with no action pending, a plain delete is assumed so that
							// doAfterOk takes the delete branch.
							if (currentAction == 0) {
								currentAction = ACTION_SUPPRIMER;
							}
	
							File imgFile = new File(Environment.getExternalStorageDirectory() + baseContext.getString(R.string.fn_sdcardFolder) + "/cartes/" +  filenameBase  +".png");
							// A file that is already absent counts as a successful delete.
							if (imgFile.exists()) {
								if (!imgFile.delete())
									throw new Exception("delete failed");
							}
							mMapListe.runOnUiThread(new Runnable() {
								public void run() {									
									mProgressDialog.dismiss();									
									// Passing currentAction rather than ACTION_SUPPRIMER lets an
									// ACTION_UPDATE delete go on to a fresh download in doAfterOk.
									doAfterOk(currentAction);
								}
							});
	
						} catch (Exception e) {
	
							e.printStackTrace();
							// The error dialog too is built on the UI thread, once the progress dialog is closed.
							mMapListe.runOnUiThread(new Runnable() {
								public void run() {
									mProgressDialog.dismiss();
									doAfterError(currentAction);
								}
							});
						}
				

				}
			}.start();

		} catch (Exception e) {
			e.printStackTrace();
			// Reached only if setting up or showing the dialog throws, and it runs on the caller's
			// thread.
			doAfterError(currentAction);
		}

	}
	
	
		
	public void downloadImage() {
		
		try {		
				// Folder path, file name and URL all share filenameBase, e.g. "tram" gives
				// url_folder + mVille + "/cartes/tram.png", saved as cartes/tram.png.
				String imgFilename = new StringBuilder(String.valueOf(filenameBase)).append(".png").toString();   			
    			 
    			String cartesFolderPath = Environment.getExternalStorageDirectory() + baseContext.getString(R.string.fn_sdcardFolder) + "/cartes";
    			//On vérifie si le repertoire n'existe sinon on le créé
    		    File cartesFolder = new  File(cartesFolderPath);			    
    		    if ( ! cartesFolder.exists() ) {
    		        cartesFolder.mkdirs();
    		    }
    		    
    		    
    		    //On supprime le fichier s'il  existe déjà
    		    File imgFile = new  File(new StringBuilder(cartesFolderPath).append("/").append(imgFilename).toString());
    		    if( imgFile.exists()){ 
    		    	imgFile.delete(); 
    		    }			    
    		   
				// The target File and this item go to MapDownloader, which runs the download
				// asynchronously with the URL given to execute.
				MapDownloader myFileDownloader = new MapDownloader(mMapListe, this,imgFile, baseContext.getString(R.string.mes_savingMapsSDCard));				
			    myFileDownloader.execute(new StringBuilder(baseContext.getString(R.string.url_folder)).append(mVille.toString()).append("/cartes/").append(imgFilename).toString());
			
		}catch (Exception e) {
			e.printStackTrace();
			// Any exception while preparing the folder, the file or the downloader is reported as
			// a download failure.
			doAfterError(ACTION_TELECHARGER);
		}

	}
	
	
	
	public void onMapListeItemClick() {
		
		       // The switch follows the cached mImageStatus: a downloaded map opens MapView, a
		       // missing one asks for confirmation, and an errored one is deleted at once without
		       // asking.
		       switch (getStatus()) {
		            	            
		            case TUILES_OK:
		            		           
	            		Intent i = new Intent(baseContext, MapView.class);
	            		// MapView builds the PNG path from the "option" extra, so it must be the
	            		// same filenameBase used here.
	            		i.putExtra("option", filenameBase);
	            		i.putExtra("mapName", mapName);	        		
	            		mMapListe.startActivityForResult(i, 0);
		                break;
		            case TUILES_A_TELECHARGER:
		            	AlertBeforeTraitement(baseContext.getString(R.string.mes_DownloadBeginning), ACTION_TELECHARGER);
		                break;
		            default:
		            	
		            	// Setting the action before deleteImage means doAfterOk sees
		            	// ACTION_SUPPRIMER with status TUILES_ERREUR and re-clicks, which then
		            	// offers the download.
		            	currentAction= ACTION_SUPPRIMER;
		            	deleteImage();		            	
		            	
		                break;
		        }
	}
	
	
	public void onMapListeItemLongClick(){

	        // Only a downloaded map reacts to a long click, by offering removal.
	        switch (getStatus()) {
	
	            case TUILES_OK:
	            	
	            	AlertBeforeTraitement(baseContext.getString(R.string.mes_RemoveMapBeginning),ACTION_SUPPRIMER);
	                break;
	  
	        }
	}
	
		
		/**
		 * currentAction is set only when the user answers Yes; No clears it and refreshes the list.
		 */
		public void AlertBeforeTraitement(  String iMessage,final int iAction){

			AlertDialog.Builder alt_bld = new AlertDialog.Builder(mMapListe);
			alt_bld.setTitle(baseContext.getString(R.string.mes_pleaseWait)).setMessage(iMessage).setIcon(R.drawable.logo_36px)
							.setCancelable(false).setNegativeButton(baseContext.getString(R.string.no),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,	int id) {
											doAfterCancel();
										}
									})	.setPositiveButton(baseContext.getString(R.string.yes), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int id) {
											
											currentAction=iAction;
											
											switch (iAction) {			
											case ACTION_TELECHARGER:									
												downloadImage();
												break;
											
											case ACTION_SUPPRIMER:			
												deleteImage();
												break;
													
											// An update first deletes the file;
											// doAfterOk(ACTION_UPDATE) then starts the new
											// download.
											case ACTION_UPDATE:			
												deleteImage();
												break;										
												
											default:
												break;
											}
											
											
										}
		
									});
			AlertDialog alert = alt_bld.create();
			
			
			alert.show();

	}
	
		
	
	
	
		
		/**
		 * Retry reruns the action passed in without touching currentAction, so it keeps the value
		 * from the failed attempt; Cancel clears it through doAfterCancel.
		 */
		public void AlertErrorTraitement(  String iMessage,final int iAction){

			AlertDialog.Builder alt_bld = new AlertDialog.Builder(mMapListe);

			alt_bld.setTitle(baseContext.getString(R.string.mes_error)).setMessage(iMessage)
					.setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false)
					.setNegativeButton(baseContext.getString(R.string.cancel),	new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,	int id) {
											doAfterCancel();
										}
									})
									.setPositiveButton(baseContext.getString(R.string.retry),new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,	int id) {
										
										
											
										switch (iAction) {		
										
										case ACTION_TELECHARGER:									
											downloadImage();
											break;
										case ACTION_EXTRAIRE:
											
											extractTuiles();
											break;
											
										case ACTION_SUPPRIMER:			
											deleteImage();
											break;
											
											
										case ACTION_UPDATE:			
											deleteImage();
											break;											
											
										default:
											break;
										}
										
	
											
										}
									});
			AlertDialog alert = alt_bld.create();
			alert.show();

	}
		
		
		/*
		 * Extracts the map ZIP file into the maps folder on external storage
		 */
		public void extractTuiles() {
			
					
			// The ZIP is expected beside the PNGs, e.g. cartes/tram.zip, and is extracted into
			// that same cartes folder.
			String zipFilename = new StringBuilder(String.valueOf(filenameBase)).append(".zip").	toString();
    		String zipFilepath = Environment.getExternalStorageDirectory() + baseContext.getString(R.string.fn_sdcardFolder) + "/cartes/";
			
			FileDezipper dezipper =	new FileDezipper(mMapListe, this,
					new StringBuilder(zipFilepath).append(zipFilename).toString(), zipFilepath,
					baseContext.getString(R.string.mes_extractMaps));
			dezipper.execute();
		}

	public void doAfterOk(int action){
	
		switch (action) {
		
		
		case ACTION_TELECHARGER:
			// currentAction is cleared before re-clicking, so with status TUILES_OK the click
			// opens the newly downloaded map straight away.
			mImageStatus=TUILES_OK; 			
			mMapListe.updateStatus();			
			currentAction=0;
			onMapListeItemClick();		
			break;
		
		case ACTION_SUPPRIMER:	
			
			
			// An errored status here means the delete was the cleanup started by a click;
			// re-clicking in the download state then asks to download again.
			if(mImageStatus==TUILES_ERREUR ){
			
				mImageStatus=TUILES_A_TELECHARGER; 
				mMapListe.updateStatus();				
				onMapListeItemClick();
			}else{		
				
				mImageStatus=TUILES_A_TELECHARGER; 
				mMapListe.updateStatus();			
			}			
			
			break;
		
		case ACTION_UPDATE:			
			mImageStatus=TUILES_A_TELECHARGER; 
			mMapListe.updateStatus();
			currentAction= ACTION_TELECHARGER;
			downloadImage();
			break;
			
		
		default:		
			mMapListe.updateStatus();			
			break;
		}
	
	}
	
	
	public void doAfterError(int action) {
		
		
		
		// Marking the item as errored makes the next click delete any leftover file before
		// offering a download.
		mImageStatus = TUILES_ERREUR;
		
		String message = baseContext.getString(R.string.mes_OperationFailed);

		// The message follows the currentAction field, while the action argument is what Retry
		// will rerun.
		switch (currentAction) {
		case ACTION_SUPPRIMER:
			message = baseContext.getString(R.string.mes_mapDeleteError);
			break;
		case ACTION_TELECHARGER:

			String imgFilepath = Environment.getExternalStorageDirectory()
					+ baseContext.getString(R.string.fn_sdcardFolder) + "/cartes/" +  filenameBase  +".png";
			File imgFile = new File(imgFilepath);
			// A failed download may leave a partial PNG whose presence would read as downloaded,
			// so it is removed.
			if (imgFile.exists()) {
				imgFile.delete();
			}
			message = baseContext.getString(R.string.mes_mapDownloadError);
			break;

		case ACTION_EXTRAIRE:
			message = baseContext.getString(R.string.mes_mapExtractError);
			break;

		default:
			break;
		}

		AlertErrorTraitement(message, action);

	}
		
	
	
	/**
	 * True only when a TuilesMajDates row's first column equals filenameBase, its second column
	 * parses as yyyy-MM-dd, the PNG exists and its last-modified time is before that date; the
	 * last matching row wins, and any parse error gives false.
	 */
	public boolean isFirstTuileOlderThanMajDate() {

		boolean result = false;

		try {


			SimpleDateFormat tf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
			
			Date updateDate=null;
			
			for(int k=0;k<MapListe.TuilesMajDates.length;k++ ){	
				
				if(MapListe.TuilesMajDates[k][0].contentEquals(filenameBase)){
					updateDate=tf.parse(MapListe.TuilesMajDates[k][1]);
				}
			}
			
			if(updateDate!=null){
			
			File imgFile = new  File(Environment.getExternalStorageDirectory() + baseContext.getString(R.string.fn_sdcardFolder) + "/cartes/" +  filenameBase  +".png");
			
			if(imgFile.exists()){
				// lastModified is in milliseconds since the epoch, the same base Date uses, so
				// after compares them directly.
				Date lastModifiedDate = new Date(imgFile.lastModified());
							
				  if(updateDate.after(lastModifiedDate)){
						   result = true;				  			   	
				  }
		  	}
		  }
		
		} catch (Exception e) {

			e.printStackTrace();
		}

		return result;

	}
		
	
	
	public void doAfterCancel() {
		// No action is running any more, so a later delete is not taken for this one.
		currentAction = 0;
		mMapListe.updateStatus();
	}


	public int getNum() {
		return num;
	}


	public void setNum(int num) {
		this.num = num;
	}


	public boolean isChecked() {
		return checked;
	}


	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
