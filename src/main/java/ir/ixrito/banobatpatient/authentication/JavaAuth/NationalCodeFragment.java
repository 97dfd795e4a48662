/*
 * Collects a national code, validates it locally, then runs a chain of HTTP calls that picks the
 * next sign-in step. GoNext, fired by the Next button, checks the input and starts
 * checkNationalCode. Its reply either requests a verification code at once, opens
 * CreateUserFragment, or first registers a student and then requests the code. Each step stores
 * what it learns in the shared AuthSingleton for later screens, and the verification step ends by
 * pushing SecurityCodeFragment. Every request shows a non-cancelable progress dialog that only its
 * own callbacks dismiss, and every callback returns early once the fragment has no activity.
 */
package ir.ixrito.banobatpatient.authentication.JavaAuth;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import es.dmoral.toasty.Toasty;

import ir.ixrito.banobatpatient.R;
import ir.ixrito.banobatpatient.connection.VolleySingleton;
import ir.ixrito.banobatpatient.utils.AuthSingleton;
import ir.ixrito.banobatpatient.utils.Config;
import ir.ixrito.banobatpatient.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import ir.ixrito.banobatpatient.utils.UrlHelper;

public class NationalCodeFragment extends Fragment {
    /**
     * Left package-private so the view binding can assign it. It is null until onCreateView binds
     * the layout, so GoNext must not run before that.
     */
    EditText editTextNationalCode;
    public NationalCodeFragment() {
    }


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Also called from onResume, so the title is set in both places. If the toolbar cannot be
        // found, the failure stays inside setToolbarTitle's try block and is only logged.
        setToolbarTitle();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_auth_nationalcode, container,false);
        // Binds editTextNationalCode and wires the Next button's click to GoNext through
        // NationalCodeFragment_ViewBinding. The returned unbinder is not kept.
        ButterKnife.bind(this,view);
        return view;
    }

    public void GoNext(){
        String nationalcode = editTextNationalCode.getText().toString();
        // Length is checked first, so only ten-character input reaches Utils.IsValidNationalCode.
        // For example, "12345" gets the enter-code prompt and never reaches the validity check.
        if (nationalcode.length() != 10) {
            // There was an error;
            editTextNationalCode.setError(getString(R.string.prompt_enter_nationalcode));
        }else if (!Utils.IsValidNationalCode(nationalcode)){
            editTextNationalCode.setError(getString(R.string.prompt_incorrect_nationalcode));
        }else{
            // The code is stored before any request, so later steps and screens can read it from
            // AuthSingleton.
            AuthSingleton.getInstance().setNationalCode(nationalcode);
            checkNationalCode(nationalcode);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        setToolbarTitle();
    }

    ////////////////////////////////////////////////////////////////////////////////
    //                                  METHODS                                   //
    ////////////////////////////////////////////////////////////////////////////////

    private void setToolbarTitle(){
        // Any failure here, such as a missing toolbar or subtitle view giving a null reference, is
        // caught and logged, so a missing title never stops the fragment from showing.
        try{
            Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
            TextView toolbarsubt = toolbar.findViewById(R.id.toolbar_sub_title);
            toolbarsubt.setText("ورود شماره ملی");
        }catch (Exception e){
            Log.e("Error",e.getMessage());
        }
    }
    private void checkNationalCode(final String nationalcode){

        // The national code becomes a path segment: 0012345678 gives HOST +
        // "/api/public/users/0012345678/status".
        String restUrl = UrlHelper.HOST + "/api/public/users/" + nationalcode + "/status";
        // The arguments are title, message, indeterminate=false and cancelable=false, so the user
        // cannot close the dialog; only the callbacks below dismiss it.
        final ProgressDialog loading = ProgressDialog.show(getActivity(),"","لطفا صبور باشید" , false,false);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.GET , restUrl, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // The screen was turned meanwhile: this fragment left its activity for a new one.
                        if (getActivity() == null) return;
                        loading.dismiss();
                        // All six fields must be present with the right types. A missing one
                        // throws JSONException, which skips every branch below and shows the retry
                        // toast instead.
                        try {
                            boolean ExistUser = response.getBoolean("ExistUser");
                            String UserName = response.getString("UserName");
                            boolean IsStudent = response.getBoolean("IsStudent");
                            String NAMESTUDENT = response.getString("NAMESTUDENT");
                            String FAMILY = response.getString("FAMILY");
                            String MOBILENO = response.getString("MOBILENO");

                            // User name and student flag are stored whichever branch follows.
                            AuthSingleton.getInstance().setUserName(UserName);
                            AuthSingleton.getInstance().setStudent(IsStudent);

                            // An existing user goes straight to the verification code. A new
                            // non-student opens the create-user form. A new student is registered
                            // from the name, family and mobile the server returned, and only then
                            // asked for a code.
                            if (ExistUser){
                                RequestVerificationCode(nationalcode);

                            }else{
                                if (!IsStudent){
                                    PushFragment(new CreateUserFragment(),"AuthCreateUser");
                                }else{

                                    requestCreateStudent(nationalcode,NAMESTUDENT,FAMILY,MOBILENO);

                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toasty.error(getActivity(), "درخواست شما با خطا مواجه شده است.لطفا دوباره امتحان نمایید", Toast.LENGTH_LONG, true).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() == null) return;
                        loading.dismiss();
                        // Resets the shared AuthSingleton through clearAll before telling the user
                        // the lookup failed.
                        AuthSingleton.getInstance().clearAll();
                        Toast.makeText(getActivity(), "Fail Job...", Toast.LENGTH_SHORT).show();
                    }
                });

        // Each attempt waits Config.RequestsTimeOut milliseconds, with Volley's default retry
        // count and backoff multiplier.
        jsonObjectRequest.setRetryPolicy( new DefaultRetryPolicy(Config.RequestsTimeOut,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Access the RequestQueue through your singleton class.
        VolleySingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(jsonObjectRequest);

    }

    /**
     * Registers a student account with a form-encoded POST. When the server reports no error, it
     * stores name and family and moves on to RequestVerificationCode.
     */
    private void requestCreateStudent(final String nationalcode, final String name, final String family, final String mobile) {

        final ProgressDialog loading = ProgressDialog.show(getActivity(),"","لطفا صبور باشید" , false,false);
        String restUrl = UrlHelper.HOST + "/api/public/manage/user/createuser";

        StringRequest postRequest = new StringRequest(Request.Method.POST, restUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (getActivity() == null) return;
                        loading.dismiss();

                        try {
                            JSONObject result = new JSONObject(response);

                            // The server signals a business error inside a normal reply by
                            // including the error-code key. Its message is shown and the flow
                            // stays on this screen, without clearing AuthSingleton.
                            if (result.has("BanobatErrorCode")){
                                result.getInt("BanobatErrorCode");
                                String errorMessage = result.getString("BanobatErrorMessage");
                                Toasty.error(getActivity(), errorMessage, Toast.LENGTH_LONG,true).show();
                            }else{
                                AuthSingleton.getInstance().setName(name);
                                AuthSingleton.getInstance().setFamily(family);
                                RequestVerificationCode(nationalcode);
                            }
                        } catch (JSONException e) {
                            // A reply that is not valid JSON, or that lacks the message key, is
                            // only printed: the dialog closes with no toast and no next step.
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() == null) return;
                        loading.dismiss();
                        String message = null;
                        // 400 and 500 each get their own message; any other status, or a failure
                        // with no HTTP response, gets the no-reply message.
                        if(error != null && error.networkResponse != null){
                            switch (error.networkResponse.statusCode)
                            {
                                case 400 : message = "درخواست فرستاده شده به سرور اشتباه می باشد. لطفا همه اطلاعات خود را بررسی نمایید";break;
                                case 500 : message = "خطایی در سرویس دهنده رخ داده است. لطفا دوباره امتحان نمایید.";break;
                                default : message = "پاسخی از سرویس دهنده دریافت نشد";break;
                            }
                        }
                        else{
                            message = "پاسخی از سرویس دهنده دریافت نشد";
                        }
                        Toasty.error(getActivity(), message, Toast.LENGTH_LONG,true).show();
                    }
                }
        ){
            @Override
            protected Map<String, String> getParams()
            {
                // Volley sends these four pairs as the request body, encoded to match the content
                // type returned below.
                Map<String, String>  params = new HashMap<String, String>();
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

        postRequest.setRetryPolicy(new DefaultRetryPolicy(Config.RequestsTimeOut,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Access the RequestQueue through your singleton class.
        VolleySingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(postRequest);
    }

    /**
     * Asks the server to send a verification code for the national code. On success it stores the
     * returned mobile number and opens SecurityCodeFragment; on a server or network error it calls
     * clearAll on AuthSingleton and shows a message.
     */
    private void RequestVerificationCode(final String nationalCode) {
        String restUrl = UrlHelper.HOST + "/api/public/manage/" + nationalCode + "/phoneverificationcode";
        final ProgressDialog loading = ProgressDialog.show(getActivity(),"","لطفا صبور باشید" , false,false);

        StringRequest getRequest = new StringRequest(Request.Method.GET, restUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (getActivity() == null) return;
                        loading.dismiss();
                        try {
                            JSONObject result = new JSONObject(response);
                            // Same error-in-body convention as requestCreateStudent, except that
                            // here AuthSingleton is reset as well.
                            if (result.has("BanobatErrorCode")){

                                AuthSingleton.getInstance().clearAll();
                                String errorMessage = result.getString("BanobatErrorMessage");
                                Toasty.error(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                            }else{
                                // The mobile string is stored as the phone for the next screen. A
                                // missing Mobile key throws and is only printed, leaving the user
                                // on this screen.
                                String mobile = result.getString("Mobile");
                                AuthSingleton.getInstance().setPhone(mobile);

                                PushFragment(new SecurityCodeFragment(),"AuthSecurityCode");
                            }
                        } catch (JSONException e) {e.printStackTrace();}
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() == null) return;
                        loading.dismiss();
                        AuthSingleton.getInstance().clearAll();
                        String message = null;

                        // 404 means no user has this national code, 400 a bad request, and any
                        // other status a failure creating or sending the code. No HTTP response
                        // gives the no-reply message, and a null error the generic one.
                        if(error != null){
                            if (error.networkResponse != null){
                                switch (error.networkResponse.statusCode){
                                    case 404:   message = "کاربری با شماره ملی موردنظر یافت نشد.";break;
                                    case 400:   message = "درخواست شما به سرور اشتباه بوده است. لطفا مجددا امتحان نمایید.";break;
                                    default:    message = "مشکلی در تولید و یا ارسال کد پیش آمده است. لطفا دوباره امتحان نمایید";break;
                                }
                            }else{
                                message = "پاسخی از سرویس دهنده دریافت نشد. لطفا دوباره امتحان نمایید";
                            }
                        }else {
                            message = "درخواست شما با خطا مواجه شده است.لطفا دوباره امتحان نمایید";
                        }
                        Toasty.error(getActivity(), message, Toast.LENGTH_LONG,true).show();
                    }
                }
        );

        getRequest.setRetryPolicy(new DefaultRetryPolicy(Config.RequestsTimeOut,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Access the RequestQueue through your singleton class.
        VolleySingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(getRequest);

    }

    /**
     * Swaps the given fragment into the activity's content container and adds it to the back stack
     * under its tag, so Back returns to this screen. Callers reach it only after checking that the
     * fragment still has an activity.
     */
    private void PushFragment(Fragment fragment ,String tag){
        FragmentManager fmgr = this.getFragmentManager();
        if (fmgr != null){
            FragmentTransaction fragmentTransaction = fmgr.beginTransaction();
            if (fragmentTransaction != null){
                fragmentTransaction.setCustomAnimations(android.R.animator.fade_in,
                        android.R.animator.fade_out);
                // findViewById(...).getId() just yields R.id.content, so that view must exist in
                // the activity layout or this line throws.
                fragmentTransaction.replace(this.getActivity().findViewById(R.id.content).getId(), fragment,tag);
                fragmentTransaction.addToBackStack(tag);
                // A reply may come after the user left the app: the next step still shows on return.
                fragmentTransaction.commitAllowingStateLoss();
                // Runs the transaction now rather than on a later main-thread pass, so the new
                // fragment is in place when this method returns.
                fmgr.executePendingTransactions();
            }
        }
    }
}
