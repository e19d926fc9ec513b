/*
 * Robolectric tests for the launcher activity: what it shows on start, how back presses move
 * through the web view's history and then the activity, and that analytics logs a back event.
 * setUpDevice runs before every test to grant permissions and bind the measurement service.
 * launch() then resolves the launcher class from the manifest and drives it to the resumed state.
 * Key handling is tested by pulling the web view's key listener out by reflection and calling it
 * directly against history entries pushed into the shadow web view.
 */
package info.dorrarel.hotmarketword.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.measurement.AppMeasurementService;

import info.dorrarel.hotmarketword.R;

import java.security.Permission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The first URL the activity must load, also the base for the fake history entries.
     */
    private static final String PAGE = "https://www.newsboard.example";
    /**
     * Shared down event; only the down action of back is expected to be consumed.
     */
    private static final KeyEvent BACK_DOWN = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

    // Starts the activity that the manifest declares as the launcher, as Android would.
    private MainActivity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException if the manifest's launcher is not a MainActivity
        // subclass, so the test fails before any assertion.
        Class<? extends MainActivity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(MainActivity.class);
        // setup() drives the activity through create, start and resume so its views and listeners
        // exist.
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    private static View.OnKeyListener keyListenerOf(WebView web) {
        // getListenerInfo is a hidden View method, so reflection is the only way to reach the
        // listener set by setOnKeyListener; a null result here makes callers fail with
        // NullPointerException.
        Object listenerInfo = ReflectionHelpers.callInstanceMethod(web, "getListenerInfo");
        return ReflectionHelpers.getField(listenerInfo, "mOnKeyListener");
    }

    @Test
    public void startShowsPageUnderBannerWithActionBarHidden() throws Exception {
        MainActivity activity = launch();
        assertFalse(activity.getSupportActionBar().isShowing());
        WebView web = activity.findViewById(R.id.web);
        ShadowWebView shadowWeb = shadowOf(web);
        assertEquals(PAGE, shadowWeb.getLastLoadedUrl());
        assertEquals(WebSettings.LOAD_NO_CACHE, web.getSettings().getCacheMode());
        assertNotNull(shadowWeb.getWebChromeClient());
        assertNotNull(shadowWeb.getWebViewClient());
        assertEquals(AdSize.BANNER, ((AdView) activity.findViewById(R.id.adView)).getAdSize());
    }

    // What a device gives the app before any start: its permissions and the bound measurement service.
    // Analytics keeps its first start's state for the whole run, so every test gives them.
    @Before
    public void setUpDevice() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        Intent bind = new Intent("com.google.android.gms.measurement.START");
        // The binder from the real service is registered for its component name, so a bindService
        // to it is answered in-process.
        IBinder binder = Robolectric.setupService(AppMeasurementService.class).onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AppMeasurementService.class), binder);
        // Without verbose logging for this tag, ShadowLog would not record the messages
        // backEventLogged searches.
        ShadowLog.setLoggable("FA", Log.VERBOSE);
    }

    @Test
    public void backInsidePageGoesBackAndLogsEvent() throws Exception {
        WebView web = launch().findViewById(R.id.web);
        // Two entries give the web view one page to go back to, so back from /news lands on PAGE.
        shadowOf(web).pushEntryToHistory(PAGE);
        shadowOf(web).pushEntryToHistory(PAGE + "/news");

        assertTrue(keyListenerOf(web).onKey(web, KeyEvent.KEYCODE_BACK, BACK_DOWN));
        assertEquals(PAGE, web.getUrl());
        // The event may be logged after onKey returns, so this polls for up to 100 × 100 ms, about
        // ten seconds.
        for (int i = 0; i < 100 && !backEventLogged(); i++) {
            Thread.sleep(100);
        }
        assertTrue(backEventLogged());
    }

    private static boolean backEventLogged() {
        return ShadowLog.getLogsForTag("FA").stream().anyMatch(log -> log.type == Log.VERBOSE
                && log.msg.contains("name=BACK") && log.msg.contains("start=yes"));
    }

    @Test
    public void webViewLeavesOtherKeysAndEmptyHistoryToActivity() throws Exception {
        WebView web = launch().findViewById(R.id.web);
        View.OnKeyListener listener = keyListenerOf(web);
        shadowOf(web).pushEntryToHistory(PAGE);
        shadowOf(web).pushEntryToHistory(PAGE + "/news");
        // An up event of back must not be consumed.
        KeyEvent backUp = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        assertFalse(listener.onKey(web, KeyEvent.KEYCODE_BACK, backUp));
        KeyEvent menuDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
        assertFalse(listener.onKey(web, KeyEvent.KEYCODE_MENU, menuDown));
        // The first back leaves /news for PAGE; the second finds no earlier entry and returns
        // false, leaving back to the activity.
        assertTrue(listener.onKey(web, KeyEvent.KEYCODE_BACK, BACK_DOWN));
        assertFalse(listener.onKey(web, KeyEvent.KEYCODE_BACK, BACK_DOWN));
        // One goBack call proves the second back did not also go back.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
    }

    @Test
    public void secondBackWithinTwoSecondsExits() throws Exception {
        MainActivity activity = launch();
        assertTrue(activity.dispatchKeyEvent(BACK_DOWN));
        assertEquals(activity.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // 2100 ms is past the two-second window, so this press counts as a first press again and
        // shows a second toast.
        Thread.sleep(2100);
        assertTrue(activity.dispatchKeyEvent(BACK_DOWN));
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());

        // Every permission is allowed so the manager can later be removed, but System.exit throws,
        // letting the test see the exit status without ending the JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // This third press follows the second at once, inside the two-second window.
            activity.dispatchKeyEvent(BACK_DOWN);
            fail("the process did not exit");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // Removed in finally so later tests can exit normally.
            System.setSecurityManager(null);
        }
        // The activity was finished before the exit was attempted.
        assertTrue(activity.isFinishing());
    }
}
