/*
 * Drives the final booking screen end to end under Robolectric against a StubServer: a test signs
 * in, opens a doctor's reserve page, holds a turn and builds FinalBookActivity from the intent the
 * reserve page started. The fields are shared state. holdFirstTurn or openFinalBook must run
 * before any helper that reads finalBook, controller or finalBookIntent. Checks read the server's
 * JSON state, the screen's views and dialogs, and MainPreferences. The main looper runs only when
 * a test idles it, so the booking countdown advances only through idle and idleFor.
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ir.ixrito.banobatpatient.storage.MainPreferences;
import ir.ixrito.banobatpatient.utils.UrlHelper;
import stubs.server.StubServer;

/** A held turn's final booking screen, from the reserve page, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class FinalBookTest {

    /**
     * Doctor whose reserve page the held-turn tests open; also compared with the screen's doctor
     * line and the booked appointment's DoctorName.
     */
    private static final String DOCTOR = "سارا محمدی";

    private StubServer server;
    private DoctorDetailsActivity details;
    private View page;
    /**
     * Kept so the reserve page can later be handed this screen's result through receiveResult,
     * which needs the intent that started the screen.
     */
    private Intent finalBookIntent;
    /**
     * Kept so later steps can pause, resume or destroy the same screen instance that the
     * assertions read.
     */
    private ActivityController<FinalBookActivity> controller;
    private FinalBookActivity finalBook;

    @Before
    public void setUp() throws Exception {
        // Every check on appointments and reservations reads this server's state.
        server = server();
    }

    @After
    public void tearDown() {
        // Runs after every test, passing or failing, to close the reserve page the test opened.
        BookingSteps.closeReservePage();
    }

    /** Signed in, taps the doctor's first turn of the first free day and opens the screen it starts. */
    private void holdFirstTurn() throws Exception {
        details = openReservePage(DOCTOR);
        signIn(details, server);
        page = reservePage(details);
        // Waits for the day's six turns; after a booking, the first test waits on this list again
        // for five, with the old adapter passed in.
        waitForTurns(page, null, 6);
        tapTurn(page, 0);
        // The reserve page starts the final screen when a turn is tapped, so its latest started
        // intent is the one to build from.
        openFinalBook(nextStarted(details));
    }

    private void openFinalBook(Intent intent) {
        // Fails at once if tapping the turn started some other screen; the release test relies on
        // this to show that a second hold is allowed.
        assertEquals(FinalBookActivity.class.getName(), intent.getComponent().getClassName());
        finalBookIntent = intent;
        // setup() takes the screen through create, start and resume, so it is visible and its
        // countdown is running before a test reads it.
        controller = Robolectric.buildActivity(FinalBookActivity.class, intent).setup();
        finalBook = controller.get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs the work the click posted to the main looper, such as showing dialogs and updating
        // views, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Presses a button of the newest dialog; the cast expects a support AlertDialog, as the
     * confirm dialogs here are.
     */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int secondsLeft(Activity activity) {
        // Parses the countdown text as minutes and seconds, e.g. "04:58" gives 4 * 60 + 58 = 298.
        String[] time = text(activity, R.id.textViewTime).split(":");
        return Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1]);
    }

    private JsonArray appointments() {
        // Before anything is booked the state may have no appointments key, so an empty array
        // stands in and sizes start at 0.
        return server.state().has("appointments") ? server.state().getAsJsonArray("appointments") : new JsonArray();
    }

    /** Books and waits for the success dialog; returns the appointment the server keeps. */
    private JsonObject book() throws InterruptedException {
        // Counts first so the new appointment can be found by position: with 3 already kept it
        // expects 4 and returns index 3.
        int before = appointments().size();
        click(finalBook, R.id.btnFinalBook);
        // The success dialog is the one carrying txt_message; waiting for it means the server has
        // answered the booking.
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txt_message) != null);
        assertEquals(before + 1, appointments().size());
        return appointments().get(before).getAsJsonObject();
    }

    /**
     * Returns the national code field so a caller can wait for an error on it; the sheet itself
     * comes from the add-person button.
     */
    private View nationalCodeSheet(String nationalCode) {
        click(finalBook, R.id.btn_add_new_person);
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.nationalcode)).setText(nationalCode);
        sheet.findViewById(R.id.btn_continue).performClick();
        return sheet.findViewById(R.id.nationalcode);
    }

    @Test
    public void aFreeTurnBookedForTheUserLeavesTheReservePage() throws Exception {
        holdFirstTurn();
        // The first dialog on the final screen is a notice whose text must contain the word
        // checked below.
        TextView notice = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(notice.getText().toString().contains("هدیه"));
        // Read before booking because the server stores this date with '/' where the button shows
        // '-'.
        String date = ((TextView) page.findViewById(R.id.btn_select_date)).getText().toString();
        assertEquals(DOCTOR, text(finalBook, R.id.txtDoctorInfo));
        assertTrue(text(finalBook, R.id.txtTurnInfo).endsWith(" ساعت 08:00"));
        assertEquals(finalBook.getString(R.string.confirm_final_book_appointment), text(finalBook, R.id.btnFinalBook));
        shadowOf(Looper.getMainLooper()).idle();
        int left = secondsLeft(finalBook);
        // The countdown starts just under five minutes; a little may pass while the screen loads.
        assertTrue(left > 290 && left <= 300);
        // The looper clock moves only here, so exactly 60 seconds come off the countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(left - 60, secondsLeft(finalBook));

        JsonObject appointment = book();
        assertEquals(BookingSteps.NATIONAL_CODE, appointment.get("NationalCode").getAsString());
        assertEquals(date.replace('-', '/'), appointment.get("Date").getAsString());
        assertEquals("08:00", appointment.get("StartTime").getAsString());
        assertEquals(DOCTOR, appointment.get("DoctorName").getAsString());
        // Continuing from the success dialog finishes the screen with RESULT_OK, which the reserve
        // page needs in order to reload.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_continue).performClick();
        assertTrue(finalBook.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(finalBook).getResultCode());

        // The current adapter is kept so waitForTurns can tell when a new list has replaced it.
        RecyclerView.Adapter<?> shown = turns(page).getAdapter();
        shadowOf(details).receiveResult(finalBookIntent, Activity.RESULT_OK, null);
        // With the booked turn gone, one fewer turn shows and the next one becomes first.
        waitForTurns(page, shown, 5);
        assertEquals("08:20", turnTime(page, 0));
    }

    @Test
    public void aTurnBookedForAnotherPerson() throws Exception {
        holdFirstTurn();
        MainPreferences preferences = new MainPreferences(finalBook);
        // Choosing another person shows the layout for a person who has not been added yet.
        click(finalBook, R.id.radio_another_person);
        assertEquals(View.VISIBLE, finalBook.findViewById(R.id.new_person_not_added_layout).getVisibility());

        EditText code = (EditText) nationalCodeSheet(BookingSteps.NATIONAL_CODE);
        // Entering the signed-in user's own national code is refused with an error on the field.
        waitUntil(() -> code.getError() != null);
        assertEquals(finalBook.getString(R.string.prompt_new_user_is_current_user), code.getError().toString());

        // A person the server knows: filled from the server, and shown, not edited.
        nationalCodeSheet("0023456787");
        waitUntil(() -> text(finalBook, R.id.txt_new_person_name).equals("مریم احمدی"));
        click(finalBook, R.id.img_edit_new_person);
        // For a person the server already knows, the edit screen shows the server's data with the
        // name fields disabled.
        AddNewPersonActivity shown = Robolectric.buildActivity(AddNewPersonActivity.class, nextStarted(finalBook)).setup().get();
        assertEquals("09131234567", text(shown, R.id.mobile));
        assertFalse(shown.findViewById(R.id.first_name).isEnabled());

        click(finalBook, R.id.img_delete_person);
        // Confirming the delete clears the added person from preferences and brings back the
        // not-added layout.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertNull(preferences.getAddedNewPerson());
        assertEquals(View.VISIBLE, finalBook.findViewById(R.id.new_person_not_added_layout).getVisibility());

        // A person it does not know: entered on AddNewPersonActivity, then edited there.
        nationalCodeSheet("0034567895");
        Intent add = nextStarted(finalBook);
        AddNewPersonActivity person = Robolectric.buildActivity(AddNewPersonActivity.class, add).setup().get();
        assertEquals("0034567895", text(person, R.id.nationalcode));
        ((EditText) person.findViewById(R.id.first_name)).setText("سارا");
        ((EditText) person.findViewById(R.id.last_name)).setText("کریمی");
        ((EditText) person.findViewById(R.id.mobile)).setText("0914123");
        click(person, R.id.radio_female);
        click(person, R.id.btn_send_form);
        // A mobile number this short is rejected and the form stays open.
        assertFalse(person.isFinishing());
        ((EditText) person.findViewById(R.id.mobile)).setText("09141234567");
        click(person, R.id.btn_send_form);
        assertEquals(Activity.RESULT_OK, shadowOf(person).getResultCode());
        // The result has to be handed back by hand, because Robolectric does not deliver it
        // between separately built activities.
        shadowOf(finalBook).receiveResult(add, Activity.RESULT_OK, null);
        assertEquals("سارا کریمی", text(finalBook, R.id.txt_new_person_name));

        click(finalBook, R.id.img_edit_new_person);
        AddNewPersonActivity edit = Robolectric.buildActivity(AddNewPersonActivity.class, nextStarted(finalBook)).setup().get();
        ((EditText) edit.findViewById(R.id.mobile)).setText("09141230000");
        click(edit, R.id.btn_send_form);
        // Editing saves the changed mobile in preferences; the gender stored for the female choice
        // is 1.
        assertEquals("09141230000", preferences.getAddedNewPerson().getMobile());
        assertEquals(1, preferences.getAddedNewPerson().getGender());

        // The booking is made for the added person, so their code is sent, not the user's.
        assertEquals("0034567895", book().get("NationalCode").getAsString());
    }

    @Test
    public void theChosenInsuranceIsShownAndSent() throws Exception {
        holdFirstTurn();
        click(finalBook, R.id.btn_select_insurance);
        SelectItemActivity picker = Robolectric.buildActivity(SelectItemActivity.class, nextStarted(finalBook)).setup().get();
        RecyclerView list = picker.findViewById(R.id.recycler_view);
        View[] row = new View[1];
        // The row is found through a one-element array because the lambda cannot assign a local;
        // it stays null until the picker's list has loaded and bound its rows.
        waitUntil(() -> (row[0] = rowNamed(list, "سلامت")) != null);
        row[0].performClick();
        assertTrue(picker.isFinishing());

        // No result is delivered from the picker, so this pause and resume cycle is what makes the
        // screen show the chosen insurance.
        controller.pause().resume();
        assertEquals("بیمه سلامت", text(finalBook, R.id.btn_select_insurance));
        ((EditText) finalBook.findViewById(R.id.insuranceNumber)).setText("778899");
        JsonObject appointment = book();
        // The chosen company's id and the number typed in are both sent with the booking.
        assertEquals("2", appointment.get("InsuranceId").getAsString());
        assertEquals("778899", appointment.get("InsuranceNumber").getAsString());
    }

    /**
     * Returns the first bound row with a direct TextView child whose whole text equals the name,
     * or null when none is bound yet.
     */
    private static View rowNamed(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                View child = row.getChildAt(j);
                if (child instanceof TextView && ((TextView) child).getText().toString().equals(name)) return row;
            }
        }
        return null;
    }

    @Test
    public void closeOrBackAsksAndReleasesTheTurnAndTheCountdownsEndReleasesItToo() throws Exception {
        holdFirstTurn();
        MainPreferences preferences = new MainPreferences(finalBook);
        finalBook.onBackPressed();
        // Refusing the prompt keeps the screen open and leaves the server's one reservation in
        // place.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(finalBook.isFinishing());
        assertEquals(1, server.state().getAsJsonArray("reservations").size());

        click(finalBook, R.id.toolbar_close);
        // Accepting releases the turn on the server and clears the locally held turn.
        answer(DialogInterface.BUTTON_POSITIVE);
        waitUntil(finalBook::isFinishing);
        assertEquals(0, server.state().getAsJsonArray("reservations").size());
        assertNull(preferences.getSelectedLocalTurn());

        tapTurn(page, 0);
        openFinalBook(nextStarted(details));
        // Letting the full five minutes pass ends the countdown, which clears the held turn and
        // shows a dialog whose continue button finishes the screen with RESULT_CANCELED.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertNull(preferences.getSelectedLocalTurn());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_continue).performClick();
        assertTrue(finalBook.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(finalBook).getResultCode());
        // The lockout is over: another turn may be held at once.
        tapTurn(page, 1);
        // Holding another turn straight away must open the final screen again; openFinalBook fails
        // if anything else is started.
        openFinalBook(nextStarted(details));
    }

    @Test
    public void aClosedScreensCountdownEndsWithItAndADestroyedOneAsksNothing() throws Exception {
        holdFirstTurn();
        MainPreferences preferences = new MainPreferences(finalBook);
        click(finalBook, R.id.toolbar_close);
        answer(DialogInterface.BUTTON_POSITIVE);
        waitUntil(finalBook::isFinishing);
        // The first screen is closed and destroyed, but its countdown's end would still fall
        // inside the next hold.
        controller.pause().stop().destroy();

        // Two minutes on, the user holds a turn again; the closed screen's countdown would have
        // ended within the new one's.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        tapTurn(page, 0);
        openFinalBook(nextStarted(details));
        // Six minutes after the first hold its countdown is well past, yet the new hold must
        // survive, and four minutes into its own five at most 60 seconds remain.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        assertNotNull(preferences.getSelectedLocalTurn());
        assertTrue(secondsLeft(finalBook) <= 60);

        // The system destroys the screen while the turn is held: it has no window to ask in.
        int shown = ShadowDialog.getShownDialogs().size();
        controller.pause().stop().destroy();
        // Destroying the screen with the turn still held must show no new dialog.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void aPaidTurnGoesToThePaymentPageAndAnUnpaidOneIsRemoved() throws Exception {
        details = openReservePage("مریم رحیمی");
        signIn(details, server);
        page = reservePage(details);
        // This doctor's first free turn is offered in its own layout, which appears once the turns
        // have loaded.
        waitUntil(() -> page.findViewById(R.id.layout_first_turn).getVisibility() == View.VISIBLE);
        assertEquals("16:00", ((TextView) page.findViewById(R.id.txt_first_turn_time)).getText().toString());
        page.findViewById(R.id.btn_reserve_first_available_turn).performClick();
        openFinalBook(nextStarted(details));
        // A paid turn's button reads as verify and pay instead of confirm.
        assertEquals(finalBook.getString(R.string.verify_and_payment), text(finalBook, R.id.btnFinalBook));

        int before = appointments().size();
        click(finalBook, R.id.btnFinalBook);
        // Booking a paid turn keeps the appointment on the server and opens the payment page in a
        // browser.
        Intent browser = nextStarted(finalBook);
        JsonObject booked = appointments().get(before).getAsJsonObject();
        long turnId = booked.get("Id").getAsLong();
        // The payment link carries the kept appointment's id, the price and a fromMobile flag, on
        // the app's host.
        String payment = UrlHelper.HOST + "/public/payment?turnId=" + turnId + "&price=25000&fromMobile=true";
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(payment, browser.getDataString());
        assertEquals(2, booked.get("PaymentStatus").getAsInt());

        Intent pay = new Intent(finalBook, PayActivity.class).putExtra("TurnId", turnId).putExtra("Price", 25000L)
                .putExtra("TimeToPayment", 10);
        PayActivity payActivity = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
        WebView webView = payActivity.findViewById(R.id.webView);
        assertEquals(payment, shadowOf(webView).getLastLoadedUrl());
        // The phone's web view hands the page it loaded to the page's bridge.
        String html;
        // The same payment page is fetched over HTTP from the server so its HTML can be passed to
        // the screen as the web view would.
        try (InputStream in = new URL(payment).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        ((PayActivity.js) shadowOf(webView).getJavascriptInterface("cc")).show(html);
        assertEquals("تراکنش موفقیت امیز نبود: پرداخت 25000 تومان انجام نشد", ShadowToast.getTextOfLatestToast());
        assertTrue(payActivity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(payActivity).getResultCode());
        // After the failed payment, the unpaid appointment is removed from the server again.
        waitUntil(() -> appointments().size() == before);
    }
}
