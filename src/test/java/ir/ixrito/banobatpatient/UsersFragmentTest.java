/*
 * Tests UsersFragment on the Me tab of MainActivity, and supplies static helpers that
 * UserProfileFragmentTest imports. The helper signIn stores a user in AuthPreferences from the
 * server's record, and it must run before openMeTab builds the activity, which reads the stored
 * user during setup. The helpers shown, click and text read the current fragment and views, and
 * click idles the main looper. The tests cover the signed-out rows and the city picker, the
 * signed-in header, the static pages with Back, the wallet payment page, and confirmed sign-out.
 */
package ir.ixrito.banobatpatient;

import static ir.ixrito.banobatpatient.AppTestSupport.nextStarted;
import static ir.ixrito.banobatpatient.AppTestSupport.server;
import static ir.ixrito.banobatpatient.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ir.ixrito.banobatpatient.accountmanager.LoginActivity;
import ir.ixrito.banobatpatient.accountmanager.SignUpActivity;
import ir.ixrito.banobatpatient.authentication.JavaAuth.AuthUserActivity;
import ir.ixrito.banobatpatient.models.CurrentUser;
import ir.ixrito.banobatpatient.storage.AuthPreferences;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UsersFragmentTest {

    /**
     * The national code of a user record that the StubServer holds; both test classes sign in with
     * it.
     */
    static final String NATIONAL_CODE = "0012345679";

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = server();
    }

    /** Stores the user as signed in with a token the server knows (or not, when known is false). */
    static void signIn(StubServer server, String nationalCode, boolean known) {
        JsonObject user = server.user(nationalCode);
        String token = "token-" + nationalCode;
        // Adding the token to the record's "Tokens" array changes server state, so only a known
        // user's token is recognised; with known false, the stored token is one the server lacks.
        if (known) user.getAsJsonArray("Tokens").add(token);
        // The display name is Name and Family joined by a space, and the signed-in header shows
        // this value.
        CurrentUser current = new CurrentUser(token, user.get("Name").getAsString() + " " + user.get("Family").getAsString(),
                user.get("Avatar").getAsString(), user.get("UserName").getAsString(), false);
        current.setNationalCode(nationalCode);
        new AuthPreferences(RuntimeEnvironment.getApplication()).SetCurrentUser(current);
    }

    /** MainActivity with its "Me" tab chosen. */
    static ActivityController<MainActivity> openMeTab() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((BottomNavigationView) controller.get().findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_me);
        // Selecting the tab posts the fragment switch, so the looper is idled before the
        // controller is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    static Fragment shown(MainActivity main) {
        // Returns whatever fragment is in the content container, or null if none is there.
        return main.getFragmentManager().findFragmentById(R.id.content);
    }

    static void click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void signedOutRowsOpenSignInSignUpAndTheCityPicker() throws Exception {
        ActivityController<MainActivity> controller = openMeTab();
        MainActivity main = controller.get();
        assertTrue(shown(main) instanceof UsersFragment);
        assertEquals("شهر", text(main, R.id.txt_my_city));

        click(main, R.id.sign_in_layout);
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        click(main, R.id.sign_up_layout);
        assertEquals(SignUpActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        click(main, R.id.my_city_layout);
        Intent request = nextStarted(main);
        // The main activity is paused while the picker runs and resumed afterwards, and the city
        // text updates only once it has resumed.
        controller.pause();
        SelectItemActivity picker = Robolectric.buildActivity(SelectItemActivity.class, request).setup().get();
        RecyclerView rows = picker.findViewById(R.id.recycler_view);
        ((SearchView) picker.findViewById(R.id.search_view)).setQuery("تهر", false);
        // The query, a prefix of the city shown at the end, filters the list asynchronously, so
        // the test polls until a single row remains.
        waitUntil(() -> rows.getChildCount() == 1);
        rows.getChildAt(0).performClick();
        // Choosing a row finishes the picker.
        assertTrue(picker.isFinishing());
        controller.resume();
        assertEquals("شهر من: تهران", text(main, R.id.txt_my_city));
    }

    @Test
    public void signedInShowsTheUser() throws Exception {
        signIn(server, NATIONAL_CODE, true);
        MainActivity main = openMeTab().get();
        assertEquals("علی رضایی", text(main, R.id.name));
        assertEquals(NATIONAL_CODE, text(main, R.id.username));
        assertEquals("علی رضایی", text(main, R.id.toolbar_sub_title));
        // The credit shows dashes in place of an amount.
        assertEquals("اعتبار: -- تومان", text(main, R.id.txt_credit));
    }

    @Test
    public void pagesOpenAndBackReturns() throws Exception {
        MainActivity main = openMeTab().get();
        // The three arrays are parallel: the same index gives a row, the page it opens and that
        // page's text.
        int[] rows = {R.id.about_us_layout, R.id.rules_layout, R.id.help_layout};
        Class<?>[] pages = {AboutUsFragment.class, RulesFragment.class, HelpFragment.class};
        int[] texts = {R.string.me_about_us_text, R.string.me_rules_text, R.string.me_help_text};
        for (int i = 0; i < rows.length; i++) {
            click(main, rows[i]);
            assertEquals(pages[i], shown(main).getClass());
            // The page's text is the first child of the fragment's root view.
            TextView page = (TextView) ((ViewGroup) shown(main).getView()).getChildAt(0);
            assertEquals(main.getString(texts[i]), page.getText().toString());
            // What Back does on a device (Activity.onBackPressed); Robolectric's shadow only finishes.
            assertTrue(main.getFragmentManager().popBackStackImmediate());
            assertTrue(shown(main) instanceof UsersFragment);
        }
    }

    @Test
    public void walletOpensThePaymentPageForAnAmount() throws Exception {
        signIn(server, NATIONAL_CODE, true);
        MainActivity main = openMeTab().get();
        click(main, R.id.credit_layout);
        // The wallet row shows the payment dialog under the fragment tag "payment".
        DialogFragment payment = (DialogFragment) main.getFragmentManager().findFragmentByTag("payment");
        payment.getDialog().findViewById(R.id.txt_contact_send).performClick();
        assertEquals("مقدار افزایش اعتبار نمی تواند خالی باشد", ShadowToast.getTextOfLatestToast());
        // An empty amount only shows a toast and starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());

        ((EditText) payment.getDialog().findViewById(R.id.edt_payment_price)).setText("50000");
        payment.getDialog().findViewById(R.id.txt_contact_send).performClick();
        Intent browser = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The browser intent opens the server's wallet payment path, with the national code, the
        // typed amount and a from-mobile flag as query parameters.
        assertEquals(server.url() + "/public/payment/PaymentWallet?nationalCode=" + NATIONAL_CODE + "&price=50000&frommobile=true",
                browser.getDataString());
    }

    @Test
    public void signOutConfirmedOpensAuthUserActivity() throws Exception {
        signIn(server, NATIONAL_CODE, true);
        MainActivity main = openMeTab().get();
        click(main, R.id.log_out_layout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(new AuthPreferences(main).GetCurrentUser());
        assertTrue(main.isFinishing());
        // After sign-out the stored user is null, MainActivity finishes and AuthUserActivity
        // starts.
        assertEquals(AuthUserActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }
}
