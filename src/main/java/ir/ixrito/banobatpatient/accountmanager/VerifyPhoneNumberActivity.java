/*
 * Handles a password reset by checking a security code that the server sends for a national code.
 * onCreate reads the mobile number and national code from the launching intent and shows the
 * number. It starts a countdown that keeps the resend button disabled, and it checks the code and
 * new-password fields locally before submitting them. RequestVerifyCodeAndChangePassword posts the
 * code and password as form fields and branches on the JSON reply. A reply with an error field
 * either offers the login screen or shows the message. A reply with a token replaces any stored
 * accounts of the app's type, saves the token, and saves the user to preferences.
 */
package ir.ixrito.banobatpatient.accountmanager;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import es.dmoral.toasty.Toasty;

import ir.ixrito.banobatpatient.R;
import ir.ixrito.banobatpatient.connection.VolleySingleton;
import ir.ixrito.banobatpatient.models.CurrentUser;
import ir.ixrito.banobatpatient.storage.AuthPreferences;
import ir.ixrito.banobatpatient.utils.Config;
import ir.ixrito.banobatpatient.utils.FontManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;
import ir.ixrito.banobatpatient.utils.UrlHelper;

public class VerifyPhoneNumberActivity extends AppCompatActivity {

    /**
     * Intent extra keys that the launching activity must use. The national-code key's value
     * appears again as a literal when LoginActivity is started.
     */
    public static final String KEY_EXTRA_MOBILE_NUMBER = "ir.ixrito.patient.extra.MOBILE";
    public static final String KEY_EXTRA_NATIONALCODE = "ir.ixrito.patient.extra.NATIONALCODE";

    View rootView;
    EditText txtSecurityCode, txtPassword, txtConfirmPassword;
    String mobileNumber, nationalcode;
    TextView txtMobileNumber;
    Button btnGetCodeAgain;
    Button btnSetNewPassword;
    /**
     * Saves the signed-in user after a token reply. Created in onCreate, so it must not be used
     * before that.
     */
    private AuthPreferences mAuthPreferences;
    /**
     * System account store obtained in onCreate. It receives the replacement account and its auth
     * token.
     */
    private AccountManager mAccountManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_phone_number);

        mAccountManager = AccountManager.get(this);
        mAuthPreferences = new AuthPreferences(this);

        Intent intent = getIntent();
        // Read once here and captured by both the resend URL and the reset request parameters.
        nationalcode = intent.getStringExtra(KEY_EXTRA_NATIONALCODE);
        mobileNumber = intent.getStringExtra(KEY_EXTRA_MOBILE_NUMBER);
        rootView = findViewById(R.id.new_password_layout);
        txtMobileNumber = (TextView) findViewById(R.id.txtMobileNumber);
        txtMobileNumber.setText(mobileNumber);

        findViewById(R.id.toolbar_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btnGetCodeAgain = (Button) findViewById(R.id.btn_get_new_code);
        // Stays disabled until the timer below runs out, so a new code cannot be requested right
        // away.
        btnGetCodeAgain.setEnabled(false);
        // Ticks every 1000 ms for Config.TimeToTryGetNewSecurityCode milliseconds. Each tick shows
        // the time left as mm:ss. For example, 95000 ms gives 1 minute (1 % 60) and 95 % 60 = 35
        // seconds, so "01:35". Whole hours are dropped by the modulo.
        final CountDownTimer timer = new CountDownTimer(Config.TimeToTryGetNewSecurityCode, 1000) {

            public void onTick(long millisUntilFinished) {
                String hms = String.format(Locale.getDefault(), "%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % TimeUnit.HOURS.toMinutes(1), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % TimeUnit.MINUTES.toSeconds(1));
                btnGetCodeAgain.setText(hms);
            }

            // Runs when the countdown ends: enables the button again and replaces the mm:ss text
            // with the prompt string.
            public void onFinish() {
                btnGetCodeAgain.setEnabled(true);
                btnGetCodeAgain.setText(getString(R.string.prompt_dont_get_code));
            }
        };

        // The same timer object is restarted after a successful resend, and start() begins again
        // from the full duration.
        timer.start();

        btnGetCodeAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The national code is placed directly in the URL path. A GET to this path asks
                // the server to send the code again.
                String url = UrlHelper.HOST + "/api/public/manage/"+nationalcode+"/phoneverificationcode";
                // Shown non-cancelable (both flags false), so each listener below must dismiss it
                // or the screen stays blocked.
                final ProgressDialog loading = ProgressDialog.show(VerifyPhoneNumberActivity.this, "", "لطفا صبور باشید", false, false);
                StringRequest request = new StringRequest(Request.Method.GET, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                loading.dismiss();
                                // Disables the button again before restarting the countdown,
                                // because onFinish had enabled it.
                                btnGetCodeAgain.setEnabled(false);
                                timer.start();
                                Toasty.success(VerifyPhoneNumberActivity.this, "کد امنیتی مجددا با موفقیت برای شما ارسال شد.", Toast.LENGTH_LONG, true).show();
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading.dismiss();
                        // Failed resends leave the button enabled, so the user can try again at
                        // once.
                        Toast.makeText(VerifyPhoneNumberActivity.this, "درخواست شما با خطا مواجه شده است.لطفا دوباره امتحان نمایید", Toast.LENGTH_SHORT).show();
                    }
                });

                // Volley's default retry count and backoff multiplier are used with this
                // per-attempt timeout.
                int socketTimeout = Config.RequestsTimeOut;//30 seconds
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                request.setRetryPolicy(policy);
                // The shared queue delivers the listeners on the main thread, which is why they
                // can touch views directly.
                VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
            }
        });

        txtSecurityCode = (EditText) findViewById(R.id.security_code);
        txtPassword = (EditText) findViewById(R.id.password);
        txtConfirmPassword = (EditText) findViewById(R.id.confirmPassword);
        btnSetNewPassword = (Button) findViewById(R.id.setPasswordButton);
        btnSetNewPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reset errors.
                txtSecurityCode.setError(null);
                txtPassword.setError(null);
                txtConfirmPassword.setError(null);

                // Store values at the time of the request.
                String securityCode = txtSecurityCode.getText().toString();
                String password = txtPassword.getText().toString();
                String conformPassowrd = txtConfirmPassword.getText().toString();

                // Every failed check sets an error and focusView, so a later failure overwrites an
                // earlier one for the same field and decides the focus. For example, with an empty
                // code, password and confirmation, the password ends with the length message, and
                // focus ends on the security code showing "required".
                boolean cancel = false;
                View focusView = null;

                // Check for a valid password, if the user entered one.
                if (TextUtils.isEmpty(conformPassowrd)) {
                    // Only the confirmation field's emptiness is checked here. A mismatch is
                    // reported on the password field below.
                    txtConfirmPassword.setError(getString(R.string.error_field_required));
                    focusView = txtConfirmPassword;
                    cancel = true;
                }

                // With both fields empty they are equal, so this check passes and the empty checks
                // decide the result.
                if (!password.equals(conformPassowrd)) {
                    txtPassword.setError(getString(R.string.passwords_not_match));
                    focusView = txtPassword;
                    cancel = true;
                }

                if (TextUtils.isEmpty(password)) {
                    txtPassword.setError(getString(R.string.error_field_required));
                    focusView = txtPassword;
                    cancel = true;
                }

                // Runs after the empty check, so an empty password finally shows the
                // minimum-length message, not "required".
                if(password.length() < 6){
                    txtPassword.setError(getString(R.string.prompt_length_password));
                    focusView = txtPassword;
                    cancel = true;
                }

                // Any length other than 6 fails, including longer input.
                if(securityCode.length() != 6){
                    txtSecurityCode.setError(getString(R.string.prompt_length_security_code));
                    focusView = txtSecurityCode;
                    cancel = true;
                }

                // Placed after the length check, so an empty code shows "required" rather than the
                // length message.
                if (TextUtils.isEmpty(securityCode)) {
                    txtSecurityCode.setError(getString(R.string.error_field_required));
                    focusView = txtSecurityCode;
                    cancel = true;
                }

                // focusView is non-null whenever cancel is true, because every branch that sets
                // cancel also sets focusView.
                if (cancel) {
                    // There was an error; don't send the request and focus the
                    // form field with an error.
                    focusView.requestFocus();
                } else {
                    // Reached only when all six checks pass: a 6-character code, and a password of
                    // 6 or more characters that matches the confirmation.
                    RequestVerifyCodeAndChangePassword(nationalcode, securityCode, password);
                }
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply custom fonts to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Parameters are final because the anonymous listeners and the getParams override capture
     * them.
     */
    private void RequestVerifyCodeAndChangePassword(final String nationalcode, final String SecurityCode, final String newPassword) {
        String url = UrlHelper.HOST + "/api/public/manage/vccp";
        // In the success listener this is dismissed only at the end, after every branch including
        // the JSON failure. In the error listener it is dismissed first.
        final ProgressDialog loading = ProgressDialog.show(VerifyPhoneNumberActivity.this, "", "لطفا صبور باشید", false, false);

        StringRequest changePasswordRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A body that is not a JSON object throws JSONException here, which
                            // leads to the generic error toast below.
                            JSONObject jsonObject = new JSONObject(response);
                            // One builder serves both outcomes: a message dialog for the two
                            // listed error codes and a custom view for a token reply.
                            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(VerifyPhoneNumberActivity.this);
                            if (jsonObject.has("BanobatErrorCode")) {
                                int error = jsonObject.getInt("BanobatErrorCode");
                                // Read before the code is checked. For codes -16 and -4 it is
                                // passed on as the username for LoginActivity.
                                final String username = jsonObject.getString("BanobatErrorMessage");
                                if (error == -16 || error == -4) {
                                    alertDialogBuilder.setMessage("رمز عبور شما با موفقیت تغییر یافت. آیا میخواهید وارد سیستم شوید؟").setPositiveButton("وارد میشوم", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // Moves to the login screen with the national code and
                                            // username prefilled, then closes this screen.
                                            Intent intent1 = new Intent(VerifyPhoneNumberActivity.this, LoginActivity.class);
                                            intent1.putExtra("ir.ixrito.patient.extra.NATIONALCODE", nationalcode);
                                            intent1.putExtra("ir.ixrito.patient.extra.USERNAME", username);
                                            startActivity(intent1);
                                            finish();
                                            dialogInterface.dismiss();
                                        }
                                    }).setNegativeButton("بیخیال", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    });
                                    // Any other error code shows the server's message as an error
                                    // toast instead.
                                    alertDialogBuilder.show();
                                } else {
                                    String objError = jsonObject.getString("BanobatErrorMessage");
                                    Toasty.error(VerifyPhoneNumberActivity.this, objError, Toast.LENGTH_LONG, true).show();
                                }
                            } else {
                                // All five fields are read before any account is touched. A
                                // missing field throws and reaches the catch with stored accounts
                                // unchanged.
                                String accessToken = jsonObject.getString("access_token");
                                String name = jsonObject.getString("name");
                                String avatar = jsonObject.getString("avatar");
                                String userName = jsonObject.getString("userName");
                                boolean isStudent = jsonObject.getBoolean("IsStudent");

                                // The account is named by the national code, and its type string
                                // is reused as the auth-token type below.
                                final Account account = new Account(nationalcode, "ir.banobat.patient");
                                // A failure while removing earlier accounts is only logged, so the
                                // new account is still added.
                                try{
                                    boolean Havepreviews = AccountUtils.HavePreviewsAccounts(VerifyPhoneNumberActivity.this, "ir.banobat.patient");
                                    if(Havepreviews){
                                        boolean value = AccountUtils.RemoveAccounts(VerifyPhoneNumberActivity.this, "ir.banobat.patient");
                                        Log.i("DeleteAccounts",value ? "Previews Accounts Deleted" : "Previews Accounts Don't Deleted");
                                    }
                                }catch (Exception exp){
                                    exp.printStackTrace();
                                }
                                // The new password is stored with the account, and the access
                                // token is attached under the account type string.
                                mAccountManager.addAccountExplicitly(account, newPassword, null);
                                mAccountManager.setAuthToken(account, "ir.banobat.patient", accessToken);

                                Log.i("SetNewAccount", "New Account Set");

                                // Saved to preferences with the national code, which the
                                // constructor does not take.
                                CurrentUser currentUser = new CurrentUser(accessToken, name, avatar, userName, isStudent);
                                currentUser.setNationalCode(nationalcode);
                                mAuthPreferences.SetCurrentUser(currentUser);

                                // The dialog layout is inflated without a parent, and the font is
                                // set on all its children by hand.
                                LayoutInflater inflater = getLayoutInflater();
                                View layout = inflater.inflate(R.layout.dialog_success, null);
                                Typeface typeface = FontManager.getTypeface(VerifyPhoneNumberActivity.this, "fonts/IRANSans.ttf");
                                FontManager.setFontForAllChildren(layout, typeface);
                                Button closeDialog = (Button) layout.findViewById(R.id.btn_continue);
                                closeDialog.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Finishing the activity ends the flow; the success toast
                                        // is shown using the finishing activity as context.
                                        finish();
                                        Toasty.success(VerifyPhoneNumberActivity.this, "شما با موفقیت وارد سیستم شدید.", Toast.LENGTH_LONG, true).show();
                                    }
                                });
                                alertDialogBuilder.setView(layout);
                                alertDialogBuilder.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toasty.error(VerifyPhoneNumberActivity.this, "درخواست شما با خطا مواجه شده است.لطفا دوباره امتحان نمایید", Toast.LENGTH_LONG, true).show();
                        }

                        loading.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();

                String msg;
                // With no network response (for example a timeout or no connection) only the "no
                // response" message can be shown. Otherwise the status picks the text: 400 for a
                // bad request, 404 for an unknown national code, and a generic reset failure for
                // anything else.
                if (error != null && error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    switch (statusCode) {
                        case 400:
                            msg = "درخواست ارسال شده به سرور اشتباه می باشد. لطفا دوباره امتحان نمایید";
                            break;
                        case 404:
                            msg = "کاربری با شماره ملی موردنظر یافت نشده است.";
                            break;
                        default:
                            msg = "بازیابی رمز عبور با خطا مواجه شده است. لطفا دوباره امتحان نمایید";
                            break;
                    }
                } else {
                    msg = "پاسخی از سرویس دهنده دریافت نشد. لطفا دوباره امتحان نمایید.";
                }

                Toasty.error(VerifyPhoneNumberActivity.this, msg, Toast.LENGTH_LONG, true).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("NationalCode", nationalcode);
                params.put("SecurityCode", SecurityCode);
                params.put("NewPassword", newPassword);
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded";
            }
        };

        // Uses the same timeout and retry settings as the resend request.
        int socketTimeout = Config.RequestsTimeOut;//30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        changePasswordRequest.setRetryPolicy(policy);
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(changePasswordRequest);
    }

}
