/*
 * Builds the back button, the WebView and its title callback in onCreate, then loads the page
 * last, so every handler is in place before the first load starts.
 */
package a;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import comcom.traffic.R;
import utils.BaseAPPActivity;

/**
 * Shows the web page of the "url" extra; links open in the same view. The title bar shows the
 * page's title.
 */
public class NewsDetailAcitivitys extends BaseAPPActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newsdetails);
        // final so the anonymous WebChromeClient below can write to it.
        final TextView title = findViewById(R.id.newsdetails_title);
        findViewById(R.id.newsdetails_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = findViewById(R.id.newsdetails_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // Called for each page the view loads, so the title follows navigation inside it.
                title.setText(pageTitle);
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
