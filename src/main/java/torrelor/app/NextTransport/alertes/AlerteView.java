/*
 * Shows a single alert full-screen. The title and HTML detail come in as the intent extras "objet"
 * and "detail". The title goes into the action bar, and the detail is wrapped in a small HTML page
 * with white text and bordered tables, then rendered in a transparent WebView. The up/home action
 * just finishes the activity.
 */
package torrelor.app.NextTransport.alertes;

import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import torrelor.app.NextTransport.R;

public class AlerteView extends SherlockActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.alerte_view);
        
        getSupportActionBar().getThemedContext();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        
        Bundle extras = getIntent().getExtras(); 
        String objet = extras != null ? extras.getString("objet") : null;
        getSupportActionBar().setTitle(objet);
              
        String htmlString = extras != null ? extras.getString("detail") : null;
        // Without a "detail" extra, the concatenation inserts the text "null" into the body rather
        // than throwing.
        htmlString = "<html><head>" +
        		"<style type=\"text/css\">" +
        		"body{color: #fff}" +
        		"table{border-collapse:collapse;}table,th, td{border: 1px solid white;}" +
        		"</style>" +
        		"</head><body>" +
        		htmlString + 
        		"</body></html>";

        WebView wv = (WebView) findViewById(R.id.alerteview);
        // The white body text set in the injected style relies on the layout behind the WebView
        // showing through this transparent background.
        wv.setBackgroundColor(Color.TRANSPARENT);
        // Given as it is: as a data URL, the page would end at the style's first '#'.
        wv.loadDataWithBaseURL(null, htmlString, "text/html", "utf-8", null);
        
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
	    boolean ret;
	    switch (item.getItemId()) {
	        case android.R.id.home:
	        	finish();
	            ret = true;
	            break;
	        default:
	            ret = super.onOptionsItemSelected(item);
	    }
	    return ret;
	}
	
}
