/*
 * Tests the profile screen that opens from the Me tab of MainActivity, with the user signed in
 * through the helpers of UsersFragmentTest. Opening the profile loads the user's record from the
 * server into its fields, and saving followed by reopening shows the saved values. A load that
 * fails shows an error layout, and retry loads the profile again. An invalid email or national
 * code stops the save with a field error and leaves the server's record unchanged.
 */
package ir.ixrito.banobatpatient;

import static ir.ixrito.banobatpatient.AppTestSupport.server;
import static ir.ixrito.banobatpatient.AppTestSupport.waitUntil;
import static ir.ixrito.banobatpatient.UsersFragmentTest.NATIONAL_CODE;
import static ir.ixrito.banobatpatient.UsersFragmentTest.click;
import static ir.ixrito.banobatpatient.UsersFragmentTest.openMeTab;
import static ir.ixrito.banobatpatient.UsersFragmentTest.shown;
import static ir.ixrito.banobatpatient.UsersFragmentTest.signIn;
import static ir.ixrito.banobatpatient.UsersFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UserProfileFragmentTest {

    private StubServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = server();
        // The user is stored with a token the server knows before MainActivity is built, so the Me
        // tab starts signed in.
        signIn(server, NATIONAL_CODE, true);
        main = openMeTab().get();
    }

    private void openProfile() throws Exception {
        click(main, R.id.profile_layout);
        assertTrue(shown(main) instanceof UserProfileFragment);
        // The national-code field is filled only when the load has finished, so waiting for it
        // means the profile has loaded.
        waitUntil(() -> text(main, R.id.txt_nationalcode).equals(NATIONAL_CODE));
    }

    private void type(int id, String text) {
        ((EditText) main.findViewById(id)).setText(text);
    }

    private CharSequence error(int id) {
        return ((EditText) main.findViewById(id)).getError();
    }

    private int gender() {
        return ((RadioGroup) main.findViewById(R.id.radio_group)).getCheckedRadioButtonId();
    }

    @Test
    public void profileLoadsAndSavedValuesShowOnReload() throws Exception {
        openProfile();
        assertEquals("مشخصات من", text(main, R.id.toolbar_sub_title));
        assertEquals("علی", text(main, R.id.txt_name));
        assertEquals("رضایی", text(main, R.id.txt_last_name));
        assertEquals("09121234567", text(main, R.id.txt_mobile));
        // The gender radio starts from the server record, so the later switch to male shows that
        // saving changed it.
        assertEquals(R.id.radio_female, gender());

        click(main, R.id.change_avatar);
        assertEquals("این امکان به زودی فعال می شود", ShadowToast.getTextOfLatestToast());

        type(R.id.txt_name, "علی‌اکبر");
        type(R.id.txt_email, "ali@example.com");
        type(R.id.txt_age, "34");
        ((RadioGroup) main.findViewById(R.id.radio_group)).check(R.id.radio_male);
        click(main, R.id.save_profile);
        // Saving answers asynchronously, so the test polls for the success toast.
        waitUntil(() -> "اطلاعات با موفقیت بروزرسانی شد".equals(ShadowToast.getTextOfLatestToast()));

        click(main, R.id.top_row_back);
        assertTrue(shown(main) instanceof UsersFragment);
        // Going back and opening the profile again loads it once more, so the checks below read
        // values that came through the save.
        openProfile();
        assertEquals("علی‌اکبر", text(main, R.id.txt_name));
        assertEquals("ali@example.com", text(main, R.id.txt_email));
        assertEquals("34", text(main, R.id.txt_age));
        assertEquals(R.id.radio_male, gender());
    }

    @Test
    public void failedLoadShowsErrorAndRetryShowsTheProfileAgain() throws Exception {
        // The server fails on this user's profile until the email is back.
        server.user(NATIONAL_CODE).remove("Email");
        click(main, R.id.profile_layout);
        View screen = shown(main).getView();
        waitUntil(() -> screen.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE);
        // While the error shows, the swipe-refresh content is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.mSwipeRefreshLayout).getVisibility());

        // An empty email is enough for the load to succeed on retry.
        server.user(NATIONAL_CODE).addProperty("Email", "");
        screen.findViewById(R.id.btn_retry).performClick();
        waitUntil(() -> text(main, R.id.txt_nationalcode).equals(NATIONAL_CODE));
        assertEquals(View.GONE, screen.findViewById(R.id.error_layout).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.mSwipeRefreshLayout).getVisibility());
    }

    @Test
    public void invalidEmailOrNationalCodeIsRefusedAndNothingSent() throws Exception {
        openProfile();
        // A deep copy is taken so that later edits to the live record can't change the snapshot;
        // JsonObject equality compares contents.
        JsonObject before = server.user(NATIONAL_CODE).deepCopy();
        type(R.id.txt_age, "34");
        type(R.id.txt_email, "ali@");
        click(main, R.id.save_profile);
        // The age is filled, so only the email can be the reason for this refusal.
        assertEquals("لطفا ایمیل معتبری وارد نمایید", error(R.id.txt_email));

        type(R.id.txt_email, "ali@example.com");
        // This code fails the app's validity check while NATIONAL_CODE passes it, and the error
        // appears on the field.
        type(R.id.txt_nationalcode, "0012345678");
        click(main, R.id.save_profile);
        assertEquals(main.getString(R.string.prompt_incorrect_nationalcode), error(R.id.txt_nationalcode));

        // No dialog appeared and the record still equals the snapshot, so neither refused save
        // changed the server.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(before, server.user(NATIONAL_CODE));
    }
}
