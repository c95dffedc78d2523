/*
 * Shows one downloaded map PNG full screen and lets the user pan and zoom it. The "option" extra
 * names the file, and loadImage decodes it on a background thread at no more than the device's EGL
 * maximum size, shrinking the target by ten percent after each OutOfMemoryError. The touch
 * listener, the zoom buttons and the menu share the matrix, savedMatrix, midPoint and mode fields,
 * and every change is applied with setImageMatrix. Touch or button input first switches the view
 * to MATRIX scaling.
 */
package torrelor.app.NextTransport.cartes;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

import torrelor.app.NextTransport.R;

public class MapView extends SherlockActivity {
	private ImageView mImageView;
	Bitmap image;
	private boolean mOutOfMemory;
	private LinearLayout  mProgress;
	FrameLayout mFrameLayout;

	public static final int PREF_ID = Menu.FIRST;
	public static final int SEARCH_ID = Menu.FIRST + 1;
	public static final int ZOOM_IN_ID = Menu.FIRST + 2;
	public static final int ZOOM_OUT_ID = Menu.FIRST + 3;
	public static final int ID_SUBMENU_OVERFLOW = Menu.FIRST + 4;
	public static final int ABOUTAPP_ID = Menu.FIRST + 5;
	public static final int TOGGLE_BT_VISIBLE_ID = Menu.FIRST + 6;	

	ImageButton mMapSearchValidateBt;
	ImageButton mZoomInBt;
	ImageButton mZoomOutBt;
	ImageButton mSearchBt;

	LinearLayout mMapSearchContainer;
	private LinearLayout mZoomBar;
	private LinearLayout mBottomActionBar;
	
	String mTextSearch;
	
	private Bundle extras;

	String mLastSearchEntry = "";
	int mLastSearchindex = 0;

	String[] mArretsTab;
	float[] mXTab;
	float[] mYTab;
	int mnTab;
	String m_currentMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.maps_view);

	    setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		
		
		extras = getIntent().getExtras();
		// "option" holds the map's file base name, used for the PNG path and the menu check;
		// "mapName" gives the title.
		m_currentMap = extras != null ? extras.getString("option") : null;

		
		this.setTitle(extras != null ? extras.getString("mapName") : null);
		
		mProgress = (LinearLayout) findViewById(R.id.progress_panel);		
		mZoomBar = (LinearLayout) findViewById(R.id.zoomBar);
		// Looked up with the same id as mZoomBar, so toggling the bottom bar shows or hides the
		// zoom buttons.
		mBottomActionBar = (LinearLayout) findViewById(R.id.zoomBar);

		// The progress panel stays visible and the zoom bar hidden until loadImage's UI-thread
		// runnable swaps them.
		mProgress.setVisibility(View.VISIBLE);
		mZoomBar.setVisibility(View.GONE);
		
		mImageView = (ImageView) findViewById(R.id.mapImgId);
		loadImage();
		    
	        mImageView.setOnTouchListener(new View.OnTouchListener() {
		    	
		    	
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					ImageView view = (ImageView) v;		

					// Switching to MATRIX on first touch seeds matrix from the current image
					// matrix, so the image stays where it is.
					setMatrixType();
					
					// handle touch events here
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN:
						// Each drag starts from a snapshot and the total finger offset, e.g. down
						// at (100,100) and move to (130,90) translates savedMatrix by (30,-10), so
						// errors do not pile up.
						savedMatrix.set(matrix);
						startPoint.set(event.getX(), event.getY());
						mode = DRAG;
						break;
					case MotionEvent.ACTION_POINTER_DOWN:
						oldDist = spacing(event);
						// A second finger starts a pinch only if the fingers are more than 10
						// pixels apart, which also keeps oldDist away from zero for the division
						// below.
						if (oldDist > 10f) {
							savedMatrix.set(matrix);
							midPoint(midPoint, event);
							mode = ZOOM;
						}
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_POINTER_UP:
						mode = NONE;
						 v.performClick();

						break;
					case MotionEvent.ACTION_MOVE:
						if (mode == DRAG) {
							matrix.set(savedMatrix);
							matrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
						}
						else if (mode == ZOOM) {							
							float newDist = spacing(event);
							if (newDist > 10f) {
								matrix.set(savedMatrix);
								// Scale is measured against the pinch start, e.g. fingers 100 px
								// apart spreading to 150 px give 1.5 applied to savedMatrix around
								// the starting midpoint.
								float scale = newDist / oldDist;		
								matrix.postScale(scale, scale, midPoint.x, midPoint.y);
							}
						}
						break;
					}

					view.setImageMatrix(matrix);
					return true;
				}
				
				/** Determine the space between the first two fingers */
				private float spacing(MotionEvent event) {
					float x = event.getX(0) - event.getX(1);
					float y = event.getY(0) - event.getY(1);
					// Euclidean distance, e.g. offsets of 3 and 4 give 5.
					return (float) Math.sqrt(x * x + y * y);
				}

				/** Calculate the mid point of the first two fingers */
				private void midPoint(PointF point, MotionEvent event) {
					float x = event.getX(0) + event.getX(1);
					float y = event.getY(0) + event.getY(1);
					point.set(x / 2, y / 2);
				}
			});

	        
	        mZoomInBt = (ImageButton) findViewById(R.id.zoomInButton);
			mZoomOutBt = (ImageButton) findViewById(R.id.zoomOutButton);
	     
	      
			mZoomInBt.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
					zoomIn();
				}
			});

			mZoomOutBt.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
					zoomOut();
				}
			});
		
	}
			
			@SuppressLint("NewApi")
			private void loadImage ()
			{

				
				new Thread()
				{
					public void run()
					{
						
						
						String pathToImageFile =  Environment.getExternalStorageDirectory() + getBaseContext().getString(R.string.fn_sdcardFolder) + "/cartes/" +  m_currentMap  +".png";
						
						// Software rendering for the image view on API 11+
						if(android.os.Build.VERSION.SDK_INT>10) {
							mImageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
						}

						// Get maximum size
						int texMaxSize = getMaxTextureSize();

						// Reset to null so the loop below always makes at least one decode
						// attempt.
						image = null;

								// Load bitmap from disk into memory clamping maximum size at texture size,
								// shrinking the size on each failed attempt
								float scaleFactor= 1;
							
									
								// With a texture limit of 4096, attempts use 4096, then
								// round(3686.4)=3686, then 3318, until a decode fits in memory.
								while(image==null){
								
									mOutOfMemory = false;
									image = secureDecodeFile( pathToImageFile,Math.round(texMaxSize* scaleFactor));
									// A null without an OutOfMemoryError is a missing or undecodable file: no smaller size helps.
									if (!mOutOfMemory)
										break;
									scaleFactor=0.90f * scaleFactor;
								}

						runOnUiThread(new Runnable()
						{
							public void run()
							{
								// The bitmap may be null if the file is missing or could not be
								// decoded, which leaves the view empty.
								mImageView.setImageBitmap(image);
								mProgress.setVisibility(View.GONE );
								mZoomBar.setVisibility(View.VISIBLE);
							}
						});

					}

				}.start();
			}

			/**
			 * Turns an OutOfMemoryError into a null result and sets mOutOfMemory, the flag the
			 * loadImage loop reads to decide whether to try a smaller size.
			 */
			private Bitmap secureDecodeFile(String pathToImageFile,	int maxSize) {
				
				Bitmap image;
				
				try {
				image = decodeSampledBitmapFromFile(pathToImageFile,maxSize,maxSize);
				} catch (OutOfMemoryError e) { 
					image = null;
					mOutOfMemory = true;
	                e.printStackTrace(); 
	                Log.v( "Loading map", "Error during loading image with size:"+maxSize);
				}
				
				return image;
			}


			
	public static int getMaxTextureSize()
	{
	EGL10 egl = (EGL10)EGLContext.getEGL();
	EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

	int[] version = new int[2];
	egl.eglInitialize(display, version);

	int[] num_config = new int[1];
	// The first call with a null array only counts the configs, so the array can be sized for the
	// second call that fills it.
	egl.eglGetConfigs(display, null, 0, num_config);

	EGLConfig[] configs = new EGLConfig[num_config[0]];
	egl.eglGetConfigs(display, configs, num_config[0], num_config);

	int[] value = new int[1];

	int maximumTextureSize = 0;

	for (int i = 0; i < num_config[0]; i++)
	{
	    // The largest EGL_MAX_PBUFFER_WIDTH across all configs is taken as the size limit.
	    egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_MAX_PBUFFER_WIDTH, value);
	    if (maximumTextureSize < value[0])
	        maximumTextureSize = value[0];
	}
	egl.eglTerminate(display);

	// The result is never below 2048, even when EGL reports nothing.
	return Math.max(maximumTextureSize, 2048);
}
	
	static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
	
	/**
	 * matrix is the live transform shown by the view; savedMatrix is its snapshot at the start of
	 * a drag or pinch.
	 */
	Matrix matrix = new Matrix();
    Matrix savedMatrix = new Matrix();  
     
    // Remember some things for zooming
    PointF startPoint = new PointF();
    PointF midPoint = new PointF();
    
    float oldDist = 1f;

    /**
     * NONE, DRAG or ZOOM, set on finger down or up and read on each move to choose between
     * translating and scaling.
     */
    int mode = NONE;

      private void setMatrixType(){
    	   if (!ImageView.ScaleType.MATRIX.equals(mImageView.getScaleType()))
           {
               mImageView.setScaleType(ImageView.ScaleType.MATRIX);
               matrix.set(mImageView.getImageMatrix());
           }
      }
    
	

		
		public void ToggleControlsVisible(){
			
		
			if(mBottomActionBar.isShown()){				
				mBottomActionBar.setVisibility( View.INVISIBLE );			
				
			}else{			
				mBottomActionBar.setVisibility(View.VISIBLE);
			}
			
		}
		
		@SuppressLint("NewApi")
		private void setPointToScreenCenter(){
            WindowManager wm = getWindowManager();
            
            int width=0;
            int height=0;		
            
			// Display.getSize is used from API 13 on, and getWidth and getHeight before that.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2){
				Point size = new Point();
				wm.getDefaultDisplay().getSize(size);
				width = size.x;
				height = size.y;
			}else{
				Display d = wm.getDefaultDisplay(); 			
				width = d.getWidth();
				height = d.getHeight();
        	}		
            // Overwrites the shared pinch midpoint; a pinch sets it again on its next
            // second-finger down. A 1080x1920 screen gives (540,960).
            midPoint.set(width / 2, height / 2);
      }

		private void zoomOut() {
			setMatrixType();
			setPointToScreenCenter();			
			// Scales around the screen center, so the map point at the center stays put.
			matrix.postScale(0.75f,0.75f,midPoint.x, midPoint.y);
			mImageView.setImageMatrix(matrix);			
		}

		private void zoomIn() {
			setMatrixType();
			setPointToScreenCenter();			
			// 1.33333334 is about 1/0.75, so one zoom in after one zoom out comes back to nearly
			// the same scale.
			matrix.postScale(1.33333334f,1.33333334f,midPoint.x, midPoint.y);
			mImageView.setImageMatrix(matrix);			
		}
		
		
		private Bitmap decodeSampledBitmapFromFile(String path,int reqWidth, int reqHeight) { 
		    // First decode with inJustDecodeBounds=true to check dimensions
		    final BitmapFactory.Options options = new BitmapFactory.Options();
		    options.inJustDecodeBounds = true;
		    // With inJustDecodeBounds the first decode only fills outWidth and outHeight and
		    // allocates no pixels.
		    BitmapFactory.decodeFile( path, options);
		        // Calculate inSampleSize
		    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		        // Decode bitmap with inSampleSize set
		    options.inJustDecodeBounds = false;
		    return BitmapFactory.decodeFile(path, options);
		    }
		
		private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		    // Raw height and width of image
		    final int height = options.outHeight;
		    final int width = options.outWidth;
		    int inSampleSize = 1;

		    // Example: an 8000x6000 image with 2048 requested has halves of 4000 and 3000; both
		    // exceed 2048, giving 2, then 1500 does not, so the sample stays 2 and the decode is
		    // about 4000x3000.
		    if (height > reqHeight || width > reqWidth) {
		        final int halfHeight = height / 2;
		        final int halfWidth = width / 2;
		        // Largest power of 2 that keeps both dimensions above the requested size
		        while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
		            inSampleSize *= 2;
		        }
		    }
		    return inSampleSize;
		}
		
		public void AlertAbout() {

			AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);

			alt_bld.setTitle(getString(R.string.menu_helpApp)).setMessage(getString(R.string.mes_aProposCartesDetail))
					  .setIcon(R.drawable.logo_36px).setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
								}
							});

			AlertDialog alert = alt_bld.create();
			// Setting the title on the built dialog replaces the menu_helpApp title given to the
			// builder.
			alert.setTitle(getString(R.string.menu_aboutApp));
			alert.setIcon(R.drawable.logo_36px);
			alert.show();
		}
		
		// Overflow menu with an About link
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			
				SubMenu subMenu = menu.addSubMenu(Menu.NONE, ID_SUBMENU_OVERFLOW, ID_SUBMENU_OVERFLOW, "Actions");
				
				// Maps whose name contains "vialsace_reseau" get no About entry.
				if(m_currentMap.contains("vialsace_reseau")==false){
					subMenu.add(ID_SUBMENU_OVERFLOW, ABOUTAPP_ID, ABOUTAPP_ID, getString(R.string.menu_aboutApp));
				}
									
				subMenu.add(ID_SUBMENU_OVERFLOW, TOGGLE_BT_VISIBLE_ID, TOGGLE_BT_VISIBLE_ID, getString(R.string.menu_toggleVisible));
				

				MenuItem subMenuItem = subMenu.getItem();
				subMenuItem.setIcon(R.drawable.ic_menu_moreoverflow);
				
				// The overflow submenu always shows as an action bar icon, so its entries are
				// reached through that icon.
				subMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		
			return super.onCreateOptionsMenu(menu);
		}


		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			switch (item.getItemId()) {					
			
				case android.R.id.home:
		              // This is called when the Home (Up) button is pressed
		              // in the Action Bar.
		              finish();
		              return true;	
		              
		              
		              
			case ZOOM_IN_ID:
				zoomIn();
				return true;

			case ZOOM_OUT_ID:
				zoomOut();
				return true;
				
			case TOGGLE_BT_VISIBLE_ID:				
				ToggleControlsVisible();
				return true;
			case ABOUTAPP_ID: 				
				AlertAbout();
				return true;
				
			}
			return super.onOptionsItemSelected(item);
		}
	
}
