/*
 * Builds the doctor screen from the doctor stored as selected in MainPreferences. It fills the
 * header views, loads the avatar through Picasso with CircleTransform applied, and binds a
 * two-page ViewPager to the TabLayout. The pager adapter chooses each page's fragment and tab
 * title by position, and the Calligraphy wrapper is applied to the base context.
 */
package ir.ixrito.banobatpatient;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import ir.ixrito.banobatpatient.extended.CircleTransform;
import ir.ixrito.banobatpatient.models.Doctor;
import ir.ixrito.banobatpatient.storage.MainPreferences;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Shows the doctor selected in MainPreferences: a header with the avatar, name and expertise
 * category, and the doctor's pages under tabs, each a fragment made with its section number.
 */
public class DoctorDetailsActivity extends AppCompatActivity {

    /** The transaction number of the last payment, written by PayActivity. */
    public static String trans;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_details);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // The toolbar's own title is hidden; the header views show the doctor's name and category
        // instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        Doctor doctor = new MainPreferences(this).getSelectedDoctor();
        ((TextView) findViewById(R.id.txt_doctor_name)).setText(doctor.getName());
        ((TextView) findViewById(R.id.txt_expertise_category)).setText(doctor.getExpertiseCategory());
        // The placeholder drawable shows while the avatar loads and also stays if loading fails.
        Picasso.with(this).load(doctor.getAvatar()).placeholder(R.drawable.placeholder).error(R.drawable.placeholder)
                .transform(new CircleTransform()).into((ImageView) findViewById(R.id.img_doctor));

        ViewPager viewPager = findViewById(R.id.container);
        // The tabs take their labels from the adapter's getPageTitle.
        viewPager.setAdapter(new SectionsPagerAdapter(getSupportFragmentManager()));
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }

    /** The doctor's pages; the section numbers start at 1. */
    private class SectionsPagerAdapter extends FragmentPagerAdapter {

        SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is the details page and every other position is the reservation page.
            // Each page gets position + 1, so the reservation page at position 1 receives section
            // number 2.
            return position == 0 ? DoctorDetailsFragment.newInstance(position + 1)
                    : ReserveAppointmentFragment.newInstance(position + 1);
        }

        @Override
        public int getCount() {
            // Must agree with the two cases handled in getItem and getPageTitle.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(position == 0 ? R.string.doctor_details : R.string.booking_reserve_appointment);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The context is wrapped so that Calligraphy can apply its fonts to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
