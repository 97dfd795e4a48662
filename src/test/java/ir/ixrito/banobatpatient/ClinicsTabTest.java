/*
 * Drives the clinics tab and the clinic details screen through Robolectric against the stub
 * server. Each test starts a fresh MainActivity on that tab, waits with waitUntil while the
 * network threads answer, and checks what the rows, filters, spinner and map show. Helpers read
 * row texts, tap rows with synthetic touches and walk the picker activity. Two tests hold the
 * server's lock to force overlapping requests and check that only the last answer is shown.
 */
package ir.ixrito.banobatpatient;

import static ir.ixrito.banobatpatient.AppTestSupport.nextStarted;
import static ir.ixrito.banobatpatient.AppTestSupport.server;
import static ir.ixrito.banobatpatient.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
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
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Duration;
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

import stubs.server.StubServer;

/** The clinics tab and a clinic's details, from MainActivity, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ClinicsTabTest {

    private StubServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Resets the seed data and cancels requests an earlier test left queued, before any screen
        // is built.
        server = server();
        // The tab keeps its list and query in static fields across instances.
        ClinicsFragment.isFirstRequest = true;
        ReflectionHelpers.setStaticField(ClinicsFragment.class, "queryString", null);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        main.findViewById(R.id.navigation_clinics).performClick();
        // Idling runs the work the tab click posted, so the clinics fragment is in place before a
        // test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of each row shown: its view with the given id, or with id 0 the picker row's name. */
    private static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        // Only rows currently laid out are read, so a long list gives just its visible part.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            texts.add(((TextView) (id == 0 ? ((ViewGroup) row).getChildAt(1) : row.findViewById(id))).getText().toString());
        }
        return texts;
    }

    /** The clinic names shown once the list has settled on the given number of clinics. */
    private List<String> clinicsOnceCount(int expected) throws InterruptedException {
        RecyclerView list = main.findViewById(R.id.clinics_recycler_view);
        // isLayoutRequested being false means the rows just bound have also been laid out, so
        // their texts are current.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == expected
                && list.getChildCount() > 0 && !list.isLayoutRequested());
        // A second load of the same page would land within this time.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // Had another answer for the same page been applied during the pause, the count would now
        // differ from the one expected.
        assertEquals(expected, list.getAdapter().getItemCount());
        return texts(list, R.id.txt_clinic_name);
    }

    private static void tap(RecyclerView list, int position) {
        View row = list.getChildAt(position);
        // getLeft and getTop are in the list's coordinates, the space dispatchTouchEvent on the
        // list expects.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up 50 ms apart at one point are a single tap for the row listener's gesture
        // detector, well under the long-press delay.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Opens the picker the filter starts, taps the named row, and comes back to the tab. */
    private void pick(int filterId, String name) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(filterId).performClick();
        // The filter's click starts the picker; only its Intent is recorded, so the picker is
        // built here from it.
        Intent request = nextStarted(main);
        // Pausing first mirrors the tab going to the background while the picker is in front.
        controller.pause();
        Activity picker = Robolectric.buildActivity(SelectItemActivity.class, request).setup().get();
        RecyclerView rows = picker.findViewById(R.id.recycler_view);
        waitUntil(() -> texts(rows, 0).contains(name));
        rows.getChildAt(texts(rows, 0).indexOf(name)).performClick();
        // The result handed back is RESULT_CANCELED with no data, so the new filter the test then
        // sees cannot come from this result.
        shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, null);
        controller.resume();
    }

    private ClinicDetailsActivity openClinic(int position) throws InterruptedException {
        // Waiting for the four seed clinics first makes sure a row exists at the position.
        clinicsOnceCount(4);
        tap(main.findViewById(R.id.clinics_recycler_view), position);
        Intent intent = nextStarted(main);
        return Robolectric.buildActivity(ClinicDetailsActivity.class, intent).setup().get();
    }

    @Test
    public void listShowsServerClinicsLoadsMorePagesAndRefreshes() throws Exception {
        assertEquals(Arrays.asList("درمانگاه امام رضا", "درمانگاه دندانپزشکی نور", "مرکز توانبخشی امید", "درمانگاه سینا"),
                clinicsOnceCount(4));

        // Twenty copies of the first clinic with Ids 100 to 119 and new names make 24 in all, more
        // than one page.
        JsonArray clinics = server.state().getAsJsonArray("clinics");
        for (int i = 0; i < 20; i++) {
            JsonObject copy = clinics.get(0).getAsJsonObject().deepCopy();
            copy.addProperty("Id", 100 + i);
            copy.addProperty("Name", "درمانگاه نمونه " + i);
            clinics.add(copy);
        }
        // The pull ends in an animation that only a drawn screen runs; its listener is the tab.
        SwipeRefreshLayout swipe = main.findViewById(R.id.mSwipeRefreshLayout);
        // Calling the layout's own listener, read by reflection, stands for a finished pull.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        // 24 clinics: a page of 20, then the next page as the list nears its end.
        assertEquals("درمانگاه امام رضا", clinicsOnceCount(24).get(0));
    }

    @Test
    public void filtersByNameCityAndTypeReloadEachClinicOnce() throws Exception {
        clinicsOnceCount(4);
        ((SearchView) main.findViewById(R.id.search_view)).setQuery("درمانگاه", true);
        // Submitting the query reloads the list; three of the four seed clinics remain.
        assertEquals(Arrays.asList("درمانگاه امام رضا", "درمانگاه دندانپزشکی نور", "درمانگاه سینا"), clinicsOnceCount(3));

        pick(R.id.select_city_layout, "کرمانشاه");
        assertEquals("کرمانشاه", ((TextView) main.findViewById(R.id.txt_city_filter)).getText().toString());
        // The city pick narrows the query's result further, so the filters combine rather than
        // replace one another.
        assertEquals(Arrays.asList("درمانگاه امام رضا", "درمانگاه دندانپزشکی نور"), clinicsOnceCount(2));

        pick(R.id.select_clinic_type_layout, "دندانپزشکی");
        // The type adds to both earlier filters, leaving one clinic.
        assertEquals(Arrays.asList("درمانگاه دندانپزشکی نور"), clinicsOnceCount(1));
    }

    @Test
    public void clinicShowsItsPolyclinicsDoctorsAndPlace() throws Exception {
        ClinicDetailsActivity details = openClinic(0);
        assertEquals("درمانگاه امام رضا", ((TextView) details.findViewById(R.id.txt_clinic_title)).getText().toString());
        Spinner spinner = details.findViewById(R.id.spinner);
        RecyclerView doctors = details.findViewById(R.id.recycler_view);
        // The first polyclinic's doctors load without any selection by the test.
        waitUntil(() -> texts(doctors, R.id.txt_doctor_name).equals(Arrays.asList("سارا محمدی")));
        assertEquals(Arrays.asList("قلب و عروق", "کودکان"),
                Arrays.asList(spinner.getItemAtPosition(0).toString(), spinner.getItemAtPosition(1).toString()));

        LatLng[] target = new LatLng[1];
        MapView map = details.findViewById(R.id.mapView);
        // The camera target is read in the map callback, which may come later, hence the wait on
        // the array slot.
        map.getMapAsync(googleMap -> target[0] = googleMap.getCameraPosition().target);
        waitUntil(() -> target[0] != null);
        assertEquals(34.3142, target[0].latitude, 1e-9);
        assertEquals(47.0650, target[0].longitude, 1e-9);
        // The MapView's first child is expected to be a TextView carrying the clinic's label.
        assertEquals("کلینیک درمانگاه امام رضا", ((TextView) map.getChildAt(0)).getText().toString());

        spinner.setSelection(1);
        waitUntil(() -> texts(doctors, R.id.txt_doctor_name).equals(Arrays.asList("علی کریمی", "نرگس صالحی")));
    }

    @Test
    public void aNewPolyclinicOrSearchDropsTheAnswerOfTheOneBefore() throws Exception {
        ClinicDetailsActivity details = openClinic(0);
        Spinner spinner = details.findViewById(R.id.spinner);
        RecyclerView doctors = details.findViewById(R.id.recycler_view);
        waitUntil(() -> texts(doctors, R.id.txt_doctor_name).equals(Arrays.asList("سارا محمدی")));
        // The stand-in answers one call at a time, under its own lock: both requests are out
        // before either is answered.
        synchronized (server) {
            // Each selection change is followed by idling so its callback runs and its request
            // leaves while the lock is still held.
            spinner.setSelection(1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            spinner.setSelection(0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // A hidden progress bar and rows shown mark an answer applied; the pause and idle then let
        // a late answer to the other selection land if one were coming.
        waitUntil(() -> details.findViewById(R.id.progress_bar).getVisibility() == View.GONE && doctors.getChildCount() > 0);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("سارا محمدی"), texts(doctors, R.id.txt_doctor_name));

        SearchView search = main.findViewById(R.id.search_view);
        synchronized (server) {
            // Two submitted queries back to back; only the second one's single match may remain.
            search.setQuery("درمانگاه", true);
            search.setQuery("سینا", true);
        }
        assertEquals(Arrays.asList("درمانگاه سینا"), clinicsOnceCount(1));
    }

    @Test
    public void doctorOfClinicOpensDoctorDetails() throws Exception {
        ClinicDetailsActivity details = openClinic(3);
        RecyclerView doctors = details.findViewById(R.id.recycler_view);
        waitUntil(() -> texts(doctors, R.id.txt_doctor_name).equals(Arrays.asList("رضا احمدی")));
        // A tap on that doctor starts the doctor details activity, built here from the started
        // Intent.
        tap(doctors, 0);
        ActivityController<DoctorDetailsActivity> doctor = Robolectric.buildActivity(DoctorDetailsActivity.class, nextStarted(details)).setup();
        assertEquals("رضا احمدی", ((TextView) doctor.get().findViewById(R.id.txt_doctor_name)).getText().toString());
        // Closed, as the user would leave it: the details page fetches once per open page.
        doctor.destroy();
    }

    @Test
    public void clinicWithoutPolyclinicsSaysBookingNotAvailable() throws Exception {
        ClinicDetailsActivity details = openClinic(2);
        waitUntil(() -> details.findViewById(R.id.booking_not_available).getVisibility() == View.VISIBLE);
        // With no polyclinics the picker card is hidden rather than shown empty.
        assertEquals(View.GONE, details.findViewById(R.id.card_select_polyclinic).getVisibility());
    }
}
