/*
 * Shows the privacy policy page in a WebView inside the drawer layout. The URL is passed through
 * Constants.toServer before loading, and the progress block is hidden once the WebView reports
 * that the page has finished.
 */
package nl.weldeno.slappshot.activity.other;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.activity.support.BaseNavigationDrawerActivity;
import nl.weldeno.slappshot.application.Constants;

public class PrivacyPolicyActivity extends BaseNavigationDrawerActivity {

    @Override
    public int getContentView() {
        return R.layout.activity_with_drawer_and_toolbar;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the title
        toolbar.setTitle(R.string.privacy_policy);

        // Inflates the layout
        final ViewStub stub = findViewById(R.id.content_stub);
        stub.setLayoutResource(R.layout.content_privacy_policy);
        stub.inflate();

        // Loading of the page.
        WebView webView = findViewById(R.id.webview);
        webView.loadUrl(Constants.toServer("https://www.weldeno-app.example/over/privacy-policy/"));

        // Webview client
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(final WebView view, final String url) {
                // Removes the progress block
                LinearLayout layoutProgress = findViewById(R.id.progressBlock);
                // onPageFinished can fire more than once for one load, for example after a
                // redirect; hiding a block that is already hidden changes nothing.
                layoutProgress.setVisibility(View.GONE);
            }
        });

    }

}
