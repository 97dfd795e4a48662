/*
 * Exercises SignUpActivity against the StubServer. A complete form creates the user, signs them in
 * and registers the account. Submitting the same national code again ends in an AlertDialog whose
 * positive button opens LoginActivity with the code filled in. A second test checks the local
 * validation errors and that the send button stays enabled after each refused submission. Form
 * filling reuses the type and error helpers from LoginActivityTest.
 */
package ir.ixrito.banobatpatient.accountmanager;

import static ir.ixrito.banobatpatient.AppTestSupport.nextStarted;
import static ir.ixrito.banobatpatient.AppTestSupport.server;
import static ir.ixrito.banobatpatient.AppTestSupport.waitUntil;
import static ir.ixrito.banobatpatient.accountmanager.LoginActivityTest.error;
import static ir.ixrito.banobatpatient.accountmanager.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.AccountManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ir.ixrito.banobatpatient.R;
import ir.ixrito.banobatpatient.models.CurrentUser;
import ir.ixrito.banobatpatient.storage.AuthPreferences;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {

    /**
     * This national code has no user on the server at the start, so the first submission creates
     * one.
     */
    private static final String NEW_CODE = "0045678911";

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = server();
    }

    /**
     * Builds a new activity from the intent and fills every field. The national code is typed only
     * when the intent did not supply one, so a code passed as an extra is left as the activity set
     * it.
     */
    private static SignUpActivity fill(Intent intent, String password, String confirm) {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, intent).setup().get();
        if (intent.getStringExtra(SignUpActivity.KEY_EXTRA_NATIONALCODE) == null) type(signUp, R.id.nationalcode, NEW_CODE);
        type(signUp, R.id.first_name, "رضا");
        type(signUp, R.id.last_name, "محمدی");
        type(signUp, R.id.mobile, "09351234567");
        type(signUp, R.id.password, password);
        type(signUp, R.id.password_confirm, confirm);
        return signUp;
    }

    @Test
    public void signUpSignsInAndTheSameCodeAgainLeadsToSignIn() throws Exception {
        SignUpActivity signUp = fill(new Intent(), "secret1", "secret1");
        signUp.findViewById(R.id.btn_send_form).performClick();
        waitUntil(signUp::isFinishing);
        CurrentUser user = new AuthPreferences(signUp).GetCurrentUser();
        assertEquals(NEW_CODE, user.getNationalCode());
        // The stored name is the first and last name joined by one space.
        assertEquals("رضا محمدی", user.getName());
        assertTrue(server.user(NEW_CODE).getAsJsonArray("Tokens").toString().contains(user.getAuthToken()));
        assertEquals(NEW_CODE, AccountManager.get(signUp).getAccountsByType("ir.banobat.patient")[0].name);

        // The same code is sent again, this time as an extra and with a different password; the
        // server already holds this user.
        SignUpActivity again = fill(new Intent().putExtra(SignUpActivity.KEY_EXTRA_NATIONALCODE, NEW_CODE), "other12", "other12");
        again.findViewById(R.id.btn_send_form).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = nextStarted(again);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // The login screen receives the national code and shows it as the username.
        assertEquals(NEW_CODE, ((EditText) login.findViewById(R.id.username)).getText().toString());
    }

    @Test
    public void checkedMistakesShowTheirErrorsAndSendNothing() {
        // With an empty form, a click puts the required-field error on the national code and the
        // first name.
        SignUpActivity empty = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        empty.findViewById(R.id.btn_send_form).performClick();
        assertEquals(empty.getString(R.string.error_field_required), error(empty, R.id.nationalcode));
        assertEquals(empty.getString(R.string.error_field_required), error(empty, R.id.first_name));
        // An enabled send button after the click is the sign that no request is in flight.
        assertTrue(empty.findViewById(R.id.btn_send_form).isEnabled());

        // Five characters is too short, so the length prompt goes on the password field.
        SignUpActivity shortPassword = fill(new Intent(), "12345", "12345");
        shortPassword.findViewById(R.id.btn_send_form).performClick();
        assertEquals(shortPassword.getString(R.string.prompt_length_password), error(shortPassword, R.id.password));
        assertTrue(shortPassword.findViewById(R.id.btn_send_form).isEnabled());

        // Mismatched passwords put the error on the confirmation field only; the password field
        // itself has no error.
        SignUpActivity differ = fill(new Intent(), "123456", "1234567");
        differ.findViewById(R.id.btn_send_form).performClick();
        assertEquals(differ.getString(R.string.passwords_not_match), error(differ, R.id.password_confirm));
        assertNull(error(differ, R.id.password));
        assertTrue(differ.findViewById(R.id.btn_send_form).isEnabled());
    }
}
