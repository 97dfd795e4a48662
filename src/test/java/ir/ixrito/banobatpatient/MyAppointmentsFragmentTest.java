/*
 * Drives the "Me" tab's list of the user's appointments under Robolectric against a StubServer.
 * Tests sign in through UsersFragmentTest's helpers, open the list and pull it to refresh, then
 * tap rows, pick from their menus and check the rows, toasts and server state. Some tests grow the
 * server's appointments to make a list longer than the screen and scroll it. Two hold the server's
 * lock so that requests are sent before any is answered. The main looper runs only when idled, so
 * helpers idle it after each action and waitUntil polls for results.
 */
package ir.ixrito.banobatpatient;

import static ir.ixrito.banobatpatient.AppTestSupport.nextStarted;
import static ir.ixrito.banobatpatient.AppTestSupport.server;
import static ir.ixrito.banobatpatient.AppTestSupport.waitUntil;
import static ir.ixrito.banobatpatient.UsersFragmentTest.NATIONAL_CODE;
import static ir.ixrito.banobatpatient.UsersFragmentTest.click;
import static ir.ixrito.banobatpatient.UsersFragmentTest.openMeTab;
import static ir.ixrito.banobatpatient.UsersFragmentTest.shown;
import static ir.ixrito.banobatpatient.UsersFragmentTest.signIn;
import static ir.ixrito.banobatpatient.UsersFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import ir.ixrito.banobatpatient.accountmanager.LoginActivity;
import stubs.server.StubServer;

/** A screen tall enough for every row of the user's appointments. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class MyAppointmentsFragmentTest {

    private StubServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = server();
    }

    private RecyclerView list() {
        return (RecyclerView) main.findViewById(R.id.appointments_recycler_view);
    }

    /** The "Me" tab's my appointments, loaded afresh (the list outlives the screen, so it is pulled). */
    private void openMyAppointments(String nationalCode, boolean knownToken) throws Exception {
        // knownToken false signs in with a token the server rejects, which the expired-token test
        // relies on.
        signIn(server, nationalCode, knownToken);
        main = openMeTab().get();
        click(main, R.id.my_appointments_layout);
        assertTrue(shown(main) instanceof MyAppointmentsFragment);
        waitUntil(() -> main.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        // Pulled again because the list is kept beyond the screen, so only a fresh pull shows the
        // server's current data.
        pull();
    }

    private void pull() throws Exception {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.mSwipeRefreshLayout);
        swipe.setRefreshing(true);
        // setRefreshing(true) alone does not call the refresh listener, so it is read from the
        // layout's private field and called directly.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        // Done only when the spinner has stopped and every item is laid out as a child, which the
        // tall screen allows.
        waitUntil(() -> !swipe.isRefreshing() && list().getChildCount() == list().getAdapter().getItemCount());
    }

    private View row(int position) {
        // Null when the row at that position is not laid out, e.g. scrolled away.
        return list().getLayoutManager().findViewByPosition(position);
    }

    private void tap(int position) {
        View row = row(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up at the row's centre, 50 ms apart, are sent to the list itself so that
        // its own touch handling sees a tap.
        list().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void choose(int item) {
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Clicks the menu item at that index in the newest dialog's list; no item view is passed.
        items.performItemClick(null, item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int timeColour(int position) {
        // Reads the colour behind a row's time; the cast expects a plain colour background.
        return ((ColorDrawable) row(position).findViewById(R.id.txt_patient_appointment_time).getBackground()).getColor();
    }

    @Test
    public void listsTheUsersAppointments() throws Exception {
        openMyAppointments(NATIONAL_CODE, true);
        assertEquals("نوبت های من", text(main, R.id.toolbar_sub_title));
        assertEquals("نوبت های علی رضایی", text(main, R.id.txt_user_name));
        assertEquals(View.VISIBLE, list().getVisibility());
        // The user has three appointments, shown as orange, dark green and red times for rows 0 to
        // 2.
        assertEquals(3, list().getAdapter().getItemCount());
        assertEquals("سارا محمدی", ((TextView) row(0).findViewById(R.id.txt_doctor_name)).getText().toString());
        assertEquals("دوشنبه مورخ 1398/08/20", ((TextView) row(0).findViewById(R.id.txt_patient_appointment_date)).getText().toString());
        assertEquals(main.getColor(R.color.colorOrange), timeColour(0));
        assertEquals(main.getColor(R.color.colorDarkGreen), timeColour(1));
        assertEquals(main.getColor(R.color.colorRed), timeColour(2));
    }

    @Test
    public void aPullWhileTheListIsLoadingListsItOnce() throws Exception {
        signIn(server, NATIONAL_CODE, true);
        main = openMeTab().get();
        // The stand-in answers one call at a time, under its own lock: the screen's own load and
        // the user's pull are both out before either is answered.
        synchronized (server) {
            click(main, R.id.my_appointments_layout);
            SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.mSwipeRefreshLayout);
            swipe.setRefreshing(true);
            ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        }
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.mSwipeRefreshLayout);
        waitUntil(() -> !swipe.isRefreshing() && list().getAdapter().getItemCount() > 0);
        // An answer to the first load would land within this time.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // Two answers are expected, yet the list must hold three items, not six.
        assertEquals(3, list().getAdapter().getItemCount());
    }

    @Test
    public void pendingOneCancelledIsCancelledOnReload() throws Exception {
        openMyAppointments(NATIONAL_CODE, true);
        tap(0);
        // Item 1 of row 0's menu cancels it once the following prompt is confirmed.
        choose(1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "بروزرسانی با موفقیت انجام شد".equals(ShadowToast.getTextOfLatestToast()));
        // The list reloads by itself.
        waitUntil(() -> row(0) != null && timeColour(0) == main.getColor(R.color.colorRed));
        pull();
        assertEquals(main.getColor(R.color.colorRed), timeColour(0));
    }

    @Test
    public void doneOneRatedShowsItsRatingOnReload() throws Exception {
        openMyAppointments(NATIONAL_CODE, true);
        RatingBar rate = row(1).findViewById(R.id.rbAppointmentRate);
        // A done appointment without a rating hides its rating bar.
        assertEquals(View.INVISIBLE, rate.getVisibility());
        tap(1);
        choose(2);
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.etComment)).setText("برخورد خوب");
        ((RatingBar) form.findViewById(R.id.rbRate)).setRating(4);
        form.findViewById(R.id.btnSendRate).performClick();
        waitUntil(() -> "نظر شما ثبت شد".equals(ShadowToast.getTextOfLatestToast()));
        // After the list reloads, the rated row shows the four stars it was given.
        waitUntil(() -> list().getChildCount() == 3 && ((RatingBar) row(1).findViewById(R.id.rbAppointmentRate)).getRating() == 4);
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.rbAppointmentRate).getVisibility());
        assertEquals("برخورد خوب", server.state().getAsJsonArray("appointments").get(1).getAsJsonObject().get("Comment").getAsString());
    }

    /** Adds copies of the user's done appointment, under new ids, rated as given. */
    private void addDoneAppointments(int count, int rate) {
        JsonArray appointments = server.state().getAsJsonArray("appointments");
        // New ids start past any in the seed: with 4 appointments kept, six copies get ids 204 to
        // 209.
        int id = 200 + appointments.size();
        for (int i = 0; i < count; i++) {
            // Each copy is taken from the server's second appointment, the user's done one, and
            // gets its own id and rating.
            JsonObject copy = appointments.get(1).getAsJsonObject().deepCopy();
            copy.addProperty("Id", id + i);
            copy.addProperty("Rate", rate);
            appointments.add(copy);
        }
    }

    /** My appointments, pulled afresh, for a list longer than the screen. */
    private void openLongList(int count) throws Exception {
        signIn(server, NATIONAL_CODE, true);
        main = openMeTab().get();
        click(main, R.id.my_appointments_layout);
        waitUntil(() -> main.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.mSwipeRefreshLayout);
        swipe.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        // Waits for the expected item count rather than every row being laid out, as a long list
        // has more items than visible rows.
        waitUntil(() -> !swipe.isRefreshing() && list().getAdapter().getItemCount() == count && list().getChildCount() > 0);
    }

    /** Scrolls the way a finger does, down to the last row; the rows that leave are reused. */
    private void scrollToLast() throws Exception {
        // A distance far larger than the list moves it to the end, so rows leaving the top are
        // reused for those coming in.
        list().scrollBy(0, 100000);
        int last = list().getAdapter().getItemCount() - 1;
        // Done when the last position is laid out and no further layout is pending.
        waitUntil(() -> row(last) != null && !list().isLayoutRequested());
    }

    @Test
    public void ratedRowsScrolledIntoViewShowTheirRating() throws Exception {
        addDoneAppointments(6, 0);
        addDoneAppointments(10, 3);
        // Three seeded appointments plus six unrated and ten rated copies give 19 rows.
        openLongList(19);
        scrollToLast();
        for (int i = 0; i < list().getChildCount(); i++) {
            RatingBar rate = list().getChildAt(i).findViewById(R.id.rbAppointmentRate);
            // A reused row showing a rating of 3 must also make its bar visible.
            if (rate.getRating() == 3) assertEquals(View.VISIBLE, rate.getVisibility());
        }
        // Row 18, the last, is one of the rated copies.
        assertEquals(View.VISIBLE, row(18).findViewById(R.id.rbAppointmentRate).getVisibility());
    }

    /** Rates the row's appointment from its menu. */
    private void rate(int position, String comment) {
        tap(position);
        choose(2);
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.etComment)).setText(comment);
        ((RatingBar) form.findViewById(R.id.rbRate)).setRating(4);
        form.findViewById(R.id.btnSendRate).performClick();
    }

    @Test
    public void aRatingThatFailsOnALaterPageOrOutlivesTheScreenKeepsTheListWhole() throws Exception {
        addDoneAppointments(50, 0);
        openLongList(50);
        scrollToLast();
        // The first load gave 50 rows; scrolling to the end loads the rest, 53 in all.
        waitUntil(() -> list().getAdapter().getItemCount() == 53);
        // The appointment is gone from the server by the time its rating arrives. The user's row 47
        // is the server's row 48, as the seed's fourth appointment is another user's.
        JsonArray appointments = server.state().getAsJsonArray("appointments");
        // Removing server row 48 makes rating user row 47 fail.
        appointments.remove(48);
        rate(47, "خوب");
        waitUntil(() -> "خطا! لطفا دوباره تلاش کنید".equals(ShadowToast.getTextOfLatestToast())
                && !((SwipeRefreshLayout) main.findViewById(R.id.mSwipeRefreshLayout)).isRefreshing());
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // After the failure the list is reloaded, and 50 items are asserted.
        assertEquals(50, list().getAdapter().getItemCount());

        // The user goes back before the stand-in, held under its own lock, answers.
        synchronized (server) {
            // The rating is sent and the user leaves before the server can answer.
            rate(1, "عالی");
            click(main, R.id.img_back);
        }
        waitUntil(() -> appointments.get(1).getAsJsonObject().has("Comment"));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // The late answer must not change which screen is shown.
        assertTrue(shown(main) instanceof UsersFragment);
    }

    @Test
    public void expiredTokenLeadsToLoginActivity() throws Exception {
        openMyAppointments(NATIONAL_CODE, false);
        // A rejected token opens LoginActivity and shows an authorization error title.
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertEquals("خطای مجوز دسترسی", text(main, R.id.txt_error_title));
    }
}
