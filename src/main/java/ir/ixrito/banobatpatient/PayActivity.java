/*
 * Runs the payment page for one reserved turn inside a WebView and turns the page's final text
 * into an activity result. onCreate reads the price, turn id and payment time limit from the
 * intent extras and loads the payment URL. After every page load, the WebViewClient sends the page
 * HTML to the js bridge. The bridge finishes with RESULT_OK on an "Ok" page, or removes the turn
 * and finishes with RESULT_CANCELED on an "Err" page. Closing from the toolbar or the back key
 * goes through checkCancelPayment, which may call the same removal request.
 */
package ir.ixrito.banobatpatient;

import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import ir.ixrito.banobatpatient.connection.VolleySingleton;
import ir.ixrito.banobatpatient.storage.AuthPreferences;
import ir.ixrito.banobatpatient.storage.MainPreferences;

import java.util.HashMap;
import java.util.Map;

import org.joda.time.LocalDateTime;
import org.joda.time.Minutes;
import ir.ixrito.banobatpatient.utils.Config;
import ir.ixrito.banobatpatient.utils.UrlHelper;

public class PayActivity extends AppCompatActivity {

    @BindView(R.id.webView)
    WebView webView;

    /**
     * Id of the turn being paid. The payment URL, the removal request and the bridge's error path
     * all use it.
     */
    long turnId;
    private AuthPreferences mAuthPreferences;
    private MainPreferences preferences;
    /**
     * Set once in onCreate. checkCancelPayment measures the elapsed payment time from this value.
     */
    LocalDateTime startPaymentTime;
    /**
     * Minutes allowed for payment. onCreate overwrites the default with the "TimeToPayment" extra;
     * Bundle.getInt gives 0 if that extra is absent.
     */
    int minutesToPay=10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        ButterKnife.bind(this);
        mAuthPreferences = new AuthPreferences(this);
        preferences = new MainPreferences(this);
        startPaymentTime=new LocalDateTime();

        Bundle b = getIntent().getExtras();

        minutesToPay=b.getInt("TimeToPayment");

        webView.getSettings().setJavaScriptEnabled(true);
        // The bridge object is exposed to page script as window.cc, which the onPageFinished
        // script calls.
        webView.addJavascriptInterface(new js(), "cc");
        webView.getSettings().setDomStorageEnabled(true);

        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onPageFinished (WebView view, String url) {
                // Hand the loaded page content to the "cc" bridge to read the payment result
                webView.loadUrl("javascript:window.cc.show(document.getElementsByTagName('html')[0].innerHTML);");
            }
            @Override
            public void onReceivedSslError (WebView view, SslErrorHandler handler, SslError error){
                // On any SSL error the load is cancelled rather than continued, so the page does
                // not load.
                handler.cancel();
            }
        };
        webView.setWebViewClient(webViewClient);

        long price = b.getLong("Price");
        turnId = b.getLong("TurnId");


        // The turn id and price go in as plain query parameters. fromMobile=true is sent with
        // every request from this screen.
        String url = UrlHelper.HOST + "/public/payment?turnId="+turnId+"&price="+price+"&fromMobile=true";

        webView.loadUrl(url);

    }

    @OnClick(R.id.toolbar_close)
    public void close(){
        checkCancelPayment();
    }

    @Override
    public void onBackPressed() {
        checkCancelPayment();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Once the time limit has passed, the turn is removed without asking. Before that, a dialog
     * asks the user first, and choosing "No" leaves the payment page open. Example: started at
     * 12:00 with minutesToPay 10; at 12:10 minutesBetween gives 10 >= 10, so the removal request
     * is sent at once. At 12:09:59 it gives 9, because whole minutes are truncated, so the dialog
     * is shown.
     */
    private void checkCancelPayment(){
        LocalDateTime now=new LocalDateTime();
        if (Minutes.minutesBetween(startPaymentTime, now).getMinutes()>=minutesToPay){
            requestRemoveNotPayedAppointment(turnId);
        }
        else{
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(PayActivity.this);
            alertDialog.setTitle("انصراف ار نوبت");
            alertDialog.setMessage("در صورت عدم پرداخت وجه نوبت شما ثبت نمی شود. آیا مایل به لغو عملیات رزرو می باشید؟");
            alertDialog.setPositiveButton("بله",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    requestRemoveNotPayedAppointment(turnId);
                    dialog.dismiss();
                }
            });
            alertDialog.setNegativeButton("خیر", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        }
    }

    /**
     * Sends a form-encoded POST carrying AppointmentId and the current user's bearer token. On
     * success it shows a toast, sets RESULT_CANCELED and finishes. On error it only shows a toast,
     * and the activity stays open.
     */
    private void requestRemoveNotPayedAppointment(final long appointmentId) {
        // The token is read once, when the request is built. getHeaders then uses this captured
        // value.
        final String token = mAuthPreferences.GetCurrentUser().getAuthToken();
        StringRequest postRequest = new StringRequest(Request.Method.POST, UrlHelper.HOST + "/api/public/turns/removeNotPayed",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        try {

                            Toast.makeText(PayActivity.this, "َنوبت حذف شد", Toast.LENGTH_SHORT).show();
                            setResult(RESULT_CANCELED);
                            finish();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            Toast.makeText(PayActivity.this, "َخطای حذف نوبت", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("AppointmentId", String.valueOf(appointmentId));
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded";
            }
        };


        // The timeout comes from Config.RequestsTimeOut in milliseconds, with Volley's default
        // retry count and backoff multiplier.
        int MY_SOCKET_TIMEOUT_MS = Config.RequestsTimeOut;
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(
                getApplicationContext()).addToRequestQueue(postRequest);
    }

   /**
    * Receives the page HTML through the cc bridge and strips the markup to plain text. That text
    * is split on "-". Example: page text "Ok-12345" gives text[0]="Ok" and text[1]="12345". Pages
    * whose text starts with neither "Ok" nor "Err" are ignored, so intermediate pages of the
    * payment flow change nothing.
    */
   public class js {
        @JavascriptInterface
        public void show(String html) {
            String temp;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                temp = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString();
            else
                temp = Html.fromHtml(html).toString();

            String[] text = temp.split("-");
            if (text[0].equals("Ok")) {
                Toast.makeText(PayActivity.this, "تراکنش شما با موفقیت انجام شد. شماره تراکنش: " + text[1], Toast.LENGTH_LONG).show();
                // The transaction number is stored in the static DoctorDetailsActivity.trans field
                // before this activity finishes.
                DoctorDetailsActivity.trans = text[1];
                setResult(RESULT_OK);
                finish();
            }

            else if (text[0].equals("Err")) {
                // A failed transaction also removes the unpaid turn. This activity finishes right
                // after, without waiting for that request's response.
                requestRemoveNotPayedAppointment(turnId);
                Toast.makeText(PayActivity.this, "تراکنش موفقیت امیز نبود: " + text[1], Toast.LENGTH_LONG).show();
                setResult(RESULT_CANCELED);
                finish();

            }
        }
    }

}
