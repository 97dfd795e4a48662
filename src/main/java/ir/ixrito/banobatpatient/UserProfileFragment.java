/*
 * Shows and edits the signed-in patient's profile inside a fragment. onCreate loads the stored
 * user, whose bearer token every server call sends. onCreateView binds the views, draws the avatar
 * and calls requestProfileData at once; the swipe gesture and the retry button call it too.
 * UpdateProfile validates the form and passes the values to requestUpdateProfile, which posts them
 * as form fields. Each request first checks connectivity and uses showError to swap between the
 * form and an error panel; on a 401 it asks AccountUtils to log out and, if that succeeds, opens
 * LoginActivity.
 */
package ir.ixrito.banobatpatient;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import ir.ixrito.banobatpatient.accountmanager.AccountUtils;
import ir.ixrito.banobatpatient.accountmanager.LoginActivity;
import ir.ixrito.banobatpatient.connection.NetChecker;
import ir.ixrito.banobatpatient.connection.VolleySingleton;
import ir.ixrito.banobatpatient.extended.CircleTransform;
import ir.ixrito.banobatpatient.models.CurrentUser;
import ir.ixrito.banobatpatient.models.ErrorResult;
import ir.ixrito.banobatpatient.storage.AuthPreferences;
import ir.ixrito.banobatpatient.utils.Config;
import ir.ixrito.banobatpatient.utils.Utils;
import ir.ixrito.banobatpatient.utils.VolleyErrorHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import ir.ixrito.banobatpatient.utils.UrlHelper;

/**
 * Implements OnRefreshListener so a pull on the swipe layout reloads the profile through
 * onRefresh.
 */
public class UserProfileFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Created in onCreate from the host activity and used only there, to read the stored user.
     */
    private AuthPreferences mAuthPreferences;

    /**
     * Holds the whole form; showError hides it while the error panel is visible and shows it again
     * when the error is cleared.
     */
    @BindView(R.id.swipe_refresh_layout_profile)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.topRow_title)
    TextView txtTopRowTitle;

    @BindView(R.id.input_name)
    EditText txtName;
    @BindView(R.id.input_last_name)
    EditText txtLastName;
    @BindView(R.id.input_mobile)
    EditText txtMobile;
    @BindView(R.id.input_email)
    EditText txtEmail;
    @BindView(R.id.input_nationalcode)
    EditText txtNationalcode;
    @BindView(R.id.input_age)
    EditText txtAge;
    /**
     * Error panel shown in place of the swipe layout; the icon, title, description and retry
     * button below belong to it.
     */
    @BindView(R.id.frmTopRow)
    View errorView;
    @BindView(R.id.error_icon)
    ImageView imgErrorIcon;
    @BindView(R.id.error_title)
    TextView txtErrorTitle;
    @BindView(R.id.error_description)
    TextView txtErrorDescription;
    @BindView(R.id.error_button_retry)
    Button btnRetry;
    @BindView(R.id.radioGenderProfile)
    RadioGroup genderRadioGroup;
    @BindView(R.id.imgUserAvatar)
    ImageView imgAvatar;

    /**
     * Read once in onCreate. Its auth token goes into every request header, its national code into
     * the profile URL and the password request, and its username is compared with the loaded
     * email. The field must be set before onCreateView reads the name.
     */
    private CurrentUser user;

    /**
     * Public no-argument constructor, which the framework needs to re-create the fragment.
     */
    public UserProfileFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before onCreateView, so user is ready when the views are filled.
        super.onCreate(savedInstanceState);

        // Any failure here is only logged, so the fragment still starts; user then keeps its
        // previous value.
        try{
            // The subtitle lives in the activity's toolbar, not in this fragment's layout, so it
            // is looked up through getActivity().
            View view = getActivity().findViewById(R.id.main_toolbar);
            ((TextView) view.findViewById(R.id.toolbar_sub_title))
                    .setText("مشخصات من");
            mAuthPreferences = new AuthPreferences(getActivity());
            user = mAuthPreferences.GetCurrentUser();
        }
        catch (Exception ec) {
            Log.e("Error", ec.getMessage());
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_user_profile, container, false);

        // Binding must happen before any @BindView field is touched; every view access below
        // relies on it.
        ButterKnife.bind(this, rootView);

        mSwipeRefreshLayout.setOnRefreshListener(this);

        txtTopRowTitle.setText(user.getName());

        // The avatar value is a file name under the server's avatar folder. A user whose avatar is
        // "a.png" gives HOST followed by /Content/images/avatars/a.png.
        String imageUrl = UrlHelper.HOST + "/Content/images/avatars/" + user.getAvatar();
        try {
            // The placeholder is shown while loading and the error drawable if the load fails.
            // CircleTransform crops the bitmap before it reaches the ImageView.
            Picasso.with(getActivity())
                    .load(imageUrl)
                    .placeholder(R.drawable.ic_person_black_24dp)
                    .error(R.drawable.placeholder)
                    .transform(new CircleTransform())
                    .into(imgAvatar);
        } catch (Exception ec) {
            // A failure only prints the stack trace, so the profile request below still runs.
            ec.printStackTrace();
        }

        // Loads fresh profile data on every view creation, not just the first. Until the response
        // arrives, the form fields stay empty and disabled.
        requestProfileData();

        return rootView;
    }


    /**
     * Pops the fragment back stack only when it has entries, so a call with an empty stack does
     * nothing.
     */
    public void OnBackClick() {
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Only shows an info toast; no avatar is changed or uploaded.
     */
    public void ChangeAvatar() {
        Toasty.info(getActivity(), "این امکان به زودی فعال می شود", Toast.LENGTH_LONG).show();
    }

    /**
     * Reads every field, then runs checks from the bottom of the form to the top. Each failing
     * check sets its field's error and overwrites focusView. As a result, the topmost invalid
     * field, name first, gets focus.
     */
    public void UpdateProfile() {
        String name = txtName.getText().toString();
        String family = txtLastName.getText().toString();
        String nationalCode = txtNationalcode.getText().toString();
        String mobile = txtMobile.getText().toString();
        String email = txtEmail.getText().toString();
        String ageStr = txtAge.getText().toString();
        int selectedId = genderRadioGroup.getCheckedRadioButtonId();
        // Gender is encoded 0 or 1, matching the switch in requestProfileData. Any selection other
        // than radio_female, including none, sends 0.
        int gender = 0;
        if (selectedId == R.id.radio_female)
            gender = 1;

        boolean cancelSave = false;
        View focusView = null;

        if (TextUtils.isEmpty(ageStr)) {
            txtAge.setError(getString(R.string.error_field_required));
            focusView = txtAge;
            cancelSave = true;
        }
        // Runs only when age is non-empty. An input of "0" fails here, while "25" passes.
        if (!TextUtils.isEmpty(ageStr) && Integer.parseInt(ageStr) <= 0) {
            txtAge.setError("سن باید عددی بزرگتر از 0 باشد");
            focusView = txtAge;
            cancelSave = true;
        }

        if (TextUtils.isEmpty(email)) {
            txtEmail.setError(getString(R.string.error_field_required));
            focusView = txtEmail;
            cancelSave = true;
        }
        // Runs even when email is empty, so for an empty email this check may replace the
        // required-field message set just above.
        if (!Utils.IsValidEmailAddress(email)) {
            txtEmail.setError("لطفا ایمیل معتبری وارد نمایید");
            focusView = txtEmail;
            cancelSave = true;
        }


        if (TextUtils.isEmpty(mobile)) {
            txtMobile.setError(getString(R.string.error_field_required));
            focusView = txtMobile;
            cancelSave = true;
        }
        // Lengths 11 to 14 pass. A 10-digit number fails here, and an empty mobile also fails
        // here, so this message replaces the required one.
        if (mobile.length() < 11 || mobile.length() > 14) {
            txtMobile.setError("شماره موبایل باید 11 الی 14 رقم داشته باشد");
            focusView = txtMobile;
            cancelSave = true;
        }


        // Three checks hit the same field, and the last failing one decides the shown error. For
        // an empty code the required-field message wins, because that check runs last.
        if (!Utils.IsValidNationalCode(nationalCode)) {
            txtNationalcode.setError(getString(R.string.prompt_incorrect_nationalcode));
            focusView = txtNationalcode;
            cancelSave = true;
        }

        if (nationalCode.length() != 10) {
            txtNationalcode.setError("شماره ملی باید 10 رقمی باشد");
            focusView = txtNationalcode;
            cancelSave = true;
        }

        if (TextUtils.isEmpty(nationalCode)) {
            txtNationalcode.setError(getString(R.string.error_field_required));
            focusView = txtNationalcode;
            cancelSave = true;
        }


        if (TextUtils.isEmpty(family)) {
            txtLastName.setError(getString(R.string.error_field_required));
            focusView = txtLastName;
            cancelSave = true;
        }

        if (TextUtils.isEmpty(name)) {
            txtName.setError(getString(R.string.error_field_required));
            focusView = txtName;
            cancelSave = true;
        }

        // At least one check failed, so focusView is non-null here. Nothing is sent; the user sees
        // the field errors instead.
        if (cancelSave) {
            focusView.requestFocus();
        } else {
            // Reached only when every check passed. ageStr is non-empty and positive here, so it
            // is parsed again for the request.
            requestUpdateProfile(name, family, nationalCode, mobile, email, Integer.parseInt(ageStr), gender);
        }

    }

    @Override
    public void onRefresh() {
        // Called by the swipe layout, which has already turned its own indicator on;
        // requestProfileData only sets it when it is off.
        requestProfileData();
    }

    /**
     * Toggles name, last name, mobile, email, age and the gender group together; the national code
     * field is not touched.
     */
    private void setViewsActivationStatus(boolean isEnable) {
        txtName.setEnabled(isEnable);
        txtLastName.setEnabled(isEnable);
        txtMobile.setEnabled(isEnable);
        txtEmail.setEnabled(isEnable);
        txtAge.setEnabled(isEnable);
        genderRadioGroup.setEnabled(isEnable);

    }

    /**
     * Runs the GET for the current user's profile and fills the form from the JSON reply. A reply
     * is either written into the fields or turned into an error panel with a retry button that
     * calls this method again.
     */
    private void requestProfileData() {
        NetChecker netChecker = new NetChecker(getActivity());
        if (netChecker.isNetworkAvailable()) {
            // Hides any earlier error panel and brings the form back before the new request
            // starts.
            showError(false, 0, "", "");

            // The URL path carries the stored user's national code followed by profileinfo.
            String url = UrlHelper.HOST + "/api/public/users/" + "/" + user.getNationalCode() + "/" + "profileinfo";
            // Copied into a final local so the anonymous request can read it in getHeaders.
            final String accessToken = user.getAuthToken();
            if (!mSwipeRefreshLayout.isRefreshing())
                mSwipeRefreshLayout.setRefreshing(true);

            // Fields are disabled while loading so edits cannot be lost when the reply overwrites
            // them.
            setViewsActivationStatus(false);
            StringRequest getRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // Re-enabled before parsing, so the fields stay editable even when
                                // the JSON below is malformed.
                                setViewsActivationStatus(true);
                                // Every key is read with getString or getInt, which throw
                                // JSONException when the key is missing. The catch below then
                                // stops the refresh indicator and shows an error toast.
                                JSONObject res = new JSONObject(response);
                                String name = res.getString("Name");
                                String lastName = res.getString("Family");
                                String nationalCode = res.getString("NationalCode");
                                String mobile = res.getString("PhoneNumber");
                                String email = res.getString("Email");
                                int gender = res.getInt("Gender");
                                int age = res.getInt("Age");

                                txtName.setText(name);
                                txtLastName.setText(lastName);
                                txtNationalcode.setText(nationalCode);
                                txtMobile.setText(mobile);
                                txtEmail.setText(email);
                                // When the email is also the login username, its field is disabled
                                // so it cannot be edited.
                                if (user.getUserName().equals(email)) txtEmail.setEnabled(false);
                                // Maps 0 to male and 1 to female, the same encoding UpdateProfile
                                // sends. Any other value leaves no button checked.
                                switch (gender) {
                                    case 0:
                                        genderRadioGroup.check(R.id.radio_male);
                                        break;
                                    case 1:
                                        genderRadioGroup.check(R.id.radio_female);
                                        break;
                                    default:
                                        genderRadioGroup.clearCheck();
                                        break;
                                }
                                txtAge.setText(String.valueOf(age));

                                if (mSwipeRefreshLayout.isRefreshing()) {
                                    mSwipeRefreshLayout.setRefreshing(false);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                mSwipeRefreshLayout.setRefreshing(false);
                                Toasty.error(getActivity(), "خطا در دریافت اطلاعات", Toast.LENGTH_LONG).show();
                            }
                        }
                    },

                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            // On this path the fields stay disabled. The error panel replaces the
                            // form until a retry succeeds.
                            try {
                                if (mSwipeRefreshLayout.isRefreshing()) {
                                    mSwipeRefreshLayout.setRefreshing(false);
                                }
                                Toasty.error(getActivity(), "خطا در دریافت اطلاعات", Toast.LENGTH_LONG).show();
                                // The default ErrorResult is shown when there is no HTTP response,
                                // such as a timeout or a dropped connection, because
                                // networkResponse is then null.
                                ErrorResult errObj = new ErrorResult();
                                if (error != null && error.networkResponse != null) {
                                    // A 401 means the token was rejected. The lock message and the
                                    // login screen follow only when LogOut returns true; otherwise
                                    // the default ErrorResult stays.
                                    if (error.networkResponse.statusCode == 401) {
                                        if (AccountUtils.LogOut(getActivity())) {
                                            errObj = new ErrorResult(R.drawable.ic_action_lock, "خطای مجوز دسترسی", "زمان اعتبار مجوز دسترسی شما به پایان رسیده است. لطفا دوباره وارد سیستم شوید");
                                            Intent i = new Intent(getActivity(), LoginActivity.class);
                                            startActivity(i);
                                        }
                                    } else {
                                        // Any other status code is turned into an icon, title and
                                        // description by VolleyErrorHelper.
                                        errObj = VolleyErrorHelper.getMessage(error);
                                    }
                                }
                                showError(true, errObj.getIconId(), errObj.getTitle(), errObj.getDescription());
                                // The retry listener is replaced on every failure, so the button
                                // always re-runs the profile load.
                                btnRetry.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        requestProfileData();
                                    }
                                });
                            } catch (Exception e) {
                                // Any exception in this handler is printed and swallowed, leaving
                                // the screen as it was when it happened.
                                e.printStackTrace();
                            }
                        }
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<>();
                    // Every request built in this class authenticates with the same bearer header.
                    headers.put("Authorization", "Bearer " + accessToken);
                    return headers;
                }
            };

            // Config.RequestsTimeOut is the initial timeout; the retry count and backoff are
            // Volley's defaults.
            getRequest.setRetryPolicy(new DefaultRetryPolicy(Config.RequestsTimeOut, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // The application context keeps the shared queue from holding a reference to this
            // activity.
            VolleySingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(getRequest);
        } else {
            // With no network, no request is made and the offline panel is shown with a retry
            // button.
            showError(true, R.drawable.ic_signal_wifi_off_black_24dp, "خطا در اتصال به اینترنت!", "دستگاه شما به اینترنت متصل نمی باشد.");
            btnRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestProfileData();
                }
            });
        }
    }

    /**
     * Posts an old, new and confirm password plus the stored national code as form fields. A
     * blocking progress dialog covers the screen until either listener dismisses it.
     */
    private void requestChangePassword(String oldPassword, String newPassword, String confirmNewPassword) {
        NetChecker netChecker = new NetChecker(getActivity());
        if (netChecker.isNetworkAvailable()) {
            showError(false, 0, "", "");

            // Both values are captured as finals for the anonymous request's getHeaders and
            // getParams.
            final String accessToken = user.getAuthToken();
            final String patientCode = user.getNationalCode();

            // The last two arguments make the dialog determinate and not cancelable, so only the
            // listeners can close it.
            final ProgressDialog loading = ProgressDialog.show(getActivity(), "", "در حال تغیر رمز عبور", false, false);

            StringRequest patRequest = new StringRequest(Request.Method.POST, UrlHelper.HOST + "/api/public/manage/changepass",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The screen was turned meanwhile: this fragment left its activity for a new one.
                            if (getActivity() == null) return;
                            // The dialog is dismissed only after the toast, and only when an
                            // activity is still attached.
                            Toasty.success(getActivity(), "رمز عبور شما با موفقیت تغیر یافت", Toast.LENGTH_SHORT).show();
                            loading.dismiss();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                loading.dismiss();
                                // Shows two toasts, an error and then a hint to try again, before
                                // building the error panel.
                                Toasty.error(getActivity(), "عملیات تغیر رمز عبور با خطا مواجه شده است", Toast.LENGTH_SHORT).show();
                                Toasty.info(getActivity(), "لطفا دوباره امتحان نمایید", Toast.LENGTH_SHORT).show();
                                ErrorResult errObj = new ErrorResult();
                                if (error != null && error.networkResponse != null) {
                                    if (error.networkResponse.statusCode == 401) {
                                        if (AccountUtils.LogOut(getActivity())) {
                                            errObj = new ErrorResult(R.drawable.ic_action_lock, "خطای مجوز دسترسی", "زمان اعتبار مجوز دسترسی شما به پایان رسیده است. لطفا دوباره وارد سیستم شوید");
                                            Intent i = new Intent(getActivity(), LoginActivity.class);
                                            startActivity(i);
                                        }
                                    } else {
                                        errObj = VolleyErrorHelper.getMessage(error);
                                    }
                                }
                                showError(true, errObj.getIconId(), errObj.getTitle(), errObj.getDescription());
                                // The retry button reloads profile data; it does not resend the
                                // password change.
                                btnRetry.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        requestProfileData();
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", "Bearer " + accessToken);
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    // Keys are the server's form field names; Volley encodes this map as the body
                    // for POST.
                    params.put("OldPassword", oldPassword);
                    params.put("NewPassword", newPassword);
                    params.put("ConfirmPassword", confirmNewPassword);
                    params.put("NationalCode", patientCode);
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    // Matches the encoding of getParams, so the server reads the body as
                    // URL-encoded form data.
                    return "application/x-www-form-urlencoded";
                }
            };

            patRequest.setRetryPolicy(new DefaultRetryPolicy(Config.RequestsTimeOut,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Uses the activity itself as context here, unlike requestProfileData, which passes
            // the application context.
            VolleySingleton.getInstance(getActivity()).addToRequestQueue(patRequest);
        } else {
            showError(true, R.drawable.ic_signal_wifi_off_black_24dp, "خطا در اتصال به اینترنت!", "دستگاه شما به اینترنت متصل نمی باشد.");
            btnRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestProfileData();
                }
            });
        }
    }

    /**
     * Posts the validated form values to updateprofileinfo under the same keys that
     * requestProfileData reads from the profile reply. On success the form is not reloaded,
     * because it already shows the sent values.
     */
    private void requestUpdateProfile(String name,
                                      String family,
                                      String nationalCode,
                                      String mobile,
                                      String email,
                                      int age,
                                      int gender) {
        NetChecker netChecker = new NetChecker(getActivity());
        if (netChecker.isNetworkAvailable()) {
            showError(false, 0, "", "");
            final String accessToken = user.getAuthToken();

            // Non-cancelable dialog; the user cannot interact with the form until a reply or an
            // error arrives.
            final ProgressDialog loading = ProgressDialog.show(getActivity(), "", "در حال بروزرسانی", false, false);

            StringRequest patRequest = new StringRequest(Request.Method.POST, UrlHelper.HOST + "/api/public/users/updateprofileinfo",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Without an attached activity the toast cannot be shown, so the
                            // handler returns before touching it.
                            if (getActivity() == null) return;
                            try {
                                Toasty.success(getActivity(), "اطلاعات با موفقیت بروزرسانی شد", Toast.LENGTH_SHORT).show();
                                loading.dismiss();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                Toasty.error(getActivity(), "خطایی رخ داده است" + ex.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            try {
                                loading.dismiss();
                                Toasty.error(getActivity(), "بروزرسانی اطلاعات با خطا مواجه شده است", Toast.LENGTH_SHORT).show();
                                // Same 401 and error handling as the profile load. Because the
                                // error panel replaces the form, entered values are hidden until
                                // the retry reloads them from the server.
                                ErrorResult errObj = new ErrorResult();
                                if (error != null && error.networkResponse != null) {
                                    if (error.networkResponse.statusCode == 401) {
                                        if (AccountUtils.LogOut(getActivity())) {
                                            errObj = new ErrorResult(R.drawable.ic_action_lock, "خطای مجوز دسترسی", "زمان اعتبار مجوز دسترسی شما به پایان رسیده است. لطفا دوباره وارد سیستم شوید");
                                            Intent i = new Intent(getActivity(), LoginActivity.class);
                                            startActivity(i);
                                        }
                                    } else {
                                        errObj = VolleyErrorHelper.getMessage(error);
                                    }
                                }
                                showError(true, errObj.getIconId(), errObj.getTitle(), errObj.getDescription());
                                // Retry reloads the profile from the server instead of resending
                                // the update, so unsent edits are replaced by server values.
                                btnRetry.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        requestProfileData();
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", "Bearer " + accessToken);
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Name", name);
                    params.put("Family", family);
                    // Age and gender are sent as decimal strings; gender uses the 0 or 1 encoding
                    // chosen in UpdateProfile.
                    params.put("Age", String.valueOf(age));
                    params.put("Gender", String.valueOf(gender));
                    params.put("Email", email);
                    params.put("NationalCode", nationalCode);
                    params.put("PhoneNumber", mobile);
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return "application/x-www-form-urlencoded";
                }
            };

            // Same timeout policy as the other two requests.
            patRequest.setRetryPolicy(new DefaultRetryPolicy(Config.RequestsTimeOut,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            VolleySingleton.getInstance(getActivity()).addToRequestQueue(patRequest);

        } else {
            // With no network, nothing is posted; the form is replaced by the offline panel and
            // its retry reloads the profile.
            showError(true, R.drawable.ic_signal_wifi_off_black_24dp, "خطا در اتصال به اینترنت!", "دستگاه شما به اینترنت متصل نمی باشد.");
            btnRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestProfileData();
                }
            });
        }
    }

    /**
     * mode true hides the swipe layout and shows the error view. mode false hides the error view
     * and shows the swipe layout again. An iconId of 0 keeps the icon already shown.
     */
    private void showError(boolean mode, int iconId, String title, String description) {
        // The two views are always set to opposite visibilities, so exactly one of the form and
        // the error panel is shown.
        mSwipeRefreshLayout.setVisibility(mode ? View.GONE : View.VISIBLE);
        errorView.setVisibility(mode ? View.VISIBLE : View.GONE);

        if (iconId != 0) {
            imgErrorIcon.setImageResource(iconId);
        }
        // Title and description are always overwritten, so the calls that hide the panel with
        // empty strings also clear its text.
        txtErrorTitle.setText(title);
        txtErrorDescription.setText(description);
    }
}
