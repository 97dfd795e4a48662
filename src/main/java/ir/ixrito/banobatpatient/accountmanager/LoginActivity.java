/*
 * Signs a user in on a background thread through MyServerAuthenticator. On a 200 result it parses
 * the reply JSON and replaces any existing app account in AccountManager with one named by the
 * national code, holding the password and access token. It then saves a CurrentUser in
 * AuthPreferences and finishes. Both fields are checked before any request is made. The
 * forgot-password button sends a Volley GET asking the server to send a code to the user's phone,
 * then opens VerifyPhoneNumberActivity with that code and the mobile number.
 */
package ir.ixrito.banobatpatient.accountmanager;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import es.dmoral.toasty.Toasty;

import ir.ixrito.banobatpatient.R;
import ir.ixrito.banobatpatient.connection.VolleySingleton;
import ir.ixrito.banobatpatient.models.CurrentUser;
import ir.ixrito.banobatpatient.models.SignInResult;
import ir.ixrito.banobatpatient.storage.AuthPreferences;
import ir.ixrito.banobatpatient.utils.UrlHelper;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Signs in with a user name and password, storing the account and the current user the way
 * SignUpActivity does, then returns to its caller. Leads to sign-up and to "forgot password".
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Optional national code extra; when present, it is forwarded to sign-up and used for the
     * password reset in place of the user name field.
     */
    public static final String KEY_EXTRA_NATIONALCODE = "ir.ixrito.patient.extra.NATIONALCODE";
    /**
     * Optional user name extra that prefills the user name field.
     */
    public static final String KEY_EXTRA_USERNAME = "ir.ixrito.patient.extra.USERNAME";

    private EditText txtUserName, txtPassword;
    private String nationalCode;
    private AuthPreferences mAuthPreferences;
    private AccountManager mAccountManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mAccountManager = AccountManager.get(this);
        mAuthPreferences = new AuthPreferences(this);
        nationalCode = getIntent().getStringExtra(KEY_EXTRA_NATIONALCODE);

        txtUserName = (EditText) findViewById(R.id.username);
        txtPassword = (EditText) findViewById(R.id.password);
        String userName = getIntent().getStringExtra(KEY_EXTRA_USERNAME);
        // With a prefilled user name, focus moves straight to the password field.
        if (!TextUtils.isEmpty(userName)) {
            txtUserName.setText(userName);
            txtPassword.requestFocus();
        }

        findViewById(R.id.btn_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String userName = txtUserName.getText().toString();
                String password = txtPassword.getText().toString();
                View focusView = null;
                // The password is checked before the user name. When both are empty, both fields
                // show errors and focus lands on the user name.
                if (TextUtils.isEmpty(password)) {
                    txtPassword.setError(getString(R.string.error_field_required));
                    focusView = txtPassword;
                }
                if (TextUtils.isEmpty(userName)) {
                    txtUserName.setError(getString(R.string.error_field_required));
                    focusView = txtUserName;
                }
                if (focusView != null) {
                    focusView.requestFocus();
                } else {
                    SignIn(userName, password);
                }
            }
        });

        findViewById(R.id.btn_sign_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, SignUpActivity.class);
                intent.putExtra(SignUpActivity.KEY_EXTRA_NATIONALCODE, nationalCode);
                startActivity(intent);
                // This screen is finished so that Back from sign-up does not return to it.
                finish();
            }
        });

        findViewById(R.id.btn_forgot_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without the extra, the user name stands for the national code.
                String code = TextUtils.isEmpty(nationalCode) ? txtUserName.getText().toString() : nationalCode;
                // An empty code, from both the extra and the field, stops here before any request
                // is sent.
                if (TextUtils.isEmpty(code)) {
                    txtUserName.setError(getString(R.string.error_field_required));
                    txtUserName.requestFocus();
                } else {
                    RequestPhoneVerificationCode(code);
                }
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * The dialog is not cancelable, so it blocks input until the result arrives.
     */
    private void SignIn(final String userName, final String password) {
        final ProgressDialog loading = ProgressDialog.show(this, "", "لطفا صبور باشید", false, false);
        // signIn blocks, so it runs on a new thread; the result is handled on the UI thread, where
        // the dialog and toasts must be touched.
        new Thread(() -> {
            final SignInResult result = new MyServerAuthenticator().signIn(userName, password);
            runOnUiThread(() -> {
                loading.dismiss();
                // Only code 200 counts as success, and then the message holds the reply JSON; any
                // other code shows the message as the error text.
                if (result.getCode() == 200) {
                    SaveUser(result.getMessage(), password);
                } else {
                    Toasty.error(LoginActivity.this, result.getMessage(), Toast.LENGTH_LONG, true).show();
                }
            });
        }).start();
    }

    /**
     * Every field read here must be in the reply. A missing field or non-JSON text throws
     * JSONException, which is only printed, so nothing is stored, no message appears and the
     * screen stays open.
     */
    private void SaveUser(String reply, String password) {
        try {
            JSONObject jsonObject = new JSONObject(reply);
            String accessToken = jsonObject.getString("access_token");
            String name = jsonObject.getString("name");
            String avatar = jsonObject.getString("avatar");
            String userName = jsonObject.getString("userName");
            boolean isStudent = jsonObject.getBoolean("IsStudent");
            String userNationalCode = jsonObject.getString("NationalCode");

            // The account is named by the national code from the reply, not by the typed user
            // name.
            Account account = new Account(userNationalCode, "ir.banobat.patient");
            // Earlier accounts of the type are removed first, so the new account replaces any
            // previous sign-in.
            if (AccountUtils.HavePreviewsAccounts(this, "ir.banobat.patient")) {
                AccountUtils.RemoveAccounts(this, "ir.banobat.patient");
            }
            // The password is stored with the account, and the access token is cached with the
            // same string used as the auth token type.
            mAccountManager.addAccountExplicitly(account, password, null);
            mAccountManager.setAuthToken(account, "ir.banobat.patient", accessToken);

            CurrentUser currentUser = new CurrentUser(accessToken, name, avatar, userName, isStudent);
            // The national code is not a constructor argument, so it is set separately before the
            // user is saved.
            currentUser.setNationalCode(userNationalCode);
            mAuthPreferences.SetCurrentUser(currentUser);

            Toasty.success(this, "شما با موفقیت وارد سیستم شدید.", Toast.LENGTH_LONG, true).show();
            // finish returns to whichever activity started this one.
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server to send a code to the user's mobile, then opens VerifyPhoneNumberActivity.
     */
    private void RequestPhoneVerificationCode(final String code) {
        // The code goes straight into the path, for example code n gives HOST +
        // /api/public/manage/n/phoneverificationcode.
        String url = UrlHelper.HOST + "/api/public/manage/" + code + "/phoneverificationcode";
        final ProgressDialog loading = ProgressDialog.show(this, "", "لطفا صبور باشید", false, false);
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loading.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A successful HTTP reply may still report a server error: when
                            // BanobatErrorCode is present, BanobatErrorMessage is shown and no
                            // screen opens.
                            if (jsonObject.has("BanobatErrorCode")) {
                                Toasty.error(LoginActivity.this, jsonObject.getString("BanobatErrorMessage"), Toast.LENGTH_LONG, true).show();
                            } else {
                                Intent intent = new Intent(LoginActivity.this, VerifyPhoneNumberActivity.class);
                                intent.putExtra(VerifyPhoneNumberActivity.KEY_EXTRA_NATIONALCODE, code);
                                // Mobile must be in the reply; if it is missing, the JSONException
                                // is only printed and the verification screen does not open.
                                intent.putExtra(VerifyPhoneNumberActivity.KEY_EXTRA_MOBILE_NUMBER, jsonObject.getString("Mobile"));
                                startActivity(intent);
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
                String message = "درخواست شما با خطا مواجه شده است.لطفا دوباره امتحان نمایید";
                // Only an HTTP 404 selects the second message. Timeouts and other failures without
                // a networkResponse keep the first.
                if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 404) {
                    message = "کاربری با شماره ملی موردنظر یافت نشد.";
                }
                Toasty.error(LoginActivity.this, message, Toast.LENGTH_LONG, true).show();
            }
        });
        // The request is added to the shared Volley queue obtained with the application context.
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }
}
