/*
 * Drives a doctor's reserve page inside DoctorDetailsActivity through Robolectric, with the
 * StubServer from AppTestSupport answering its requests. BookingSteps opens the page, waits for
 * turn lists, taps turns and closes the page in tearDown. Each test opens the same doctor, waits
 * for the first free day's six turns, and then checks one of three things: date navigation, the
 * signed-out national-code sheet, or the refusal of a second turn. Reservations are counted from
 * the server's JSON state, and clicks idle the main looper so that posted work runs before any
 * assertion.
 */
package ir.ixrito.banobatpatient;

import static ir.ixrito.banobatpatient.AppTestSupport.nextStarted;
import static ir.ixrito.banobatpatient.AppTestSupport.server;
import static ir.ixrito.banobatpatient.AppTestSupport.waitUntil;
import static ir.ixrito.banobatpatient.BookingSteps.openReservePage;
import static ir.ixrito.banobatpatient.BookingSteps.reservePage;
import static ir.ixrito.banobatpatient.BookingSteps.signIn;
import static ir.ixrito.banobatpatient.BookingSteps.tapTurn;
import static ir.ixrito.banobatpatient.BookingSteps.turnTime;
import static ir.ixrito.banobatpatient.BookingSteps.turns;
import static ir.ixrito.banobatpatient.BookingSteps.waitForTurns;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import ir.ixrito.banobatpatient.accountmanager.LoginActivity;
import ir.ixrito.banobatpatient.accountmanager.SignUpActivity;
import ir.ixrito.banobatpatient.storage.MainPreferences;
import stubs.server.StubServer;

/** A doctor's reserve page, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ReservePageTest {

    /**
     * A fresh server is taken in setUp for each test, and the tests read its "reservations" array
     * to see what a tap really booked.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = server();
    }

    @After
    public void tearDown() {
        // Closes the page that the test opened, so the next test starts with its own page.
        BookingSteps.closeReservePage();
    }

    private static String text(View page, int id) {
        // Casts whatever view has this id to TextView, so an id of another kind fails with a
        // ClassCastException instead of returning text.
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static void click(View page, int id) {
        page.findViewById(id).performClick();
        // Runs the handlers the click posted, such as fragment transactions and dialog shows,
        // before the caller looks at the page.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets a picker the way a user's swipe does, telling its listener. */
    private static void choose(NumberPicker picker, int value) {
        // Reaches a private framework method by name through reflection, so if its name or its
        // (int, boolean) signature differs, ReflectionHelpers throws at run time.
        ReflectionHelpers.callInstanceMethod(NumberPicker.class, picker, "setValueInternal",
                ReflectionHelpers.ClassParameter.from(int.class, value), ReflectionHelpers.ClassParameter.from(boolean.class, true));
    }

    @Test
    public void customDoctorShowsTheFirstFreeDayAndEachChosenDaysTurns() throws Exception {
        DoctorDetailsActivity details = openReservePage("سارا محمدی");
        View page = reservePage(details);
        // Later waits pass the adapter captured just before an action. Here nothing has been
        // captured yet, so null is passed and only the count of six matters.
        waitForTurns(page, null, 6);
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_custom_reserve_type).getVisibility());
        assertEquals("08:00", turnTime(page, 0));
        assertEquals(details.getString(R.string.please_select_one_of_this_turns), text(page, R.id.txt_notify));
        String first = text(page, R.id.btn_select_date);

        // The day before the first free one is past: no turns.
        RecyclerView.Adapter<?> shown = turns(page).getAdapter();
        click(page, R.id.button_prev_date);
        waitForTurns(page, shown, 0);
        assertEquals(details.getString(R.string.prompt_no_available_turn_found), text(page, R.id.txt_notify));
        assertNotEquals(first, text(page, R.id.btn_select_date));
        // The button that jumps to the first turn date is visible on an empty day.
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_goto_first_turn_date).getVisibility());

        shown = turns(page).getAdapter();
        click(page, R.id.btn_goto_first_turn_date);
        waitForTurns(page, shown, 6);
        assertEquals(first, text(page, R.id.btn_select_date));

        // The last day of next year's last month, from the date picker, then the day after it.
        int year = Integer.parseInt(first.split("-")[0]);
        click(page, R.id.btn_select_date);
        // The click on the date button shows the picker under the fragment tag "DatePickerDialog";
        // the lookup returns null if no picker is shown.
        DatePickerDialog picker = (DatePickerDialog) details.getFragmentManager().findFragmentByTag("DatePickerDialog");
        AlertDialog dialog = (AlertDialog) picker.getDialog();
        // The first child of the dialog's custom panel holds the year, month and day pickers as
        // children 0, 1 and 2, in that order, which the choose calls rely on.
        ViewGroup pickers = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        choose((NumberPicker) pickers.getChildAt(0), year + 1);
        choose((NumberPicker) pickers.getChildAt(1), 11);
        NumberPicker day = (NumberPicker) pickers.getChildAt(2);
        // The day picker's maximum is the length of that month in that year, so the chosen day is
        // the month's last one whatever its length.
        choose(day, day.getMaxValue());
        shown = turns(page).getAdapter();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForTurns(page, shown, 6);
        // The date is confirmed with the positive button, and the date button then shows the last
        // day of next year's last month.
        assertEquals((year + 1) + "-12-" + day.getMaxValue(), text(page, R.id.btn_select_date));

        shown = turns(page).getAdapter();
        // The day after the last day of the year rolls to the first day of the following year,
        // which is year + 2 counted from the first free day.
        click(page, R.id.button_next_date);
        waitForTurns(page, shown, 6);
        assertEquals((year + 2) + "-01-01", text(page, R.id.btn_select_date));
        // The stored selected date keeps its year as a string, so it is compared with
        // String.valueOf.
        assertEquals(String.valueOf(year + 2), new MainPreferences(details).getSelectedDate().getYear());
    }

    @Test
    public void signedOutTapAsksForTheNationalCodeAndOpensSignInOrSignUp() throws Exception {
        DoctorDetailsActivity details = openReservePage("سارا محمدی");
        View page = reservePage(details);
        waitForTurns(page, null, 6);

        tapTurn(page, 0);
        // A signed-out tap opens a sheet, and the continue button's root view is used to reach the
        // national-code field inside it.
        View sheet = ShadowDialog.getLatestDialog().findViewById(R.id.btn_continue).getRootView();
        EditText code = sheet.findViewById(R.id.nationalcode);
        code.setText("123");
        sheet.findViewById(R.id.btn_continue).performClick();
        assertEquals(details.getString(R.string.prompt_enter_nationalcode), code.getError().toString());
        code.setText("1234567890");
        sheet.findViewById(R.id.btn_continue).performClick();
        assertEquals(details.getString(R.string.prompt_incorrect_nationalcode), code.getError().toString());

        code.setText(BookingSteps.NATIONAL_CODE);
        sheet.findViewById(R.id.btn_continue).performClick();
        // The login intent carries the accepted code both as the national code and as the user
        // name.
        Intent login = nextStarted(details);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(BookingSteps.NATIONAL_CODE, login.getStringExtra(LoginActivity.KEY_EXTRA_NATIONALCODE));
        assertEquals(BookingSteps.NATIONAL_CODE, login.getStringExtra(LoginActivity.KEY_EXTRA_USERNAME));
        // A signed-out tap books nothing on the server.
        assertEquals(0, server.state().getAsJsonArray("reservations").size());

        tapTurn(page, 0);
        sheet = ShadowDialog.getLatestDialog().findViewById(R.id.btn_continue).getRootView();
        ((EditText) sheet.findViewById(R.id.nationalcode)).setText("0034567895");
        sheet.findViewById(R.id.btn_continue).performClick();
        // A different valid code opens sign-up instead of sign-in, carrying the typed code as an
        // extra.
        Intent signUp = nextStarted(details);
        assertEquals(SignUpActivity.class.getName(), signUp.getComponent().getClassName());
        assertEquals("0034567895", signUp.getStringExtra(SignUpActivity.KEY_EXTRA_NATIONALCODE));
    }

    @Test
    public void aSecondTurnWhileOneIsHeldIsRefused() throws Exception {
        DoctorDetailsActivity details = openReservePage("سارا محمدی");
        // The user is signed in before the page is read, so the tap below books at once instead of
        // opening the sheet.
        signIn(details, server);
        View page = reservePage(details);
        waitForTurns(page, null, 6);

        tapTurn(page, 0);
        // One tap creates exactly one server reservation and opens FinalBookActivity.
        assertEquals(FinalBookActivity.class.getName(), nextStarted(details).getComponent().getClassName());
        assertEquals(1, server.state().getAsJsonArray("reservations").size());

        // With a turn already held on this phone, tapping another turn only shows this toast.
        tapTurn(page, 1);
        assertEquals("نوبت انتخاب شده قبلی هنوز لغو نشده است. لذا امکان رزرو نوبت جدید وجود ندارد",
                ShadowToast.getTextOfLatestToast());

        // The same user on another phone, which holds no turn, asks for the held one.
        new MainPreferences(details).setSelectedLocalTurn(null);
        RecyclerView.Adapter<?> shown = turns(page).getAdapter();
        tapTurn(page, 0);
        // The server's refusal arrives asynchronously, so the test polls for the toast instead of
        // reading it at once.
        waitUntil(() -> "این نوبت دیگر خالی نیست، لطفا نوبت دیگری انتخاب کنید".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.state().getAsJsonArray("reservations").size());
        // The page asks for the doctor's status again, and shows the day without the held turn.
        waitForTurns(page, shown, 5);
        assertEquals("08:20", turnTime(page, 0));
    }
}
