/*
 * Collects the name, family name and mobile for a national code already held in AuthSingleton, and
 * registers the user through two chained Volley requests. GoNext checks the form and calls
 * requestCreateUser, a form-encoded POST. If that reply has no BanobatErrorCode, name and family
 * are stored and requestVerificationCode sends a GET keyed by the national code. The Mobile in
 * that reply goes into AuthSingleton, and PushFragment swaps in SecurityCodeFragment. The EditText
 * fields are filled only by ButterKnife.bind in onCreateView, so GoNext needs the view to exist.
 */
package ir.ixrito.banobatpatient.authentication.JavaAuth;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import es.dmoral.toasty.Toasty;

import ir.ixrito.banobatpatient.R;
import ir.ixrito.banobatpatient.connection.VolleySingleton;
import ir.ixrito.banobatpatient.utils.AuthSingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import ir.ixrito.banobatpatient.utils.Config;
import ir.ixrito.banobatpatient.utils.UrlHelper;

public class CreateUserFragment extends Fragment {

    // Bound in CreateUserFragment_ViewBinding
    EditText editTextName;
    EditText editTextFamily;
    EditText editTextPhone;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subtitle comes from the activity's toolbar, not this fragment's view, so it can be
        // set before onCreateView. onResume sets it again, for example when this fragment comes
        // back from the back stack.
        setToolbarTitle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.fragment_auth_create_user, container, false);
        // Runs CreateUserFragment_ViewBinding, which fills editTextName, editTextFamily and
        // editTextPhone and wires buttonNext to GoNext.
        ButterKnife.bind(this, view);

        return view;
    }


    // Click handler of R.id.buttonNext, bound in CreateUserFragment_ViewBinding
    public void GoNext() {
        // The form is useless without a national code. If it is null or empty, the whole auth
        // state is cleared and the user goes back to NationalCodeFragment without any field being
        // checked.
        String NationalCode = AuthSingleton.getInstance().getNationalCode();
        if (TextUtils.isEmpty(NationalCode)){
            Toasty.error(getActivity(),"شماره ملی خالی می باشد",Toast.LENGTH_LONG).show();
            AuthSingleton.getInstance().clearAll();
            PushFragment(new NationalCodeFragment(), "AuthNationalCode");
        }else {
            String Name = editTextName.getText().toString();
            String Family = editTextFamily.getText().toString();
            String Mobile = editTextPhone.getText().toString();
            boolean cancel = false;
            View focusView = null;
            if (TextUtils.isEmpty(Mobile)) {
                editTextPhone.setError(getString(R.string.error_field_required));
                focusView = editTextPhone;
                cancel = true;
            }
            // This check also runs when the field is empty, so an empty mobile ends up with the
            // length message instead of the required message. For example, "0912" has length 4 and
            // fails, while "09121234567" has length 11 and passes.
            if (Mobile.length() < 11 || Mobile.length() > 14) {
                editTextPhone.setError("شماره موبایل باید 11 الی 14 رقم داشته باشد");
                cancel = true;
                focusView = editTextPhone;
            }
            if (TextUtils.isEmpty(Family)) {
                editTextFamily.setError(getString(R.string.error_field_required));
                focusView = editTextFamily;
                cancel = true;
            }
            // The checks run from the bottom field to the top and each one overwrites focusView.
            // With an empty name and a short mobile, focus ends on editTextName.
            if (TextUtils.isEmpty(Name)) {
                editTextName.setError(getString(R.string.error_field_required));
                focusView = editTextName;
                cancel = true;
            }

            // Every branch that sets cancel also sets focusView, so focusView is non-null here.
            if (cancel) {
                // There was an error; don't send the request and focus the first
                // form field with an error.
                focusView.requestFocus();
            } else {
                requestCreateUser(NationalCode, Name, Family, Mobile);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setToolbarTitle();
    }

    private void setToolbarTitle() {
        // The lookup throws if the activity is gone or lacks auth_toolbar or toolbar_sub_title.
        // The exception is only logged, so a missing toolbar never stops create or resume.
        try {
            Toolbar mToolbar = (Toolbar) getActivity().findViewById(R.id.auth_toolbar);
            TextView toolbar_subtitle= mToolbar.findViewById(R.id.toolbar_sub_title);
            toolbar_subtitle.setText("ورود مشخصات کاربر");
        }catch (Exception ex){
            Log.e("Error",ex.getMessage());
        }
    }

    private void requestCreateUser(final String nationalcode, final String name, final String family, final String mobile) {

        // The dialog is not cancelable, which blocks a second submit until one of the listeners
        // below dismisses it.
        final ProgressDialog loading = ProgressDialog.show(getActivity(), "", "لطفا صبور باشید", false, false);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlHelper.HOST + "/api/public/manage/user/createuser",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The screen was turned meanwhile: this fragment left its activity for a new one.
                        if (getActivity() == null) return;
                        loading.dismiss();
                        try {
                            JSONObject resultJson= new JSONObject(response);
                            // The server reports failure inside a successful body through
                            // BanobatErrorCode, and its message is shown as sent. Name and family
                            // are stored only on success, just before the verification request,
                            // which opens its own dialog after this one is gone.
                            if (resultJson.has("BanobatErrorCode")){
                                resultJson.getInt("BanobatErrorCode");
                                String errormessage= resultJson.getString("BanobatErrorMessage");
                                Toasty.error(getActivity(),errormessage,Toast.LENGTH_LONG,true).show();

                            }else {
                                AuthSingleton.getInstance().setName(name);
                                AuthSingleton.getInstance().setFamily(family);
                                requestVerificationCode(nationalcode);
                            }

                        } catch (JSONException e) {
                            // Reached when the body is not a JSON object, or when BanobatErrorCode
                            // is present without BanobatErrorMessage; a generic retry toast is
                            // shown.
                            e.printStackTrace();
                            Toasty.error(getActivity(), "درخواست شما با خطا مواجه شده است.لطفا دوباره امتحان نمایید", Toast.LENGTH_LONG, true).show();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() == null) return;
                        loading.dismiss();
                        String result="";
                        // Status 500 gets a server-error message and 400 a check-your-input
                        // message. Any other status, like 404, and any failure without a
                        // networkResponse, like a timeout or no connection, get the no-response
                        // message.
                        if (error != null && error.networkResponse != null){
                            switch (error.networkResponse.statusCode) {
                                case 500:
                                    result="خطایی در سرویس دهنده رخ داده است. لطفا دوباره امتحان نمایید.";
                                    break;
                                case 400:
                                    result="درخواست فرستاده شده به سرور اشتباه می باشد. لطفا همه اطلاعات خود را بررسی نمایید";
                                    break;
                                default:
                                    result = "پاسخی از سرویس دهنده دریافت نشد";
                            }
                        }else {
                            result = "پاسخی از سرویس دهنده دریافت نشد";
                        }
                        Toasty.error(getActivity(),result,Toast.LENGTH_LONG,true).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("NationalCode", nationalcode);
                params.put("Name", name);
                params.put("Family", family);
                params.put("Mobile", mobile);
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded";
            }
        };
        // Config.RequestsTimeOut is the first timeout in milliseconds. DefaultRetryPolicy adds
        // timeout × backoff multiplier on each retry, so with the default multiplier of 1 a first
        // timeout of T ms becomes 2T on the retry.
        int socketTimeout = Config.RequestsTimeOut;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        // The queue gets the application context, so it does not hold on to the activity.
        // getActivity must still be non-null at this call.
        VolleySingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(stringRequest);

    }


    private void requestVerificationCode(final String nationalCode) {
        final String PhoneVerificationCodeUrl=UrlHelper.HOST + "/api/public/manage/"+nationalCode+"/phoneverificationcode";
        final ProgressDialog loading = ProgressDialog.show(getActivity(), "", "لطفا صبور باشید", false, false);
        StringRequest stringRequest = new StringRequest(Request.Method.GET,PhoneVerificationCodeUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (getActivity() == null) return;
                        loading.dismiss();
                        try {
                            JSONObject resultJson= new JSONObject(response);
                            // Unlike the create step, a server-reported error here clears all
                            // AuthSingleton state, including the name and family stored just
                            // before.
                            if (resultJson.has("BanobatErrorCode")){
                                AuthSingleton.getInstance().clearAll();
                                String errormessage= resultJson.getString("BanobatErrorMessage");
                                Toasty.error(getActivity(),errormessage,Toast.LENGTH_LONG).show();
                            }else {
                                // The mobile stored is the one the server returns, not the one
                                // typed into editTextPhone.
                                String strMobile= resultJson.getString("Mobile");
                                AuthSingleton.getInstance().setPhone(strMobile);
                                PushFragment(new SecurityCodeFragment(), "AuthSecurityCode");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toasty.error(getActivity(), "درخواست شما با خطا مواجه شده است.لطفا دوباره امتحان نمایید", Toast.LENGTH_LONG, true).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() == null) return;
                        loading.dismiss();
                        // Any failure of this request also clears the auth state, so the user must
                        // start over from the national code.
                        AuthSingleton.getInstance().clearAll();
                        String result="";
                        if (error != null){
                            if (error.networkResponse != null){
                                // 404 gets a user-not-found message, 400 a bad-request message,
                                // and any other status a code-generation or sending failure
                                // message. No networkResponse gives the no-response text, and a
                                // null error gives the generic retry text.
                                switch (error.networkResponse.statusCode) {
                                    case 404:
                                        result="کاربری با شماره ملی موردنظر یافت نشد.";
                                        break;
                                    case 400:
                                        result="درخواست شما به سرور اشتباه بوده است. لطفا مجددا امتحان نمایید.";
                                        break;
                                    default:
                                        result="مشکلی در تولید و یا ارسال کد پیش آمده است. لطفا دوباره امتحان نمایید";
                                }

                            }else {
                                result = "پاسخی از سرویس دهنده دریافت نشد. لطفا دوباره امتحان نمایید";
                            }
                        }else {
                            result="درخواست شما با خطا مواجه شده است.لطفا دوباره امتحان نمایید";
                        }
                        Toasty.error(getActivity(),result,Toast.LENGTH_LONG,true).show();
                    }
                });
        int socketTimeout = Config.RequestsTimeOut;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        VolleySingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(stringRequest);
    }


    /**
     * Replaces whatever fills R.id.content with the given fragment, using fades. It records the
     * change on the back stack under the same tag, so Back returns to this form.
     */
    private void PushFragment(Fragment fragment, String TagName) {
        FragmentManager fragmentManager = getFragmentManager();
        // getFragmentManager is null once the fragment is detached; then nothing is pushed.
        if (fragmentManager != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (fragmentTransaction != null) {
                int fade_in = android.R.animator.fade_in;
                int fade_out = android.R.animator.fade_out;
                fragmentTransaction.setCustomAnimations(fade_in, fade_out);
                // The container id comes from the found view, which throws if the activity has no
                // R.id.content.
                fragmentTransaction.replace(getActivity().findViewById(R.id.content).getId(), fragment, TagName);
                fragmentTransaction.addToBackStack(TagName);
                // A reply may come after the user left the app: the next step still shows on return.
                fragmentTransaction.commitAllowingStateLoss();

                // Runs the replace at once instead of on a later pass of the main thread.
                fragmentManager.executePendingTransactions();
            }
        }
    }
}
