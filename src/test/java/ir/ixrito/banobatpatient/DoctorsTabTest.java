/*
 * Drives the doctors tab of MainActivity through Robolectric against the stub server, checking
 * paging, refresh, filters, the picker, the details screen, the help tour and the guest and
 * student defaults. setUp resets the server and the tab's static state but starts no activity;
 * each test calls startMain itself, so it can change server data or the stored user first.
 * namesOnceCount waits until both the adapter and the laid-out rows match. Two tests hold the
 * server's lock to force overlapping requests.
 */
package ir.ixrito.banobatpatient;

import static ir.ixrito.banobatpatient.AppTestSupport.nextStarted;
import static ir.ixrito.banobatpatient.AppTestSupport.server;
import static ir.ixrito.banobatpatient.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import ir.ixrito.banobatpatient.models.CurrentUser;
import ir.ixrito.banobatpatient.storage.AuthPreferences;
import ir.ixrito.banobatpatient.utils.Utils;
import stubs.server.StubServer;

/** The doctors tab, from MainActivity, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class DoctorsTabTest {

    private StubServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = server();
        // The tab keeps its list, query and switch in static fields across instances.
        DoctorsFragment.isFirstRequest = true;
        ReflectionHelpers.setStaticField(DoctorsFragment.class, "queryString", null);
        ReflectionHelpers.setStaticField(DoctorsFragment.class, "onlyHaveTurns", false);
    }

    /**
     * Kept out of setUp so a test can change the seed data or the stored user before the tab's
     * first request.
     */
    private void startMain() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    private RecyclerView list() {
        return main.findViewById(R.id.doctors_recycler_view);
    }

    private int count() {
        RecyclerView list = list();
        // -1 means no adapter is set yet, which no expected count matches, unlike an empty list's
        // 0.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** The names on the rows shown (all of them up to four), once the list holds that many doctors. */
    private List<String> namesOnceCount(int expected) throws InterruptedException {
        // Both checks are needed: the adapter count shows the data arrived, and the child count
        // shows its rows are laid out; at most four rows are expected on screen at once.
        waitUntil(() -> count() == expected && list().getChildCount() == Math.min(expected, 4));
        assertEquals(View.VISIBLE, list().getVisibility());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list().getChildCount(); i++) {
            names.add(((TextView) list().getChildAt(i).findViewById(R.id.txt_doctor_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void listShowsServerDoctorsLoadsMorePagesAndRefreshes() throws Exception {
        JsonArray doctors = server.state().getAsJsonArray("doctors");
        // Thirty copies of the first doctor, with ServiceSupplyId 1000 to 1029 and new names, make
        // 36 with the seed six.
        for (int i = 0; i < 30; i++) {
            JsonObject copy = doctors.get(0).getAsJsonObject().deepCopy();
            copy.addProperty("ServiceSupplyId", 1000 + i);
            copy.addProperty("Name", "نمونه " + i);
            doctors.add(copy);
        }
        startMain();
        waitUntil(() -> count() >= 30);
        // Scrolling far past the end brings the last rows into view, after which the tab is
        // expected to hold all 36.
        list().scrollBy(0, 100000);
        waitUntil(() -> count() == 36);
        list().scrollToPosition(0);

        // Removing the copies and renaming the first doctor lets the check tell fresh data from
        // the kept list: a refresh that appended instead of replacing would not give 6.
        for (int i = 0; i < 30; i++) doctors.remove(doctors.size() - 1);
        doctors.get(0).getAsJsonObject().addProperty("Name", "سارا محمدی‌نیا");
        // The pull itself ends in an animation that only a drawn screen runs; its listener is the one
        // the tab registered.
        SwipeRefreshLayout swipe = main.findViewById(R.id.mSwipeRefreshLayout);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        assertEquals("سارا محمدی‌نیا", namesOnceCount(6).get(0));
    }

    @Test
    public void aNewFilterDropsTheAnswerOfTheOneBefore() throws Exception {
        startMain();
        namesOnceCount(6);
        // The stand-in answers one call at a time, under its own lock: both requests are out
        // before either is answered.
        synchronized (server) {
            // The switch and the search each send a request while the server cannot answer.
            main.findViewById(R.id.switch_have_turns).performClick();
            ((SearchView) main.findViewById(R.id.search_view)).setQuery("احمدی", true);
        }
        // The last request carries both the switch and the search and finds one doctor.
        assertEquals(Arrays.asList("رضا احمدی"), namesOnceCount(1));
        // An answer to the first request would land within this time.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // Had the answer to the switch-only request arrived after it, the count would be 4, as in
        // freeTurnsSwitchAndNameSearchFilter.
        assertEquals(1, count());
    }

    /** Opens the picker from the tab, searches its rows, picks the one match, and returns. */
    private void pick(int selector, String search, String expected) throws Exception {
        main.findViewById(selector).performClick();
        Intent request = nextStarted(main);
        controller.pause();
        SelectItemActivity picker = Robolectric.buildActivity(SelectItemActivity.class, request).setup().get();
        RecyclerView rows = picker.findViewById(R.id.recycler_view);
        // More than one row means the picker's full list has arrived before it is searched.
        waitUntil(() -> rows.getAdapter().getItemCount() > 1);
        ((SearchView) picker.findViewById(R.id.search_view)).setQuery(search, false);
        waitUntil(() -> rows.getChildCount() == 1 && expected.equals(rowText(rows.getChildAt(0))));
        rows.getChildAt(0).performClick();
        // The row click itself ends the picker; the result sent back below is RESULT_CANCELED with
        // no data, so the tab's new filter cannot depend on that result.
        assertTrue(picker.isFinishing());
        shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, null);
        controller.resume();
    }

    /** The name on a picker row (its second view; the binding clears the views' tags). */
    private static String rowText(View row) {
        return ((TextView) ((ViewGroup) row).getChildAt(1)).getText().toString();
    }

    @Test
    public void pickerFiltersByExpertiseAndCity() throws Exception {
        startMain();
        namesOnceCount(6);
        pick(R.id.select_expertise_layout, "قلب", "قلب و عروق");
        // The expertise filter keeps two of the six seed doctors.
        assertEquals(Arrays.asList("سارا محمدی", "رضا احمدی"), namesOnceCount(2));
        assertEquals("قلب و عروق", ((TextView) main.findViewById(R.id.txt_expertise_filter)).getText().toString());

        pick(R.id.select_city_layout, "تهر", "تهران");
        // The city filter is added to the expertise, leaving one of those two.
        assertEquals(Arrays.asList("رضا احمدی"), namesOnceCount(1));
        assertEquals("تهران", ((TextView) main.findViewById(R.id.txt_city_filter)).getText().toString());
    }

    @Test
    public void freeTurnsSwitchAndNameSearchFilter() throws Exception {
        startMain();
        namesOnceCount(6);
        main.findViewById(R.id.switch_have_turns).performClick();
        assertEquals(Arrays.asList("سارا محمدی", "مریم رحیمی", "رضا احمدی", "نرگس صالحی"), namesOnceCount(4));

        ((SearchView) main.findViewById(R.id.search_view)).setQuery("احمدی", true);
        assertEquals(Arrays.asList("رضا احمدی"), namesOnceCount(1));
    }

    /** A tap on a row: the touch that the list's row listener turns into a click. */
    private static void tap(RecyclerView list, int position) {
        View row = list.getChildAt(position);
        // getX and getY include any translation, giving the row's centre in the list's
        // coordinates.
        float x = row.getX() + row.getWidth() / 2f;
        float y = row.getY() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up 50 ms apart at the same spot count as one tap, well under the long-press
        // delay.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String shifts(ListView centres, int position) {
        // Asking the adapter with no view to reuse binds a fresh row, so any position can be read
        // whether or not the ListView has laid it out.
        View row = centres.getAdapter().getView(position, null, centres);
        return ((TextView) row.findViewById(R.id.txt_shifts_content)).getText().toString();
    }

    @Test
    public void doctorOpensDetailsWithEachCentresHoursAndAMarker() throws Exception {
        startMain();
        namesOnceCount(6);
        tap(list(), 0);
        Intent intent = nextStarted(main);
        assertEquals(DoctorDetailsActivity.class.getName(), intent.getComponent().getClassName());
        DoctorDetailsActivity details = Robolectric.buildActivity(DoctorDetailsActivity.class, intent).setup().get();
        // The name is checked right after setup, before any wait; the medical number only after
        // the wait, as it arrives later.
        assertEquals("سارا محمدی", ((TextView) details.findViewById(R.id.txt_doctor_name)).getText().toString());
        waitUntil(() -> details.findViewById(R.id.txt_medical_number) != null
                && "12345".equals(((TextView) details.findViewById(R.id.txt_medical_number)).getText().toString()));

        assertEquals("فوق تخصص قلب\nاکوکاردیوگرافی", ((TextView) details.findViewById(R.id.txt_expertises)).getText().toString());
        assertEquals("08337221100", ((TextView) details.findViewById(R.id.txt_phone_1)).getText().toString());
        assertEquals(View.VISIBLE, details.findViewById(R.id.txt_phone1_for_reserve).getVisibility());
        // The second phone row is expected visible and the third hidden.
        assertEquals(View.VISIBLE, details.findViewById(R.id.phone2_layout).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.phone3_layout).getVisibility());
        ListView centres = details.findViewById(R.id.list_view_health_centers);
        assertEquals(2, centres.getAdapter().getCount());
        // Compared after NumbersToPersian, so the screen shows Persian digits; shifts are
        // separated by line breaks, and the first centre's text ends with a space.
        assertEquals(Utils.NumbersToPersian("شنبه ها شیفت صبح از ساعت 8:00 تا 12:00، 20 نفر ویزیت\n"
                + "دوشنبه ها شیفت عصر از ساعت 16:00 تا 20:00، 15 نفر "), shifts(centres, 0));
        assertEquals(Utils.NumbersToPersian("چهارشنبه ها شیفت صبح از ساعت 9:00 تا 13:00، اکو"), shifts(centres, 1));

        MapView map = details.findViewById(R.id.mapView);
        // The map's first child is expected to be a TextView with the office label.
        assertEquals("مطب دکتر سارا محمدی", ((TextView) map.getChildAt(0)).getText().toString());
        CameraPosition[] camera = new CameraPosition[1];
        map.getMapAsync(googleMap -> camera[0] = googleMap.getCameraPosition());
        waitUntil(() -> camera[0] != null);
        assertEquals(34.3142, camera[0].target.latitude, 1e-9);
        assertEquals(47.0650, camera[0].target.longitude, 1e-9);
    }

    private View help() {
        // Looked up from the window's decor view so it is found wherever in the window the tour
        // sits; null once the tour is gone.
        return main.getWindow().getDecorView().findViewById(R.id.txt_help_title);
    }

    @Test
    public void helpTourShowsItsFourStepsOnce() throws Exception {
        startMain();
        int[] titles = {R.string.what_city_doctors_you_want, R.string.what_expertise_doctors_you_want,
                R.string.only_doctors_with_only_have_turns, R.string.you_know_doctor_name};
        // Each step's title is checked, then its button moves on to the next; the four must come
        // in this order.
        for (int title : titles) {
            assertEquals(main.getString(title), ((TextView) help()).getText().toString());
            main.getWindow().getDecorView().findViewById(R.id.btn_got_it).performClick();
        }
        assertNull(help());

        // A new activity after a full destroy still shows no tour, so the seen state outlives the
        // instance.
        controller.pause().stop().destroy();
        startMain();
        assertNull(help());
    }

    @Test
    public void guestSeesEveryExpertiseAndStudentGetsTheDefaultOne() throws Exception {
        startMain();
        namesOnceCount(6);
        // A guest's expertise filter shows the placeholder label while all six doctors are listed.
        assertEquals("تخصص", ((TextView) main.findViewById(R.id.txt_expertise_filter)).getText().toString());

        controller.pause().stop().destroy();
        // A stored user whose last constructor argument is true starts the tab on one expertise
        // with one doctor.
        new AuthPreferences(main).SetCurrentUser(new CurrentUser("token", "مریم", "", "0023456787", true));
        DoctorsFragment.isFirstRequest = true; // else the new tab shows the list it kept
        startMain();
        assertEquals(Arrays.asList("نرگس صالحی"), namesOnceCount(1));
        assertEquals("مشاوره-رازی", ((TextView) main.findViewById(R.id.txt_expertise_filter)).getText().toString());
    }

    @Test
    public void searchWithNoMatchShowsNotFound() throws Exception {
        startMain();
        namesOnceCount(6);
        ((SearchView) main.findViewById(R.id.search_view)).setQuery("ناشناس", true);
        // The not-found layout takes the place of the refresh layout, with no progress bar left
        // showing.
        waitUntil(() -> main.findViewById(R.id.not_found_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.mSwipeRefreshLayout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.progress_bar).getVisibility());
    }
}
