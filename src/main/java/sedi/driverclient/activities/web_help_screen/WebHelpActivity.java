/*
 * Shows a help web page in a WebView. The page comes from the "url" intent extra, or from the
 * default help page string resource when the extra is missing or empty. The back and forward
 * buttons move through the WebView's history. A static reference to the live instance is set in
 * onCreate and exposed through getInstance. On destroy, the browser's cache, view and history are
 * cleared, and the static reference is released if it still points here.
 */
package sedi.driverclient.activities.web_help_screen;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import ru.sedi.driver.blackcab.R;

import sedi.driverclient.activities.base_activity.BaseActivity;

public class WebHelpActivity extends BaseActivity implements View.OnClickListener {

    WebView wvBrowserView;
    ImageButton ibtnGoBack;
    ImageButton ibtnGoForward;

    /**
     * Default help page URL, read from a string resource; used when the intent carries no usable
     * URL.
     */
    String m_defHelpUrl;
    /**
     * URL actually loaded: the intent extra if it is non-empty, otherwise m_defHelpUrl.
     */
    String m_urlForOpening;

    /**
     * Set in onCreate and reset in onDestroy when it still refers to that instance, so it refers
     * to the most recently created instance that is not yet destroyed.
     */
    static WebHelpActivity m_instance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assigned before the layout is set, so getInstance returns this activity from onCreate
        // onward.
        m_instance = this;

		    setContentView(R.layout.activity_web_help);

        // Must run after setContentView, because it looks views up in the inflated layout.
        intiUiElement();
    }

    private void intiUiElement() {

        m_defHelpUrl = getString(R.string.WebHelp_MainPage);
        // The extra name "url" matches the key WebHelpManager uses when starting this activity.
        m_urlForOpening = getIntent().getStringExtra("url");

        wvBrowserView = (WebView) findViewById(R.id.wh_wvHelpBrowserView);
        if (wvBrowserView != null) {

            wvBrowserView.getSettings().setJavaScriptEnabled(true);
            wvBrowserView.setWebViewClient(new UserWebViewClient(this));

            // A null or zero-length extra, for example when the activity is launched without one,
            // falls back to the default page.
            if (m_urlForOpening == null || m_urlForOpening.length() < 1)
                m_urlForOpening = m_defHelpUrl;

            wvBrowserView.loadUrl(m_urlForOpening);

        }

        ibtnGoBack = (ImageButton) findViewById(R.id.wh_ibtnGoBack);
        ibtnGoBack.setOnClickListener(this);

        ibtnGoForward = (ImageButton) findViewById(R.id.wh_ibtnGoForward);
        ibtnGoForward.setOnClickListener(this);

    }

    private void clearBrowserData() {

        if (wvBrowserView != null) {
            // Passing true also deletes the WebView's cached files on disk, not only the in-memory
            // cache.
            wvBrowserView.clearCache(true);
            wvBrowserView.clearView();
            wvBrowserView.clearHistory();
        }
    }

    public static WebHelpActivity getInstance() {
        return m_instance;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case  R.id.wh_ibtnGoBack:
                if (wvBrowserView != null && ibtnGoBack != null) {
                    wvBrowserView.goBack();
                }
                break;
            case  R.id.wh_ibtnGoForward:
                if (wvBrowserView != null && ibtnGoBack != null) {
                    wvBrowserView.goForward();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy, while the WebView is still attached to this activity.
        clearBrowserData();
        // The field is reset only if it still refers to this instance, so a newer instance created
        // before this one is destroyed keeps its reference.
        if (m_instance == this)
            m_instance = null;
        super.onDestroy();
    }
}
