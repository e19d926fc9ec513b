/*
 * A single-screen activity that shows a web page above a banner ad and logs analytics events.
 * onCreate wires a key listener on the web view that steps back through page history, logging a
 * BACK event each time. Once there is no history, the press is left to onKeyDown, which exits only
 * on a second press within two seconds. exitTime carries the time of the first press between
 * calls.
 */
package info.dorrarel.hotmarketword.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import info.dorrarel.hotmarketword.R;

import java.util.Objects;

public class MainActivity extends AppCompatActivity {
    private AdView mAdView;
    private FirebaseAnalytics mFirebaseAnalytics;
    private WebView web;
    /**
     * Starting at 0 makes the first back press always show the toast, since the current time minus
     * 0 exceeds 2000.
     */
    private long exitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        this.mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        Bundle backEventParams = new Bundle();
        // The listener captures this one bundle, so every logged BACK event carries the same
        // parameters.
        backEventParams.putString("start", "yes");
        ActionBar supportActionBar = getSupportActionBar();
        // Throws NullPointerException if the theme supplies no action bar, so onCreate fails
        // instead of calling hide.
        Objects.requireNonNull(supportActionBar);
        supportActionBar.hide();
        this.mAdView = findViewById(R.id.adView);
        this.mAdView.loadAd(new AdRequest.Builder().build());
        this.web = findViewById(R.id.web);
        this.web.setWebChromeClient(new WebChromeClient());
        // LOAD_NO_CACHE makes every page load come from the network.
        this.web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        this.web.loadUrl("https://www.newsboard.example");
        this.web.setWebViewClient(new WebViewClient());
        this.web.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                return MainActivity.this.handleWebBackKey(backEventParams, view, keyCode, keyEvent);
            }
        });
    }

    // Back key navigates back inside the web view while it has history
    private boolean handleWebBackKey(Bundle backEventParams, View view, int keyCode, KeyEvent keyEvent) {
        // Only a back-key press with web history is consumed here;
        // otherwise returning false lets the key fall through to onKeyDown's exit logic.
        if (keyEvent.getAction() != KeyEvent.ACTION_DOWN || keyCode != KeyEvent.KEYCODE_BACK
                || !this.web.canGoBack()) {
            return false;
        }
        this.mFirebaseAnalytics.logEvent("BACK", backEventParams);
        this.web.goBack();
        return true;
    }

    // A second back press within two seconds exits the app
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode != KeyEvent.KEYCODE_BACK || keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
            return super.onKeyDown(keyCode, keyEvent);
        }
        // Example: exitTime 10000 and a press at 11500 gives 1500, so the app exits; a press at
        // 12500 gives 2500, so the toast shows again and the timer resets.
        if (System.currentTimeMillis() - this.exitTime > 2000) {
            Toast.makeText(getApplicationContext(), getString(R.string.exit), Toast.LENGTH_SHORT).show();
            this.exitTime = System.currentTimeMillis();
        } else {
            finish();
            // After finish, the process itself is ended too.
            System.exit(0);
        }
        return true;
    }
}
