/*
 * Runs the last step of booking a held appointment: it reads the chosen doctor, turn and date from
 * MainPreferences, shows the turn and its fees, and lets the user pick an insurance and book
 * either for themselves or for another person looked up by national code. A countdown built from
 * the expiry minutes passed in the Intent limits how long the held turn stays open. When the
 * countdown ends, or a cancel or final-book request succeeds, the stored turn is cleared and the
 * stored expiry reset to the default. Requests go through the shared Volley queue with a bearer
 * token from AuthPreferences, as form POSTs except the national code status check, which is a GET.
 */
package ir.ixrito.banobatpatient;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;

import ir.ixrito.banobatpatient.connection.VolleySingleton;
import ir.ixrito.banobatpatient.extended.CircleTransform;
import ir.ixrito.banobatpatient.models.CommonModel;
import ir.ixrito.banobatpatient.models.CurrentUser;
import ir.ixrito.banobatpatient.models.Doctor;
import ir.ixrito.banobatpatient.models.NewPerson;
import ir.ixrito.banobatpatient.models.ReservedTurn;
import ir.ixrito.banobatpatient.models.SelectedDate;
import ir.ixrito.banobatpatient.storage.AuthPreferences;
import ir.ixrito.banobatpatient.storage.MainPreferences;
import ir.ixrito.banobatpatient.utils.Config;
import ir.ixrito.banobatpatient.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.joda.time.LocalDateTime;
import org.joda.time.Minutes;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;
import ir.ixrito.banobatpatient.utils.UrlHelper;

/**
 * Handles its own button clicks through one onClick switch on view id. The insurance picker and
 * the new-person screen report back through preferences, which this screen rereads in the radio
 * listener, onActivityResult and onPostResume.
 */
public class FinalBookActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code used when the national code has no account; onActivityResult then shows the
     * person stored in preferences.
     */
    public final static int REQUEST_ADD_NEW_PERSON = 1;
    /**
     * Request code that onActivityResult matches to toast the payment outcome on RESULT_OK or
     * RESULT_CANCELED.
     */
    public final static int REQUEST_PAY_MONEY = 2;
    /**
     * Intent extra holding the number of minutes the held turn stays open; when it is missing,
     * Config.DefaultExpirationIPAMinutes is used.
     */
    public static final String EXTRA_EXPIRATION_MINUTES = "ir.ixrito.patient.EXPIRATION";
    /**
     * Tracks whether the countdown runs, so startStop knows whether to start it or cancel it.
     */
    private enum TimerStatus {
        STARTED,
        STOPPED
    }

    @BindView(R.id.txtVisitPrice)
    TextView txtVisitPrice;
    @BindView(R.id.txtPrePayment)
    TextView txtPrePayment;
    @BindView(R.id.txtAppointmentPrice)
    TextView txtAppointmentPrice;
    @BindView(R.id.txtPrice)
    TextView txtPrice;
    @BindView(R.id.cardViewPayment)
    View cardViewPayment;
    @BindView(R.id.doctorAvatar)
    ImageView doctorAvatar;

    private View closeView;

    private MainPreferences preferences;
    /**
     * These are read once in onCreate and used for display and request parameters, while onResume
     * and CheckCancelAppointment reread the stored turn to see whether it still exists.
     */
    private Doctor selectedDoctor;
    private ReservedTurn selectedTurn;
    private SelectedDate selectedDate;

    private RadioGroup radioGroup;
    private Button btnSelectInsurance;
    private Button btnFinalBook;
    private AuthPreferences mAuthPreferences;

    /**
     * Its text is sent as InsuranceNumber at booking, and it is emptied in onPostResume whenever
     * no insurance is stored.
     */
    private EditText editTextInsuranceNumber;
    private View newPersonLayout;
    ImageView imgDeleteNewPerson;
    ImageView imgEditNewPerson;
    TextView txtNewPersonName;
    Button btnAddNewPerson;
    /**
     * This layout and newPersonNotAddedLayout are toggled as a pair, one visible and the other
     * gone, at each place the stored person changes.
     */
    private View newPersonAddedLayout;
    private View newPersonNotAddedLayout;

    // Timer
    private int expiredIPAMinutes = Config.DefaultExpirationIPAMinutes;
    /**
     * Starts as STOPPED so the single startStop call in onCreate starts the countdown; onFinish
     * sets it back to STOPPED.
     */
    private TimerStatus timerStatus = TimerStatus.STOPPED;
    private ProgressBar progressBarCircle;
    private TextView textViewTime;
    private CountDownTimer countDownTimer;
    /**
     * Length of the countdown, minutes times 60000. For 5 minutes it is 300000, which also gives
     * the progress bar a range of 300 seconds.
     */
    private long timeCountInMilliSeconds;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_final_book);
        ButterKnife.bind(this);

        //get auth preferences
        mAuthPreferences = new AuthPreferences(this);

        //get the doctor, turn and date objects from preferences
        preferences = new MainPreferences(this);
        selectedDoctor = preferences.getSelectedDoctor();
        selectedTurn = preferences.getSelectedLocalTurn();
        selectedDate = preferences.getSelectedDate();

        // Timer
        Intent i = getIntent();
        // The countdown uses the expiry from the launching Intent, while CheckCancelAppointment
        // compares against the expiry stored in MainPreferences, so the two values can differ.
        expiredIPAMinutes = i.getIntExtra(EXTRA_EXPIRATION_MINUTES, Config.DefaultExpirationIPAMinutes);
        timeCountInMilliSeconds = expiredIPAMinutes * 1000 * 60;

        // initViews dereferences the doctor, turn and date read above and assigns the views that
        // initListeners and startStop then use, so this order must hold.
        initViews();

        initListeners();

        startStop();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its configured fonts to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // close when the selected turn is no longer stored
        if (preferences.getSelectedLocalTurn() == null)
            finish();
        // The notice dialog is built on each resume after the check, so it appears again when the
        // user returns from the insurance picker, the new-person screen or the payment page.
        new AlertDialog.Builder(this)
                .setMessage("کاربر محترم توجه داشته باشید، " +
                        "هزینه خدمت نوبت دهی فعلا به عنوان هدیه از طرف مجموعه آلفا پرداخت می شود.")
                .setPositiveButton("ادامه", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    private void initViews() {

        // Picasso loads the avatar asynchronously and crops it to a circle; the placeholder shows
        // while loading and on failure.
        Picasso.with(this)
                .load(selectedDoctor.getAvatar())
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder)
                .transform(new CircleTransform())
                .into(doctorAvatar);

        progressBarCircle = findViewById(R.id.progressBarCircle);
        textViewTime = findViewById(R.id.textViewTime);
        TextView doctorInfo = findViewById(R.id.txtDoctorInfo);
        TextView expertiseInfo = findViewById(R.id.txtExpertiseInfo);
        TextView addressInfo = findViewById(R.id.txtAddressInfo);
        TextView turnInfo = findViewById(R.id.txtTurnInfo);
        btnSelectInsurance = findViewById(R.id.btn_select_insurance);
        editTextInsuranceNumber = findViewById(R.id.insuranceNumber);
        radioGroup = findViewById(R.id.radio_group);
        btnFinalBook = findViewById(R.id.btnFinalBook);
        closeView = findViewById(R.id.toolbar_close);

        newPersonLayout = findViewById(R.id.new_person_layout);
        // The another-person section starts hidden, and only the radio listener below makes it
        // visible.
        newPersonLayout.setVisibility(View.GONE);
        newPersonAddedLayout = findViewById(R.id.new_person_added_layout);
        newPersonNotAddedLayout = findViewById(R.id.new_person_not_added_layout);
        btnAddNewPerson = findViewById(R.id.btn_add_new_person);
        txtNewPersonName = findViewById(R.id.txt_new_person_name);
        imgDeleteNewPerson = findViewById(R.id.img_delete_person);
        imgEditNewPerson = findViewById(R.id.img_edit_new_person);

        // set doctor name, expertise category and address
        doctorInfo.setText(selectedDoctor.getName());
        expertiseInfo.setText(selectedDoctor.getExpertiseCategory());
        addressInfo.setText(selectedDoctor.getPolyclinicAddress());

        // persian date of the turn with its start time
        String persianWeekDayWithTime = selectedDate.getPersianDayOfWeek() + " " + selectedDate.getDayOfMonth()
                + " " + selectedDate.getPersianMonth() + " " + selectedDate.getYear() + " ساعت "
                + selectedTurn.getStartTime();

        // When the selected hospital has id 4, the start time is left out and only the date is
        // shown.
        if (preferences.getSelectedHospital() != null && preferences.getSelectedHospital().getId() == 4)
            persianWeekDayWithTime = selectedDate.getPersianDayOfWeek() + " " + selectedDate.getDayOfMonth()
                    + " " + selectedDate.getPersianMonth() + " " + selectedDate.getYear();

        turnInfo.setText(persianWeekDayWithTime);

        // The price picks the button label: 0 gives the confirm text, above 0 the pay text, and a
        // negative price keeps the label from the layout. The same price > 0 test later picks the
        // PaymentStatus value and whether the payment page opens.
        if (selectedTurn.getPaymentStatus().getPrice() == 0)
            btnFinalBook.setText(getString(R.string.confirm_final_book_appointment));
        else if (selectedTurn.getPaymentStatus().getPrice() > 0)
            btnFinalBook.setText(getString(R.string.verify_and_payment));

        txtVisitPrice.setText("هزینه ویزیت: 0 تومان");
        txtVisitPrice.setVisibility(View.GONE);

        long prePay = selectedTurn.getPaymentStatus().getPrePaymentAmount();
        long paymentAppointment = selectedTurn.getPaymentStatus().getAppointmentAmount();
        long paymentReimbursement = selectedTurn.getPaymentStatus().getPrice();

        // The whole payment card hides only when all three amounts are zero or below; otherwise
        // each line hides on its own. Example: prePay 0, appointment fee 2000 and price 0 keep the
        // card with only the appointment-fee line.
        if (prePay <= 0 && paymentAppointment <= 0 && paymentReimbursement <= 0)
            cardViewPayment.setVisibility(View.GONE);

        if (prePay <= 0)
            txtPrePayment.setVisibility(View.GONE);
        else {
            String prePayText = "پیش پرداخت ویزیت: " + prePay + " تومان \n(باقی هزینه " +
                    " زمان ویزیت خواهد بود)";
            txtPrePayment.setText(prePayText);
        }

        if (paymentAppointment <= 0)
            txtAppointmentPrice.setVisibility(View.GONE);
        else {
            String paymentAppointmentText = "هزینه گرفتن نوبت: " + paymentAppointment + " تومان \n(این هزینه صرف پشتیبانی، " +
                    "ارسال پیامک و نگهداری از سامانه می شود)";
            txtAppointmentPrice.setText(paymentAppointmentText);
        }

        if (paymentReimbursement <= 0)
            txtPrice.setVisibility(View.GONE);
        else {
            String paymentReimbursementText = "مبلغ قابل پرداخت: "
                    + paymentReimbursement + " تومان ";
            txtPrice.setText(paymentReimbursementText);
        }

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each switch to the another-person option rereads the stored person, so an add,
                // edit or delete made earlier is reflected. Any other option hides the section
                // without clearing the stored person.
                if (checkedId == R.id.radio_another_person) {
                    newPersonLayout.setVisibility(View.VISIBLE);

                    if (preferences.getAddedNewPerson() == null) {
                        newPersonAddedLayout.setVisibility(View.GONE);
                        newPersonNotAddedLayout.setVisibility(View.VISIBLE);
                    } else {
                        NewPerson person = preferences.getAddedNewPerson();
                        String personName = person.getName() + " " + person.getFamily();
                        txtNewPersonName.setText(personName);

                        newPersonAddedLayout.setVisibility(View.VISIBLE);
                        newPersonNotAddedLayout.setVisibility(View.GONE);
                    }
                } else
                    newPersonLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Every clickable view routes to onClick below; these fields are assigned in initViews, which
     * must run first.
     */
    private void initListeners() {
        btnSelectInsurance.setOnClickListener(this);
        btnFinalBook.setOnClickListener(this);
        closeView.setOnClickListener(this);
        btnAddNewPerson.setOnClickListener(this);
        imgDeleteNewPerson.setOnClickListener(this);
        imgEditNewPerson.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_select_insurance:
                // Opens the picker with the insurances category. The choice does not come back
                // here but is read from preferences in onPostResume.
                Intent intent = new Intent(this, SelectItemActivity.class);
                intent.putExtra("ir.ixrito.patient.CATEGORY", "insurances");
                startActivity(intent);
                break;
            case R.id.btnFinalBook:
                // Booking for another person needs a stored person; without one only a prompt is
                // shown and no request is sent. Any other radio state, including none checked
                // (-1), books for the current user.
                int selectedId = radioGroup.getCheckedRadioButtonId();

                // find which radio button is selected
                if (selectedId == R.id.radio_another_person) {

                    if (preferences.getAddedNewPerson() == null) {
                        AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
                        alertDlg.setMessage("لطفا مشخصات فردی که میخواهید نوبت را برای وی رزرو کنید را وارد نمایید");
                        alertDlg.setPositiveButton("ادامه", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDlg.show();
                    } else {
                        RequestFinalBookAppointment();
                    }
                } else {
                    RequestFinalBookAppointment();
                }
                break;
            case R.id.toolbar_close:
                CheckCancelAppointment();
                break;
            case R.id.btn_add_new_person:
                GetAndCheckNewPersonNationalCode();
                break;
            case R.id.img_delete_person:
                DeleteAddedNewPerson();
                break;
            case R.id.img_edit_new_person:
                // Started without a request code, so onActivityResult does not run when it
                // returns; the shown name changes when the radio listener next rereads
                // preferences.
                startActivity(new Intent(this, AddNewPersonActivity.class));
                break;
        }
    }

    /**
     * Asks before clearing the stored person. On yes it removes the person from preferences and
     * shows the add-person layout again, so a later final-book tap prompts for a person.
     */
    private void DeleteAddedNewPerson() {
        AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
        alertDlg.setMessage("آیا میخواهید این فرد را حذف کنید؟");
        alertDlg.setPositiveButton("بله", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                preferences.setNewPerson(null);
                newPersonAddedLayout.setVisibility(View.GONE);
                newPersonNotAddedLayout.setVisibility(View.VISIBLE);
                dialog.dismiss();
            }
        }).setNegativeButton("خیر", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDlg.show();
    }

    /**
     * Collects a national code in a bottom sheet that reuses the login/signup layout, checks it
     * locally, then asks the server about that code. The three outcomes are the signed-in user
     * (field error, sheet stays open), an existing account (stored as the new person and shown),
     * or no account (stored person cleared and AddNewPersonActivity opened for result with the
     * code).
     */
    private void GetAndCheckNewPersonNationalCode() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View addPersonBottomSheet = layoutInflater.inflate(R.layout.layout_bottom_sheet_login_signup, null);
        TextView txtTitle = addPersonBottomSheet.findViewById(R.id.bottom_sheet_title);
        txtTitle.setText("افزودن فرد جدید");
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        bottomSheetDialog.setContentView(addPersonBottomSheet);
        bottomSheetDialog.show();

        Button btnContinue = addPersonBottomSheet.findViewById(R.id.btn_continue);
        final EditText txtNationalCode = addPersonBottomSheet.findViewById(R.id.nationalcode);
        LinearLayout dismissSheet = addPersonBottomSheet.findViewById(R.id.dismiss_bottom_sheet);

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The token is read on each tap, so it belongs to whoever is signed in at that
                // moment.
                final String token = "Bearer " + mAuthPreferences.GetCurrentUser().getAuthToken();
                final String nationalCode = txtNationalCode.getText().toString();

                // check param is valid
                if (nationalCode.length() != 10) {
                    txtNationalCode.setError(getString(R.string.prompt_enter_nationalcode));
                    return;
                }

                if (!Utils.IsValidNationalCode(nationalCode)) {
                    txtNationalCode.setError(getString(R.string.prompt_incorrect_nationalcode));
                    return;
                }

                String url = UrlHelper.HOST + "/api/public/users/newuser/" + nationalCode + "/status";

                // The progress dialog cannot be canceled by the user; both the response and the
                // error listener dismiss it.
                final ProgressDialog loading = ProgressDialog.show(FinalBookActivity.this,
                        "", "لطفا صبور باشید", false, false);

                // Request the status of the national code.
                JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                loading.dismiss();
                                try {
                                    // All six keys are read before any branching. If one is
                                    // missing, the JSONException path only prints the trace, so
                                    // the sheet stays open and nothing is stored.
                                    boolean isExistUser = response.getBoolean("ExistUser");
                                    String firstName = response.getString("FirstName");
                                    String lastName = response.getString("LastName");
                                    int gender = response.getInt("Gender");
                                    String mobile = response.getString("Mobile");
                                    boolean isCurrentUser = response.getBoolean("IsCurrentUser");

                                    if (isCurrentUser) {
                                        txtNationalCode.setError(getString(R.string.prompt_new_user_is_current_user));
                                    } else {
                                        // check if the person already has an account
                                        if (isExistUser) {
                                            NewPerson newPerson = new NewPerson(nationalCode, firstName, lastName,
                                                    gender, mobile, isExistUser);
                                            preferences.setNewPerson(newPerson);

                                            String newPersonName = newPerson.getName() + " " + newPerson.getFamily();
                                            txtNewPersonName.setText(newPersonName);
                                            newPersonAddedLayout.setVisibility(View.VISIBLE);
                                            newPersonNotAddedLayout.setVisibility(View.GONE);

                                            bottomSheetDialog.dismiss();
                                        } else {
                                            // Clearing first means a person kept from an earlier
                                            // lookup cannot be booked under this unknown code.
                                            preferences.setNewPerson(null);

                                            Intent intent = new Intent(FinalBookActivity.this, AddNewPersonActivity.class);
                                            intent.putExtra("ir.ixrito.patient.extra.NATIONALCODE", nationalCode);
                                            startActivityForResult(intent, REQUEST_ADD_NEW_PERSON);
                                            bottomSheetDialog.dismiss();
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading.dismiss();
                        Toast.makeText(FinalBookActivity.this, "Fail Job...", Toast.LENGTH_SHORT).show();
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Authorization", token);
                        return headers;
                    }

                    @Override
                    public String getBodyContentType() {
                        return "application/x-www-form-urlencoded";
                    }
                };

                // Set the timeout for this request
                jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(Config.RequestsTimeOut, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                // Add the request to the RequestQueue.
                VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsObjRequest);
            }
        });
        // The dismiss row closes the sheet without touching the stored person.
        dismissSheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
            }
        });
    }


    /**
     * Shows the cancel prompt, on a screen not yet destroyed, only while fewer whole minutes than
     * the stored expiry have passed since the local reservation. Example: reserved at 10:00 with
     * expiry 5, a call at 10:03 gives 3 and shows the prompt, while a call at 10:05 gives 5 and
     * does nothing. With no stored turn, finish() is called and minutePast stays 5, so the prompt
     * still shows if the stored expiry is above 5.
     */
    private void CheckCancelAppointment() {
        int minutePast = 5;
        ReservedTurn localTurn = preferences.getSelectedLocalTurn();

        if (localTurn != null) {
            // get minutes that passed since the turn was reserved
            minutePast = Minutes
                    .minutesBetween(new LocalDateTime(localTurn.getLocalReservationDateTime()), new LocalDateTime())
                    .getMinutes();
        } else
            finish();
        Log.i("MinutesPast", String.valueOf(minutePast));

        // if minute past smaller than expire minute show alert to cancel appointment
        if (minutePast < preferences.getExpiredIPAMinutes() && !isDestroyed()) {
            AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
            alertDlg.setTitle("انصراف از نوبت");
            alertDlg.setMessage("آیا میخواهید نوبت انتخاب شده را لغو کنید؟");
            alertDlg.setPositiveButton("بله", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    RequestCancelAppointment();
                    dialog.dismiss();
                }
            }).setNegativeButton("خیر", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDlg.show();
        }
    }

    /**
     * Posts a cancel for the held turn, identified by service supply, date, start time and the
     * server's reservation time. A body with an error code only toasts its message, leaving the
     * screen and the stored turn in place. Otherwise the stored turn is cleared, the expiry reset
     * and the screen finished.
     */
    private void RequestCancelAppointment() {
        final String token = "Bearer " + mAuthPreferences.GetCurrentUser().getAuthToken();

        final ProgressDialog loading = ProgressDialog.show(FinalBookActivity.this,
                "", "در حال لغو نوبت", false, false);
        StringRequest backRequest = new StringRequest(Request.Method.POST, UrlHelper.HOST + "/api/public/turns/cancel",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // loading.dismiss sits after the try/catch, so it runs after both a parsed
                        // response and a parse error.
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.has("BanobatErrorCode")) {
                                int errorCode = object.getInt("BanobatErrorCode");
                                String errorMessage = object.getString("BanobatErrorMessage");
                                Toast.makeText(FinalBookActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                            } else {
                                String message = object.getString("Message");
                                Toast.makeText(FinalBookActivity.this, message, Toast.LENGTH_SHORT).show();
                                preferences.setExpiredIPAMinutes(Config.DefaultExpirationIPAMinutes);
                                preferences.setSelectedLocalTurn(null);
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        loading.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // no network response when the request failed before reaching the server
                String statusCode = error.networkResponse != null ? String.valueOf(error.networkResponse.statusCode) : "";
                Toast.makeText(FinalBookActivity.this, "Volley Error..." + statusCode, Toast.LENGTH_SHORT).show();
                loading.dismiss();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", token);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("ServiceSupplyId", String.valueOf(selectedDoctor.getServiceSupplyId()));
                params.put("Date", selectedTurn.getDate());
                params.put("StartTime", selectedTurn.getStartTime());
                params.put("ReservationTime", selectedTurn.getRemoteReservationDateTime());
                // Along with the turn fields, this flag is always sent as true.
                params.put("IsForIndependentDoctor", "true");
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded";
            }
        };

        // Set the timeout for this request
        backRequest.setRetryPolicy(new DefaultRetryPolicy(Config.RequestsTimeOut, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Add the request to the RequestQueue.
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(backRequest);
    }

    /**
     * Builds the final-book form from the radio choice, stored person, stored insurance and held
     * turn, and posts it. With an AppointmentId other than -1, a priced turn opens the payment URL
     * through a browser Intent, and a free turn shows the success dialog. Any response without an
     * error code clears the stored turn and resets the expiry, even when AppointmentId is -1.
     */
    private void RequestFinalBookAppointment() {
        final CurrentUser currentUser = mAuthPreferences.GetCurrentUser();
        final String token = "Bearer " + currentUser.getAuthToken();
        final boolean isForCurrentUser;
        int selectedId = radioGroup.getCheckedRadioButtonId();
        // getSelectedHealthService is dereferenced directly, so a health service must already be
        // stored when this runs.
        int healthServiceId = preferences.getSelectedHealthService().getId();
        // Example: price 50000 sends PaymentStatus 2, while price 0 or less sends 0.
        int isPayPort = selectedTurn.getPaymentStatus().getPrice() > 0 ? 2 : 0;
        String nationalCode = currentUser.getNationalCode();

        // For the current user these stay empty and the national code comes from the signed-in
        // account, so empty name, family, phone and gender are sent.
        String firstName = "";
        String lastName = "";
        String mobile = "";
        String gender = "";

        if (selectedId == R.id.radio_another_person) {
            isForCurrentUser = false;

            NewPerson newPerson = preferences.getAddedNewPerson();
            firstName = newPerson.getName();
            lastName = newPerson.getFamily();
            // Gender 0 maps to the first label and every other value to the second.
            gender = newPerson.getGender() == 0 ? "مرد" : "زن";
            nationalCode = newPerson.getNationalCode();
            mobile = newPerson.getMobile();
        } else
            isForCurrentUser = true;

        // get user insurance that select in insurance button
        String insuranceId = preferences.getSelectedInsurance() != null ? String.valueOf(preferences.getSelectedInsurance().getId()) : "";

         final ProgressDialog loading = ProgressDialog.show(FinalBookActivity.this,
                "", "لطفا صبور باشید", false, false);
        // The anonymous request class reads these values, so they are copied into final locals.
        final String finalFirstName = firstName;
        final String finalLastName = lastName;
        final String finalNationalCode = nationalCode;
        final String finalMobile = mobile;
        final int finalPayPort = isPayPort;
        final String finalGender = gender;
        final String finalInsurance = insuranceId;
        StringRequest finalBookRequest = new StringRequest(Request.Method.POST, UrlHelper.HOST + "/api/public/turns/finalbookappointment",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.has("BanobatErrorCode")) {
                                int errorCode = object.getInt("BanobatErrorCode");
                                String errorMessage = object.getString("BanobatErrorMessage");
                                Toast.makeText(FinalBookActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                            } else {
                                String message = object.getString("Message");
                                // getLong and getInt throw if AppointmentId, TimeToPayment or
                                // QueueNumber is missing, which skips the preference reset below
                                // and only prints the trace.
                                long appointmentId = object.getLong("AppointmentId");
                                int paymentPeriod = object.getInt("TimeToPayment");
                                int queueNumber = object.getInt("QueueNumber");

                                // With AppointmentId -1 neither the payment page nor the success
                                // dialog appears, but the held turn is still cleared below.
                                if (appointmentId != -1) {
                                    if (selectedTurn.getPaymentStatus().getPrice() > 0) {
                                        // Example: id 812 and price 50000 give UrlHelper.HOST +
                                        // /public/payment?turnId=812&price=50000&fromMobile=true.
                                        // The page opens through ACTION_VIEW, and this screen
                                        // stays open behind it.
                                        String url = UrlHelper.HOST + "/public/payment?turnId=" + appointmentId + "&price="
                                                + selectedTurn.getPaymentStatus().getPrice() + "&fromMobile=true";

                                        Intent i = new Intent(Intent.ACTION_VIEW);
                                        i.setData(Uri.parse(url));
                                        startActivity(i);
                                    } else { // final book appointment without pay amount
                                        // The attendance note is appended only when QueueNumber is
                                        // not -1; otherwise the dialog shows the message followed
                                        // by an empty note.
                                        String turnNumberDescription = queueNumber != -1 ? "لطفا سعی کنید حدودا نیم ساعت قبل از موعد مقرر حضور داشته باشید. \n" +
                                                "در صورتی که امکان حضور ندارید حتما قبل از موعد مقرر از طریق منو \"من\" در پایین صفحه اصلی و انتخاب گزینه نوبت های من، اقدام به لغو نوبت کنید." : "";

                                        AlertDialog.Builder alertDlg = new AlertDialog.Builder(FinalBookActivity.this);

                                        View view = getLayoutInflater().inflate(R.layout.dialog_success, null);
                                        TextView titleMessage = view.findViewById(R.id.txt_message);
                                        titleMessage.setText(message + " - " + turnNumberDescription);

                                        Button btnContinue = view.findViewById(R.id.btn_continue);
                                        btnContinue.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // RESULT_OK tells the caller the turn was booked.
                                                setResult(RESULT_OK);
                                                finish();
                                            }
                                        });
                                        alertDlg.setView(view);
                                        alertDlg.show();

                                        Toast.makeText(FinalBookActivity.this, message, Toast.LENGTH_SHORT).show();
                                    }
                                }

                                // This runs for every response without an error code, so a later
                                // back or close tap finds no stored turn and
                                // CheckCancelAppointment finishes the screen.
                                preferences.setExpiredIPAMinutes(Config.DefaultExpirationIPAMinutes);
                                preferences.setSelectedLocalTurn(null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        loading.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
               // no network response when the request failed before reaching the server
               String statusCode = error.networkResponse != null ? String.valueOf(error.networkResponse.statusCode) : "";
               Toast.makeText(FinalBookActivity.this, "ثبت نهایی نوبت با خطا مواجه شده است:" + statusCode, Toast.LENGTH_SHORT).show();
            loading.dismiss();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", token);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Sent as the string true or false, from the radio choice captured before the
                // request was built.
                params.put("IsForCurrentUser", isForCurrentUser ? "true" : "false");
                params.put("ServiceSupplyId", String.valueOf(selectedDoctor.getServiceSupplyId()));
                params.put("Date", selectedTurn.getDate());
                params.put("StartTime", selectedTurn.getStartTime());
                params.put("EndTime", selectedTurn.getEndTime());
                params.put("Name", finalFirstName);
                params.put("Family", finalLastName);
                params.put("NationalCode", finalNationalCode);
                params.put("PhoneNumber", finalMobile);
                params.put("Gender", finalGender);
                params.put("Email", "");
                params.put("InsuranceId", finalInsurance);
                // Read inside getParams, which Volley calls when it builds the body, so it holds
                // the field's text at that time rather than a copy made up front.
                params.put("InsuranceNumber", editTextInsuranceNumber.getText().toString());
                // The server's reservation time is sent with the turn, while the local reservation
                // time is used only for the cancel-window check.
                params.put("ReservationTime", selectedTurn.getRemoteReservationDateTime());
                params.put("PaymentStatus", String.valueOf(finalPayPort));
                params.put("HealthServiceId", String.valueOf(healthServiceId));
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded";
        }
        };

        // Set the timeout for this request
        finalBookRequest.setRetryPolicy(new DefaultRetryPolicy(Config.RequestsTimeOut, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Add the request to the RequestQueue.
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(finalBookRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The person is read back from preferences rather than from the result Intent; a result
        // other than RESULT_OK changes nothing here.
        if (requestCode == REQUEST_ADD_NEW_PERSON && resultCode == RESULT_OK) {
            NewPerson newPerson = preferences.getAddedNewPerson();
            txtNewPersonName.setText(newPerson.getName() + " " + newPerson.getFamily());
            newPersonAddedLayout.setVisibility(View.VISIBLE);
            newPersonNotAddedLayout.setVisibility(View.GONE);
        }
        if (requestCode == REQUEST_PAY_MONEY && resultCode == RESULT_OK) {
            Toast.makeText(this, "پرداخت با موفقیت انجام شد", Toast.LENGTH_SHORT).show();
        } else if (requestCode == REQUEST_PAY_MONEY && resultCode == RESULT_CANCELED) {
            Toast.makeText(this, "عملیات پرداخت با خطا مواجه شده است و نوبت شما رزرو نهایی نشده است", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Runs after every resume, including the return from SelectItemActivity, so the button
        // shows the insurance stored in preferences. With none stored, the insurance-number field
        // is emptied as well.
        btnSelectInsurance.requestFocus();

        CommonModel selectedInsurance = preferences.getSelectedInsurance();
        if (selectedInsurance == null) {
            btnSelectInsurance.setText("انتخاب بیمه");
            editTextInsuranceNumber.setText("");
        }
        else{
            String insuranceMessage = "بیمه " + selectedInsurance.getName();
            btnSelectInsurance.setText(insuranceMessage);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown ends with the screen, so it can neither show its dialog on it nor drop a
        // turn held later.
        stopCountDownTimer();
        // Leaving the screen by any route goes through the same cancel-window check as the close
        // button; here it shows no prompt.
        CheckCancelAppointment();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly. The screen closes only
        // through finish in CheckCancelAppointment or after a successful cancel, and once the
        // cancel window has passed the back key does nothing.
        CheckCancelAppointment();
    }

    /**
     * Restarts the countdown from timeCountInMilliSeconds without resetting the progress bar range
     * or timerStatus.
     */
    private void reset() {
        stopCountDownTimer();
        startCountDownTimer();
    }

    /**
     * Toggles between starting and cancelling. Starting first recomputes the length and fills the
     * progress bar, so the first tick counts down from full.
     */
    private void startStop() {
        if (timerStatus == TimerStatus.STOPPED) {
            setTimerValues();
            setProgressBarValues();
            timerStatus = TimerStatus.STARTED;
            startCountDownTimer();
        } else {
            timerStatus = TimerStatus.STOPPED;
            stopCountDownTimer();
        }
    }

    private void setTimerValues() {
        timeCountInMilliSeconds = expiredIPAMinutes * 1000 * 60;
    }

    private void startCountDownTimer() {
        // Ticks once a second. Example with 5 minutes: at 125000 ms left the text reads 02:05 and
        // the bar shows 125 of 300.
        countDownTimer = new CountDownTimer(timeCountInMilliSeconds, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                textViewTime.setText(hmsTimeFormatter(millisUntilFinished));
                progressBarCircle.setProgress((int) (millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // On expiry the bar refills, the stored turn is cleared and the expiry reset, so
                // onResume and CheckCancelAppointment later find no turn and close the screen.
                setProgressBarValues();
                timerStatus = TimerStatus.STOPPED;
                preferences.setExpiredIPAMinutes(Config.DefaultExpirationIPAMinutes);
                preferences.setSelectedLocalTurn(null);

                AlertDialog.Builder alertDlg = new AlertDialog.Builder(FinalBookActivity.this);

                View view = getLayoutInflater().inflate(R.layout.dialog_book_canceled, null);
                Button btnContinue = view.findViewById(R.id.btn_continue);
                btnContinue.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // RESULT_CANCELED tells the caller the held turn lapsed.
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                });
                alertDlg.setView(view);
                alertDlg.show();

            }
        }.start();
    }

    /**
     * countDownTimer is assigned in startCountDownTimer, which startStop calls from onCreate
     * before onDestroy can reach here.
     */
    private void stopCountDownTimer() {
        countDownTimer.cancel();
    }

    private void setProgressBarValues() {
        // Max and current progress are both in seconds, matching the millisUntilFinished / 1000
        // set on each tick.
        progressBarCircle.setMax((int) timeCountInMilliSeconds / 1000);
        progressBarCircle.setProgress((int) timeCountInMilliSeconds / 1000);
    }

    private String hmsTimeFormatter(long milliSeconds) {

        // Keeps only the minutes within the hour and the seconds within the minute, so hours are
        // dropped: 3723000 ms (1 h 2 m 3 s) becomes 02:03.
        String hms = String.format("%02d:%02d",
        TimeUnit.MILLISECONDS.toMinutes(milliSeconds) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(milliSeconds)),
                TimeUnit.MILLISECONDS.toSeconds(milliSeconds) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliSeconds)));
        return hms;
    }
}
