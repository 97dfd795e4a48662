package ir.ixrito.banobatpatient;

import static ir.ixrito.banobatpatient.AppTestSupport.nextStarted;
import static ir.ixrito.banobatpatient.AppTestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import ir.ixrito.banobatpatient.models.CurrentUser;
import ir.ixrito.banobatpatient.storage.AuthPreferences;
import stubs.server.StubServer;

/** Steps of the booking tests: a signed-in user, a doctor's reserve page opened from the doctors tab, taps on rows. */
final class BookingSteps {

    static final String NATIONAL_CODE = "0012345679";
    static final String TOKEN = "booking-test-token";

    private static ActivityController<DoctorDetailsActivity> opened;

    private BookingSteps() {
    }

    /** The state a sign-in leaves: the user stored with a token the server knows. */
    static void signIn(Context context, StubServer server) {
        server.user(NATIONAL_CODE).getAsJsonArray("Tokens").add(TOKEN);
        CurrentUser user = new CurrentUser(TOKEN, "علی رضایی", "default.png", NATIONAL_CODE, false);
        user.setNationalCode(NATIONAL_CODE);
        new AuthPreferences(context).SetCurrentUser(user);
    }

    /** Taps the doctor in the doctors tab and turns the details to the reserve page. */
    static DoctorDetailsActivity openReservePage(String doctorName) throws InterruptedException {
        DoctorsFragment.isFirstRequest = true;
        ReflectionHelpers.setStaticField(DoctorsFragment.class, "queryString", null);
        ReflectionHelpers.setStaticField(DoctorsFragment.class, "onlyHaveTurns", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView doctors = main.findViewById(R.id.doctors_recycler_view);
        View[] row = new View[1];
        waitUntil(() -> (row[0] = rowWithText(doctors, R.id.txt_doctor_name, doctorName)) != null);
        tap(doctors, row[0]);
        opened = Robolectric.buildActivity(DoctorDetailsActivity.class, nextStarted(main)).setup();
        DoctorDetailsActivity details = opened.get();
        ((ViewPager) details.findViewById(R.id.container)).setCurrentItem(1);
        return details;
    }

    /** Leaves the doctor's page, whose details page keeps a static "already loaded" flag until then. */
    static void closeReservePage() {
        if (opened != null) opened.pause().stop().destroy();
        opened = null;
    }

    static View reservePage(DoctorDetailsActivity details) {
        for (Fragment fragment : details.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ReserveAppointmentFragment) return fragment.getView();
        }
        throw new AssertionError("no reserve page");
    }

    static RecyclerView turns(View page) {
        return page.findViewById(R.id.turns_recycler_view);
    }

    /** Waits until the page shows a new list of turns, other than the one given, with that many turns. */
    static void waitForTurns(View page, RecyclerView.Adapter<?> old, int count) throws InterruptedException {
        waitUntil(() -> turns(page).getAdapter() != old && turns(page).getAdapter().getItemCount() == count
                && turns(page).getChildCount() == count);
    }

    static String turnTime(View page, int position) {
        return ((TextView) turns(page).getChildAt(position).findViewById(R.id.txt_turn_time)).getText().toString();
    }

    static void tapTurn(View page, int position) {
        tap(turns(page), turns(page).getChildAt(position));
    }

    static View rowWithText(RecyclerView list, int textId, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(textId);
            if (view != null && view.getText().toString().equals(text)) return list.getChildAt(i);
        }
        return null;
    }

    /** A finger down and up on the row, as the list's touch listener sees a tap. */
    static void tap(RecyclerView list, View row) {
        // A while after any earlier tap, so that the two are not a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
