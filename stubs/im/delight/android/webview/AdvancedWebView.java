package im.delight.android.webview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Stand-in for Android-AdvancedWebView (not served): a WebView that reports page started,
 * finished and error to its listener {@link a} whatever client is set; c() goes back, true when it can't.
 */
public class AdvancedWebView extends WebView {

    public interface a {
        void a(String url, Bitmap favicon);

        void c(String url);

        void a(int errorCode, String description, String failingUrl);

        void a(String url, String suggestedFilename, String mimeType, long contentLength,
               String contentDisposition, String userAgent);

        void d(String url);
    }

    private a listener;

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void a(Activity activity, a listener) {
        this.listener = listener;
    }

    @Override
    public void setWebViewClient(final WebViewClient client) {
        // Only page start, finish and error reach the listener in this stub; its download callback
        // and d are never called, while AdvancedWebView reports downloads to its listener.
        super.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                listener.a(url, favicon);
                client.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                listener.c(url);
                client.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                listener.a(errorCode, description, failingUrl);
                client.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
    }

    public void b() {
        destroy();
    }

    public boolean c() {
        if (canGoBack()) {
            goBack();
            return false;
        }
        return true;
    }
}
