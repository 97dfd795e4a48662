/*
 * Runs the security-code step of sign-in. It shows the phone number held in AuthSingleton, counts
 * down until a new code may be requested, and checks a six-character code with the server.
 * Resending a code, or switching to a new mobile number through a dialog, sends a GET. Confirming
 * sends a form POST whose endpoint and fields depend on a change-number flag, which a successful
 * number change sets in AuthSingleton. Every request goes through the shared Volley queue behind a
 * blocking progress dialog. A verified code is stored as the current user before MainActivity
 * replaces the host activity.
 */
package ir.ixrito.banobatpatient.authentication.JavaAuth;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.florent37.materialtextfield.MaterialTextField;

import es.dmoral.toasty.Toasty;

import ir.ixrito.banobatpatient.MainActivity;
import ir.ixrito.banobatpatient.R;
import ir.ixrito.banobatpatient.connection.VolleySingleton;
import ir.ixrito.banobatpatient.models.CurrentUser;
import ir.ixrito.banobatpatient.storage.AuthPreferences;
import ir.ixrito.banobatpatient.utils.AuthSingleton;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import ir.ixrito.banobatpatient.utils.Config;
import ir.ixrito.banobatpatient.utils.UrlHelper;

public class SecurityCodeFragment extends Fragment {


    /**
     * Counts down Config.TimeToTryGetNewSecurityCode in one-second ticks. It is built with the
     * fragment but its callbacks touch views, so it must only be started after ButterKnife has
     * bound them in onCreateView.
     */
    final CountDownTimer timer = new CountDownTimer(Config.TimeToTryGetNewSecurityCode, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {

            // Shows minutes and seconds, each modulo 60. For 125000 ms, minutes is 2 and seconds
            // is 125 % 60 = 5, giving 02:05. A wait of an hour or more wraps, because only minutes
            // % 60 is shown.
            String text = String.format(Locale.getDefault(), "%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60,
                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60);

            txtCountDown.setText(text);

        }

        @Override
        public void onFinish() {

            // Reveals codeSettingLayout once the wait ends; a successful resend or number change
            // hides it again and restarts the timer.
            codeSettingLayout.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Copied from AuthSingleton in onCreate and used in the resend URL and the verify request; a
     * later number change updates AuthSingleton but not this field.
     */
    String nationalcode;
    /**
     * Used only for the first display of the number; a number change writes the new one straight
     * to the view and to AuthSingleton, not here.
     */
    String mobileNumber;

    @BindView(R.id.txtUserPhoneNumber)
    TextView txtUserPhoneNumber;

    @BindView(R.id.txtCountDown)
    TextView txtCountDown;

    @BindView(R.id.editTextSecurityCode)
    EditText editTextSecurityCode;

    @BindView(R.id.buttonNext)
    Button buttonNext;


    @BindView(R.id.buttonGenAgain)
    Button btnGetCodeAgain;
    @BindView(R.id.code_input_layout)
    MaterialTextField codeInputLayout;

    @BindView(R.id.confirmCodeLayout)
    RelativeLayout confirmCodeLayout;

    @BindView(R.id.codeSettingLayout)
    RelativeLayout codeSettingLayout;

    private AuthPreferences mAuthPreferences;

    public SecurityCodeFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle();

        mAuthPreferences = new AuthPreferences(getActivity());
        // AuthSingleton must already hold the national code and phone; a null would be joined into
        // the resend URL as the text null.
        nationalcode = AuthSingleton.getInstance().getNationalCode();
        mobileNumber = AuthSingleton.getInstance().getPhone();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_auth_security_code, container, false);

        // Binding must come first, because the next lines and the timer's callbacks use bound
        // views.
        ButterKnife.bind(this, rootView);
        txtUserPhoneNumber.setText(mobileNumber);
        // Starts the wait on every view creation, so a recreated view begins a full countdown
        // again.
        timer.start();

        btnGetCodeAgain.setOnClickListener(v -> {
            // Only the national code identifies the user here, and the reply body is never read:
            // any success response counts as a resend.
            String url = UrlHelper.HOST + "/api/public/manage/" + nationalcode + "/phoneverificationcode";
            // The dialog is not cancelable, so the user cannot act until one of the callbacks
            // dismisses it.
            ProgressDialog loading = ProgressDialog.show(getActivity(), "", "لطفا صبور باشید", false, false);

            StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The screen was turned meanwhile: this fragment left its activity for a new one.
                    if (getActivity() == null) return;
                    loading.dismiss();
                    codeSettingLayout.setVisibility(View.GONE);
                    timer.start();
                    Toasty.success(getActivity(), "کد امنیتی مجددا با موفقیت برای شما ارسال شد.", Toast.LENGTH_LONG, true).show();

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (getActivity() == null) return;
                    loading.dismiss();
                    Toast.makeText(getActivity(), "درخواست شما با خطا مواجه شده است.لطفا دوباره امتحان نمایید", Toast.LENGTH_SHORT).show();

                }
            });
            // Each attempt waits Config.RequestsTimeOut ms, with Volley's default retry count and
            // backoff multiplier.
            request.setRetryPolicy(new DefaultRetryPolicy(Config.RequestsTimeOut, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(request);

        });

        return rootView;
    }

    /**
     * Reached through the binding's debounced click listener. Only the length is checked, so any
     * six characters, digits or not, reach the server; five or seven characters show the error and
     * send nothing.
     */
    @OnClick(R.id.buttonNext)
    public void GoNext() {

        String SecurityCode = editTextSecurityCode.getText().toString();

        if (SecurityCode.length() != 6) {
            editTextSecurityCode.setError(getString(R.string.prompt_code_must_6_digit));
        } else {


            RequestVerifyCode(nationalcode, SecurityCode);
        }

    }

    /**
     * Students get an error toast and no dialog. Others get a dialog whose send button checks the
     * number before asking the server for a code.
     */
    @OnClick(R.id.buttonChangeMobile)
    public void changeMobilePhone() {
        if (AuthSingleton.getInstance().getStudent()) {
            Toasty.error(getActivity(), "دانشجوی عزیز امکان تغییر شماره وجود ندارد.", Toast.LENGTH_LONG, true).show();
        } else {
            View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_change_mobile, null);
            final EditText txtMobileNumber = view.findViewById(R.id.txtMobileNumber);

            AlertDialog.Builder myBuilder = new AlertDialog.Builder(getActivity());
            myBuilder.setView(view);
            myBuilder.setTitle("تغیر شماره موبایل");
            myBuilder
                    .setPositiveButton("ارسال درخواست", null)
                    .setNegativeButton("انصراف", null);
            final AlertDialog myAlertDialog = myBuilder.create();


            // The positive button's listener is replaced so the dialog stays open on invalid input
            myAlertDialog.setOnShowListener(dialogInterface -> {

                myAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                    boolean cancel = false;
                    View focusview = null;
                    String mobile = txtMobileNumber.getText().toString();


                    // An empty field also fails the length test below, so that message replaces
                    // the required-field one. focusview is set whenever cancel is, so requestFocus
                    // never sees null.
                    if (TextUtils.isEmpty(mobile)) {
                        txtMobileNumber.setError(getString(R.string.error_field_required));
                        focusview = txtMobileNumber;
                        cancel = true;
                    }
                    // Accepts 11 to 14 characters inclusive: 11 and 14 pass, while 10 and 15 fail.
                    if (mobile.length() < 11 || mobile.length() > 14) {
                        txtMobileNumber.setError("شماره موبایل باید 11 الی 14 رقم داشته باشد");
                        focusview = txtMobileNumber;
                        cancel = true;
                    }


                    if (cancel) {
                        focusview.requestFocus();
                    } else {
                        // Reads the national code from AuthSingleton, not from the field. The
                        // dialog closes before the server answers.
                        String nationalCode = AuthSingleton.getInstance().getNationalCode();
                        requestVerificationCodeForNewNumber(nationalCode, mobile);
                        myAlertDialog.dismiss();
                    }
                });
            });

            myAlertDialog.show();


        }


    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the subtitle on each resume, in addition to the call in onCreate.
        setToolbarTitle();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so that no tick or finish callback runs after the fragment is
        // destroyed.
        timer.cancel();
    }

    private void setToolbarTitle() {

        // Any failure here, such as no activity or a layout without these ids, is logged and the
        // title is left unchanged.
        try {
            Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar_parent);
            TextView toolbarTextView = toolbar.findViewById(R.id.toolbar_sub_title);
            toolbarTextView.setText("دریافت کد امنیتی");
        } catch (Exception e) {
            Log.e("Error", e.getMessage());

        }
    }


    /**
     * Asks the server to send a code to MobileNumber for the given national code. The number is
     * stored in AuthSingleton only after a reply that lacks BanobatErrorCode.
     */
    private void requestVerificationCodeForNewNumber(String nationalCode, String MobileNumber) {

        String url = UrlHelper.HOST + "/api/public/manage/" + nationalCode + "/" + MobileNumber + "/verificationcode";
        ProgressDialog loading = ProgressDialog.show(getActivity(), "", "لطفا صبور باشید", false, false);

        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if (getActivity() == null) return;
                loading.dismiss();
                try {
                    JSONObject json = new JSONObject(s);
                    // A successful HTTP reply can still carry an API error, marked by this key.
                    // Its message is shown and nothing else changes.
                    if (json.has("BanobatErrorCode")) {
                        String errorMessage = json.getString("BanobatErrorMessage");
                        Toasty.error(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                    } else {
                        AuthSingleton.getInstance().setPhone(MobileNumber);
                        // Sets the flag that makes RequestVerifyCode call vccm and send
                        // MobilePhone along with the code.
                        AuthSingleton.getInstance().setChangeMobileNumber(true);

                        txtUserPhoneNumber.setText(MobileNumber);
                        // Shows code entry again and restarts the wait, as a resend does.
                        codeInputLayout.setVisibility(View.VISIBLE);
                        confirmCodeLayout.setVisibility(View.VISIBLE);
                        codeSettingLayout.setVisibility(View.GONE);
                        timer.start();
                        Toasty.success(getActivity(), "کد امنیتی با موفقیت ارسال شد", Toast.LENGTH_LONG, true).show();
                    }
                } catch (JSONException e) {
                    // An unparseable body is only logged. The progress dialog is already
                    // dismissed, so the user sees no message.
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (getActivity() == null) return;
                loading.dismiss();
                String errorMessage = "";
                // Picks the message: 400 and 404 each get their own, other statuses get a generic
                // one, no networkResponse (such as a timeout) gets the no-reply text, and a null
                // error gets the general failure text.
                if (volleyError != null) {
                    if (volleyError.networkResponse != null) {
                        switch (volleyError.networkResponse.statusCode) {
                            case 400:
                                errorMessage = "درخواست شما به سرور اشتباه بوده است. لطفا مجددا امتحان نمایید.";
                                break;
                            case 404:
                                errorMessage = "کاربری با شماره ملی موردنظر یافت نشد.";
                                break;
                            default:
                                errorMessage = "مشکلی در تولید و یا ارسال کد پیش آمده است. لطفا دوباره امتحان نمایید";
                                break;
                        }
                    } else {
                        errorMessage = "پاسخی از سرویس دهنده دریافت نشد. لطفا دوباره امتحان نمایید";
                    }
                } else {
                    errorMessage = "درخواست شما با خطا مواجه شده است.لطفا دوباره امتحان نمایید";
                }

                Toasty.error(getActivity(), errorMessage, Toast.LENGTH_LONG, true).show();

            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(Config.RequestsTimeOut, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(request);
    }


    /**
     * Posts the national code and security code as a form. The change-number flag chooses between
     * the verifycode and vccm endpoints.
     */
    private void RequestVerifyCode(String NationalCode, String SecurityCode) {
        String url = UrlHelper.HOST + "/api/public/manage/verifycode";
        if (AuthSingleton.getInstance().getChangeMobileNumber()) {
            url = UrlHelper.HOST + "/api/public/manage/vccm";
        }

        ProgressDialog loading = ProgressDialog.show(getActivity(), "", "لطفا صبور باشید", false, false);

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (getActivity() == null) return;
                try {
                    JSONObject json = new JSONObject(response);
                    // Error payloads are recognised by BanobatErrorCode. The message is shown and
                    // the user stays on this screen.
                    if (json.has("BanobatErrorCode")) {//api error
                        int errorCode = json.getInt("BanobatErrorCode");
                        String errorMessage = json.getString("BanobatErrorMessage");
                        Toasty.error(getActivity(), errorMessage, Toast.LENGTH_LONG, true).show();
                    } else {
                        String name = json.getString("Name");
                        String avatar = json.getString("Avatar");
                        String userName = json.getString("UserName");
                        boolean IsStudent = json.getBoolean("IsStudent");
                        // The stored user gets the entered security code as its first value and
                        // the national code from AuthSingleton, before the main screen opens.
                        CurrentUser user = new CurrentUser(SecurityCode, name, avatar, userName, IsStudent);
                        user.setNationalCode(AuthSingleton.getInstance().getNationalCode());
                        mAuthPreferences.SetCurrentUser(user);

                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        getActivity().startActivity(intent);
                        // Finishing removes the sign-in activity, so pressing back from
                        // MainActivity does not return to it.
                        getActivity().finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed after the try block, so the dialog closes on success, on an API error and
                // on a JSON failure alike.
                loading.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (getActivity() == null) return;
                loading.dismiss();
                String errorMessage = "";
                // Both a null error and one without a network response fall through to the
                // no-reply message.
                if (volleyError != null && volleyError.networkResponse != null) {
                    switch (volleyError.networkResponse.statusCode) {
                        case 400:
                            errorMessage = "درخواست ارسال شده به سرور اشتباه می باشد. لطفا دوباره امتحان نمایید";
                            break;
                        case 404:
                            errorMessage = "کاربری با شماره ملی موردنظر یافت نشده است.";
                            break;
                        default:
                            errorMessage = "بازیابی رمز عبور با خطا مواجه شده است. لطفا دوباره امتحان نمایید";
                            break;
                    }
                } else {
                    errorMessage = "پاسخی از سرویس دهنده دریافت نشد. لطفا دوباره امتحان نمایید.";
                }
                Toasty.error(getActivity(), errorMessage, Toast.LENGTH_LONG, true).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("NationalCode", NationalCode);
                params.put("SecurityCode", SecurityCode);
                if (AuthSingleton.getInstance().getChangeMobileNumber()) {
                    params.put("MobilePhone", AuthSingleton.getInstance().getPhone());
                }
                return params;
            }

            @Override
            public String getBodyContentType() {
                // Matches the form encoding that Volley applies to the map from getParams.
                return "application/x-www-form-urlencoded";
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(Config.RequestsTimeOut, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(request);

    }


}
