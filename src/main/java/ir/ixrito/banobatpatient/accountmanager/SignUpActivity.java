/*
 * Collects registration fields, checks them when the send button is clicked, and posts them as a
 * form to the signup endpoint through the shared Volley queue. A JSON reply carrying
 * BanobatErrorCode leads to a dialog that can open LoginActivity. A reply carrying a token and
 * profile fields is stored both as an Android account with an auth token and as the current user
 * in AuthPreferences, and then the activity finishes. ShowProgress locks the form while a request
 * is pending, and the response and error listeners each unlock it when they start.
 */
package ir.ixrito.banobatpatient.accountmanager;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import es.dmoral.toasty.Toasty;

import ir.ixrito.banobatpatient.R;
import ir.ixrito.banobatpatient.connection.VolleySingleton;
import ir.ixrito.banobatpatient.models.CurrentUser;
import ir.ixrito.banobatpatient.storage.AuthPreferences;
import ir.ixrito.banobatpatient.utils.Config;
import ir.ixrito.banobatpatient.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;
import ir.ixrito.banobatpatient.utils.UrlHelper;

public class SignUpActivity extends AppCompatActivity {

    // UI Elements

    private Button btnSend;
    private RadioGroup genderRadioGroup;
    private EditText txtNationalCode, txtName, txtFamily, txtMobile, txtPassword, txtConfirmPassword;
    private ProgressBar progressBar;

    // Exters
    public static final String KEY_EXTRA_NATIONALCODE = "ir.ixrito.patient.extra.NATIONALCODE";

    // Preference Datas
    private AuthPreferences mAuthPreferences;
    /**
     * Used only after a successful signup, to replace earlier accounts of the app's type and to
     * store the new account and its token.
     */
    private AccountManager mAccountManager;
    /**
     * Read once from the launching intent and used only to prefill the field; the click handler
     * reads the field again into a local of the same name.
     */
    private String nationalCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);


        // Account Manager
        mAccountManager = AccountManager.get(SignUpActivity.this);
        mAuthPreferences = new AuthPreferences(SignUpActivity.this);
        // This is null when the caller passed no extra; TextUtils.isEmpty below treats null and ""
        // alike, so the field then stays blank.
        nationalCode = getIntent().getStringExtra(KEY_EXTRA_NATIONALCODE);

        // Initialize UI Component

        txtNationalCode = (EditText) findViewById(R.id.nationalcode);
        txtName = (EditText) findViewById(R.id.first_name);
        txtFamily = (EditText) findViewById(R.id.last_name);
        txtMobile = (EditText) findViewById(R.id.mobile);
        genderRadioGroup = (RadioGroup) findViewById(R.id.radio_group);
        txtPassword = (EditText) findViewById(R.id.password);
        txtConfirmPassword = (EditText) findViewById(R.id.password_confirm);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        btnSend = (Button) findViewById(R.id.btn_send_form);


        // Prefill the national code passed by the caller
        if (!TextUtils.isEmpty(nationalCode))
        {
            // When the national code is prefilled, focus skips ahead to the first name field.
            txtNationalCode.setText(nationalCode);
            txtName.requestFocus();
        }

        // Send Form
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run from the bottom of the form to the top, confirm password first and
                // national code last. The last field that fails therefore owns focusView, which
                // makes it the topmost invalid field.
                View focusView = null;
                boolean cancel = false;

                String nationalCode = txtNationalCode.getText().toString();
                String name = txtName.getText().toString();
                String family = txtFamily.getText().toString();
                String mobile = txtMobile.getText().toString();
                String password = txtPassword.getText().toString();
                String confirmPassword = txtConfirmPassword.getText().toString();

                // Several checks can hit the same field. setError replaces the earlier message, so
                // the last failing check on a field decides what it shows.
                if (TextUtils.isEmpty(confirmPassword))
                {
                    txtConfirmPassword.setError(getString(R.string.error_field_required));
                    focusView = txtConfirmPassword;
                    cancel = true;
                }
                // An empty confirmation with a non-empty password also fails here, so the mismatch
                // message replaces the "required" one.
                if (!password.equals(confirmPassword))
                {
                    txtConfirmPassword.setError(getString(R.string.passwords_not_match));
                    focusView = txtConfirmPassword;
                    cancel = true;
                }
                if (TextUtils.isEmpty(password))
                {
                    txtPassword.setError(getString(R.string.error_field_required));
                    focusView = txtPassword;
                    cancel = true;
                }
                // This also catches an empty password (length 0 < 6), so an empty field ends up
                // showing the length prompt instead of the "required" error.
                if (password.length() < 6) {
                    txtPassword.setError(getString(R.string.prompt_length_password));
                    focusView = txtPassword;
                    cancel=true;
                }

                if (TextUtils.isEmpty(mobile))
                {
                    txtMobile.setError(getString(R.string.error_field_required));
                    focusView = txtMobile;
                    cancel = true;
                }
                // The accepted range is 11 to 14 characters inclusive. For example, "0912" (4)
                // fails, while "09121234567" (11) passes this check. An empty field fails too,
                // which overrides the required message above.
                if (mobile.length() < 11 || mobile.length() > 14 )
                {
                    txtMobile.setError("شماره موبایل باید 11 الی 14 رقم داشته باشد");
                    focusView = txtMobile;
                    cancel = true;
                }

                if (TextUtils.isEmpty(family))
                {
                    txtFamily.setError(getString(R.string.error_field_required));
                    focusView = txtFamily;
                    cancel = true;
                }

                if (TextUtils.isEmpty(name))
                {
                    txtName.setError(getString(R.string.error_field_required));
                    focusView = txtName;
                    cancel = true;
                }

                if (!Utils.IsValidNationalCode(nationalCode)) {
                    txtNationalCode.setError(getString(R.string.prompt_incorrect_nationalcode));
                    focusView = txtNationalCode;
                    cancel = true;
                }
                // These checks run in the order validity, length, empty. For an empty field the
                // "required" message is set last and is the one that shows.
                if (nationalCode.length() != 10) {
                    txtNationalCode.setError("شماره ملی باید 10 رقمی باشد");
                    focusView = txtNationalCode;
                    cancel = true;
                }
                if (TextUtils.isEmpty(nationalCode))
                {
                    txtNationalCode.setError(getString(R.string.error_field_required));
                    focusView = txtNationalCode;
                    cancel = true;
                }

                // Every branch that sets cancel also sets focusView, so focusView is non-null
                // here.
                if (cancel) {
                    // There was an error; don't attempt navi and focus the first
                    // form field with an error.
                    focusView.requestFocus();
                } else {
                    // Send the sign up request with the selected gender.
                    int gender = 0;
                    // Gender stays 0 unless the female button is checked, including when no button
                    // is checked (the id is then -1).
                    if (genderRadioGroup.getCheckedRadioButtonId() == R.id.radio_female)
                        gender = 1;

                    RequestSignUpUser(nationalCode,
                            name,
                            family,
                            mobile,
                            gender,
                            password
                    );
                }
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply its font settings to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    /**
     * Parameters are final so the anonymous listeners and the getParams override can capture them.
     * The request is queued asynchronously, and Volley delivers the listener callbacks on the main
     * thread, where the dialogs and toasts are shown.
     */
    private void RequestSignUpUser(final String nationalcode, final String name, final String family, final String mobile, final int gender, final String password) {
        ShowProgress(true);
        StringRequest getJsonObjRequest = new StringRequest(Request.Method.POST,
                UrlHelper.HOST + "/api/public/manage/user/signup",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        // Progress is hidden before parsing, so the form is unlocked even when the
                        // JSON handling below throws.
                        ShowProgress(false);
                        try {
                            final JSONObject jsonObject = new JSONObject(response);
                            // The presence of this key alone picks the error branch; a reply
                            // carrying both the key and a token is treated as an error.
                            if (jsonObject.has("BanobatErrorCode")) // Server Send Error #
                            {
                                int errorCode = jsonObject.getInt("BanobatErrorCode");
                                final String banobatErrorMessage = jsonObject.getString("BanobatErrorMessage");
                                AlertDialog.Builder builder = new AlertDialog.Builder(SignUpActivity.this);
                                // Error codes other than -1, -4 and -16 match no case, so no
                                // dialog is shown and the form is simply unlocked again.
                                switch(errorCode)
                                {

                                    case -1:
                                        // For this code the server's message text is used as the
                                        // user name handed to LoginActivity.
                                        final String userName = banobatErrorMessage;
                                        builder.setMessage("شما قبلا ثبت نام کرده اید و نیازی به ثبت نام مجدد نیست. آیا میخواهید وارد سیستم شوید؟")
                                                .setPositiveButton("بله", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        //Redirect To Login Activity
                                                        Intent launchIntent = new Intent(SignUpActivity.this, LoginActivity.class);
                                                        // The literal key equals KEY_EXTRA_NATIONALCODE, so
                                                        // LoginActivity receives the national code under the
                                                        // same key this activity reads.
                                                        launchIntent.putExtra("ir.ixrito.patient.extra.NATIONALCODE", nationalcode);
                                                        launchIntent.putExtra("ir.ixrito.patient.extra.USERNAME", userName);
                                                        startActivity(launchIntent);
                                                        // Finishing after startActivity removes sign-up from
                                                        // the back stack, so Back from login does not return
                                                        // here.
                                                        SignUpActivity.this.finish();
                                                        dialogInterface.dismiss();
                                                    }
                                                })
                                                .setNegativeButton("خیر", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        dialogInterface.dismiss();
                                                    }
                                                });
                                        builder.show();
                                        break;
                                    // Both codes show the same dialog. Unlike the -1 case, the
                                    // national code is passed as the user name.
                                    case -16:
                                    case -4: //  عمليات تعريف يوزر موفق بوده و لاگين انجام شود
                                        builder.setMessage("ثبت نام شما با موفقیت انجام شد. آیا میخواهید وارد سیستم شوید؟")
                                                .setPositiveButton("بله", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        //Redirect To Login Activity
                                                        Intent launchIntent = new Intent(SignUpActivity.this, LoginActivity.class);
                                                        launchIntent.putExtra("ir.ixrito.patient.extra.NATIONALCODE", nationalcode);
                                                        launchIntent.putExtra("ir.ixrito.patient.extra.USERNAME", nationalcode);
                                                        startActivity(launchIntent);
                                                        SignUpActivity.this.finish();
                                                        dialogInterface.dismiss();
                                                    }
                                                })
                                                .setNegativeButton("خیر", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        dialogInterface.dismiss();
                                                    }
                                                });
                                        builder.show();
                                        break;
                                }

                            }
                            else
                            {

                                // Each getString or getBoolean throws if its key is missing. The
                                // catch below then skips saving the account and finish, and says so.
                                String userAccessToken = jsonObject.getString("access_token");
                                String userFullName = jsonObject.getString("name");
                                String userAvatar = jsonObject.getString("avatar");
                                String userUserName = jsonObject.getString("userName");
                                boolean isStudent = jsonObject.getBoolean("IsStudent");

                                // Save Account

                                final Account account = new Account(nationalcode, "ir.banobat.patient");
                                // Earlier accounts of this type are removed first so only the new
                                // one remains. A failure is only logged, and the new account is
                                // still added.
                                try {
                                    if (AccountUtils.HavePreviewsAccounts(SignUpActivity.this, "ir.banobat.patient"))
                                    {
                                        boolean isDeleted = AccountUtils.RemoveAccounts(SignUpActivity.this, "ir.banobat.patient");
                                        Log.i("DeleteAccounts", (isDeleted)? "Previews Accounts Deleted" : "Previews Accounts Don't Deleted");
                                    }
                                } catch (Exception e)
                                {
                                    e.printStackTrace();
                                }

                                //Add new account
                                 mAccountManager.addAccountExplicitly(account, password, null);

                                // Set authentication token
                                mAccountManager.setAuthToken(account, "ir.banobat.patient", userAccessToken);
                                // The plain password is kept with the account and the access token
                                // is cached under the account type.
                                Log.i("SetNewAccount","New Account Set");

                                //Make User Preference
                                CurrentUser currentUser = new CurrentUser(userAccessToken, userFullName, userAvatar, userUserName, isStudent);
                                // The national code is set separately because the CurrentUser
                                // constructor shown here does not take it.
                                currentUser.setNationalCode(nationalcode);

                                //Save User Preference
                                mAuthPreferences.SetCurrentUser(currentUser);

                                //Message
                                String message = "ثبت نام شما با موفقیت انجام شد و شما وارد سیستم شدید.";
                                // The toast is shown using this activity as its context just
                                // before finish().
                                Toasty.success(SignUpActivity.this,message, Toast.LENGTH_LONG, true).show();

                                // Finishing returns to whichever activity started sign-up; no
                                // other screen is launched on this path.
                                SignUpActivity.this.finish();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Reached for a malformed reply or for any missing or mistyped field
                            // read above. In that case no account or preference is saved and the
                            // activity stays open.
                            Toasty.error(SignUpActivity.this, "درخواست شما با خطا مواجه شده است.لطفا دوباره امتحان نمایید", Toast.LENGTH_LONG, true).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ShowProgress(false);
                        String message = "پاسخی از سرویس دهنده دریافت نشد";
                        // networkResponse is null when no HTTP reply arrived, such as on a timeout
                        // or no connection, so the default "no response" message is kept.
                        if (error != null && error.networkResponse != null)
                        {
                            // Statuses other than 400 and 500 keep the default message.
                            switch ( error.networkResponse.statusCode )
                            {
                                case 400: // Bad Request
                                    message = "درخواست فرستاده شده به سرور اشتباه می باشد. لطفا همه اطلاعات خود را بررسی نمایید";
                                    break;
                                case 500: // Internal Server Error
                                    message = "خطایی در سرویس دهنده رخ داده است. لطفا دوباره امتحان نمایید.";
                                    break;
                            }
                        }
                        // Show Error to user
                        Toasty.error(SignUpActivity.this,message, Toast.LENGTH_LONG,true).show();
                    }
                })
        {

            @Override
            protected Map<String, String> getParams() {

                // Posting parameters to signup url
                Map<String, String> params = new HashMap<String, String>();
                // Volley calls getParams while building the request body. The keys here are the
                // form field names the signup endpoint receives.
                params.put("NationalCode", nationalcode);
                params.put("Name", name);
                params.put("Family", family);
                // Gender is sent as "0" or "1", following the radio check in the click handler.
                params.put("Gender", String.valueOf(gender));
                params.put("Mobile", mobile);
                params.put("Password", password);

                return params;
            }

            @Override
            public String getBodyContentType() {
                // Matches how StringRequest encodes getParams into the body, as URL-encoded
                // key=value pairs.
                return "application/x-www-form-urlencoded";
            }

        };
        // The timeout comes from Config, and retry count and backoff use Volley's defaults. A
        // timed-out POST can therefore be sent again by the queue.
        getJsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(Config.RequestsTimeOut, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Access the RequestQueue through your singleton class.
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(getJsonObjRequest);
    }

    /**
     * Called with true before queuing and with false at the start of both listeners, so the form
     * is never left locked after a reply or an error.
     */
    private void ShowProgress (boolean show)
    {
        // GONE rather than INVISIBLE also frees the bar's layout space.
        progressBar.setVisibility( show ? View.VISIBLE : View.GONE);
        txtNationalCode.setEnabled(!show);
        txtName.setEnabled(!show);
        txtFamily.setEnabled(!show);
        txtMobile.setEnabled(!show);
        txtPassword.setEnabled(!show);
        txtConfirmPassword.setEnabled(!show);
        // Disabling the button keeps a second signup request from being queued while one is
        // pending.
        btnSend.setEnabled(!show);
    }
}
