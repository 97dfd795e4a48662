/*
 * Shows a one-time welcome screen after the splash screen and records in MainPreferences that it
 * was seen whenever the user continues, goes back or leaves. Continue leads to the intro screen,
 * and Back leads to the main screen.
 */
package ir.ixrito.banobatpatient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import butterknife.ButterKnife;

import ir.ixrito.banobatpatient.storage.MainPreferences;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class WelcomeActivity extends AppCompatActivity {

    MainPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        ButterKnife.bind(this);
        preferences = new MainPreferences(this);

        // Closes the splash activity through its static reference; if that fails, for example
        // because the reference is null, the exception is printed and the welcome screen carries
        // on.
        try {
            SplashScreenActivity.splashActivity.finish();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void Continue(View v){
        preferences.setWelcomeScreenSeen(true);
        Intent intent = new Intent(this,IntroActivity.class);
        startActivity(intent);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onPause() {
        // Finishing on pause means any departure, including starting IntroActivity from Continue,
        // removes this screen, so it is never returned to.
        preferences.setWelcomeScreenSeen(true);
        finish();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        preferences.setWelcomeScreenSeen(true);
        finish();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        preferences.setWelcomeScreenSeen(true);
        Intent intent = new Intent(this,MainActivity.class);
        startActivity(intent);
        finish();
        super.onBackPressed();
    }
}
