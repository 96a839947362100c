package com.ixdeto.ottawacitizen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.ixdeto.ottawacitizen.analytics.AnalyticsManager;
import com.ixdeto.ottawacitizen.base.BaseActivity;
import com.ixdeto.ottawacitizen.views.ButtonBar;

/** Activity class for a Webkit screen that shows a web page.
 * This allows for browser-like navigation e.g. through web links.
 * Hardware back navigates through browsing history.
 */

public class WebActivity extends BaseActivity {
    public static final String URL_PRIVACY_POLICY = "http://www.newspaper-group.example/privacy-statement/";
    public static final String ARG_URL = WebActivity.class.getName() + ".ARG_URL";
    public static final String ARG_TITLE = WebActivity.class.getName() + ".ARG_TITLE";
    public static final String INTENT_BACK_BUTTON_FOR_BROWSING_BOOL = WebActivity.class.getName() + ".BACKBUTTON";
    /**
     * These two keys and the loading-indicator key have no "." before the suffix, unlike ARG_URL;
     * callers must use the constants, not retype the strings.
     */
    public static final String INTENT_HIDE_NAVIGATION_BAR = WebActivity.class.getName() + "INTENT_HIDE_NAVIGATION_BAR";
    public static final String INTENT_HIDE_TITLE_BAR = WebActivity.class.getName() + "HIDE_TITLE_BAR";

    // default true. When false, and back is hit, it will close the webview and return to the previous (non-webview) screen.
    public Boolean useBackButtonForBrowsing;
    public static final String INTENT_SHOW_LOADING_INDICATOR = WebActivity.class.getName() + "SHOW_LOADING_INDICATOR"; // param used for progressbar

    private ButtonBar buttonBar;
    private WebView webView;
    private ProgressBar progressBar;

    public static Intent newIntent(Context context, String url, String initialTitle) {
        Intent startIntent = new Intent(context, WebActivity.class);
        startIntent.putExtra(ARG_URL, url);
        startIntent.putExtra(ARG_TITLE, initialTitle);
        return startIntent;
    }
    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy);
        // Defaults to TRUE when the extra is absent, so back walks browser history unless the
        // caller turns it off.
        useBackButtonForBrowsing = getIntent().getBooleanExtra(INTENT_BACK_BUTTON_FOR_BROWSING_BOOL, Boolean.TRUE);
        String url = getIntent().getStringExtra(ARG_URL);
        String initialTitle = getIntent().getStringExtra(ARG_TITLE);

        buttonBar = (ButtonBar) findViewById(R.id.buttonBar);
        buttonBar.setTitle(initialTitle);

        updateTitleBar();

        // hide the title bar if passed as intent.
        Boolean hideNavigationBar = getIntent().getBooleanExtra(INTENT_HIDE_NAVIGATION_BAR, Boolean.FALSE);
        // Reference compare works because getBooleanExtra returns a primitive that autoboxes to
        // the cached Boolean.TRUE. Despite the key name, this hides the title bar.
        if (hideNavigationBar == Boolean.TRUE){
            activityHelper.hideTitleBar();
        }

        // hide the button bar if passed as intent.
        Boolean hideTitleBar = getIntent().getBooleanExtra(INTENT_HIDE_TITLE_BAR, Boolean.FALSE);
        if (hideTitleBar){
            // Collapses the button bar to zero height instead of removing it, so the layout that
            // depends on it stays intact.
            buttonBar.getLayoutParams().height = 0;
            buttonBar.setLayoutParams(buttonBar.getLayoutParams());
        }
               
        webView = (WebView) findViewById(R.id.webView);
        WebSettings webViewSettings = webView.getSettings();
        
        // allow scaling of page, full viewport, and javascript
        webViewSettings.setBuiltInZoomControls(true);
        webViewSettings.setLoadWithOverviewMode(true);
        webViewSettings.setUseWideViewPort(true);
        webViewSettings.setJavaScriptEnabled(true);
        
        // The page load starts before the clients below are attached; the earliest callbacks may
        // reach default clients.
        webView.loadUrl(url);
        
        webView.setWebViewClient(new WebViewClient()
        // emulate browser behaviour so links will stay in the WebView client.
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url){
                // Loading every link in this WebView and returning true keeps navigation in the
                // app instead of an external browser.
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String title) {
                buttonBar.setTitle(title);
            }
        });

        Boolean showLoadingIndicator = getIntent().getBooleanExtra(INTENT_SHOW_LOADING_INDICATOR, Boolean.FALSE);
        if (showLoadingIndicator){
            progressBar  = (ProgressBar) findViewById(R.id.webProgressBar);
            progressBar.setVisibility(View.VISIBLE);
            // Replaces the client set above, so it must repeat onReceivedTitle or page titles
            // would stop reaching the button bar.
            webView.setWebChromeClient(new WebChromeClient()
            {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                    // The bar is hidden only at exactly 100 and is never shown again for later
                    // page loads.
                    if (progress == 100) {
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onReceivedTitle(WebView view, String title) {
                    buttonBar.setTitle(title);
                }
            }); 

    }

    }


    /** {@inheritDoc} */
    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsManager.getSharedManager().startActivity(this);
    }
    
    /** {@inheritDoc} */
    @Override
    protected void onStop() {
        super.onStop();
        AnalyticsManager.getSharedManager().stopActivity(this);
    }
    
    /** Override physical back key to let it navigate backward in WebView. 
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // reference compare against Boolean.TRUE so a null value does not throw
        if ((useBackButtonForBrowsing == Boolean.TRUE) && ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack())) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    

}
