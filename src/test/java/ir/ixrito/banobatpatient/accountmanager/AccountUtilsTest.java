/*
 * Checks that AccountUtils.LogOut undoes a sign-in. The test builds a signed-in state by hand: the
 * welcome screen is marked seen, an account of type ir.banobat.patient is added to AccountManager,
 * and a CurrentUser is stored in AuthPreferences. After logging out it expects no account of that
 * type and no stored user. It then expects a new SplashScreenActivity to route to
 * AuthUserActivity.
 */
package ir.ixrito.banobatpatient.accountmanager;

import static ir.ixrito.banobatpatient.AppTestSupport.nextStarted;
import static ir.ixrito.banobatpatient.AppTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ir.ixrito.banobatpatient.MainActivity;
import ir.ixrito.banobatpatient.SplashScreenActivity;
import ir.ixrito.banobatpatient.authentication.JavaAuth.AuthUserActivity;
import ir.ixrito.banobatpatient.models.CurrentUser;
import ir.ixrito.banobatpatient.storage.AuthPreferences;
import ir.ixrito.banobatpatient.storage.MainPreferences;

@RunWith(RobolectricTestRunner.class)
public class AccountUtilsTest {

    @Test
    public void logOutForgetsTheUserAndTheNextStartGoesToSignIn() throws Exception {
        // The returned server is not needed here, so server() is called only for its side effect
        // of preparing the server.
        server();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The welcome flag is set so that the splash screen sees a returning user whose only
        // change is the logout.
        new MainPreferences(main).setWelcomeScreenSeen(true);
        AccountManager accountManager = AccountManager.get(main);
        // The account name is the user's national code, which is the pairing LoginActivityTest
        // checks after a real sign-in.
        accountManager.addAccountExplicitly(new Account("0012345679", "ir.banobat.patient"), "123456", null);
        CurrentUser user = new CurrentUser("token", "علی رضایی", "default.png", "0012345679", false);
        user.setNationalCode("0012345679");
        new AuthPreferences(main).SetCurrentUser(user);

        assertTrue(AccountUtils.LogOut(main));
        assertEquals(0, accountManager.getAccountsByType("ir.banobat.patient").length);
        assertNull(new AuthPreferences(main).GetCurrentUser());
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals(AuthUserActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }
}
