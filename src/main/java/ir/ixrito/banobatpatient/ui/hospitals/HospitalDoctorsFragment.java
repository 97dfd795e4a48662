/*
 * Shows, in a grid, the doctors that a hospital polyclinic offers for a chosen health service,
 * fetched over HTTP with Volley. Each onResume reloads the hospital, clinic, polyclinic and
 * health-service selections from MainPreferences and calls RequestDoctors. RequestDoctors empties
 * the shared static doctorsList, builds the URL from the four ids, parses the JSON array into
 * Doctor objects and feeds the adapter. Three helpers switch between the progress bar, the list,
 * the error panel and the not-found panel, and the error and offline paths wire the retry button
 * back to RequestDoctors. Tapping a doctor stores it in preferences and opens
 * DoctorDetailsActivity.
 */
package ir.ixrito.banobatpatient.ui.hospitals;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import ir.ixrito.banobatpatient.DoctorDetailsActivity;
import ir.ixrito.banobatpatient.R;
import ir.ixrito.banobatpatient.connection.NetChecker;
import ir.ixrito.banobatpatient.connection.VolleySingleton;
import ir.ixrito.banobatpatient.extended.CustomRecyclerViewItemTouchListener;
import ir.ixrito.banobatpatient.extended.RecyclerViewItemClickListener;
import ir.ixrito.banobatpatient.extended.adapters.DoctorsRecyclerViewAdapter;
import ir.ixrito.banobatpatient.models.Doctor;
import ir.ixrito.banobatpatient.models.ErrorResult;
import ir.ixrito.banobatpatient.models.Hospital;
import ir.ixrito.banobatpatient.models.HospitalClinic;
import ir.ixrito.banobatpatient.models.HospitalPolyclinic;
import ir.ixrito.banobatpatient.models.Item;
import ir.ixrito.banobatpatient.storage.MainPreferences;
import ir.ixrito.banobatpatient.utils.Config;
import ir.ixrito.banobatpatient.utils.HealthCenter;
import ir.ixrito.banobatpatient.utils.Utils;
import ir.ixrito.banobatpatient.utils.VolleyErrorHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import ir.ixrito.banobatpatient.utils.UrlHelper;

public class HospitalDoctorsFragment extends Fragment {


    /**
     * JSON field names of one doctor object in the response; the parser reads the name, avatar,
     * expertise category, available-turns flag and service supply id through these keys.
     */
    public static final String KEY_PROVINCE = "ProvinceId";
    public static final String KEY_CITY = "City";
    public static final String KEY_CITY_ID = "CityId";
    public static final String KEY_LAT_LONG = "LatLang";
    public static final String KEY_HAVE_TURNS = "HaveAvailableTurns";
    public static final String KEY_EXPERTISE = "ExpertiseCatId";
    public static final String KEY_SERVICE_SUPPLY_ID = "ServiceSupplyId";//int
    public static final String KEY_NAME = "Name";
    public static final String KEY_AVATAR = "Avatar";
    public static final String KEY_ADDRESS = "PolyclinicAddress";
    public static final String KEY_EXPERTISE_CATEGORY = "ExpertiseCategory";

    /**
     * Created in onCreate and read later by onCreateView, onResume and the item click handler, so
     * onCreate must run first.
     */
    private MainPreferences preferences;
    /**
     * Copied from preferences on each onResume. Their ids form the request path, and the hospital
     * also supplies the address, city and coordinates of every parsed Doctor.
     */
    private Hospital selectedHospital;
    private HospitalClinic selectedClinic;
    private HospitalPolyclinic selectedPolyclinic;
    private Item selectedHealthService;

    @BindView(R.id.card_select_healthservice)
    View selectHealthServiceAreaView;

    @BindView(R.id.progress_bar)
    ProgressBar mDoctorsProgressBar;

    @BindView(R.id.recycler_view)
    RecyclerView mDoctorsRecyclerView;

    @BindView(R.id.not_found_layout)
    View notFoundView;


    @BindView(R.id.error_layout)
    View errorView;

    @BindView(R.id.img_error_icon)
    ImageView imgErrorIcon;

    @BindView(R.id.txt_error_title)
    TextView txtErrorTitle;

    @BindView(R.id.txt_error_description)
    TextView txtErrorDescription;

    @BindView(R.id.btn_retry)
    Button btnRetry;

    @BindView(R.id.txt_hospital_wizard_title)
    TextView txtWizardTitle;

    /**
     * The adapter is replaced with a new one on every RequestDoctors call rather than reused.
     */
    GridLayoutManager mGridLayoutManager;
    RecyclerView.Adapter mDoctorsAdapter;
    RecyclerView.ItemAnimator mItemAnimator;

    /**
     * Static, so one list is shared by every instance of this fragment. RequestDoctors clears and
     * refills it, and the click handlers use the tapped position as an index into it.
     */
    private static List<Doctor> doctorsList = new ArrayList<>();

    public HospitalDoctorsFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception in these lookups is logged and skips the rest of the block, including the
        // creation of preferences.
        TextView txtWizardsubTitle;
        try{
            Toolbar toolbarr = getActivity().findViewById(R.id.my_toolbar);
            txtWizardsubTitle = toolbarr.findViewById(R.id.toolbar_sub_title);
            preferences = new MainPreferences(getActivity());

        }catch (Exception e){
            Log.e("Error",e.getMessage());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume so that a selection changed on another screen is picked up
        // before the fetch below.
        selectedHospital = preferences.getSelectedHospital();
        selectedClinic = preferences.getSelectedHospitalClinic();
        selectedPolyclinic = preferences.getSelectedHospitalPolyclinic();
        selectedHealthService = preferences.getSelectedHealthService();

        // Hides a spinner left visible from before; RequestDoctors shows it again when the network
        // is available.
        if (mDoctorsProgressBar.getVisibility() == View.VISIBLE){
            mDoctorsProgressBar.setVisibility(View.GONE);
        }

        RequestDoctors();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_hospital_doctors, container, false);
        ButterKnife.bind(this, view);

        // The title is a fixed Persian prefix followed by the selected polyclinic's name. It is
        // read straight from preferences because onResume, which fills selectedPolyclinic, has not
        // run yet.
        String title = "پزشکان درمانگاه ";
        txtWizardTitle.setText(title.concat(preferences.getSelectedHospitalPolyclinic().getName()));

        mGridLayoutManager = new GridLayoutManager(getActivity(),
                Utils.CalculateColumnsForGridLayoutManager(getActivity()));
        mDoctorsRecyclerView.setHasFixedSize(true);
        mItemAnimator = new DefaultItemAnimator();
        mItemAnimator.setAddDuration(1000);
        mItemAnimator.setRemoveDuration(1000);
        mDoctorsRecyclerView.setItemAnimator(mItemAnimator);
        mDoctorsRecyclerView.setLayoutManager(mGridLayoutManager);
        mDoctorsRecyclerView.addOnItemTouchListener(new CustomRecyclerViewItemTouchListener(getActivity(),
                mDoctorsRecyclerView, new RecyclerViewItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The chosen Doctor is stored in preferences before DoctorDetailsActivity starts;
                // no extras are put on the Intent.
                Doctor doctor = doctorsList.get(position);
                preferences.setSelectedDoctor(doctor);
                Intent intent = new Intent(getActivity(), DoctorDetailsActivity.class);
                startActivity(intent);
            }

            @Override
            public void onLongClick(View view, int position) {
                Doctor doctor = doctorsList.get(position);
                Toast.makeText(getActivity(), "text", Toast.LENGTH_SHORT).show();
            }
        }));
        return view;
    }


    /**
     * Requests doctors for selected health service
     */
    private void RequestDoctors() {
        // Fetches only when NetChecker reports a network; otherwise the error panel shows a fixed
        // no-internet message with a retry button.
        if (new NetChecker(getActivity()).isNetworkAvailable()) {
            // An earlier answer still on its way would fill the cleared list again.
            VolleySingleton.getInstance(getActivity()).getRequestQueue().cancelAll(HospitalDoctorsFragment.class);
            //clears list
            doctorsList.clear();
            //clears adapter
            mDoctorsAdapter = new DoctorsRecyclerViewAdapter(doctorsList, getActivity().getApplication());
            mDoctorsRecyclerView.setAdapter(mDoctorsAdapter);
            mDoctorsAdapter.notifyDataSetChanged();

            //request url
            String url = UrlHelper.HOST + "/api/public/hospitals/" + selectedHospital.getId() + "/" + selectedClinic.getId() + "/" + selectedPolyclinic.getId() + "/" + selectedHealthService.getId() + "/doctors";
            // Also hides the error and not-found panels from any earlier attempt while the request
            // runs.
            ShowDoctorsProgress(true);

            StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // The body must be a JSON array. A non-array body or a missing key throws
                        // JSONException, which is only printed, and any doctors parsed before it
                        // stay in the list.
                        JSONArray jsonArray = new JSONArray(response);

                        if (jsonArray.length() >= 1) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject doctor = jsonArray.getJSONObject(i);

                                String name = doctor.getString(KEY_NAME);
                                // The avatar field holds only a file name appended to the avatars
                                // folder, so "a.jpg" becomes HOST/Content/images/avatars/a.jpg.
                                String avatar = UrlHelper.HOST + "/Content/images/avatars/" + doctor.getString(KEY_AVATAR);
                                String expertiseCategory = doctor.getString(KEY_EXPERTISE_CATEGORY);
                                boolean haveAvailableTurn = doctor.getBoolean(KEY_HAVE_TURNS);
                                int serviceSupplyId = doctor.getInt(KEY_SERVICE_SUPPLY_ID);

                                ArrayList<String> expertiseList = new ArrayList<>();
                                // Expertises is a JSON array of strings, copied in order into
                                // expertiseList.
                                JSONArray jsonArrayExpertises = doctor.getJSONArray("Expertises");

                                for (int j = 0; j < jsonArrayExpertises.length(); j++) {

                                    expertiseList.add(jsonArrayExpertises.getString(j));

                                }

                                Doctor dr = new Doctor();
                                dr.setName(name);
                                // Address, city and coordinates come from the selected hospital,
                                // not from the response, so every doctor in the list shares them.
                                dr.setPolyclinicAddress(selectedHospital.getAddress());
                                dr.setAvatar(avatar);
                                dr.setHaveAvailableTurns(haveAvailableTurn);
                                dr.setExpertiseCategory(expertiseCategory);
                                dr.setServiceSupplyId(serviceSupplyId);
                                dr.setCity(selectedHospital.getCity());
                                // Latitude and longitude are joined with a hyphen, so 35.7 and
                                // 51.4 give "35.7-51.4".
                                dr.setLatLang(selectedHospital.getGoogleMap_lat() + "-" + selectedHospital.getGoogleMap_lng());
                                dr.setHealthCenter(HealthCenter.HOSPITAL);
                                dr.setExpertises(expertiseList);

                                doctorsList.add(dr);
                                mDoctorsRecyclerView.setVisibility(View.VISIBLE);
                                // The adapter is notified after each doctor is added, not once
                                // after the loop.
                                mDoctorsAdapter.notifyDataSetChanged();
                            }

                        } else {
                            // An empty array shows the not-found panel. The
                            // ShowDoctorsProgress(false) call below leaves it visible because that
                            // call only changes the panels when showing progress.
                            showNotFound(true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Runs after both a successful parse and a JSONException, hiding the spinner
                    // and showing the list.
                    ShowDoctorsProgress(false);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ShowDoctorsProgress(false);
                    // VolleyErrorHelper turns the error into the icon, title and description shown
                    // on the error panel.
                    ErrorResult errorResult = VolleyErrorHelper.getMessage(error);
                    showError(true, errorResult.getIconId(), errorResult.getTitle(), errorResult.getDescription());
                    // Retry calls RequestDoctors again, which cancels any pending tagged request
                    // and starts over.
                    btnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RequestDoctors();
                        }
                    });
                }
            });

            // Timeout comes from Config.RequestsTimeOut, with Volley's default retry count and
            // backoff multiplier.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    Config.RequestsTimeOut,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // The class tag lets the cancelAll at the start of the next RequestDoctors call drop
            // this request if it is still pending.
            stringRequest.setTag(HospitalDoctorsFragment.class);

            VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
        } else {

            // On the offline path no request is queued and the current list is left as it was.
            showError(true, R.drawable.ic_signal_wifi_off_black_24dp,
                    "خطا در اتصال به اینترنت!",
                    "دستگاه شما به اینترنت متصل نمی باشد.");

            btnRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RequestDoctors();
                }
            });
        }
    }




    /**
     * With show true the spinner is the only visible part. With show false the spinner hides and
     * the list shows, while the error and not-found panels keep whatever visibility they had.
     */
    public void ShowDoctorsProgress(boolean show) {
        mDoctorsProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        mDoctorsRecyclerView.setVisibility(show ? View.GONE : View.VISIBLE);
        errorView.setVisibility(show ? View.GONE : errorView.getVisibility());
        notFoundView.setVisibility(show ? View.GONE : notFoundView.getVisibility());
    }

    /**
     * With show true the error panel replaces the spinner and the not-found panel; with show false
     * only the error panel is hidden. A resource of 0 keeps the previous icon, but the title and
     * description are always set.
     */
    private void showError(boolean show, int resource, String title, String description) {
        notFoundView.setVisibility(show ? View.GONE : notFoundView.getVisibility());
        mDoctorsProgressBar.setVisibility(show ? View.GONE : mDoctorsProgressBar.getVisibility());
        errorView.setVisibility(show ? View.VISIBLE : View.GONE);
        if (resource != 0) imgErrorIcon.setImageResource(resource);
        txtErrorTitle.setText(title);
        txtErrorDescription.setText(description);
    }


    /**
     * Mirrors showError for the not-found panel: show true hides the error panel and the spinner,
     * while show false hides only this panel.
     */
    private void showNotFound(boolean show) {
        errorView.setVisibility(show ? View.GONE : errorView.getVisibility());
        mDoctorsProgressBar.setVisibility(show ? View.GONE : mDoctorsProgressBar.getVisibility());
        notFoundView.setVisibility(show ? View.VISIBLE : View.GONE);
    }


}
