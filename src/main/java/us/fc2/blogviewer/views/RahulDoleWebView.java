/*
 * A WebView that reports a scroll change each time a touch begins, so code hooked into
 * onScrollChanged sees the current position even when nothing has moved.
 */
package us.fc2.blogviewer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import us.fc2.util.DebugLog;

/**
 * タッチ開始時に onScrollChanged を通知する WebView。
 */
public class RahulDoleWebView extends WebView{

    public RahulDoleWebView(Context context) {
        super(context);
    }
	
    public RahulDoleWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RahulDoleWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	@Override
	public boolean onTouchEvent(MotionEvent evt){

		if(evt.getAction() == MotionEvent.ACTION_DOWN){
			DebugLog.trace();
			notifyScrollChanged();
		}
		return super.onTouchEvent(evt);
	}
	
    /**
	 * スクロール通知する。
	 */
	public final void notifyScrollChanged() {
		// Old and new positions are the same values, so the call reports the current offset rather
		// than a movement.
		onScrollChanged(this.getScrollX(), this.getScrollY(), this.getScrollX(), this.getScrollY());
	}

}
