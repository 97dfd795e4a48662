package ir.ixrito.banobatpatient.authentication.JavaAuth;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import ir.ixrito.banobatpatient.R;
import ir.ixrito.banobatpatient.utils.AuthSingleton;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Hosts the sign-in fragments in R.id.content. A sign-in starts afresh at the national code,
 * which is the root of the fragments' back stack.
 */
public class AuthUserActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_user);
        if (savedInstanceState == null) {
            AuthSingleton.getInstance().clearAll();
            getFragmentManager().beginTransaction()
                    .add(R.id.content, new NationalCodeFragment(), "AuthNationalCode")
                    .commit();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
