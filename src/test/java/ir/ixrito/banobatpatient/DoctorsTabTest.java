package ir.ixrito.banobatpatient;

import static ir.ixrito.banobatpatient.AppTestSupport.nextStarted;
import static ir.ixrito.banobatpatient.AppTestSupport.server;
import static ir.ixrito.banobatpatient.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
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

    private void startMain() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    private RecyclerView list() {
        return main.findViewById(R.id.doctors_recycler_view);
    }

    private int count() {
        RecyclerView list = list();
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** The names on the rows shown (all of them up to four), once the list holds that many doctors. */
    private List<String> namesOnceCount(int expected) throws InterruptedException {
        waitUntil(() -> count() == expected && list().getChildCount() == Math.min(expected, 4));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list().getChildCount(); i++) {
            names.add(((TextView) list().getChildAt(i).findViewById(R.id.txt_doctor_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void listShowsServerDoctorsLoadsMorePagesAndRefreshes() throws Exception {
        JsonArray doctors = server.state().getAsJsonArray("doctors");
        for (int i = 0; i < 30; i++) {
            JsonObject copy = doctors.get(0).getAsJsonObject().deepCopy();
            copy.addProperty("ServiceSupplyId", 1000 + i);
            copy.addProperty("Name", "دکتر نمونه " + i);
            doctors.add(copy);
        }
        startMain();
        waitUntil(() -> count() >= 30);
        list().scrollBy(0, 100000);
        waitUntil(() -> count() == 36);
        list().scrollToPosition(0);

        for (int i = 0; i < 30; i++) doctors.remove(doctors.size() - 1);
        doctors.get(0).getAsJsonObject().addProperty("Name", "دکتر سارا محمدی‌نیا");
        // The pull itself ends in an animation that only a drawn screen runs; its listener is the one
        // the tab registered.
        SwipeRefreshLayout swipe = main.findViewById(R.id.mSwipeRefreshLayout);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        assertEquals("دکتر سارا محمدی‌نیا", namesOnceCount(6).get(0));
    }
}
