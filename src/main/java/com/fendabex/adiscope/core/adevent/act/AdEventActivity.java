/*
 * Activity that shows an ad event's landing page in a full-screen WebView and attaches the
 * session's ad-event authorization to that first request.
 */
package com.fendabex.adiscope.core.adevent.act;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.fendabex.adiscope.core.session.SessionManager;

import java.util.HashMap;
import java.util.Map;

/** Shows an ad event's landing page; AdEventManager reports the close when it is destroyed. */
public class AdEventActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        Map<String, String> headers = new HashMap<>();
        // The header is added only when the session has an authorization, so without one the page
        // loads with no extra headers.
        String authorization = SessionManager.getInstance().getAdEventAuth();
        if (authorization != null) {
            headers.put("Authorization", authorization);
        }
        // Whoever starts this activity must put the URL in the "landingUrl" extra.
        webView.loadUrl(getIntent().getStringExtra("landingUrl"), headers);
    }
}
