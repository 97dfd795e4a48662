/*
 * Drives the hospitals and health-centres tabs of MainActivity against the StubServer, changing
 * server state per test where needed. openTab builds a new MainActivity, can store a selected
 * city, and switches the bottom navigation. listOnceCount waits until the current fragment's list
 * has a given row count and laid-out rows. tap sends real touch events, because the rows react to
 * a touch listener. The tests cover selections stored in MainPreferences, paging, background
 * loading, error with retry, and empty results.
 */
package ir.ixrito.banobatpatient.ui.hospitals;

import static ir.ixrito.banobatpatient.AppTestSupport.nextStarted;
import static ir.ixrito.banobatpatient.AppTestSupport.server;
import static ir.ixrito.banobatpatient.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import ir.ixrito.banobatpatient.DoctorDetailsActivity;
import ir.ixrito.banobatpatient.MainActivity;
import ir.ixrito.banobatpatient.R;
import ir.ixrito.banobatpatient.models.Item;
import ir.ixrito.banobatpatient.storage.MainPreferences;
import ir.ixrito.banobatpatient.utils.HealthCenter;
import stubs.server.StubServer;

/** The hospitals and health-centres tabs, from MainActivity, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class HospitalTabsTest {

    private StubServer server;
    private ActivityController<MainActivity> app;
    private MainActivity main;
    private MainPreferences preferences;

    @Before
    public void setUp() throws Exception {
        server = server();
        // The hospitals tab keeps its list in static fields across instances.
        HospitalsFragment.isFirstRequest = true;
    }

    /**
     * Each call builds a new activity, so a test can open a tab twice with different cities. The
     * city is stored before the tab is selected, so the tab's first load already sees it.
     */
    private void openTab(int tab, Item city) {
        app = Robolectric.buildActivity(MainActivity.class).setup();
        main = app.get();
        preferences = new MainPreferences(main);
        if (city != null) preferences.setSelectedCity(city);
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(tab);
        // Idling runs the fragment transaction started by the tab switch.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment shown() {
        return main.getFragmentManager().findFragmentById(R.id.content);
    }

    /**
     * This counts fragment back-stack entries; a tab's first screen is not among them.
     */
    private int depth() {
        return main.getFragmentManager().getBackStackEntryCount();
    }

    /** The shown screen's list once it shows that many rows. */
    private RecyclerView listOnceCount(int id, int rows) throws InterruptedException {
        // Rows must be laid out as well as counted, because callers read getChildAt right after.
        waitUntil(() -> {
            RecyclerView list = shown().getView().findViewById(id);
            return list.getAdapter() != null && list.getAdapter().getItemCount() == rows && list.getChildCount() > 0;
        });
        return shown().getView().findViewById(id);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The Back key as the framework's Activity.onBackPressed takes it: it pops the fragment back
     * stack. (Robolectric's activity shadow only finishes the activity there.)
     */
    private void back() {
        main.getFragmentManager().popBackStackImmediate();
    }

    /** A finger's tap on a row, which the screens' row touch listener turns into a click. */
    private static void tap(RecyclerView list, int position) {
        // findViewByPosition returns null for a row that is not laid out, so the row must be on
        // screen.
        View row = list.getLayoutManager().findViewByPosition(position);
        // The tap goes to the row's centre, in the list's coordinates.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event follows 50 ms after the down at the same point, so it reads as a short tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void healthCentresChainReachesADoctorAndBackWalksIt() throws Exception {
        openTab(R.id.navigation_hospital_clinics, new Item(1, "کرمانشاه"));
        // City 1 has two clinics.
        RecyclerView clinics = listOnceCount(R.id.clinics_recycler_view, 2);
        assertEquals("مراکز درمانی کرمانشاه", text(shown().getView(), R.id.txt_hospital_wizard_title));
        assertEquals("بیمارستان امام رضا", text(clinics.getChildAt(0), R.id.txt_hospital_name));
        clinics.getChildAt(0).findViewById(R.id.card_clinic_row).performClick();

        assertTrue(shown() instanceof HospitalPolyclinicsFragment);
        // The single polyclinic opens the health-services screen.
        tap(listOnceCount(R.id.recycler_view, 1), 0);
        assertTrue(shown() instanceof HospitalHealthServicesFragment);
        RecyclerView services = listOnceCount(R.id.recycler_view, 2);
        assertEquals("اکو", text(services.getChildAt(1), R.id.txt_service_name));
        // Tapping the second service opens its doctors.
        tap(services, 1);
        assertTrue(shown() instanceof HospitalDoctorsFragment);
        tap(listOnceCount(R.id.recycler_view, 1), 0);

        Intent details = nextStarted(main);
        assertEquals(DoctorDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The stored selections hold the ids along the tapped path: service supply 101, a HOSPITAL
        // health centre, service 2 and hospital 1.
        assertEquals(101, preferences.getSelectedDoctor().getServiceSupplyId());
        assertEquals(HealthCenter.HOSPITAL, preferences.getSelectedDoctor().getHealthCenter());
        assertEquals(2, preferences.getSelectedHealthService().getId());
        assertEquals(1, preferences.getSelectedHospital().getId());
        ActivityController<DoctorDetailsActivity> doctor = Robolectric.buildActivity(DoctorDetailsActivity.class, details).setup();
        assertEquals("سارا محمدی", text(doctor.get().getWindow().getDecorView(), R.id.txt_doctor_name));
        // Closed, as the user would leave it: the details page fetches once per open page.
        doctor.destroy();

        // The first Back leaves the doctors screen, the next two leave services and polyclinics,
        // and the tab ends on the clinics list with an empty back stack.
        back();
        assertTrue(shown() instanceof HospitalHealthServicesFragment);
        back();
        back();
        assertTrue(shown() instanceof HospitalClinicsFragment);
        assertEquals(0, depth());
    }

    @Test
    public void clinicCardButtonsShowNotificationAndDescription() throws Exception {
        openTab(R.id.navigation_hospital_clinics, new Item(1, "کرمانشاه"));
        View row = listOnceCount(R.id.clinics_recycler_view, 2).getChildAt(0);

        // Each card button opens an AlertDialog with the clinic's own text; continue closes the
        // first one.
        row.findViewById(R.id.button_notification).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("همراه داشتن دفترچه بیمه الزامی است", text(dialog.getWindow().getDecorView(), R.id.txt_message));
        dialog.findViewById(R.id.btn_continue).performClick();
        assertFalse(dialog.isShowing());

        row.findViewById(R.id.button_description).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("ویزیت و اکوی قلب بزرگسالان", text(dialog.getWindow().getDecorView(), R.id.txt_message));
    }

    @Test
    public void hospitalsTabPagesThroughTheCityAndOpensClinics() throws Exception {
        JsonArray hospitals = server.state().getAsJsonArray("hospitals");
        // This adds 23 copies of the second hospital with new ids from 100 to 122, so each copy
        // stays in that hospital's city.
        for (int i = 0; i < 23; i++) {
            JsonObject copy = hospitals.get(1).getAsJsonObject().deepCopy();
            copy.addProperty("Id", 100 + i);
            hospitals.add(copy);
        }
        openTab(R.id.navigation_hospitals, new Item(1, "کرمانشاه"));
        // Two pages of 20: the city's 25 hospitals and not the one in another city.
        RecyclerView list = listOnceCount(R.id.hospitals_recycler_view, 25);
        assertEquals("بیمارستان امام رضا", text(list.getChildAt(0), R.id.txt_hospital_name));
        assertEquals("کرمانشاه، بلوار شهید بهشتی", text(list.getChildAt(0), R.id.txt_hospital_address));

        // Opening a hospital pushes its clinics screen onto the back stack and stores it as the
        // selected hospital.
        tap(list, 0);
        assertTrue(shown() instanceof HospitalClinicsFragment);
        assertEquals(1, depth());
        assertEquals(1, preferences.getSelectedHospital().getId());
    }

    @Test
    public void hospitalsThatArriveWhileTheAppIsAwayShowOnReturn() throws Exception {
        RecyclerView list;
        View window;
        // The stand-in answers nothing until the app has gone to the background.
        synchronized (server) {
            // The tab opens while the server's monitor is held, so its request is still waiting
            // when the activity is paused and stopped.
            openTab(R.id.navigation_hospitals, new Item(1, "کرمانشاه"));
            list = shown().getView().findViewById(R.id.hospitals_recycler_view);
            app.pause().stop();
            // The system hides a stopped activity's window.
            window = main.getWindow().getDecorView();
            window.setVisibility(View.INVISIBLE);
            // The block is left only after the list sees its window hidden, so the answer arrives
            // while the screen is not visible.
            waitUntil(() -> list.getWindowVisibility() != View.VISIBLE);
        }
        View progress = shown().getView().findViewById(R.id.progress_bar);
        // The answer still fills the adapter and hides the progress bar while the activity is in
        // the background.
        waitUntil(() -> list.getAdapter().getItemCount() == 2 && progress.getVisibility() == View.GONE);

        window.setVisibility(View.VISIBLE);
        app.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // After returning, the list must be visible.
        assertTrue(list.isShown());
    }

    @Test
    public void aFailedDoctorsAnswerShowsTheErrorAndRetryLoadsThem() throws Exception {
        openTab(R.id.navigation_hospital_clinics, new Item(1, "کرمانشاه"));
        listOnceCount(R.id.clinics_recycler_view, 2).getChildAt(0).findViewById(R.id.card_clinic_row).performClick();
        tap(listOnceCount(R.id.recycler_view, 1), 0);
        RecyclerView services = listOnceCount(R.id.recycler_view, 2);
        // Without its doctors the stand-in answers the doctors' request with a server error.
        JsonElement doctors = server.state().remove("doctors");
        // Tapping the second service sends the doctors request that now fails.
        tap(services, 1);
        View error = shown().getView().findViewById(R.id.error_layout);
        waitUntil(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("خطایی در سرویس دهنده رخ داده است", text(error, R.id.txt_error_description));

        // With the doctors put back, retry reloads the single doctor and hides the error layout.
        server.state().add("doctors", doctors);
        error.findViewById(R.id.btn_retry).performClick();
        listOnceCount(R.id.recycler_view, 1);
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void noStoredCityListsEveryClinicAndAnEmptyAnswerShowsNotFound() throws Exception {
        // With no stored city, all three clinics are listed.
        openTab(R.id.navigation_hospital_clinics, null);
        listOnceCount(R.id.clinics_recycler_view, 3);

        // City 2 has no clinics, so the not-found layout is shown.
        openTab(R.id.navigation_hospital_clinics, new Item(2, "اسلام‌آباد غرب"));
        View notFound = shown().getView().findViewById(R.id.not_found_layout);
        waitUntil(() -> notFound.getVisibility() == View.VISIBLE);
    }
}
