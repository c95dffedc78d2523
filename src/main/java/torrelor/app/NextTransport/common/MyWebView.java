/*
 * A WebView that records the latest scroll offsets reported to onScrollChanged, so callers can
 * read them through GetScrollX and GetScrollY.
 */
package torrelor.app.NextTransport.common;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class MyWebView extends WebView{

	Context mContext;
	int mScrollX;  // X scroll position in pixels.
    int mScrollY;  // Y scroll position in pixels.
	
	public MyWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mContext = context;
        mScrollX = 0;
        mScrollY = 0;
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        mContext = context;
        mScrollX = 0;
        mScrollY = 0;
    }

    public MyWebView(Context context) {
        super(context);
        mContext = context;
        mScrollX = 0;
        mScrollY = 0;
    }
    
    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The stored values are the new offsets; the old ones passed in are ignored.
        mScrollX = l;
        mScrollY = t;
    }
    
    /**
     * Returns 0 until the first scroll change is reported.
     */
    public int GetScrollX() {
    	return mScrollX;
    }

    public int GetScrollY() {
    	return mScrollY;
    }

}
