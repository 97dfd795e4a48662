/*
 * Drives the fragment-based sign-in in AuthUserActivity against the StubServer. The national-code
 * screen leads to the security-code screen for known users and for codes with a student record,
 * and to the create-user form for unknown codes. A correct code starts MainActivity and stores the
 * user. Helpers wait for the fragment in R.id.content to change, type into and click its views,
 * and take the pending code from server state. Other tests cover resending, changing the mobile,
 * leaving or recreating the activity during a request, a failed change, the view model, and wrong
 * input.
 */
package ir.ixrito.banobatpatient.authentication.JavaAuth;

import static ir.ixrito.banobatpatient.AppTestSupport.nextStarted;
import static ir.ixrito.banobatpatient.AppTestSupport.server;
import static ir.ixrito.banobatpatient.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ir.ixrito.banobatpatient.MainActivity;
import ir.ixrito.banobatpatient.R;
import ir.ixrito.banobatpatient.authentication.ui.authnationalcode.AuthNationalCodeViewModel;
import ir.ixrito.banobatpatient.models.CurrentUser;
import ir.ixrito.banobatpatient.storage.AuthPreferences;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AuthUserActivityTest {

    private StubServer server;
    /**
     * The controller is kept so tests can pause, stop, restart or recreate the activity; after a
     * recreate the activity field must be replaced.
     */
    private ActivityController<AuthUserActivity> controller;
    private AuthUserActivity activity;

    @Before
    public void setUp() throws Exception {
        server = server();
        controller = Robolectric.buildActivity(AuthUserActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Fragment transactions can finish after the click that caused them, so this waits until
     * R.id.content holds the given type before returning its root view. Without the wait, the view
     * of the previous screen could be returned.
     */
    private View shown(Class<? extends Fragment> type) throws InterruptedException {
        waitUntil(() -> type.isInstance(activity.getFragmentManager().findFragmentById(R.id.content)));
        return activity.getFragmentManager().findFragmentById(R.id.content).getView();
    }

    private void type(View screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * The main looper is idled before the click so that work posted by earlier steps, such as a
     * new screen's listeners, has run.
     */
    private void click(View screen, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(id).performClick();
    }

    /** Enters the national code and waits for the code screen. */
    private View codeScreenFor(String nationalCode) throws InterruptedException {
        View screen = shown(NationalCodeFragment.class);
        type(screen, R.id.nationalcode, nationalCode);
        click(screen, R.id.buttonNext);
        return shown(SecurityCodeFragment.class);
    }

    private String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Enters the code the server sent and checks that the user is signed in with it. */
    private void signInWithServerCode(View codeScreen, String nationalCode) throws InterruptedException {
        // The code is read from the server's record of the user, and must be read after the screen
        // has asked for it.
        String code = server.user(nationalCode).get("PendingCode").getAsString();
        type(codeScreen, R.id.editTextSecurityCode, code);
        click(codeScreen, R.id.buttonNext);
        // MainActivity must be the next started activity once the code is accepted.
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        CurrentUser user = new AuthPreferences(activity).GetCurrentUser();
        // In this flow the stored auth token is the security code itself, and the server lists
        // that same value among the user's tokens.
        assertEquals(code, user.getAuthToken());
        assertEquals(nationalCode, user.getNationalCode());
        assertTrue(server.user(nationalCode).getAsJsonArray("Tokens").toString().contains(code));
    }

    /** Lets the countdown run out, which shows the resend and change-mobile buttons. */
    private void countdownEnds(View codeScreen) {
        // Advancing the main looper by 121 seconds runs the countdown out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertEquals(View.VISIBLE, codeScreen.findViewById(R.id.codeSettingLayout).getVisibility());
    }

    @Test
    public void existingUserSignsInWithTheSmsCode() throws Exception {
        // The national-code screen is the first screen and is not on the back stack.
        assertEquals(0, activity.getFragmentManager().getBackStackEntryCount());
        View codeScreen = codeScreenFor("0012345679");
        assertEquals("09121234567", text(codeScreen, R.id.txtUserPhoneNumber));
        // The countdown reads as minutes and seconds, starting at 01 or 02 minutes.
        assertTrue(text(codeScreen, R.id.txtCountDown).matches("0[12]:\\d\\d"));
        // The resend and change-mobile buttons stay hidden while the countdown runs.
        assertEquals(View.GONE, codeScreen.findViewById(R.id.codeSettingLayout).getVisibility());
        signInWithServerCode(codeScreen, "0012345679");
    }

    /** Enters a new user's national code and fills the form that follows, up to its next button. */
    private View filledNewUserForm() throws InterruptedException {
        View nationalCodeScreen = shown(NationalCodeFragment.class);
        // This code is unknown to the server, so Next leads to the create-user form rather than
        // the code screen.
        type(nationalCodeScreen, R.id.nationalcode, "0045678911");
        click(nationalCodeScreen, R.id.buttonNext);
        View form = shown(CreateUserFragment.class);
        type(form, R.id.editTextName, "رضا");
        type(form, R.id.editTextFamily, "محمدی");
        type(form, R.id.editTextPhone, "09151234567");
        return form;
    }

    @Test
    public void newUserIsCreatedThenSignsIn() throws Exception {
        // Submitting the form creates the user on the server with the given family name, then
        // shows the code screen with the mobile from the form.
        click(filledNewUserForm(), R.id.buttonNext);
        View codeScreen = shown(SecurityCodeFragment.class);
        assertEquals("09151234567", text(codeScreen, R.id.txtUserPhoneNumber));
        assertEquals("محمدی", server.user("0045678911").get("Family").getAsString());
        signInWithServerCode(codeScreen, "0045678911");
    }

    @Test
    public void studentWithoutUserIsCreatedFromTheRecord() throws Exception {
        // No user exists for this code, but the server builds one from its student record. The
        // name, IsStudent and the mobile the code is sent to all come from that record.
        View codeScreen = codeScreenFor("0034567895");
        JsonObject user = server.user("0034567895");
        assertEquals("سارا", user.get("Name").getAsString());
        assertTrue(user.get("IsStudent").getAsBoolean());
        assertEquals("09141234567", text(codeScreen, R.id.txtUserPhoneNumber));
        signInWithServerCode(codeScreen, "0034567895");
    }

    @Test
    public void codeIsSentAgain() throws Exception {
        View codeScreen = codeScreenFor("0012345679");
        countdownEnds(codeScreen);
        // Once resent, the extra buttons hide again. The sign-in that follows reads the newly
        // issued pending code.
        click(codeScreen, R.id.buttonGenAgain);
        waitUntil(() -> codeScreen.findViewById(R.id.codeSettingLayout).getVisibility() == View.GONE);
        signInWithServerCode(codeScreen, "0012345679");
    }

    @Test
    public void mobileIsChangedOnTheCodeScreen() throws Exception {
        View codeScreen = codeScreenFor("0012345679");
        countdownEnds(codeScreen);
        click(codeScreen, R.id.buttonChangeMobile);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txtMobileNumber)).setText("09351112233");
        // android.R.id.button1 is the dialog's positive button; the main looper is idled first, as
        // every click here does.
        click(dialog.getWindow().getDecorView(), android.R.id.button1);
        // The screen shows the new mobile once the request returns, while the server record keeps
        // the old one until the sign-in completes.
        waitUntil(() -> text(codeScreen, R.id.txtUserPhoneNumber).equals("09351112233"));
        assertEquals("09121234567", server.user("0012345679").get("Mobile").getAsString());
        signInWithServerCode(codeScreen, "0012345679");
        assertEquals("09351112233", server.user("0012345679").get("Mobile").getAsString());
    }

    @Test
    public void leavingTheAppWhileTheCodeIsSentShowsTheCodeScreenOnReturn() throws Exception {
        click(filledNewUserForm(), R.id.buttonNext);
        // The activity is paused, saved and stopped while the create request is still running; its
        // answer must still switch the content to the code screen.
        controller.pause().saveInstanceState(new Bundle()).stop();
        waitUntil(() -> activity.getFragmentManager().findFragmentById(R.id.content) instanceof SecurityCodeFragment);
        // After restart and resume the code screen is still shown and usable.
        controller.restart().resume();
        signInWithServerCode(shown(SecurityCodeFragment.class), "0045678911");
    }

    @Test
    public void turningThePhoneWhileTheUserIsCreatedLeavesTheNewScreenWorking() throws Exception {
        click(filledNewUserForm(), R.id.buttonNext);
        // recreate gives a new activity instance, and the old reference would point at the
        // destroyed one.
        activity = controller.recreate().get();
        // The create request sent before recreation still reaches the server.
        waitUntil(() -> server.user("0045678911") != null);
        // Popping the back stack returns to the national-code screen, so the user, who now exists,
        // goes through the normal code path.
        activity.getFragmentManager().popBackStack();
        View codeScreen = codeScreenFor("0045678911");
        signInWithServerCode(codeScreen, "0045678911");
    }

    @Test
    public void failedMobileChangeKeepsTheSignIn() throws Exception {
        View codeScreen = codeScreenFor("0012345679");
        countdownEnds(codeScreen);
        click(codeScreen, R.id.buttonChangeMobile);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txtMobileNumber)).setText("09351112233");
        // The server fails to find the user for this one request.
        JsonArray users = server.state().getAsJsonArray("users");
        JsonObject user = server.user("0012345679");
        // With the record removed, this one request gets the user-not-found toast. It is put back
        // straight after so the sign-in that follows finds the user again.
        users.remove(user);
        click(dialog.getWindow().getDecorView(), android.R.id.button1);
        waitUntil(() -> "کاربری با شماره ملی موردنظر یافت نشد.".equals(ShadowToast.getTextOfLatestToast()));
        users.add(user);
        // The failed change leaves the shown mobile as it was.
        assertEquals("09121234567", text(codeScreen, R.id.txtUserPhoneNumber));
        signInWithServerCode(codeScreen, "0012345679");
    }

    @Test
    public void nationalCodeViewModelTellsWhetherTheUserExists() throws Exception {
        // The view model is used without a screen, with the activity only as its context.
        AuthNationalCodeViewModel model = new AuthNationalCodeViewModel();
        model.loadUser("0012345679", activity);
        // For a known user, getExist becomes true.
        waitUntil(() -> model.getExist().getValue() != null);
        assertTrue(model.getExist().getValue());

        // With the students list removed, a lookup for an unknown code yields the message in
        // getData instead of a value in getExist.
        server.state().remove("students");
        model.loadUser("0045678911", activity);
        waitUntil(() -> "پاسخی از سرویس دهنده دریافت نشد".equals(model.getData().getValue()));
    }

    @Test
    public void wrongNationalCodeShowsItsErrorAndSendsNothing() throws Exception {
        View screen = shown(NationalCodeFragment.class);
        EditText field = screen.findViewById(R.id.nationalcode);
        // Nine digits give the enter-national-code prompt.
        type(screen, R.id.nationalcode, "001234567");
        click(screen, R.id.buttonNext);
        assertEquals(activity.getString(R.string.prompt_enter_nationalcode), field.getError().toString());
        // These ten digits are rejected by the code's validation and give the incorrect-code
        // prompt.
        type(screen, R.id.nationalcode, "0012345678");
        click(screen, R.id.buttonNext);
        assertEquals(activity.getString(R.string.prompt_incorrect_nationalcode), field.getError().toString());
        // A second of main-looper time lets any delayed dialog or screen change appear before the
        // test asserts that none did.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content) instanceof NationalCodeFragment);
    }

    @Test
    public void wrongCodeShowsTheServersMessageAndSignsNobodyIn() throws Exception {
        View codeScreen = codeScreenFor("0012345679");
        String code = server.user("0012345679").get("PendingCode").getAsString();
        // The wrong code is chosen so that it always differs from the pending one.
        type(codeScreen, R.id.editTextSecurityCode, code.equals("000000") ? "111111" : "000000");
        click(codeScreen, R.id.buttonNext);
        waitUntil(() -> "کد امنیتی وارد شده اشتباه است.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(new AuthPreferences(activity).GetCurrentUser());
        // An empty token list shows that no token was issued.
        assertEquals(0, server.user("0012345679").getAsJsonArray("Tokens").size());
        assertFalse(activity.isFinishing());
    }
}
