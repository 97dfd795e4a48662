/*
 * Exercises LoginActivity against the StubServer from AppTestSupport. It covers field validation,
 * a rejected and then an accepted password, and the forgotten-password path through
 * VerifyPhoneNumberActivity. A successful sign-in is checked in three places: the CurrentUser in
 * AuthPreferences, the token list the server keeps for the user, and the AccountManager account
 * with its auth token. The static type and error helpers are package-private so that
 * SignUpActivityTest can reuse them.
 */
package ir.ixrito.banobatpatient.accountmanager;

import static ir.ixrito.banobatpatient.AppTestSupport.nextStarted;
import static ir.ixrito.banobatpatient.AppTestSupport.server;
import static ir.ixrito.banobatpatient.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ir.ixrito.banobatpatient.R;
import ir.ixrito.banobatpatient.models.CurrentUser;
import ir.ixrito.banobatpatient.storage.AuthPreferences;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * This is a user the server already knows; the tests rely on the password 123456 and the
     * mobile 09121234567 it holds for this code.
     */
    private static final String NATIONAL_CODE = "0012345679";

    private StubServer server;

    /**
     * The server is fetched before each test so the tests can read and change its state through
     * user() and state().
     */
    @Before
    public void setUp() throws Exception {
        server = server();
    }

    /**
     * Sets the text of the view with that id directly; it throws ClassCastException if the view is
     * not an EditText.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Returns the error currently shown on the field, or null when none is set, so callers can
     * also assert that a field is free of errors.
     */
    static CharSequence error(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getError();
    }

    @Test
    public void signInWithPassword() throws Exception {
        // As the "me" tab starts it: no extras.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Clicking with both fields empty must stop at validation: the username field gets the
        // required-field error and no dialog is opened.
        login.findViewById(R.id.btn_sign_in).performClick();
        assertEquals(login.getString(R.string.error_field_required), error(login, R.id.username));
        assertNull(ShadowDialog.getLatestDialog());

        type(login, R.id.username, NATIONAL_CODE);
        type(login, R.id.password, "wrong1");
        login.findViewById(R.id.btn_sign_in).performClick();
        // The wrong password is answered by the server after the click, and the answer arrives as
        // a toast. The test waits for it, then checks that nothing was stored and the activity
        // stays open.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("نام کاربری یا رمز عبور اشتباه"));
        assertNull(new AuthPreferences(login).GetCurrentUser());
        assertFalse(login.isFinishing());

        // Only the password is retyped; the username typed earlier is still in its field.
        type(login, R.id.password, "123456");
        login.findViewById(R.id.btn_sign_in).performClick();
        // A successful sign-in ends with the activity finishing, which is the cue to read the
        // stored results.
        waitUntil(login::isFinishing);
        CurrentUser user = new AuthPreferences(login).GetCurrentUser();
        assertEquals(NATIONAL_CODE, user.getNationalCode());
        // The stored token must be one the server issued for this user, which ties it to the
        // sign-in answer.
        assertTrue(server.user(NATIONAL_CODE).getAsJsonArray("Tokens").toString().contains(user.getAuthToken()));
        Account[] accounts = AccountManager.get(login).getAccountsByType("ir.banobat.patient");
        assertEquals(NATIONAL_CODE, accounts[0].name);
        // The auth token is looked up with the token type ir.banobat.patient, the same string used
        // as the account type.
        assertEquals(user.getAuthToken(), AccountManager.get(login).peekAuthToken(accounts[0], "ir.banobat.patient"));
    }

    @Test
    public void forgotPasswordSetsANewOneAndSignsIn() throws Exception {
        // Both extras carry the national code, and the username field is then expected to show it.
        Intent intent = new Intent().putExtra(LoginActivity.KEY_EXTRA_NATIONALCODE, NATIONAL_CODE)
                .putExtra(LoginActivity.KEY_EXTRA_USERNAME, NATIONAL_CODE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        assertEquals(NATIONAL_CODE, ((EditText) login.findViewById(R.id.username)).getText().toString());
        login.findViewById(R.id.btn_forgot_password).performClick();
        Intent next = nextStarted(login);
        assertEquals(VerifyPhoneNumberActivity.class.getName(), next.getComponent().getClassName());

        VerifyPhoneNumberActivity verify = Robolectric.buildActivity(VerifyPhoneNumberActivity.class, next).setup().get();
        // The verify screen shows the mobile the server holds for this user.
        assertEquals("09121234567", ((TextView) verify.findViewById(R.id.txtMobileNumber)).getText().toString());
        // PendingCode is the code the server generated for this reset; reading it from server
        // state replaces receiving it by SMS.
        String code = server.user(NATIONAL_CODE).get("PendingCode").getAsString();
        // The wrong code is chosen so that it always differs from the pending one: 222222 if the
        // pending code is 111111, otherwise 111111.
        type(verify, R.id.security_code, code.equals("111111") ? "222222" : "111111");
        type(verify, R.id.password, "newpass");
        type(verify, R.id.confirmPassword, "newpass");
        verify.findViewById(R.id.setPasswordButton).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("کد امنیتی وارد شده صحیح نمی باشد", ShadowToast.getTextOfLatestToast());
        assertNull(new AuthPreferences(verify).GetCurrentUser());

        type(verify, R.id.security_code, code);
        // The code is correct now, but the confirmation newpas differs from newpass. The error
        // lands on the password field, and the server still holds PendingCode, so the code was not
        // consumed.
        type(verify, R.id.confirmPassword, "newpas");
        verify.findViewById(R.id.setPasswordButton).performClick();
        assertEquals(verify.getString(R.string.passwords_not_match), error(verify, R.id.password));
        assertTrue(server.user(NATIONAL_CODE).has("PendingCode"));

        type(verify, R.id.confirmPassword, "newpass");
        verify.findViewById(R.id.setPasswordButton).performClick();
        // On success an AlertDialog appears. The user is already stored by then, and its continue
        // button finishes the activity.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(NATIONAL_CODE, new AuthPreferences(verify).GetCurrentUser().getNationalCode());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_continue).performClick();
        assertTrue(verify.isFinishing());

        // After the reset the pending code is gone, and signing in directly through
        // MyServerAuthenticator gives 200 with the new password and 400 with the old one.
        assertFalse(server.user(NATIONAL_CODE).has("PendingCode"));
        assertEquals(200, new MyServerAuthenticator().signIn(NATIONAL_CODE, "newpass").getCode());
        assertEquals(400, new MyServerAuthenticator().signIn(NATIONAL_CODE, "123456").getCode());
    }
}
