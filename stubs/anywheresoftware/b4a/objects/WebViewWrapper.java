// Replacement of the B4A runtime's WebViewWrapper: wraps an android.webkit.WebView.
package anywheresoftware.b4a.objects;

import android.view.View;
import android.webkit.WebView;

import anywheresoftware.b4a.AbsObjectWrapper;

public class WebViewWrapper extends AbsObjectWrapper<WebView> {
    public void setVisible(boolean visible) {
        getObject().setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
