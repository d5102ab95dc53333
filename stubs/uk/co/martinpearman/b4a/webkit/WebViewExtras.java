// Replacement of the WebViewExtras library (uk.co.martinpearman.b4a.webkit): extra calls on a WebView.
package uk.co.martinpearman.b4a.webkit;

import android.webkit.WebView;

public class WebViewExtras {
    private WebView webView;

    public void Initialize(WebView webView) {
        this.webView = webView;
    }

    public void ClearCache(boolean includeDiskFiles) {
        webView.clearCache(includeDiskFiles);
    }

    public void ClearFormData() {
        webView.clearFormData();
    }

    public void ClearHistory() {
        webView.clearHistory();
    }

    public void LoadUrl(String url) {
        webView.loadUrl(url);
    }

    /** The background colour. */
    public void setColor(int color) {
        webView.setBackgroundColor(color);
    }
}
