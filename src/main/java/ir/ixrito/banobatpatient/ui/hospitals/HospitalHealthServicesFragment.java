/*
 * Shows the health services of the hospital polyclinic chosen earlier, loaded from the server as a
 * JSON array and laid out in a grid. onResume reads the selected hospital, clinic and polyclinic
 * from MainPreferences and calls requestHealthServices. That method clears the shared list,
 * fetches the healthservices path under those three ids and fills the list with Id/Name items.
 * showProgress, showError and showNotFound decide which of the grid, spinner, error panel and
 * not-found panel is visible. Tapping a service stores it in preferences and, when the back stack
 * holds exactly two entries, swaps in HospitalDoctorsFragment.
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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import ir.ixrito.banobatpatient.R;
import ir.ixrito.banobatpatient.connection.VolleySingleton;
import ir.ixrito.banobatpatient.extended.CustomRecyclerViewItemTouchListener;
import ir.ixrito.banobatpatient.extended.RecyclerViewItemClickListener;
import ir.ixrito.banobatpatient.extended.adapters.HospitalHealthServiceRecyclerViewAdapter;
import ir.ixrito.banobatpatient.models.ErrorResult;
import ir.ixrito.banobatpatient.models.Hospital;
import ir.ixrito.banobatpatient.models.HospitalClinic;
import ir.ixrito.banobatpatient.models.HospitalPolyclinic;
import ir.ixrito.banobatpatient.models.Item;
import ir.ixrito.banobatpatient.storage.MainPreferences;
import ir.ixrito.banobatpatient.utils.Config;
import ir.ixrito.banobatpatient.utils.Utils;
import ir.ixrito.banobatpatient.utils.VolleyErrorHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import ir.ixrito.banobatpatient.utils.UrlHelper;

public class HospitalHealthServicesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * JSON keys read from each element of the response array; a missing key makes getInt or
     * getString throw JSONException.
     */
    public final static String KEY_ID = "Id";
    public final static String KEY_NAME = "Name";

    MainPreferences preferences;
    RecyclerView.Adapter mAdapter;
    GridLayoutManager mGridLayoutManager;
    RecyclerView mRecyclerView;
    ProgressBar mProgressBar;
    SwipeRefreshLayout mSwipeRefreshLayout;
    View notFoundView;
    View errorView;
    ImageView imgErrorIcon;
    TextView txtErrorTitle;
    TextView txtErrorDescription;
    Button btnRetry;
    RecyclerView.ItemAnimator mItemAnimator;
    TextView txtWizardTitle;
    /**
     * Static, so every instance of this fragment shares one list that outlives its view. The
     * adapter renders it and the click listener indexes into it by position, so both must keep
     * pointing at this same list.
     */
    private static List<Item> servicesList = new ArrayList<>();
    /**
     * Filled from preferences in onResume; requestHealthServices reads their ids to build the URL,
     * so they must be non-null before the first request.
     */
    private Hospital selectedHospital;
    private HospitalClinic selectedClinic;
    private HospitalPolyclinic selectedPolyclinic;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
            TextView txtToolbarSubTitle = (TextView) toolbar.findViewById(R.id.toolbar_sub_title);
            // onCreateView and onResume both use preferences, and the Fragment lifecycle runs
            // onCreate before either of them.
            preferences = new MainPreferences(getActivity());
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_health_services, container, false);

        ButterKnife.bind(this, view);

        // The title is a fixed Persian prefix followed by the stored polyclinic's name; a null
        // stored polyclinic would throw here.
        txtWizardTitle.setText("خدمات درمانگاه ".concat(preferences.getSelectedHospitalPolyclinic().getName()));

        mGridLayoutManager = new GridLayoutManager(getActivity(), Utils.CalculateColumnsForGridLayoutManager(getActivity()));
        // Tells RecyclerView that adapter changes never change its own size, so item updates skip
        // a full re-layout of the view itself.
        mRecyclerView.setHasFixedSize(true);


        mItemAnimator = new DefaultItemAnimator();
        // Additions and removals each animate over 1000 ms.
        mItemAnimator.setAddDuration(1000);
        mItemAnimator.setRemoveDuration(1000);


        mRecyclerView.setItemAnimator(mItemAnimator);
        mRecyclerView.setLayoutManager(mGridLayoutManager);


        // The touch listener turns taps into adapter positions; those positions index servicesList
        // directly.
        mRecyclerView.addOnItemTouchListener(new CustomRecyclerViewItemTouchListener(getActivity(), mRecyclerView, new RecyclerViewItemClickListener() {
            @Override
            public void onClick(View view, final int position) {
                Item model = servicesList.get(position);
                preferences.setSelectedHealthService(model);

                // With exactly two back stack entries the tap opens the doctors screen; with 1 or
                // 3 entries it only records the selection in preferences and stays here.
                if (getFragmentManager().getBackStackEntryCount() == 2) {
                    PushFragment(new HospitalDoctorsFragment(), "HospitalDoctors");
                }
            }

            @Override
            public void onLongClick(View view, int position) {
                Item model = servicesList.get(position);
            }
        }));


        mSwipeRefreshLayout.setOnRefreshListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Selections are re-read on every resume, so coming back from another screen refetches
        // with whatever is stored now.
        selectedHospital = preferences.getSelectedHospital();
        selectedClinic = preferences.getSelectedHospitalClinic();
        selectedPolyclinic = preferences.getSelectedHospitalPolyclinic();

        // A spinner left visible from an earlier load is hidden first;
        // requestHealthServices(false) shows it again.
        if (mProgressBar.getVisibility() == View.VISIBLE)
            mProgressBar.setVisibility(View.GONE);
        requestHealthServices(false);
    }

    @Override
    public void onRefresh() {
        // Passes true so the full-screen spinner stays hidden while the swipe indicator is
        // showing.
        requestHealthServices(true);
    }

    /**
     * Resets the screen and starts one GET for the selected polyclinic's services. isSwiping picks
     * the swipe indicator (true) or the progress bar (false). Results arrive asynchronously and
     * are appended to servicesList through the adapter installed here.
     */
    private void requestHealthServices(boolean isSwiping) {
        // Emptied before the request so old items never show beside new ones. An earlier answer
        // still on its way would fill the cleared list again.
        VolleySingleton.getInstance(getActivity().getApplicationContext()).getRequestQueue().cancelAll(HospitalHealthServicesFragment.class);
        servicesList.clear();
        // A new adapter over the same cleared list replaces the old one, so the grid stays empty
        // until the response adds items.
        mAdapter = new HospitalHealthServiceRecyclerViewAdapter(servicesList, getActivity().getApplication());
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        // Hides the error panel and blanks its texts; iconId 0 leaves the previous icon unchanged.
        showError(false, 0, "", "");
        if (!isSwiping) {
            showProgress(true);
        }


        // Example: hospital 5, clinic 12 and polyclinic 40 give HOST +
        // /api/public/hospitals/5/12/40/healthservices.
        String URL_BANOBAT_SERVER = UrlHelper.HOST + "/api/public/".concat("hospitals/")
                .concat(String.valueOf(selectedHospital.getId()) + "/")
                .concat(String.valueOf(selectedClinic.getId()) + "/")
                .concat(String.valueOf(selectedPolyclinic.getId()) + "/")
                .concat("healthservices");

        StringRequest strReq = new StringRequest(Request.Method.GET, URL_BANOBAT_SERVER,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            // An empty array [] shows the not-found panel instead of the grid.
                            if (jsonArray.length() >= 1) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    // A missing or non-integer Id throws JSONException, which the
                                    // catch below logs. Items added before that element stay in
                                    // the list.
                                    int id = object.getInt(KEY_ID);
                                    String name = object.getString(KEY_NAME);

                                    Item item = new Item(id, name);
                                    servicesList.add(item);

                                    // These calls run inside the loop, so the grid becomes visible
                                    // as soon as the first item is added.
                                    mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                                    mSwipeRefreshLayout.setEnabled(true);
                                    mRecyclerView.setVisibility(View.VISIBLE);

                                    mAdapter.notifyDataSetChanged();
                                }
                            } else {
                                showNotFound(true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs whether or not parsing succeeded, so the spinner is dismissed once
                        // a body arrives.
                        showProgress(false);

                        // Clears the swipe indicator when the load came from onRefresh.
                        if (mSwipeRefreshLayout.isRefreshing())
                            mSwipeRefreshLayout.setRefreshing(false);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showProgress(false);

                if (mSwipeRefreshLayout.isRefreshing())
                    mSwipeRefreshLayout.setRefreshing(false);

                // Without an HTTP response, such as on a timeout or with no connection, the
                // default ErrorResult is shown. Only a network response is passed to
                // VolleyErrorHelper.
                ErrorResult errorResult = new ErrorResult();
                if (error != null && error.networkResponse != null) {
                    errorResult = VolleyErrorHelper.getMessage(error);
                }
                showError(true, errorResult.getIconId(), errorResult.getTitle(), errorResult.getDescription());
                // Retry reruns the load in non-swipe mode, so the progress bar shows; the listener
                // is set again on each failure.
                btnRetry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        requestHealthServices(false);
                    }
                });
            }
        });

        // Config.RequestsTimeOut is the initial timeout in milliseconds, combined with Volley's
        // default retry count and backoff multiplier.
        strReq.setRetryPolicy(new DefaultRetryPolicy(Config.RequestsTimeOut, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // This tag matches the cancelAll at the top of the method, so a new load cancels requests
        // from this screen that are still queued.
        strReq.setTag(HospitalHealthServicesFragment.class);
        VolleySingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(strReq);
    }

    /**
     * show=true hides every other panel and shows the spinner. show=false hides only the spinner
     * and leaves the rest as they are, so callers set the final panel before calling it.
     */
    private void showProgress(boolean show) {
        mSwipeRefreshLayout.setVisibility(show ? View.GONE : mSwipeRefreshLayout.getVisibility());
        mRecyclerView.setVisibility(show ? View.GONE : mRecyclerView.getVisibility());
        errorView.setVisibility(show ? View.GONE : errorView.getVisibility());
        notFoundView.setVisibility(show ? View.GONE : notFoundView.getVisibility());
        mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Showing the error hides the not-found panel, list and spinner. Hiding it touches only the
     * error panel, and the texts are set in both cases.
     */
    private void showError(boolean show, int iconId, String title, String description) {
        notFoundView.setVisibility(show ? View.GONE : notFoundView.getVisibility());
        mSwipeRefreshLayout.setVisibility(show ? View.GONE : mSwipeRefreshLayout.getVisibility());
        mProgressBar.setVisibility(show ? View.GONE : mProgressBar.getVisibility());
        errorView.setVisibility(show ? View.VISIBLE : View.GONE);
        if (iconId != 0)
            imgErrorIcon.setImageResource(iconId);
        txtErrorTitle.setText(title);
        txtErrorDescription.setText(description);
    }

    /**
     * With true the not-found panel replaces the others; with false only that panel is hidden.
     */
    private void showNotFound(boolean show) {
        mSwipeRefreshLayout.setVisibility(show ? View.GONE : mSwipeRefreshLayout.getVisibility());
        errorView.setVisibility(show ? View.GONE : errorView.getVisibility());
        mProgressBar.setVisibility(show ? View.GONE : mProgressBar.getVisibility());
        notFoundView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Replaces the activity's content container with frag and records it on the back stack under
     * fragTag, so Back returns here. executePendingTransactions runs the commit at once, so the
     * back stack count already includes it on the next tap.
     */
    private void PushFragment(Fragment frag, String fragTag) {
        FragmentManager manager = getFragmentManager();
        if (manager != null) {
            FragmentTransaction transaction = manager.beginTransaction();
            if (transaction != null) {
                transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                transaction.replace(getActivity().findViewById(R.id.content).getId(), frag, fragTag);
                transaction.addToBackStack(fragTag);
                transaction.commit();
                manager.executePendingTransactions();
            }
        }
    }
}
