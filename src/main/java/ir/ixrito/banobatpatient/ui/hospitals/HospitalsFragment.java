/*
 * Shows a paged grid of hospitals loaded from the server, and opens a hospital's clinics when one
 * is tapped. onResume either starts loading page 0 or reattaches an adapter to the hospitals
 * already held in the static list. requestHospitals posts a form request for one page, and its
 * listener appends the parsed hospitals to that list. A page-0 load (first load, swipe refresh or
 * retry) first clears the list and cancels queued requests, and the endless scroll listener asks
 * for later pages. showProgress, showError and showNotFound switch which of the overlapping
 * layouts is visible.
 */
package ir.ixrito.banobatpatient.ui.hospitals;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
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

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import ir.ixrito.banobatpatient.R;
import ir.ixrito.banobatpatient.connection.VolleySingleton;
import ir.ixrito.banobatpatient.extended.CustomRecyclerViewItemTouchListener;
import ir.ixrito.banobatpatient.extended.EndlessRecyclerViewScrollListener;
import ir.ixrito.banobatpatient.extended.RecyclerViewItemClickListener;
import ir.ixrito.banobatpatient.extended.adapters.HospitalsRecyclerViewAdapter;
import ir.ixrito.banobatpatient.models.ErrorResult;
import ir.ixrito.banobatpatient.models.Hospital;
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

/**
 * A simple {@link Fragment} subclass.
 */
public class HospitalsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Static, so the loaded hospitals outlive this fragment instance and onResume can show them
     * again without a request; every adapter is built over this same list object, which is cleared
     * and appended in place and never replaced.
     */
    private static List<Hospital> hospitalsList = new ArrayList<>();
    /**
     * Starts true, so the first onResume in the process loads page 0; after that a resume only
     * loads when the list is empty.
     */
    public static boolean isFirstRequest = true;

    GridLayoutManager mGridLayoutManager;
    TextView toolbar_sub_title;
    MainPreferences preferences;

    @BindView(R.id.hospitals_recycler_view)
    RecyclerView mHospitalsRecyclerView;
    @BindView(R.id.bottom_progress)
    ProgressBar mBottomProgressBar;
    @BindView(R.id.progress_bar)
    ProgressBar mProgressBar;
    @BindView(R.id.mSwipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    @BindView(R.id.not_found_layout)
    View notFoundView;

    //Show Error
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

    /**
     * Replaced on every page-0 request and in onResume when the grid has no adapter; later pages
     * only notify it.
     */
    RecyclerView.Adapter mHospitalsAdapter;
    RecyclerView.ItemAnimator mItemAnimator;

    /**
     * Keys read from each hospital object in the response; KEY_NAME, KEY_TYPE, KEY_CITY_ID and
     * KEY_IS_GOVERNMENTAL also name the form parameters sent with the request.
     */
    public static final String KEY_ID = "Id";
    public static final String KEY_NAME = "Name";
    public static final String KEY_ADDRESS = "Address";
    public static final String KEY_DESCRIPTION = "Description";
    public static final String KEY_NOTIFICATION = "Notification";
    public static final String KEY_TYPE = "Type";
    public static final String KEY_CITY_ID = "CityId";
    public static final String KEY_IS_GOVERNMENTAL = "IsGovernmental";
    public static final String KEY_CITY = "City";
    public static final String KEY_LAT = "GoogleMap_lat";
    public static final String KEY_LNG = "GoogleMap_lng";

    public HospitalsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any failure here is only logged, so the fragment still opens; the toolbar is looked up
        // in the host activity because this fragment's layout is not inflated yet.
        try {
            Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
            toolbar_sub_title = toolbar.findViewById(R.id.toolbar_sub_title);
            toolbar_sub_title.setText(getResources().getString(R.string.title_hospitals));

            preferences = new MainPreferences(getActivity());
        } catch (Exception ex) {
            Log.e("Error", ex.getMessage());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_hospitals, container, false);

        // Must run before any @BindView field is used; ButterKnife fills the fields through
        // HospitalsFragment_ViewBinding.
        ButterKnife.bind(this, view);

        // Utils sets the column count for the screen; the same manager is handed to the endless
        // scroll listener below.
        mGridLayoutManager = new GridLayoutManager(getActivity(), Utils.CalculateColumnsForGridLayoutManager(getActivity()));
        mHospitalsRecyclerView.setHasFixedSize(true);

        mItemAnimator = new DefaultItemAnimator();
        mItemAnimator.setAddDuration(1000L);
        mItemAnimator.setRemoveDuration(1000L);

        mHospitalsRecyclerView.setItemAnimator(mItemAnimator);
        mHospitalsRecyclerView.setLayoutManager(mGridLayoutManager);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mHospitalsRecyclerView.addOnItemTouchListener(new CustomRecyclerViewItemTouchListener(getActivity(), mHospitalsRecyclerView, new RecyclerViewItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // position indexes the static list directly, which holds because the adapter is
                // built over that same list.
                Hospital hospital = hospitalsList.get(position);

                preferences.setSelectedHospital(hospital);
                preferences.setCurrentHealthCenter(HealthCenter.HOSPITAL);
                toolbar_sub_title.setText(" بیمارستان " + hospital.getName());

                // Pushing only when the back stack is empty stops repeated taps from stacking
                // several clinic screens; PushFragment applies the transaction at once, so a
                // second tap already sees a count of 1.
                if (getFragmentManager().getBackStackEntryCount() == 0) {
                    PushFragment(new HospitalClinicsFragment(), "HospitalClinics");
                }
            }

            @Override
            public void onLongClick(View view, int position) {
                Hospital hospital = hospitalsList.get(position);

                Toast.makeText(getActivity(), hospital.getAddress(), Toast.LENGTH_SHORT).show();
            }
        }));

        // requestHospitals resets the listener's static page counter to 0 on each page-0 load, so
        // paging restarts from the beginning.
        mHospitalsRecyclerView.setOnScrollListener(new EndlessRecyclerViewScrollListener(mGridLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                requestHospitals(page,false);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Hides a central spinner left over from an unfinished load; the page-0 branch below shows
        // it again when it sends a request.
        if (mProgressBar.getVisibility() == View.VISIBLE) {
            mProgressBar.setVisibility(View.GONE);
        }

        if (isFirstRequest || hospitalsList.isEmpty()) {
            isFirstRequest = false;
            requestHospitals(0,false);
        } else {
            // A fresh view has no adapter, so one is attached over the hospitals already loaded,
            // with no network call.
            if (mHospitalsRecyclerView.getAdapter() == null) {
                mHospitalsAdapter = new HospitalsRecyclerViewAdapter(hospitalsList, getActivity().getApplication());
                mHospitalsRecyclerView.setAdapter(mHospitalsAdapter);
            }

            mHospitalsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        // isRefresh true keeps the central spinner hidden because the swipe layout shows its own
        // indicator, which onResponse or onErrorResponse stops.
        requestHospitals(0,true);
    }

    /**
     * Page 0 resets the list and views before sending; a positive page only shows the bottom
     * spinner and appends; a negative page sends without touching the views first.
     */
    private void requestHospitals(final int currentPage, boolean isRefresh) {
        if (currentPage == 0) {
            // Keeps the scroll listener's page numbering in step with the cleared list.
            EndlessRecyclerViewScrollListener.currentPage= 0;
            // An earlier answer still on its way would fill the cleared list again.
            VolleySingleton.getInstance(getActivity().getApplicationContext()).getRequestQueue().cancelAll(HospitalsFragment.class);
            // cancelAll above matches the class tag that each request from this method carries,
            // set just before queuing.
            hospitalsList.clear();
            // A new adapter over the cleared list is notified at once, so the grid empties right
            // away.
            mHospitalsAdapter = new HospitalsRecyclerViewAdapter(hospitalsList, getActivity().getApplication());
            mHospitalsRecyclerView.setAdapter(mHospitalsAdapter);
            mHospitalsAdapter.notifyDataSetChanged();
            mBottomProgressBar.setVisibility(View.GONE);
            // Hides the error layout and blanks its texts; passing 0 leaves the icon unchanged.
            showError(false,0,"","");

            if (!isRefresh)
                showProgress(true);
        } else if (currentPage > 0) {
            mBottomProgressBar.setVisibility(View.VISIBLE);
        }

        // With no selected city, CityId is sent as an empty string.
        final String cityId = preferences.getSelectedCity() != null
                ? String.valueOf(preferences.getSelectedCity().getId())
                : "";

        // The path ends in the page size (20) followed by the page number. For example, page 3
        // ends in /20/3.
        final String requestUrl = UrlHelper.HOST + "/api/" + "public/hospitals/" + Config.HospitalsToLoadInPage + "/" + currentPage;

        // POST with form-encoded fields; the response is parsed as a JSON array of hospital
        // objects.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, requestUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray jsonArray = new JSONArray(response);

                    if (jsonArray.length() >= 1) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject hospitalObj = jsonArray.getJSONObject(i);

                            // getInt and getString throw JSONException on a missing key; the catch
                            // below then ends the loop, and hospitals added from earlier items of
                            // this page stay in the list.
                            int id = hospitalObj.getInt(KEY_ID);
                            String name = hospitalObj.getString(KEY_NAME);
                            String address = hospitalObj.getString(KEY_ADDRESS);
                            String description = hospitalObj.getString(KEY_DESCRIPTION);
                            String notification = hospitalObj.getString(KEY_NOTIFICATION);
                            int type = hospitalObj.getInt(KEY_TYPE);
                            String lat = hospitalObj.getString(KEY_LAT);
                            String lng = hospitalObj.getString(KEY_LNG);
                            String city = hospitalObj.getString(KEY_CITY);

                            Hospital hospital = new Hospital(id, name, address, description, notification, type,lat,lng,city);

                            hospitalsList.add(hospital);

                            // The views are revealed inside the loop, so a single parsed hospital
                            // brings back the grid that showProgress(true) hid.
                            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                            mSwipeRefreshLayout.setEnabled(true);
                            mHospitalsRecyclerView.setVisibility(View.VISIBLE);
                            mHospitalsAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // Only an empty first page means there are no hospitals; an empty later
                        // page just marks the end, and the grid stays as it is.
                        if (currentPage == 0)
                            showNotFound(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs after both a good parse and a JSONException, so the spinners never stay up
                // after an answer.
                showProgress(false);
                mBottomProgressBar.setVisibility(View.GONE);
                if (mSwipeRefreshLayout.isRefreshing())
                    mSwipeRefreshLayout.setRefreshing(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mBottomProgressBar.setVisibility(View.GONE);
                showProgress(false);
                if (mSwipeRefreshLayout.isRefreshing())
                    mSwipeRefreshLayout.setRefreshing(false);

                ErrorResult errorResult = new ErrorResult();

                // Without a network response, for example on a timeout, the default ErrorResult is
                // shown as it is.
                if (error != null && error.networkResponse != null) {
                    errorResult = VolleyErrorHelper.getMessage(error);
                }

                showError(true,errorResult.getIconId(),errorResult.getTitle(),errorResult.getDescription());
                // Retry restarts from page 0, which clears the list and hides this error layout.
                btnRetry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestHospitals(0,false);
                    }
                });
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return super.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                // Only CityId carries a value; the other filters are sent as empty strings.
                HashMap<String, String> params = new HashMap<>();

                params.put(KEY_NAME, "");
                params.put(KEY_CITY_ID, cityId);
                params.put(KEY_IS_GOVERNMENTAL, "");
                params.put(KEY_TYPE, "");

                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded";
            }
        };

        // increase request timeOut to 30 seconds
        int MY_SOCKET_TIMEOUT_MS = Config.RequestsTimeOut;

        // The timeout comes from Config; retry count and backoff keep Volley's defaults.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // This tag is what cancelAll at the start of a page-0 load matches.
        stringRequest.setTag(HospitalsFragment.class);
        VolleySingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Showing hides every other layout; hiding only hides the central spinner and leaves the rest
     * as it was, so the caller must reveal the content itself.
     */
    private void showProgress(boolean isShow) {
        // show or hide layouts
        mSwipeRefreshLayout.setVisibility(isShow ? View.GONE : mSwipeRefreshLayout.getVisibility());
        mHospitalsRecyclerView.setVisibility(isShow ? View.GONE : mHospitalsRecyclerView.getVisibility());
        errorView.setVisibility(isShow ? View.GONE : errorView.getVisibility());
        notFoundView.setVisibility(isShow ? View.GONE : notFoundView.getVisibility());
        mProgressBar.setVisibility(isShow ? View.VISIBLE : View.GONE);
        mBottomProgressBar.setVisibility(isShow ? View.GONE : mBottomProgressBar.getVisibility());
    }

    /**
     * An iconId of 0 keeps the current icon, while the title and description are always
     * overwritten.
     */
    private void showError(boolean isShow, int iconId, String title, String description) {
        // show or hide layouts
        notFoundView.setVisibility(isShow ? View.GONE : notFoundView.getVisibility());
        mSwipeRefreshLayout.setVisibility(isShow ? View.GONE : mSwipeRefreshLayout.getVisibility());
        mProgressBar.setVisibility(isShow ? View.GONE : mProgressBar.getVisibility());
        mBottomProgressBar.setVisibility(isShow ? View.GONE : mBottomProgressBar.getVisibility());
        errorView.setVisibility(isShow ? View.VISIBLE : View.GONE);

        if (iconId != 0)
            imgErrorIcon.setImageResource(iconId);

        txtErrorTitle.setText(title);
        txtErrorDescription.setText(description);
    }

    /**
     * Showing hides the grid, the error layout and both spinners; hiding only hides the not-found
     * layout.
     */
    private void showNotFound(boolean isShow) {
        // show or hide layouts
        mSwipeRefreshLayout.setVisibility(isShow ? View.GONE : mSwipeRefreshLayout.getVisibility());
        errorView.setVisibility(isShow ? View.GONE : errorView.getVisibility());
        mProgressBar.setVisibility(isShow ? View.GONE : mProgressBar.getVisibility());
        mBottomProgressBar.setVisibility(isShow ? View.GONE : mBottomProgressBar.getVisibility());
        notFoundView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Replaces the activity's content container with the given fragment and records it on the back
     * stack under the tag, so Back returns to this list; executePendingTransactions applies the
     * commit synchronously.
     */
    private void PushFragment(Fragment fragment, String tag) {
        FragmentManager manager = getFragmentManager();

        if (null != manager) {
            FragmentTransaction transaction = manager.beginTransaction();
            if (null != transaction) {
                transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                transaction.replace(getActivity().findViewById(R.id.content).getId(), fragment, tag);
                transaction.addToBackStack(tag);
                transaction.commit();
                manager.executePendingTransactions();
            }
        }
    }
}
