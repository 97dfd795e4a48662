/*
 * Launches SplashScreenActivity under Robolectric against the StubServer and checks where it leads
 * from each server and network state. A known version goes on to WelcomeActivity, and a newer one
 * shows an update dialog whose buttons open a store page or go on. No network, or a server error,
 * shows an error layout whose retry goes on once things recover. A stored user goes to
 * MainActivity, or to AuthUserActivity when the stored national code is missing. Each test sets
 * the server's version through setVersion, or by writing a raw "version" property into its state,
 * before launching.
 */
package ir.ixrito.banobatpatient;

import static ir.ixrito.banobatpatient.AppTestSupport.nextStarted;
import static ir.ixrito.banobatpatient.AppTestSupport.server;
import static ir.ixrito.banobatpatient.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ir.ixrito.banobatpatient.authentication.JavaAuth.AuthUserActivity;
import ir.ixrito.banobatpatient.models.CurrentUser;
import ir.ixrito.banobatpatient.storage.AuthPreferences;
import ir.ixrito.banobatpatient.storage.MainPreferences;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh server comes from AppTestSupport for each test, so version changes don't leak
        // between tests.
        server = server();
    }

    private SplashScreenActivity launch() {
        // setup() runs create, start and resume, so each call builds a new splash instance that
        // reads the preferences as they are at that moment.
        return Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
    }

    private static AlertDialog waitForDialog() throws InterruptedException {
        // The update dialog appears only after the version reply, so the test polls until the
        // latest dialog is an AppCompat AlertDialog; other dialog types don't end the wait.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void firstRunShowsVersionAndGoesToWelcome() throws Exception {
        SplashScreenActivity splash = launch();
        assertEquals("Version 1.6.3", ((TextView) splash.findViewById(R.id.txt_version)).getText().toString());
        // The splash moves on to WelcomeActivity here because no welcome-seen flag and no user are
        // stored.
        assertEquals(WelcomeActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void newerVersionAsksToUpdate() throws Exception {
        server.setVersion("1.7.0");
        SplashScreenActivity splash = launch();
        AlertDialog dialog = waitForDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's work is posted, so the looper is idled before the started activity
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://cafebazaar.ir/app/ir.ixrito.banobatpatient/?l=fa", store.getDataString());

        // The same dialog's negative button is used next, and it goes on to WelcomeActivity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(WelcomeActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void noConnectionShowsErrorAndRetryReachesServer() throws Exception {
        server.setVersion(null);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the error layout is visible right after launch, before any
        // server call could answer.
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashScreenActivity splash = launch();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.error_layout).getVisibility());

        shadowOf(cm).setDefaultNetworkActive(true);
        // A connected Wi-Fi network is installed before retry, so the connection check passes this
        // time.
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        splash.findViewById(R.id.btn_retry).performClick();
        // Retry hides the error layout at once, without waiting for the server.
        assertEquals(View.GONE, splash.findViewById(R.id.error_layout).getVisibility());
        // The server has no version (404), so the app carries on.
        assertEquals(WelcomeActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void serverErrorShowsErrorAndRetryGoesOn() throws Exception {
        // A numeric "version" property replaces the version string, and the test expects the
        // splash to treat this reply as a server error.
        server.state().addProperty("version", 503);
        SplashScreenActivity splash = launch();
        waitUntil(() -> splash.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE);
        assertEquals("خطایی رخ داده است", ((TextView) splash.findViewById(R.id.txt_error_title)).getText().toString());

        // The version is restored before retry, so the second request succeeds and the splash
        // content shows again.
        server.setVersion("1.6.3");
        splash.findViewById(R.id.btn_retry).performClick();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_screen_content).getVisibility());
        assertEquals(WelcomeActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void storedUserGoesToMainAndIncompleteUserToSignIn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Marking the welcome screen as seen stops the splash from routing to WelcomeActivity, so
        // the stored user decides the target.
        new MainPreferences(context).setWelcomeScreenSeen(true);
        CurrentUser user = new CurrentUser("123456", "Ali", "", "0012345679", false);
        user.setNationalCode("0012345679");
        new AuthPreferences(context).SetCurrentUser(user);
        assertEquals(MainActivity.class.getName(), nextStarted(launch()).getComponent().getClassName());

        // The same user saved again without a national code counts as incomplete and is sent to
        // AuthUserActivity; each launch() reads the user that is stored at that point.
        user.setNationalCode(null);
        new AuthPreferences(context).SetCurrentUser(user);
        assertEquals(AuthUserActivity.class.getName(), nextStarted(launch()).getComponent().getClassName());
    }
}
