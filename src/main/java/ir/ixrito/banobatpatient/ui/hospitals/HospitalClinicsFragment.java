/*
 * Shows a paged grid of clinics for the selected city, fetched by form-encoded POST through the
 * shared Volley queue. Resuming, pull-to-refresh and the retry button all restart at page 0: that
 * cancels tagged requests, clears the list and installs a fresh adapter. The scroll listener asks
 * for later pages, whose results are appended to the same list. The response handler turns a JSON
 * array into HospitalClinic models, and the three show helpers switch among the list, spinner,
 * error and not-found views.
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

import butterknife.ButterKnife;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import ir.ixrito.banobatpatient.R;
import ir.ixrito.banobatpatient.connection.VolleySingleton;
import ir.ixrito.banobatpatient.extended.EndlessRecyclerViewScrollListener;
import ir.ixrito.banobatpatient.extended.adapters.HospitalClinicsRecyclerViewAdapter;
import ir.ixrito.banobatpatient.models.ErrorResult;
import ir.ixrito.banobatpatient.models.HospitalClinic;
import ir.ixrito.banobatpatient.storage.MainPreferences;
import ir.ixrito.banobatpatient.utils.Config;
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

public class HospitalClinicsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Keys serve two roles: most are read from each response object, while KEY_NAME and
     * KEY_CITY_ID are also sent as form parameter names in getParams.
     */
    public static final String KEY_ID = "Id",
            KEY_HOSPITAL_ID = "HospitalId",
            KEY_HOSPITAL_NAME = "HospitalName",
            KEY_NAME = "Name",
            KEY_CITY = "City",
            KEY_ADDRESS = "Address",
            KEY_DESCRIPTION = "Description",
            KEY_NOTIFICATION = "Notification",
            KEY_LAT = "GoogleMap_lat",
            KEY_LNG = "GoogleMap_lng",
            KEY_CITY_ID = "CityId";

    /**
     * Static, so every instance of this fragment shares one list. It is cleared only by a page-0
     * request, so appended pages build up until the next reset.
     */
    private static List<HospitalClinic> clinicsList = new ArrayList<>();
    GridLayoutManager mGridLayoutManager;
    /**
     * Replaced by a new adapter over clinicsList on every page-0 request; the response handler
     * notifies whichever adapter is current.
     */
    RecyclerView.Adapter mClinicsAdapter;
    RecyclerView.ItemAnimator mItemAnimator;
    MainPreferences preferences;

    // Bound in HospitalClinicsFragment_ViewBinding
    RecyclerView mClinicsRecyclerView;
    ProgressBar mProgressBar;
    SwipeRefreshLayout mSwipeRefreshLayout;
    View notFoundView;
    View errorView;

    ImageView imgErrorIcon;
    TextView txtErrorTitle;
    TextView txtErrorDescription;
    Button btnRetry;
    ProgressBar mBottomProgressBar;

    TextView txtWizardTitle;

    /**
     * Not bound by ButterKnife; it is looked up in the activity's toolbar in onCreate.
     */
    TextView toolbar_sub_title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any failure here is only logged, by message. The toolbar lookup runs before preferences
        // is created, so an exception there also leaves preferences unset.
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
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_hospital_clinics, container, false);

        ButterKnife.bind(this, view);

        // The title is a fixed prefix followed by the selected city's name, or the prefix alone
        // when no city is selected.
        txtWizardTitle.setText("مراکز درمانی ".concat(preferences.getSelectedCity() != null ? preferences.getSelectedCity().getName() : ""));

        mSwipeRefreshLayout.setOnRefreshListener(this);

        // The column count is computed from the activity by Utils.
        mGridLayoutManager = new GridLayoutManager(getActivity(), Utils.CalculateColumnsForGridLayoutManager(getActivity()));

        mClinicsRecyclerView.setHasFixedSize(true);

        mItemAnimator = new DefaultItemAnimator();
        mItemAnimator.setAddDuration(1000);
        mItemAnimator.setRemoveDuration(1000);
        mClinicsRecyclerView.setItemAnimator(mItemAnimator);
        mClinicsRecyclerView.setLayoutManager(mGridLayoutManager);
        // The listener supplies the page number. Any page other than 0 appends to the list instead
        // of resetting it.
        mClinicsRecyclerView.setOnScrollListener(new EndlessRecyclerViewScrollListener(mGridLayoutManager) {
            @Override
            public void onLoadMore(int currentPage, int totalItemsCount, RecyclerView recyclerView) {
                requestClinics(currentPage, false);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The spinner hidden here is shown again by requestClinics, since isRefresh is false.
        // Every resume therefore reloads the grid from the first page.
        if (mProgressBar.getVisibility() == View.VISIBLE)
            mProgressBar.setVisibility(View.GONE);
        requestClinics(0, false);
    }

    @Override
    public void onRefresh() {
        // isRefresh is true, so the central spinner stays hidden while the swipe layout shows its
        // own indicator.
        requestClinics(0, true);
    }

    /**
     * Page 0 resets the list, adapter, error view and paging counter before sending. Any other
     * page keeps the list and only shows the bottom spinner. Either way, one POST is queued,
     * tagged with this class.
     */
    private void requestClinics(int currentPage, final boolean isRefresh) {
        if (currentPage == 0) {
            // Resets the listener's class-wide page counter together with the cleared list.
            EndlessRecyclerViewScrollListener.currentPage = 0;
            // An earlier answer still on its way would fill the cleared list again.
            VolleySingleton.getInstance(getActivity().getApplicationContext()).getRequestQueue().cancelAll(HospitalClinicsFragment.class);
            clinicsList.clear();
            mClinicsAdapter = new HospitalClinicsRecyclerViewAdapter(clinicsList, getActivity().getApplication(), getActivity());
            mClinicsRecyclerView.setAdapter(mClinicsAdapter);
            mClinicsAdapter.notifyDataSetChanged();
            mBottomProgressBar.setVisibility(View.GONE);
            // Also clears any error title and description left from an earlier failure.
            showError(false, 0, "", "");
            if (!isRefresh)
                showProgress(true);
        } else {
            if (currentPage > 0) {
                mBottomProgressBar.setVisibility(View.VISIBLE);
            }
        }

        // Empty string when no city is selected; it is sent as the CityId form parameter.
        String cityId = preferences.getSelectedCity() != null ? String.valueOf(preferences.getSelectedCity().getId()) : "";

        // The page number is part of the URL path. Volley runs both listeners on the main thread,
        // so they may touch views directly.
        StringRequest request = new StringRequest(Request.Method.POST, UrlHelper.HOST + "/api/public/hospitals/20/" + currentPage + "/governclinics",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        try {
                            JSONArray resultsArray = new JSONArray(result);
                            // An empty array on page 0 shows the not-found view. On a later page
                            // it changes nothing except hiding the spinners below.
                            if (resultsArray.length() >= 1) {
                                for (int i = 0; i < resultsArray.length(); i++) {
                                    JSONObject object = resultsArray.getJSONObject(i);
                                    // A missing key or a wrong type throws JSONException and stops
                                    // the loop. Items already added stay in the list, and the
                                    // spinners are still hidden after the catch.
                                    int id = object.getInt(KEY_ID),
                                            hospitalId = object.getInt(KEY_HOSPITAL_ID),
                                            cityId = 14;
                                    String name = object.getString(KEY_NAME);
                                    String hospitalName = object.getString(KEY_HOSPITAL_NAME);
                                    String address = object.getString(KEY_ADDRESS);
                                    // Android's org.json getString returns the text "null" for a
                                    // JSON null. Address, description and notification map it to
                                    // empty, but lat, lng and city keep it as is.
                                    if (address.equals("null"))
                                        address = "";
                                    String description = object.getString(KEY_DESCRIPTION);
                                    if (description.equals("null"))
                                        description = "";
                                    String notification = object.getString(KEY_NOTIFICATION);
                                    if (notification.equals("null"))
                                        notification = "";
                                    String lat = object.getString(KEY_LAT);
                                    String lng = object.getString(KEY_LNG);
                                    String city = object.getString(KEY_CITY);

                                    HospitalClinic model = new HospitalClinic(id, hospitalId,
                                            name, hospitalName, address, description, notification, cityId, lat, lng, city);
                                    clinicsList.add(model);
                                    // Runs for each item: it makes the list visible again after
                                    // showProgress hid it, then redraws the whole adapter.
                                    mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                                    mSwipeRefreshLayout.setEnabled(true);
                                    mClinicsRecyclerView.setVisibility(View.VISIBLE);
                                    mClinicsAdapter.notifyDataSetChanged();
                                }
                            } else {
                                if (currentPage == 0) {
                                    showNotFound(true);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        // Reached after success, an empty array or a parse failure alike.
                        showProgress(false);
                        mBottomProgressBar.setVisibility(View.GONE);
                        if (mSwipeRefreshLayout.isRefreshing())
                            mSwipeRefreshLayout.setRefreshing(false);
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mBottomProgressBar.setVisibility(View.GONE);
                        showProgress(false);
                        if (mSwipeRefreshLayout.isRefreshing())
                            mSwipeRefreshLayout.setRefreshing(false);
                        // The default ErrorResult is used when no HTTP response arrived, for
                        // example on a timeout or with no connection. The helper is only used when
                        // the server replied.
                        ErrorResult errorResult = new ErrorResult();
                        if (error != null && error.networkResponse != null) {
                            errorResult = VolleyErrorHelper.getMessage(error);
                        }
                        showError(true, errorResult.getIconId(), errorResult.getTitle(), errorResult.getDescription());
                        // The listener is replaced on each error. A retry restarts at page 0 and
                        // shows the central spinner.
                        btnRetry.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                requestClinics(0, false);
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
                // Form body: KEY_NAME is always empty, and KEY_CITY_ID carries cityId, which may
                // be empty.
                Map<String, String> params = new HashMap<>();

                params.put(KEY_NAME, "");

                params.put(KEY_CITY_ID, cityId);

                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded";
            }
        };

        // Initial timeout comes from Config, with Volley's default retry count and backoff
        // multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(Config.RequestsTimeOut, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // This tag is what the cancelAll call in the page-0 branch matches.
        request.setTag(HospitalClinicsFragment.class);
        VolleySingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * With true, it hides the list, error and not-found views and shows the spinner. With false,
     * it only hides the spinner and leaves the other views as they were.
     */
    private void showProgress(boolean progress) {
        mSwipeRefreshLayout.setVisibility(progress ? View.GONE : mSwipeRefreshLayout.getVisibility());
        mClinicsRecyclerView.setVisibility(progress ? View.GONE : mClinicsRecyclerView.getVisibility());
        errorView.setVisibility(progress ? View.GONE : errorView.getVisibility());
        notFoundView.setVisibility(progress ? View.GONE : notFoundView.getVisibility());
        mProgressBar.setVisibility(progress ? View.VISIBLE : View.GONE);
    }

    /**
     * With false, it hides the error view and applies the given texts, leaving the other views
     * unchanged. An iconId of 0 keeps whatever icon was set before.
     */
    private void showError(boolean error, int iconId, String title, String description) {
        notFoundView.setVisibility(error ? View.GONE : notFoundView.getVisibility());
        mSwipeRefreshLayout.setVisibility(error ? View.GONE : mSwipeRefreshLayout.getVisibility());
        mProgressBar.setVisibility(error ? View.GONE : mProgressBar.getVisibility());
        errorView.setVisibility(error ? View.VISIBLE : View.GONE);
        if (iconId != 0) {
            imgErrorIcon.setImageResource(iconId);
        }
        txtErrorTitle.setText(title);
        txtErrorDescription.setText(description);
    }

    /**
     * With true, the not-found view replaces the list, error and spinner. With false, it only
     * hides itself.
     */
    private void showNotFound(boolean notFound) {
        mSwipeRefreshLayout.setVisibility(notFound ? View.GONE : mSwipeRefreshLayout.getVisibility());
        errorView.setVisibility(notFound ? View.GONE : errorView.getVisibility());
        mProgressBar.setVisibility(notFound ? View.GONE : mProgressBar.getVisibility());
        notFoundView.setVisibility(notFound ? View.VISIBLE : View.GONE);
    }

    /**
     * Replaces the activity's content container with the given fragment, using a fade animation,
     * and records the alias as the back-stack name. executePendingTransactions applies it before
     * the method returns.
     */
    private void PushFragment(Fragment fragment, String fragmentAlias) {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (fragmentTransaction != null) {
                fragmentTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                fragmentTransaction.replace(this.getActivity().findViewById(R.id.content).getId(), fragment, fragmentAlias);
                fragmentTransaction.addToBackStack(fragmentAlias);
                fragmentTransaction.commit();
                fragmentManager.executePendingTransactions();
            }
        }
    }
}
