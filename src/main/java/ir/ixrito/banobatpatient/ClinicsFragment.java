/*
 * Shows a grid of clinics loaded page by page from the server, filtered by the city and clinic
 * type stored in MainPreferences and by the submitted search text. onResume either starts a fresh
 * page 0 load through requestClinics or re-attaches the already loaded list. Scrolling, searching,
 * pull-to-refresh, retry and the filter pickers all end in requestClinics. Its Volley callbacks
 * fill clinicsList and switch between the list, the central spinner, the bottom spinner, the error
 * view and the not-found view. clinicsList, queryString and isFirstRequest are static, so they
 * outlive any one fragment instance and are shared by all of them.
 */
package ir.ixrito.banobatpatient;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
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

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import ir.ixrito.banobatpatient.connection.VolleySingleton;
import ir.ixrito.banobatpatient.extended.CustomRecyclerViewItemTouchListener;
import ir.ixrito.banobatpatient.extended.EndlessRecyclerViewScrollListener;
import ir.ixrito.banobatpatient.extended.RecyclerViewItemClickListener;
import ir.ixrito.banobatpatient.extended.adapters.ClinicsRecyclerViewAdapter;
import ir.ixrito.banobatpatient.models.Clinic;
import ir.ixrito.banobatpatient.models.ErrorResult;
import ir.ixrito.banobatpatient.storage.MainPreferences;
import ir.ixrito.banobatpatient.utils.Config;
import ir.ixrito.banobatpatient.utils.HealthCenter;
import ir.ixrito.banobatpatient.utils.Utils;
import ir.ixrito.banobatpatient.utils.VolleyErrorHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import ir.ixrito.banobatpatient.utils.UrlHelper;

public class ClinicsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Constants
     */

    public static final String KEY_ID = "Id";
    /**
     * These names serve two roles: they are the keys read from each clinic object in the JSON
     * response, and KEY_NAME, KEY_TYPE, KEY_CITY_ID, KEY_IS_GOVERNMENTAL and KEY_HOSTELRY are also
     * the names of the POST form fields.
     */
    public static final String KEY_NAME = "Name";
    public static final String KEY_ADDRESS = "Address";
    public static final String KEY_DESCRIPTION = "Description";
    public static final String KEY_NOTIFICATION = "Notification";
    public static final String KEY_TYPE = "Type";
    public static final String KEY_HOSTELRY = "IsHostelry";
    public static final String KEY_IS_GOVERNMENTAL = "IsGovernmental";
    public static final String KEY_CITY_ID = "CityId";
    public static final String KEY_CITY = "City";
    public static final String KEY_LAT = "GoogleMap_lat";
    public static final String KEY_LNG = "GoogleMap_lng";

    /**
     * Request codes
     */
    public int REQUEST_SELECTED_CITY = 0;
    /**
     * Passed to startActivityForResult by the two filter pickers; onActivityResult matches either
     * code to force a reload on the next resume.
     */
    public int REQUEST_SELECTED_CLINIC_TYPE = 1;

    /*
     *  Initializing basic view variables.
     */
    @BindView(R.id.txt_city_filter)
    TextView txtCityFilter;

    @BindView(R.id.txt_clinic_type_filter)
    TextView txtClinicTypeFilter;

    /**
     * Assigned by findViewById in onCreateView, so they are null until the view exists.
     */
    RecyclerView mClinicsRecyclerView;
    RecyclerView.ItemAnimator mItemAnimator;
    GridLayoutManager mGridLayoutManager;
    RecyclerView.Adapter mClinicsAdapter;
    SwipeRefreshLayout mSwipeRefreshLayout;
    ProgressBar mProgressBar, mBottomProgressBar;
    @BindColor(R.color.colorBlack)
    int blackColor;
    @BindColor(R.color.colorAccent)
    int accentColor;
    SearchView mSearchView;
    MainPreferences preferences;
    View selectCityView, mSearchFilterView;
    /**
     * Static, so a recreated fragment finds the previous pages still loaded. The list is also the
     * adapter's data source and the Volley tag of every clinics request.
     */
    private static List<Clinic> clinicsList = new ArrayList<>();

    public ClinicsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Sets the activity toolbar's subtitle; any exception here is only logged.
            Toolbar toolbar = getActivity().findViewById(R.id.main_toolbar);
            TextView txtSubtitle = toolbar.findViewById(R.id.toolbar_sub_title);
            txtSubtitle.setText(getResources().getString(R.string.clinics_and_health_centers));
            preferences = new MainPreferences(getActivity());
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle bundle) {

        View rootView = inflater.inflate(
                R.layout.fragment_clinics, container, false);
        ButterKnife.bind(this, rootView);

        mSearchFilterView = rootView.findViewById(R.id.search_filter_row);

        mBottomProgressBar = rootView.findViewById(R.id.bottom_progress);

        mSearchView = (SearchView) rootView.findViewById(R.id.search_view);
        // The grid's span count comes from Utils.CalculateColumnsForGridLayoutManager; the endless
        // scroll listener below uses the same manager.
        mGridLayoutManager = new GridLayoutManager(getActivity(), Utils.CalculateColumnsForGridLayoutManager(getActivity()));

        /*
         *  Initializing the RecyclerView
         */
        mClinicsRecyclerView = (RecyclerView) rootView.findViewById(R.id.clinics_recycler_view);
        // Tells the RecyclerView that its own size does not depend on the adapter's contents.
        mClinicsRecyclerView.setHasFixedSize(true);

        /*
         *  Initializing Item Animator.
         */
        mItemAnimator = new DefaultItemAnimator();
        // Adds and removals each animate for 1000 ms.
        mItemAnimator.setAddDuration(1000);
        mItemAnimator.setRemoveDuration(1000);
        mClinicsRecyclerView.setItemAnimator(mItemAnimator);

        /*
         *  Initializing the LayoutManager
         */
        mClinicsRecyclerView.setLayoutManager(mGridLayoutManager);

        /*
         *  Adding events to the RecyclerView
         */

        mClinicsRecyclerView.addOnItemTouchListener(new CustomRecyclerViewItemTouchListener(getActivity(), mClinicsRecyclerView, new RecyclerViewItemClickListener() {

            @Override
            public void onClick(View view, int position) {

                // The position indexes clinicsList directly; this matches because clinicsList is
                // the list handed to the adapter.
                Clinic clinic = clinicsList.get(position);
                // The clinic reaches the details screen through preferences, not through intent
                // extras, so these two writes must come before startActivity.
                preferences.setSelectedClinic(clinic);
                preferences.setCurrentHealthCenter(HealthCenter.CLINIC);
                Intent intent = new Intent(getActivity(), ClinicDetailsActivity.class);
                startActivity(intent);

            }

            @Override
            public void onLongClick(View view, int position) {

                Clinic clinic = clinicsList.get(position);
                Toast.makeText(getActivity(), clinic.getAddress(), Toast.LENGTH_SHORT).show();

            }
        }));

        // The listener's page counter is a static field, which requestClinics resets to 0 whenever
        // page 0 loads.
        mClinicsRecyclerView.setOnScrollListener(new EndlessRecyclerViewScrollListener(mGridLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Later pages use the query of the page 0 they follow, not unsubmitted text.
                requestClinics(page, queryString, false);
            }
        });

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves SearchView's default submit handling in place after the
                // reload starts.
                Toast.makeText(getActivity(), query, Toast.LENGTH_SHORT).show();
                queryString = query;
                requestClinics(0, query, false);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // requestClinics then stores the text still in the view as the new queryString.
                queryString = null;
                requestClinics(0, mSearchView.getQuery().toString(), false);
                return false;
            }
        });

        selectCityView = rootView.findViewById(R.id.select_city_layout);
        selectCityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SelectItemActivity.class);
                // The "cities" category tells SelectItemActivity which list to offer; the result
                // only matters through onActivityResult.
                intent.putExtra("ir.ixrito.patient.CATEGORY", "cities");
                startActivityForResult(intent, REQUEST_SELECTED_CITY);
            }
        });

        /**
         * Initializing SwipeRefreshLayout
         */
        mSwipeRefreshLayout = rootView.findViewById(R.id.mSwipeRefreshLayout);
        // The fragment itself receives the pull gesture in onRefresh.
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // These views are switched on and off by showProgress, showError and showNotFound.
        notFoundView = rootView.findViewById(R.id.not_found_layout);
        mProgressBar = rootView.findViewById(R.id.progress_bar);
        errorView = rootView.findViewById(R.id.error_layout);
        imgErrorIcon = rootView.findViewById(R.id.img_error_icon);
        txtErrorTitle = rootView.findViewById(R.id.txt_error_title);
        txtErrorDescription = rootView.findViewById(R.id.txt_error_description);
        btnRetry = rootView.findViewById(R.id.btn_retry);


        return rootView;
    }

    /**
     * ButterKnife attaches this handler to the clinic-type row through
     * ClinicsFragment_ViewBinding.
     */
    @OnClick(R.id.select_clinic_type_layout)
    public void selectClinicType() {
        Intent intent = new Intent(getActivity(), SelectItemActivity.class);
        intent.putExtra("ir.ixrito.patient.CATEGORY", "clinicTypes");
        startActivityForResult(intent, REQUEST_SELECTED_CLINIC_TYPE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A filter with no selection shows its placeholder label in black. A selected city or type
        // shows its name in the accent color.
        if(preferences.getSelectedCity() == null) {
            txtCityFilter.setText("شهر");
            txtCityFilter.setTextColor(blackColor);
        } else {
            txtCityFilter.setText(preferences.getSelectedCity().getName());
            txtCityFilter.setTextColor(accentColor);
        }

        if(preferences.getSelectedClinicType() == null) {
            txtClinicTypeFilter.setText("دسته");
            txtClinicTypeFilter.setTextColor(blackColor);
        } else {
            txtClinicTypeFilter.setText(preferences.getSelectedClinicType().getName());
            txtClinicTypeFilter.setTextColor(accentColor);
        }

        // Hides a spinner left over from before the pause; a page 0 load below shows it again.
        if(mProgressBar.getVisibility() == View.VISIBLE) {
            mProgressBar.setVisibility(View.GONE);
        }

        // Puts the stored query back into the view without submitting it.
        mSearchView.setQuery(queryString, false);


        // Page 0 loads on the first resume, after a picker returns, or when the shared list is
        // empty. Otherwise the kept list is shown again: a new adapter is made only if this view
        // has none yet, for example after the view was rebuilt. The search view opens when a query
        // is active.
        if (isFirstRequest || clinicsList.isEmpty()) {

            isFirstRequest = false;
            requestClinics(0, mSearchView.getQuery().toString(), false);

        } else {

            if (mClinicsRecyclerView.getAdapter() == null) {
                mClinicsAdapter = new ClinicsRecyclerViewAdapter(clinicsList, getActivity().getApplication());
                mClinicsRecyclerView.setAdapter(mClinicsAdapter);
            }

            mClinicsAdapter.notifyDataSetChanged();

            if(queryString != null && !queryString.isEmpty()) {
                mSearchView.setIconified(false);
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result, including a cancelled picker, reloads page 0 with the current filters on
        // the resume that follows.
        if(requestCode == REQUEST_SELECTED_CITY || requestCode == REQUEST_SELECTED_CLINIC_TYPE) {
            isFirstRequest = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Called when SwipeRefreshLayout is pulled down.
     */
    @Override
    public void onRefresh() {

        // Passing true keeps the central spinner hidden, because the swipe indicator already shows
        // progress; the response handler turns that indicator off.
        requestClinics(0, mSearchView.getQuery().toString(), true);

    }

    /*
     *  Retrieving data from server, and parsing JSON response.
     */

    private static String queryString;
    /**
     * Starts true so the first onResume loads page 0. onActivityResult sets it back to true after
     * a picker returns.
     */
    public static boolean isFirstRequest = true;

    private View notFoundView;
    private View errorView;
    private ImageView imgErrorIcon;
    private TextView txtErrorTitle;
    private TextView txtErrorDescription;
    private Button btnRetry;


    /**
     * Loads one page of clinics. Page 0 drops the answers of earlier requests still on their way,
     * keeps its query for the later pages and resets the list, the adapter and the scroll
     * listener's page counter; higher pages append to clinicsList. refreshedByUser only decides
     * whether the central spinner is shown. Each attempt times out after 30 s, with Volley's
     * default retry count and backoff.
     */
    private void requestClinics(final int currentPage, final String query, boolean refreshedByUser) {

        // The cancel comes before the list is cleared, so that responses of older requests, which
        // carry the same list as their tag, cannot append to the new results.
        if (currentPage == 0) {
            VolleySingleton.getInstance(getActivity().getApplicationContext()).getRequestQueue().cancelAll(clinicsList);
            queryString = query;
            EndlessRecyclerViewScrollListener.currentPage = 0;
            clinicsList.clear();
            mClinicsAdapter = new ClinicsRecyclerViewAdapter(clinicsList, getActivity().getApplication());
            mClinicsRecyclerView.setAdapter(mClinicsAdapter);
            mClinicsAdapter.notifyDataSetChanged();
            mBottomProgressBar.setVisibility(View.GONE);

            // Clears any error left by an earlier failed load before the new request goes out.
            showError(false, 0, "", "");

            if (!refreshedByUser) {
                showProgress(true);
            }

        } else {

            // Only later pages show the bottom spinner under the list.
            if (currentPage > 0) {
                mBottomProgressBar.setVisibility(View.VISIBLE);
            }


        }

        // An empty City means no city filter. Type uses -1 as its no-selection mark until it is
        // turned into a string below.
        String City = "";
        long Type = -1;

        if (preferences.getSelectedCity() != null)
            City = String.valueOf(preferences.getSelectedCity().getId());


        if (preferences.getSelectedClinicType() != null)
            Type = preferences.getSelectedClinicType().getId();

        // An unselected clinic type is sent as an empty value.
        String ClinicType = "";
        // For example, a selected type with id 4 is sent as "4", and no selection is sent as "".
        if (Type != -1) {
            ClinicType = String.valueOf(Type);
        }


        final String finalCity = City;
        final String finalType = ClinicType;
        // Page size and page number travel in the path. With ClinicsToLoadInPage at 10, page 2
        // requests HOST + "/api/public/clinics/10/2".
        String url = UrlHelper.HOST + "/api/public/clinics/" + Config.ClinicsToLoadInPage + "/" + currentPage;

        StringRequest mRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {


                            // A body that is not a JSON array throws JSONException. That is only
                            // printed, and the spinners below are still hidden.
                            JSONArray mArray = new JSONArray(response);

                            // An empty array on page 0 shows the not-found view. On a later page
                            // it simply marks the end, and only the bottom spinner is hidden.
                            if (mArray.length() >= 1) {


                                for (int i = 0; i < mArray.length(); i++) {

                                    JSONObject mObject = mArray.getJSONObject(i);
                                    // A missing key throws here and stops the loop; clinics added
                                    // before that item stay in the list.
                                    int id = mObject.getInt(KEY_ID);
                                    String name = mObject.getString(KEY_NAME);
                                    String address = mObject.getString(KEY_ADDRESS);
                                    String description = mObject.getString(KEY_DESCRIPTION);
                                    String notification = mObject.getString(KEY_NOTIFICATION);
                                    int type = mObject.getInt(KEY_TYPE);
                                    String lat = mObject.getString(KEY_LAT);
                                    String lng = mObject.getString(KEY_LNG);
                                    String city = mObject.getString(KEY_CITY);

                                    Clinic clinic = new Clinic(id, name, address, description, notification, type, lat, lng, city);

                                    clinicsList.add(clinic);

                                    // Repeated for every item, so the list is visible and
                                    // refreshed from the first parsed clinic onward.
                                    mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                                    mSwipeRefreshLayout.setEnabled(true);

                                    mClinicsRecyclerView.setVisibility(View.VISIBLE);
                                    mClinicsAdapter.notifyDataSetChanged();

                                }
                            } else if (currentPage == 0) {
                                showNotFound(true);
                            }


                        } catch (JSONException e) {

                            e.printStackTrace();
                        }

                        // Reached after a success, an empty page or a parse failure alike.
                        showProgress(false);
                        mBottomProgressBar.setVisibility(View.GONE);

                        if (mSwipeRefreshLayout.isRefreshing()) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }

                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mBottomProgressBar.setVisibility(View.GONE);
                showProgress(false);
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }

                // With no network response, for example a timeout or no connection, the default
                // ErrorResult is shown. Otherwise VolleyErrorHelper builds it from the response.
                ErrorResult errorResult = new ErrorResult();
                if (error != null && error.networkResponse != null)
                    errorResult = VolleyErrorHelper.getMessage(error);

                showError(true, errorResult.getIconId(), errorResult.getTitle(), errorResult.getDescription());
                // Retry always restarts from page 0 with the text currently in the search view.
                btnRetry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestClinics(0, mSearchView.getQuery().toString(), false);
                    }
                });
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                // No headers are added beyond Volley's defaults.
                return super.getHeaders();
            }

            @Override
            public String getBodyContentType() {
                // Volley form-encodes the map returned by getParams into the request body.
                return "application/x-www-form-urlencoded";
            }

            @Override
            protected Map<String, String> getParams() {

                // The name filter carries the query. The type and city may be empty strings, and
                // the governmental and hostelry flags are always sent as "false".
                Map<String, String> params = new HashMap<String, String>();

                // Adding post parameters to request.
                params.put(KEY_NAME, query);
                params.put(KEY_TYPE, finalType);
                params.put(KEY_CITY_ID, finalCity);
                params.put(KEY_IS_GOVERNMENTAL, "false");
                params.put(KEY_HOSTELRY, "false");
                return params;
            }

        };

        /**
         * Setting retry policy.
         */
        mRequest.setRetryPolicy(
                new DefaultRetryPolicy(Config.RequestsTimeOut
                        , DefaultRetryPolicy.DEFAULT_MAX_RETRIES
                        , DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        /**
         * Adding request to request queue, tagged with the list it fills, so that the next page 0
         * can drop it.
         */
        mRequest.setTag(clinicsList);
        VolleySingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(mRequest);

    }

    /**
     * true hides the list, the error, the not-found view and the bottom spinner, and shows the
     * central spinner. false only hides the central spinner and leaves every other view as it was.
     */
    private void showProgress(boolean loading) {

        mSwipeRefreshLayout.setVisibility(loading ? View.GONE : mSwipeRefreshLayout.getVisibility());
        mClinicsRecyclerView.setVisibility(loading ? View.GONE : mClinicsRecyclerView.getVisibility());

        errorView.setVisibility(loading ? View.GONE : errorView.getVisibility());
        notFoundView.setVisibility(loading ? View.GONE : notFoundView.getVisibility());

        mProgressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        mBottomProgressBar.setVisibility(loading ? View.GONE : mBottomProgressBar.getVisibility());

    }

    /**
     * true hides every other state view and shows the error view. false hides only the error view.
     * The icon changes only for a non-zero id, so 0 keeps the previous icon, while the title and
     * description are always replaced.
     */
    private void showError(boolean error, int iconId, String title, String description) {


        notFoundView.setVisibility(error ? View.GONE : notFoundView.getVisibility());
        mSwipeRefreshLayout.setVisibility(error ? View.GONE : mSwipeRefreshLayout.getVisibility());
        mProgressBar.setVisibility(error ? View.GONE : mProgressBar.getVisibility());
        mBottomProgressBar.setVisibility(error ? View.GONE : mBottomProgressBar.getVisibility());

        errorView.setVisibility(error ? View.VISIBLE : View.GONE);

        if (iconId != 0)
            imgErrorIcon.setImageResource(iconId);

        txtErrorTitle.setText(title);
        txtErrorDescription.setText(description);

    }

    /**
     * true shows only the not-found view among these states. false hides that view and leaves the
     * others untouched.
     */
    private void showNotFound(boolean notFound) {


        mSwipeRefreshLayout.setVisibility(notFound ? View.GONE : mSwipeRefreshLayout.getVisibility());
        errorView.setVisibility(notFound ? View.GONE : errorView.getVisibility());
        mProgressBar.setVisibility(notFound ? View.GONE : mProgressBar.getVisibility());
        mBottomProgressBar.setVisibility(notFound ? View.GONE : mBottomProgressBar.getVisibility());

        notFoundView.setVisibility(notFound ? View.VISIBLE : View.GONE);
    }
}
