/*
 * Lets a patient find and temporarily reserve an appointment turn with the doctor and health
 * service stored in MainPreferences. onResume fetches the reservation status and shows one of five
 * mutually exclusive layouts. In custom mode, SetLocalDate turns a chosen or stepped date into the
 * stored SelectedDate, and RequestBookableTurns fills the grid from the server. Tapping a turn
 * runs CheckLoginStatusAndReserve, which either blocks, sends the user to login or sign-up by
 * national code, or calls RequestReserveTurn, whose success opens FinalBookActivity. An OK result
 * from that activity reloads the turns for the stored date.
 */
package ir.ixrito.banobatpatient;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;

import es.dmoral.toasty.Toasty;

import ir.ixrito.banobatpatient.accountmanager.AccountUtils;
import ir.ixrito.banobatpatient.accountmanager.LoginActivity;
import ir.ixrito.banobatpatient.accountmanager.SignUpActivity;
import ir.ixrito.banobatpatient.connection.VolleySingleton;
import ir.ixrito.banobatpatient.extended.CustomRecyclerViewItemTouchListener;
import ir.ixrito.banobatpatient.extended.RecyclerViewItemClickListener;
import ir.ixrito.banobatpatient.extended.adapters.TurnsRecyclerViewAdapter;
import ir.ixrito.banobatpatient.models.CurrentUser;
import ir.ixrito.banobatpatient.models.Doctor;
import ir.ixrito.banobatpatient.models.Pay;
import ir.ixrito.banobatpatient.models.ReservedTurn;
import ir.ixrito.banobatpatient.models.SelectedDate;
import ir.ixrito.banobatpatient.models.Turn;
import ir.ixrito.banobatpatient.storage.AuthPreferences;
import ir.ixrito.banobatpatient.storage.MainPreferences;
import ir.ixrito.banobatpatient.utils.Config;
import ir.ixrito.banobatpatient.utils.DateActions;
import ir.ixrito.banobatpatient.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.LocalDateTime;
import org.joda.time.Minutes;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import ir.ixrito.banobatpatient.utils.UrlHelper;

/**
 * Implements OnDateSetListener so the Persian date picker opened from btnSelectDate reports back
 * through onDateSet. The selected doctor, health service, hospital and date live in preferences
 * rather than in fields, so every request reads them at call time.
 */
public class ReserveAppointmentFragment extends Fragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Request code used when the account manager hands back an intent in GetAuthTokenCallback.
     */
    private static final int REQ_SIGNUP = 1;
    /**
     * Request code for FinalBookActivity; onActivityResult reacts only to this code, and only to
     * an OK result under it, by reloading the bookable turns for the stored date.
     */
    private static final int REQ_FINAL_BOOK = 2;

    /**
     * The fragment argument representing the section number for this
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Tag under which the date picker dialog is shown in the activity's fragment manager.
     */
    private static final String DATEPICKER = "DatePickerDialog";
    /**
     * Static, so it is shared by every instance of this fragment; onCreate resets it to an empty
     * string and GetAuthTokenCallback fills it from the account manager result.
     */
    private static String authToken;

    // Reference to your account preferences
    private AuthPreferences mAuthPreferences;

    // Reference to the @AccountManager
    private AccountManager mAccountManager;

    /**
     * These layouts are switched by the Show* methods, so that a call with true leaves exactly one
     * of them visible.
     */
    private View firstAvailableView;
    /**
     * Shown when the status says the doctor has no available turns, or when the reservation type
     * is one this code does not handle.
     */
    private View withoutTurnView;

    // the layout that represent when Selected doctor doesn't available
    private View doctorNotAvailableView;

    // the layout that represent that doctor support Custom reservation
    private View customReserveView;

    /**
     * Filled by ShowErrorLayout with an icon, a title and a description.
     */
    private View errorView;
    private TextView txtErrorTitle;
    private TextView txtErrorDescription;
    private ImageView imgErrorIcon;

    /**
     * Visible only between ShowProgress(true) and the next Show* call, since each of those sets it
     * to GONE.
     */
    private ProgressBar progressBar;

    /**
     * Filled by ShowFirstAvailableTurnLayout with the first free turn's start time and with its
     * weekday and date.
     */
    private TextView txtFirstTurnTime;
    private TextView txtFirstTurnDate;
    /**
     * Its click listener is replaced on each FirstAvailable status response, so that it reserves
     * the turn from the latest response.
     */
    private Button btnReserveFirstTurn;
    /**
     * Its text doubles as the current date in year-month-day form: the prev and next handlers
     * parse it, so it must hold a parseable date whenever they are visible.
     */
    private Button btnSelectDate;
    /**
     * Hidden until a date is known, because their handlers split the date button's text into
     * numbers.
     */
    private View btnNextDate;
    private View btnPrevDate;

    /**
     * Meant to be visible only while the selected date differs from the doctor's first turn date;
     * SetLocalDate and GotoFirstTurnDate toggle it.
     */
    Button btnGotoFirstTurnDate;
    /**
     * Tells the user whether the last bookable-turns reply contained any turns.
     */
    TextView txtNotify;

    /**
     * Holds the selected doctor, health service, hospital, date, locally reserved turn and expiry
     * minutes that the requests here read and write.
     */
    private MainPreferences preferences;

    /**
     * Empty public constructor, which the framework needs to re-create the fragment.
     */
    public ReserveAppointmentFragment() {
    }

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static ReserveAppointmentFragment newInstance(int sectionNumber) {
        ReserveAppointmentFragment fragment = new ReserveAppointmentFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Static and replaced by every RequestBookableTurns call. The grid's click listener indexes
     * into it, and it is the same list object handed to the adapter, so a tapped position maps to
     * the turn shown there.
     */
    private static ArrayList<Turn> turnList;
    private RecyclerView turnsRecyclerView;
    private RecyclerView.Adapter turnRecyclerViewAdapter;
    /**
     * Built in onCreate with a column count from CalculateColumnsForGridLayoutManager, then
     * attached to the grid in onCreateView.
     */
    private GridLayoutManager turnsLayoutManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Clears any token left by an earlier instance, since the field is static.
        authToken = "";

        // Source of the current user and its auth token, which are checked before any reservation.
        mAuthPreferences = new AuthPreferences(getContext());
        // Used by GetAuthTokenCallback to add an account and set its token.
        mAccountManager = AccountManager.get(getContext());

        preferences = new MainPreferences(getActivity());

        // Create the layout manager class for RecyclerView
        turnsLayoutManager = new GridLayoutManager(getContext(), CalculateColumnsForGridLayoutManager());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching, because a fragment returns its root and the framework adds
        // it to the container.
        View rootView = inflater.inflate(R.layout.fragment_reserve_appointment, container, false);

        ButterKnife.bind(this, rootView);

        doctorNotAvailableView = rootView.findViewById(R.id.layout_doctor_not_available);

        firstAvailableView = rootView.findViewById(R.id.layout_first_turn);

        withoutTurnView = rootView.findViewById(R.id.layout_without_turn);

        customReserveView = rootView.findViewById(R.id.layout_custom_reserve_type);

        errorView = rootView.findViewById(R.id.error_layout);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);

        txtFirstTurnTime = (TextView) rootView.findViewById(R.id.txt_first_turn_time);

        txtFirstTurnDate = (TextView) rootView.findViewById(R.id.txt_first_turn_date);

        btnReserveFirstTurn = (Button) rootView.findViewById(R.id.btn_reserve_first_available_turn);

        btnSelectDate = (Button) rootView.findViewById(R.id.btn_select_date);

        btnNextDate = rootView.findViewById(R.id.button_next_date);

        btnPrevDate = rootView.findViewById(R.id.button_prev_date);

        txtNotify = (TextView) rootView.findViewById(R.id.txt_notify);

        imgErrorIcon = (ImageView) rootView.findViewById(R.id.img_error_icon);

        txtErrorTitle = (TextView) rootView.findViewById(R.id.txt_error_title);

        txtErrorDescription = (TextView) rootView.findViewById(R.id.txt_error_description);

        turnsRecyclerView = (RecyclerView) rootView.findViewById(R.id.turns_recycler_view);
        turnsRecyclerView.setLayoutManager(turnsLayoutManager);
        // Item clicks are detected by the custom touch listener rather than by the adapter, and
        // report the adapter position of the tapped cell.
        turnsRecyclerView.addOnItemTouchListener(

                new CustomRecyclerViewItemTouchListener(getActivity(), turnsRecyclerView, new RecyclerViewItemClickListener() {

                    @Override
                    public void onClick(View view, final int position) {

                        // Reads from the static list; RequestBookableTurns attaches its adapter to
                        // this same list object, so the position matches the displayed turn.
                        Turn selectedTurn = turnList.get(position);

                        // Reservation goes through the expiry and login checks rather than
                        // straight to the server.
                        CheckLoginStatusAndReserve(selectedTurn);

                    }

                    @Override
                    public void onLongClick(View view, int position) {
                    }
                })
        );


        /*
         * Restore the previously selected date, if there is one,
         * otherwise ask the user to select a date
         */

        SelectedDate selectedDate = preferences.getSelectedDate();
        // With no stored date, the prev and next buttons stay hidden, because the button text
        // would then be a prompt that SetLocalDate could not split into year, month and day.
        if (selectedDate == null) {

            btnSelectDate.setText(R.string.select_date);
            btnPrevDate.setVisibility(View.INVISIBLE);
            btnNextDate.setVisibility(View.INVISIBLE);

        } else {

            // Shows the stored date text so that the prev and next handlers can parse it.
            btnSelectDate.setText(selectedDate.getDate());

            btnNextDate.setVisibility(View.VISIBLE);
            btnPrevDate.setVisibility(View.VISIBLE);

        }


        btnPrevDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The button text is the single record of the current date, so stepping always
                // starts from what the user sees.
                String dateString = ReserveAppointmentFragment.this.btnSelectDate.getText().toString();
                // SetLocalDate moves the date back one day, stores it, updates the button and
                // returns the new text, so the request and the display agree.
                dateString = ReserveAppointmentFragment.this.SetLocalDate(dateString, DateActions.Prev);
                RequestBookableTurns(dateString);

            }
        });

        // Same as the previous-day handler, one day forward.
        btnNextDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                String dateString = ReserveAppointmentFragment.this.btnSelectDate.getText().toString();
                dateString = ReserveAppointmentFragment.this.SetLocalDate(dateString, DateActions.Next);
                RequestBookableTurns(dateString);

            }
        });

        return rootView;
    }


    /**
     * Runs on every resume, so the status and layout are refreshed after returning from login,
     * sign-up or any other screen.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Request the reservation status of the selected doctor and health service
        RequestReservationStatus();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Parses a year-month-day string, optionally moves it by one day, then stores and shows the
     * result. Returns the calendar's short form with dashes, which callers may use for the next
     * request. Needs preferences and the date buttons, so it can run only after onCreateView.
     */
    private String SetLocalDate(String dateString, DateActions dateAction) {


        // Starts from today; setPersianDate below overwrites the date.
        PersianCalendar date = new PersianCalendar();

        // Expects three numeric parts; any other text throws from parseInt or from the array
        // index.
        final String[] dateParts = dateString.split("-");

        final int year = Integer.parseInt(dateParts[0]);
        // The month is passed as a zero-based index, matching onDateSet, which adds 1 to the
        // picker's month when it builds the string.
        final int month = Integer.parseInt(dateParts[1]) - 1;
        final int dayOfMonth = Integer.parseInt(dateParts[2]);

        date.setPersianDate(year, month, dayOfMonth);

        // NoAction keeps the parsed day; Next and Prev add or subtract one day on the Persian
        // calendar.
        if (dateAction == DateActions.Next)
            date.addPersianDate(PersianCalendar.DATE, 1);
        else if (dateAction == DateActions.Prev)
            date.addPersianDate(PersianCalendar.DATE, -1);

        // Replacing the slashes gives the dash form that the prev/next parsing and the turns URL
        // use.
        dateString = date.getPersianShortDate().replace('/', '-');

        final String weekDay = date.getPersianWeekDayName();
        final String monthString = date.getPersianMonthName();
        final int persianDay = date.getPersianDay();

        // Skipped when the fragment is detached, since the toast needs the activity.
        if (getActivity() != null)
            Toasty.info(getActivity(),
                    weekDay + " " + persianDay + " " + monthString,
                    Toast.LENGTH_LONG).show();

        // Day and year are stored as text, and the year is taken from the calendar after the
        // shift.
        SelectedDate selectedDate = new SelectedDate(dateString, weekDay, monthString,
                String.valueOf(persianDay), String.valueOf(date.getPersianYear()));

        preferences.setSelectedDate(selectedDate);

        // Written back to the button so that the next prev/next press starts from this date.
        btnSelectDate.setText(dateString);

        // Set the visibility of previous button
        if (btnPrevDate.getVisibility() == View.INVISIBLE || btnPrevDate.getVisibility() == View.GONE)
            btnPrevDate.setVisibility(View.VISIBLE);

        // Set the visibility of next button
        if (btnNextDate.getVisibility() == View.INVISIBLE || btnNextDate.getVisibility() == View.GONE)
            btnNextDate.setVisibility(View.VISIBLE);


        // Set the visibility of Goto first turn date button
        Doctor doctor = preferences.getSelectedDoctor();
        // The go-to-first-date button is hidden when the date equals the doctor's first turn date
        // by exact text equality, shown otherwise, and left untouched when no first date is
        // stored.
        if (doctor != null) {

            String firstDate = doctor.getFirstTurnDate();
            if (firstDate != null && !firstDate.equalsIgnoreCase("")) {
                if (firstDate.equals(dateString))
                    btnGotoFirstTurnDate.setVisibility(View.GONE);
                else
                    btnGotoFirstTurnDate.setVisibility(View.VISIBLE);
            }
        }

        return dateString;
    }

    /**
     * Turns a year-month-day string into weekday, day number and month name for a toast, without
     * storing anything.
     */
    private String getPersianDateString(String date) {

        PersianCalendar pdate = new PersianCalendar();
        final String[] dateParts = date.split("-");

        final int year = Integer.parseInt(dateParts[0]);
        final int month = Integer.parseInt(dateParts[1]) - 1;
        final int dayOfMonth = Integer.parseInt(dateParts[2]);

        pdate.setPersianDate(year, month, dayOfMonth);

        final String weekDay = pdate.getPersianWeekDayName();
        final String monthString = pdate.getPersianMonthName();
        final int persianDay = pdate.getPersianDay();

        return weekDay + " " + persianDay + " " + monthString;
    }

    /**
     * Called by the date picker that is opened in the Custom case.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

        // The picker's month is zero-based, so monthOfYear 6 is written as 7; day and month are
        // not zero-padded here.
        final String mDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;

        // Stores and displays the date; the short form it returns is discarded.
        SetLocalDate(mDate, DateActions.NoAction);

        // The request uses mDate as built above, not the string that SetLocalDate returned.
        RequestBookableTurns(mDate);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == REQ_FINAL_BOOK) {

            // Reads the stored date, which RequestReserveTurn also sent with the reservation.
            RequestBookableTurns(preferences.getSelectedDate().getDate());

        }
    }

    /**
     * Jumps to the doctor's first free date saved by the Custom status response: stores it, shows
     * it, hides its own button and loads that day's turns.
     */
    public void GotoFirstTurnDate() {

        Doctor doctor = preferences.getSelectedDoctor();
        // Does nothing when no first date has been saved.
        if (doctor.getFirstTurnDate() != null && !doctor.getFirstTurnDate().equalsIgnoreCase("")) {

            PersianCalendar date = new PersianCalendar();

            // The saved first date already uses dashes, because the status handler replaced the
            // slashes before storing it.
            final String[] dateParts = doctor.getFirstTurnDate().split("-");

            final int year = Integer.parseInt(dateParts[0]);
            final int month = Integer.parseInt(dateParts[1]) - 1;
            final int dayOfMonth = Integer.parseInt(dateParts[2]);

            date.setPersianDate(year, month, dayOfMonth);


            String dateString = date.getPersianShortDate().replace('/', '-');

            final String weekDay = date.getPersianWeekDayName();
            final String monthString = date.getPersianMonthName();
            final int persianDay = date.getPersianDay();

            if (getActivity() != null)
                Toasty.info(getActivity(),
                        weekDay + " " + persianDay + " " + monthString,
                        Toast.LENGTH_LONG).show();

            // No day is shifted here, and the stored year is the parsed one.
            SelectedDate selectedDate = new SelectedDate(dateString, weekDay, monthString,
                    String.valueOf(persianDay), String.valueOf(year));

            preferences.setSelectedDate(selectedDate);

            // The button gets the saved string itself, not the calendar's reformatted one, and the
            // request below uses that same string.
            btnSelectDate.setText(doctor.getFirstTurnDate());

            // Set the visibility of previous button
            if (btnPrevDate.getVisibility() == View.INVISIBLE || btnPrevDate.getVisibility() == View.GONE)
                btnPrevDate.setVisibility(View.VISIBLE);

            // Set the visibility of next button
            if (btnNextDate.getVisibility() == View.INVISIBLE || btnNextDate.getVisibility() == View.GONE)
                btnNextDate.setVisibility(View.VISIBLE);

            // Hide go to first turn date button
            btnGotoFirstTurnDate.setVisibility(View.GONE);

            RequestBookableTurns(doctor.getFirstTurnDate());
        }
    }

    /**
     * Fetches which booking mode applies to the selected doctor and health service, and picks the
     * layout for it. Requires a selected doctor and health service in preferences.
     */
    private void RequestReservationStatus() {

        // Path is doctors, then service supply id, then health service id, then
        // reservation/status.
        String strUrl = UrlHelper.HOST + "/api/public/doctors/"
                + preferences.getSelectedDoctor().getServiceSupplyId() + "/"
                + preferences.getSelectedHealthService().getId() + "/reservation/status";

        // Hides every layout while waiting; each success branch then shows one layout, which also
        // hides the bar.
        ShowProgress(true);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, strUrl, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        try {

                            // An unavailable doctor ends the decision here, and the other fields
                            // are not read.
                            final boolean isDoctorAvailable = response.getBoolean("IsDoctorAvailable");

                            if (!isDoctorAvailable) {

                                ShowDoctorNotAvailableLayout(true);

                            } else {

                                // Read only when the doctor is available.
                                final boolean haveAvailableTurns = response.getBoolean("HaveAvailableTurns");

                                if (!haveAvailableTurns) {

                                    ShowWithoutTurnLayout(true);


                                } else {

                                    // Only FirstAvailable and Custom are handled; any other value
                                    // falls back to the no-turns layout.
                                    final String selectedReservationType = response.getString("ReservationType");


                                    switch (selectedReservationType) {

                                        case "FirstAvailable":


                                            // Android's org.json returns a JSON null as the text
                                            // null from getString, so this test skips the branch
                                            // when the server sends no turn; no layout is switched
                                            // in that case.
                                            if (!response.getString("FirstAvailableTurn").equalsIgnoreCase("null")) {

                                                JSONObject firstAvailableTurn = response.getJSONObject("FirstAvailableTurn");

                                                final String dayOfWeek = firstAvailableTurn.getString("DayOfWeek");
                                                final String date = firstAvailableTurn.getString("Date");
                                                final String startTime = firstAvailableTurn.getString("StartTime");
                                                final String endTime = firstAvailableTurn.getString("EndTime");

                                                final Turn turn = new Turn(startTime, endTime);

                                                PersianCalendar pdate = new PersianCalendar();

                                                // This date arrives with slashes, unlike the dashed
                                                // strings used elsewhere.
                                                final String[] dateParts = date.split("/");

                                                final int year = Integer.parseInt(dateParts[0]);
                                                final int month = Integer.parseInt(dateParts[1]) - 1;
                                                final int dayOfMonth = Integer.parseInt(dateParts[2]);

                                                pdate.setPersianDate(year, month, dayOfMonth);

                                                final String dateString = pdate.getPersianShortDate().replace('/', '-');
                                                final String monthString = pdate.getPersianMonthName();
                                                final int persianDay = pdate.getPersianDay();

                                                // Stores the turn's date so that RequestReserveTurn
                                                // sends it with the reservation; the weekday comes
                                                // from the server, not from the calendar.
                                                SelectedDate selectedDate = new SelectedDate(dateString, dayOfWeek, monthString,
                                                        String.valueOf(persianDay), String.valueOf(year));

                                                preferences.setSelectedDate(selectedDate);


                                                // The user sees the raw slash-separated date.
                                                ShowFirstAvailableTurnLayout(true, dayOfWeek, date, startTime, endTime);


                                                // The listener captures this response's turn, so a
                                                // later status response replaces it with a fresh
                                                // one.
                                                btnReserveFirstTurn.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {

                                                        CheckLoginStatusAndReserve(turn);

                                                    }
                                                });


                                            }


                                            break;

                                        case "Custom":

                                            // Shows the date controls; the date picker is
                                            // reachable only after this branch, because its
                                            // listener is set here.
                                            ShowCustomReserveTypeLayout(true);

                                            btnSelectDate.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {

                                                    PersianCalendar persianCalendar = new PersianCalendar();

                                                    // Opens on today's Persian date; the choice arrives
                                                    // in onDateSet.
                                                    DatePickerDialog dpd = DatePickerDialog.newInstance(
                                                            ReserveAppointmentFragment.this,
                                                            persianCalendar.getPersianYear(),
                                                            persianCalendar.getPersianMonth(),
                                                            persianCalendar.getPersianDay()
                                                    );

                                                    dpd.setThemeDark(true);
                                                    // Shown through the activity's platform fragment
                                                    // manager, as the show call here requires.
                                                    dpd.show(getActivity().getFragmentManager(), DATEPICKER);

                                                }
                                            });

                                            // The first free date is converted to dashes and saved
                                            // on the doctor so that GotoFirstTurnDate and
                                            // SetLocalDate can reuse it and compare against it.
                                            final String dateFirstAvailableTurn = response.getString("FirstTurnDate").replace("/", "-");
                                            Doctor doctor = preferences.getSelectedDoctor();
                                            doctor.setFirstTurnDate(dateFirstAvailableTurn);
                                            preferences.setSelectedDoctor(doctor);

                                            // Announces the first free date with a fixed Persian
                                            // prefix and the weekday, day and month from
                                            // getPersianDateString.
                                            if (getActivity() != null)
                                                Toasty.info(getActivity(),
                                                        "تاریخ اولین نوبت خالی: ".concat(getPersianDateString(dateFirstAvailableTurn)),
                                                        Toast.LENGTH_LONG).show();

                                            // Selects that date before requesting, so that the
                                            // stored date and the button match the turns being
                                            // loaded.
                                            SetLocalDate(dateFirstAvailableTurn, DateActions.NoAction);

                                            RequestBookableTurns(dateFirstAvailableTurn);

                                            break;

                                        default:

                                            ShowWithoutTurnLayout(true);

                                            break;

                                    }

                                }

                            }

                        } catch (JSONException e) {
                            // A missing or mistyped field ends parsing here; any layout already
                            // switched stays as it is.
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // ShowProgress(false) only hides the bar; the layouts stay gone, as
                        // ShowProgress(true) left them.
                        ShowProgress(false);

                        // Timeouts and connection failures carry no network response
                        if (error.networkResponse != null)
                            Toast.makeText(getActivity(), String.valueOf(error.networkResponse.statusCode), Toast.LENGTH_SHORT).show();

                    }
                });

        // The timeout comes from Config; the retry count and backoff multiplier use Volley's
        // defaults.
        jsonObjectRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        Config.RequestsTimeOut,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Queued on the shared Volley queue; Volley delivers the listeners on the main thread, so
        // they may touch views.
        VolleySingleton.getInstance(getActivity()).getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Replaces turnList with a new list at once, before the response arrives. The response fills
     * that new list, and a fresh adapter is attached to it; the answer to an earlier request, whose
     * list a later one has replaced, is dropped.
     */
    private void RequestBookableTurns(String date) {

        // A new list object for each call is what lets the listener recognise a reply that a newer
        // call has superseded.
        turnList = new ArrayList<>();
        final ArrayList<Turn> requestTurnList = turnList;

        // Path is turns, then service supply id, then health service id, then the date exactly as
        // passed, then bookableturns.
        String strUrl = UrlHelper.HOST + "/api/public/turns/"
                + preferences.getSelectedDoctor().getServiceSupplyId() + "/"
                + preferences.getSelectedHealthService().getId() + "/"
                + date + "/bookableturns";

        // Not cancelable by the user, so it stays until one of the listeners dismisses it.
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "",
                "لطفا صبور باشید",
                false, false);


        JsonArrayRequest jsonObjectRequest = new JsonArrayRequest(Request.Method.GET, strUrl, null,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {

                        // Dismissed before the staleness test, so a superseded reply still closes
                        // its own dialog.
                        progressDialog.dismiss();
                        // Compares identity, not contents: two empty lists from different calls
                        // are still different objects.
                        if (requestTurnList != turnList) return;

                        try {

                            // Each element must have StartTime and EndTime; a missing one throws
                            // and stops the loop before a new adapter is attached.
                            if (response.length() >= 1) {

                                for (int i = 0; i < response.length(); i++) {

                                    JSONObject jsonObject = response.getJSONObject(i);

                                    String startTime = jsonObject.getString("StartTime");
                                    String endTime = jsonObject.getString("EndTime");

                                    Turn turn = new Turn(startTime, endTime);

                                    turnList.add(turn);

                                }

                                txtNotify.setText(getString(R.string.please_select_one_of_this_turns));

                            } else {

                                turnList.clear();
                                // An empty array shows the no-turns notice, and the grid gets an
                                // adapter over the empty list.
                                txtNotify.setText(getString(R.string.prompt_no_available_turn_found));

                            }

                            txtNotify.setVisibility(View.VISIBLE);


                            // A new adapter over the same list object that the click listener
                            // reads.
                            turnRecyclerViewAdapter = new TurnsRecyclerViewAdapter(turnList, getContext());
                            turnRecyclerViewAdapter.notifyDataSetChanged();
                            turnsRecyclerView.setAdapter(turnRecyclerViewAdapter);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // On failure the grid keeps whatever adapter it had before this call.
                        progressDialog.dismiss();

                        // Timeouts and connection failures carry no network response
                        if (error.networkResponse != null)
                            Toast.makeText(getActivity(), String.valueOf(error.networkResponse.statusCode), Toast.LENGTH_SHORT).show();

                    }
                });

        jsonObjectRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        Config.RequestsTimeOut,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        VolleySingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(jsonObjectRequest);
    }

    /*
     * Check Login Status and call another asynchronous method for reserve selected turn
     */
    private void CheckLoginStatusAndReserve(Turn t) {

        // Reserved Turn that reserved after search
        ReservedTurn localReservedTurn = preferences.getSelectedLocalTurn();

        // Minutes since the locally stored reservation; it starts at 5 and stays 5 when none is
        // stored.
        int minutesPast = 5;

        if (localReservedTurn != null) {

            // Parsed by Joda from the stored reservation time text.
            LocalDateTime min = new LocalDateTime(localReservedTurn.getLocalReservationDateTime());

            LocalDateTime max = new LocalDateTime();

            // Counts whole minutes only: 7 minutes and 50 seconds counts as 7.
            Minutes minutes = Minutes.minutesBetween(min, max);

            minutesPast = minutes.getMinutes();
        }

        Log.i("MinutesPast", String.valueOf(minutesPast));

        // Blocks a new reservation while the earlier temporary one is within the expiry minutes
        // saved by RequestReserveTurn. Example: a turn stored 7 minutes ago with an expiry of 10
        // gives 7 < 10, so the toast shows and nothing is sent; at 10 minutes the check passes.
        if (minutesPast < preferences.getExpiredIPAMinutes()) {

            Toast.makeText(getActivity(), "نوبت انتخاب شده قبلی هنوز لغو نشده است. لذا امکان رزرو نوبت جدید وجود ندارد", Toast.LENGTH_SHORT).show();
            return;

        }

        // A user with no stored token counts as logged out.
        CurrentUser currentUser = mAuthPreferences.GetCurrentUser();
        if (currentUser == null || currentUser.getAuthToken() == null) {

            /*
             * if user not login then show a BottomSheet with a textbox to get National Code for check if this
             * user has registered before or not. if not registered call signup activity and if registered call login activity
             */

            LayoutInflater layoutInflater
                    = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflated with no parent, because the bottom sheet becomes its container.
            View popupView = layoutInflater.inflate(R.layout.layout_bottom_sheet_login_signup, null);

            final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getActivity());
            bottomSheetDialog.setContentView(popupView);

            bottomSheetDialog.show();


            Button btnContinue = (Button) popupView.findViewById(R.id.btn_continue);

            final EditText txtNationalCode = (EditText) popupView.findViewById(R.id.nationalcode);

            final LinearLayout DismissBottomSheetDialog = (LinearLayout) popupView.findViewById(R.id.dismiss_bottom_sheet);

            // Validates the entered national code before any request; errors appear on the field
            // itself.
            btnContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    final String nationalCode = txtNationalCode.getText().toString();

                    // Length is checked first, so the validity check only sees ten-character
                    // input.
                    if (nationalCode.length() != 10) {

                        txtNationalCode.setError(getString(R.string.prompt_enter_nationalcode));

                    } else if (!Utils.IsValidNationalCode(nationalCode)) {

                        txtNationalCode.setError(getString(R.string.prompt_incorrect_nationalcode));

                    } else {

                        // Asks the server whether a user with this national code exists.
                        String strUrl = UrlHelper.HOST + "/api/public/users/" + nationalCode + "/status";


                        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "",
                                "لطفا صبور باشید",
                                false, false);

                        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, strUrl, null,
                                new Response.Listener<JSONObject>() {

                                    @Override
                                    public void onResponse(JSONObject response) {

                                        progressDialog.dismiss();

                                        try {

                                            boolean existUser = response.getBoolean("ExistUser");
                                            String userName = response.getString("UserName");

                                            // An existing user goes to login with the returned
                                            // user name, and a new one goes to sign-up with only
                                            // the national code. Neither activity receives the
                                            // tapped turn, so after returning the user picks the
                                            // turn again.
                                            if (existUser) {

                                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                                intent.putExtra("ir.ixrito.patient.extra.USERNAME", userName);
                                                intent.putExtra("ir.ixrito.patient.extra.NATIONALCODE", nationalCode);
                                                startActivity(intent);

                                                // The sheet closes only after a successful reply; on
                                                // failure it stays open so the user can retry.
                                                bottomSheetDialog.dismiss();

                                            } else {

                                                Intent intent = new Intent(getActivity(), SignUpActivity.class);
                                                intent.putExtra("ir.ixrito.patient.extra.NATIONALCODE", nationalCode);
                                                startActivity(intent);

                                                bottomSheetDialog.dismiss();

                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                },
                                new Response.ErrorListener() {

                                    @Override
                                    public void onErrorResponse(VolleyError error) {

                                        progressDialog.dismiss();

                                        Toast.makeText(getActivity(), "Fail Job...", Toast.LENGTH_SHORT).show();

                                    }
                                });

                        jsonObjectRequest.setRetryPolicy(
                                new DefaultRetryPolicy(
                                        Config.RequestsTimeOut,
                                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                        VolleySingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(jsonObjectRequest);


                    }

                }
            });

            // this listener listen to dismiss the bottom sheet dialog
            DismissBottomSheetDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    bottomSheetDialog.dismiss();

                }
            });

        } else {

            // A logged-in user goes straight to the reservation request.
            RequestReserveTurn(t);

        }

    }

    /**
     * Posts a temporary reservation for the turn on the stored date. On success, records it
     * locally and opens FinalBookActivity. Needs a current user with a token, which
     * CheckLoginStatusAndReserve checks first.
     */
    private void RequestReserveTurn(Turn turn) {

        CurrentUser currentUser = mAuthPreferences.GetCurrentUser();

        // All values are read now and captured, so the request sends what was selected at tap time
        // even if preferences change before it runs.
        final String authTokenData = currentUser.getAuthToken();
        final String date = preferences.getSelectedDate().getDate();
        final int serviceSupplyId = preferences.getSelectedDoctor().getServiceSupplyId();
        final int healthServiceId = preferences.getSelectedHealthService().getId();

        final String nationalCode = currentUser.getNationalCode();

        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "",
                "لطفا صبور باشید",
                false, false);

        // Temporarily reserve the selected turn for the current user
        StringRequest strReq = new StringRequest(Request.Method.POST, UrlHelper.HOST + "/api/public/turns/reservation",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        try {

                            // The reply is parsed here by hand, because a StringRequest is used in
                            // order to send form parameters.
                            JSONObject jsonObject = new JSONObject(response);

                            // A BanobatErrorCode field marks a refusal; its message is shown as
                            // sent.
                            if (jsonObject.has("BanobatErrorCode")) {

                                int errorCode = jsonObject.getInt("BanobatErrorCode");
                                String errorMessage = jsonObject.getString("BanobatErrorMessage");

                                // For code -9, the status is fetched again so that the layout
                                // follows the server.
                                if (errorCode == -9) {

                                    // recheck service status from server
                                    RequestReservationStatus();

                                }

                                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();

                            } else {

                                // PaymentStatus holds the prepayment and appointment amounts,
                                // which are carried into the saved turn.
                                JSONObject paymentStatus = jsonObject.getJSONObject("PaymentStatus");

                                long prePaymentAmount = paymentStatus.getLong("PrePaymentAmount");
                                long appointmentPaymentAmount = paymentStatus.getLong("AppointmentAmount");

                                Pay payment = new Pay(prePaymentAmount, appointmentPaymentAmount);

                                int expiredIPAMinutes = jsonObject.getInt("ExpiredIPAMinutes");
                                String dateTime = jsonObject.getString("ReservationDateTime");

                                // Saved for CheckLoginStatusAndReserve, which compares elapsed
                                // minutes against it.
                                preferences.setExpiredIPAMinutes(expiredIPAMinutes);

                                // Both the device time and the server's ReservationDateTime go
                                // into the saved turn.
                                String nowDateTime = new LocalDateTime().toString();

                                // Create an object of reserved turn and save it in preferences for future usage
                                ReservedTurn reservedTurn = new ReservedTurn(date, turn.getStartTime(), turn.getEndTime(), serviceSupplyId, nowDateTime, dateTime, payment);

                                preferences.setSelectedLocalTurn(reservedTurn);

                                Intent intent = new Intent(getContext(), FinalBookActivity.class);
                                intent.putExtra("ir.ixrito.patient.EXPIRATION", expiredIPAMinutes);
                                // Started for a result, so that onActivityResult can reload the
                                // turns when booking is confirmed.
                                startActivityForResult(intent, REQ_FINAL_BOOK);

                                Toast.makeText(getActivity(), "نوبت شما با موفقیت موقتا رزرو شد", Toast.LENGTH_SHORT).show();


                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Dismissed after the try block, so the dialog closes even when parsing
                        // fails.
                        progressDialog.dismiss();

                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Three cases: no error object, no HTTP response (as with timeouts or
                        // connection failures), or an HTTP status.
                        if (error == null) {

                            Toast.makeText(getActivity(), "Error object is Null", Toast.LENGTH_SHORT).show();

                        } else if (error.networkResponse == null) {

                            Toast.makeText(getActivity(), "Error network response is null", Toast.LENGTH_SHORT).show();

                        } else {

                            // A 401 means the token was refused; the user is logged out and, if
                            // that succeeds, sent to login.
                            if (error.networkResponse.statusCode == 401) {

                                if (AccountUtils.LogOut(getActivity())) {

                                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                                    startActivity(intent);

                                }

                            }

                            // Every HTTP error, including 401, also shows its status code.
                            Toast.makeText(getActivity(),
                                    "Volley Error..." + String.valueOf(error.networkResponse.statusCode),
                                    Toast.LENGTH_SHORT).show();

                        }

                        progressDialog.dismiss();

                    }
                }) {

            // Sends the captured token as a Bearer header.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + authTokenData);
                return headers;
            }

            @Override
            public String getBodyContentType() {
                // Matches getParams, whose map Volley encodes into the form body.
                return "application/x-www-form-urlencoded";
            }

            @Override
            protected Map<String, String> getParams() {

                // Form fields of the reservation, built from the values captured above;
                // IsForSelectedDoctor is fixed to true.
                HashMap<String, String> params = new HashMap<>();
                params.put("ServiceSupplyId", String.valueOf(serviceSupplyId));
                params.put("Date", date);
                params.put("StartTime", turn.getStartTime());
                params.put("EndTime", turn.getEndTime());
                params.put("IsForSelectedDoctor", String.valueOf(true));
                params.put("HealthServiceId", String.valueOf(healthServiceId));
                params.put("NationalCode", nationalCode);

                return params;
            }

        };

        strReq.setRetryPolicy(
                new DefaultRetryPolicy(
                        Config.RequestsTimeOut,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        VolleySingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(strReq);

    }


    /**
     * With true, hides all five layouts and shows the bar; with false, hides only the bar and
     * leaves each layout as it was.
     */
    private void ShowProgress(boolean flag) {

        doctorNotAvailableView.setVisibility(flag ? View.GONE : doctorNotAvailableView.getVisibility());

        firstAvailableView.setVisibility(flag ? View.GONE : firstAvailableView.getVisibility());

        withoutTurnView.setVisibility(flag ? View.GONE : withoutTurnView.getVisibility());

        customReserveView.setVisibility(flag ? View.GONE : customReserveView.getVisibility());

        errorView.setVisibility(flag ? View.GONE : errorView.getVisibility());

        progressBar.setVisibility(flag ? View.VISIBLE : View.GONE);

    }

    /**
     * With true, shows only the first-turn layout and fills its texts. Each Show* method follows
     * the same rule for its own layout: true shows it alone, and false hides it while leaving the
     * others unchanged.
     */
    private void ShowFirstAvailableTurnLayout(boolean flag, String dayOfWeek, String date, String startTime, String endTime) {

        doctorNotAvailableView.setVisibility(flag ? View.GONE : doctorNotAvailableView.getVisibility());

        firstAvailableView.setVisibility(flag ? View.VISIBLE : View.GONE);

        withoutTurnView.setVisibility(flag ? View.GONE : withoutTurnView.getVisibility());

        customReserveView.setVisibility(flag ? View.GONE : customReserveView.getVisibility());

        errorView.setVisibility(flag ? View.GONE : errorView.getVisibility());

        progressBar.setVisibility(flag ? View.GONE : progressBar.getVisibility());

        // For the hospital with id 4, the exact time is replaced by a fixed Persian label.
        if (preferences.getSelectedHospital() != null && preferences.getSelectedHospital().getId() == 4)
            startTime = "صبح";


        txtFirstTurnTime.setText(startTime);
        // Shows the weekday, a fixed Persian connector word and the date as given.
        txtFirstTurnDate.setText(dayOfWeek.concat(" مورخ ").concat(date));


    }

    private void ShowDoctorNotAvailableLayout(boolean flag) {

        doctorNotAvailableView.setVisibility(flag ? View.VISIBLE : View.GONE);

        firstAvailableView.setVisibility(flag ? View.GONE : firstAvailableView.getVisibility());

        withoutTurnView.setVisibility(flag ? View.GONE : withoutTurnView.getVisibility());

        customReserveView.setVisibility(flag ? View.GONE : customReserveView.getVisibility());

        errorView.setVisibility(flag ? View.GONE : errorView.getVisibility());

        progressBar.setVisibility(flag ? View.GONE : progressBar.getVisibility());

    }

    private void ShowWithoutTurnLayout(boolean flag) {

        doctorNotAvailableView.setVisibility(flag ? View.GONE : doctorNotAvailableView.getVisibility());

        firstAvailableView.setVisibility(flag ? View.GONE : firstAvailableView.getVisibility());

        withoutTurnView.setVisibility(flag ? View.VISIBLE : View.GONE);

        customReserveView.setVisibility(flag ? View.GONE : customReserveView.getVisibility());

        errorView.setVisibility(flag ? View.GONE : errorView.getVisibility());

        progressBar.setVisibility(flag ? View.GONE : progressBar.getVisibility());

    }

    private void ShowCustomReserveTypeLayout(boolean flag) {

        doctorNotAvailableView.setVisibility(flag ? View.GONE : doctorNotAvailableView.getVisibility());

        firstAvailableView.setVisibility(flag ? View.GONE : firstAvailableView.getVisibility());

        withoutTurnView.setVisibility(flag ? View.GONE : withoutTurnView.getVisibility());

        customReserveView.setVisibility(flag ? View.VISIBLE : View.GONE);

        errorView.setVisibility(flag ? View.GONE : errorView.getVisibility());

        progressBar.setVisibility(flag ? View.GONE : progressBar.getVisibility());

    }

    /**
     * Same pattern for the error layout, plus its icon, title and description.
     */
    private void ShowErrorLayout(boolean flag, int iconResId, String title, String description) {

        doctorNotAvailableView.setVisibility(flag ? View.GONE : doctorNotAvailableView.getVisibility());

        firstAvailableView.setVisibility(flag ? View.GONE : firstAvailableView.getVisibility());

        withoutTurnView.setVisibility(flag ? View.GONE : withoutTurnView.getVisibility());

        customReserveView.setVisibility(flag ? View.GONE : customReserveView.getVisibility());

        errorView.setVisibility(flag ? View.VISIBLE : View.GONE);

        progressBar.setVisibility(flag ? View.GONE : progressBar.getVisibility());


        imgErrorIcon.setImageResource(iconResId);
        txtErrorTitle.setText(title);
        txtErrorDescription.setText(description);

    }

    /**
     * Picks a grid column count: 4 on screens that Utils reports as small, otherwise the width in
     * dp divided by 80 and rounded. Example: 1080 pixels at density 3 is 360dp, which gives 4.5,
     * rounded to 5. Runs in onCreate, where the fragment already has its activity.
     */
    private int CalculateColumnsForGridLayoutManager() {

        if (Utils.getScreenSize(getActivity()).equals("small"))
            return 4;

        final Display display = getActivity().getWindowManager().getDefaultDisplay();
        final DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = getResources().getDisplayMetrics().density;
        // Pixels divided by density give the width in dp.
        final double screenWidth = outMetrics.widthPixels / density;
        // one column for every 80dp of screen width
        final double columns = screenWidth / 80.0;
        return (int) Math.round(columns);

    }

    /**
     * Handles an account manager token result. It either launches the intent the authenticator
     * asked for, or saves the returned token and name into the current user and adds a system
     * account for that name if none exists.
     */
    private class GetAuthTokenCallback implements AccountManagerCallback<Bundle> {

        @Override
        public void run(AccountManagerFuture<Bundle> result) {

            Bundle bundle;

            try {

                // Does not block, since the account manager invokes this callback once the result
                // exists.
                bundle = result.getResult();
                Intent intent = (Intent) bundle.get(AccountManager.KEY_INTENT);
                // An intent in the bundle means the authenticator needs the user to act first.
                if (intent != null) {

                    startActivityForResult(intent, REQ_SIGNUP);

                } else {

                    // Fills the static token shared by all instances.
                    authToken = bundle.getString(AccountManager.KEY_AUTHTOKEN);

                    final String userName = bundle.getString(AccountManager.KEY_ACCOUNT_NAME);

                    CurrentUser currentUser = mAuthPreferences.GetCurrentUser();
                    currentUser.setAuthToken(authToken);
                    currentUser.setUserName(userName);
                    mAuthPreferences.SetCurrentUser(currentUser);

                    Account account = AccountUtils.getAccount(getContext(), userName);
                    // Only when no system account has this name are the old accounts of the type
                    // removed; the new one, with the returned password and token, is added only if
                    // that removal reports success.
                    if (account == null) {

                        try {

                            // Here I must check if all previous user accounts has been deleted or not
                            // if all previous accounts deleted then create a new account in system account manager


                            String accountType = "ir.banobat.patient";
                            if (AccountUtils.RemoveAccounts(getContext(), accountType)) {

                                account = new Account(userName, accountType);

                                final String passwrd = bundle.getString(AccountManager.KEY_PASSWORD);

                                mAccountManager.addAccountExplicitly(account, passwrd, null);
                                // The account type string is also used as the token type here.
                                mAccountManager.setAuthToken(account, accountType, authToken);

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                }

            } catch (OperationCanceledException e) {

                // A cancelled request closes the whole activity, not just this fragment.
                getActivity().finish();
                e.printStackTrace();

            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }
}
