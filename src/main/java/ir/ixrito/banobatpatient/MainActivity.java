/*
 * Hosts the bottom navigation and puts a new fragment into R.id.content each time a tab is
 * selected, using the platform FragmentManager. On first creation it shows the tab the navigation
 * view reports as selected; after a recreation the fragment manager restores the fragment that was
 * shown. It also finishes the splash activity held in a static field of SplashScreenActivity.
 */
package ir.ixrito.banobatpatient;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import ir.ixrito.banobatpatient.ui.hospitals.HospitalClinicsFragment;
import ir.ixrito.banobatpatient.ui.hospitals.HospitalsFragment;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Main screen: the tabs of the bottom navigation show their fragments in R.id.content.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // If the splash reference is null or finishing it throws, the exception is only printed
        // and start-up continues.
        try {
            SplashScreenActivity.splashActivity.finish();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                showTab(item.getItemId());
                // Returning true lets the navigation view mark the item as selected.
                return true;
            }
        });
        // Skipped on recreation so that the restored fragment is not replaced by a new one.
        if (savedInstanceState == null) {
            showTab(navigation.getSelectedItemId());
        }
    }

    /**
     * Shows a tab's fragment as the root of R.id.content: the back stack of the last tab is
     * cleared, and the root is added without a back-stack entry.
     */
    private void showTab(int itemId) {
        Fragment fragment = null;
        switch (itemId) {
            case R.id.navigation_doctors: fragment = new DoctorsFragment(); break;
            case R.id.navigation_clinics: fragment = new ClinicsFragment(); break;
            case R.id.navigation_hospitals: fragment = new HospitalsFragment(); break;
            case R.id.navigation_hospital_clinics: fragment = new HospitalClinicsFragment(); break;
            case R.id.navigation_me: fragment = new UsersFragment(); break;
        }
        // An id without a case in the switch leaves the current content unchanged.
        if (fragment == null) return;
        FragmentManager manager = getFragmentManager();
        // Every back-stack entry is popped first, including pages pushed inside the previous tab,
        // so that Back cannot return into another tab's pages.
        manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // replace removes the fragment currently in R.id.content; because there is no
        // addToBackStack call, the tab root itself cannot be popped.
        manager.beginTransaction().replace(R.id.content, fragment).commit();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
