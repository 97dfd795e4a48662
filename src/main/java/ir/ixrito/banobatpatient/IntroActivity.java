package ir.ixrito.banobatpatient;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import ir.ixrito.banobatpatient.authentication.JavaAuth.AuthUserActivity;
import ir.ixrito.banobatpatient.storage.MainPreferences;

/**
 * First-run step after the welcome screen: marks the first launch done and goes on to sign-in.
 */
public class IntroActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new MainPreferences(this).setFirstTimeLaunch(false);
        startActivity(new Intent(this, AuthUserActivity.class));
        finish();
    }
}
