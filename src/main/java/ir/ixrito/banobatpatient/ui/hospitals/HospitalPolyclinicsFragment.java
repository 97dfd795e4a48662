/*
 * Shows the polyclinics of the currently selected hospital clinic as a grid loaded from the web
 * server, and opens the health services screen when one is tapped. onCreateView binds the views
 * and sets up the grid's tap handlers. onResume and swipe-to-refresh both call requestPolyClinics.
 * That method clears the shared static list, attaches a fresh adapter and sends a tagged Volley
 * GET, whose listener either fills the list or switches to the not-found or error view. The
 * selected hospital, clinic and tapped polyclinic travel through MainPreferences, while
 * showProgress, showError and showNotFound decide which content views are visible.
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

import butterknife.ButterKnife;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import ir.ixrito.banobatpatient.R;
import ir.ixrito.banobatpatient.connection.VolleySingleton;
import ir.ixrito.banobatpatient.extended.CustomRecyclerViewItemTouchListener;
import ir.ixrito.banobatpatient.extended.RecyclerViewItemClickListener;
import ir.ixrito.banobatpatient.extended.adapters.HospitalPolyclinicRecyclerViewAdapter;
import ir.ixrito.banobatpatient.models.ErrorResult;
import ir.ixrito.banobatpatient.models.Hospital;
import ir.ixrito.banobatpatient.models.HospitalClinic;
import ir.ixrito.banobatpatient.models.HospitalPolyclinic;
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

public class HospitalPolyclinicsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    //-----> Keys
    public static final String KEY_ID = "Id";
    /**
     * Together with KEY_ID, these name the JSON properties read from each object of the server's
     * array; getInt and getString throw JSONException when a property is missing.
     */
    public static final String KEY_NAME = "Name";
    public static final String KEY_NOTIFICATION = "Notification";

    //-----> Binding views
    RecyclerView mRecyclerView;
    /**
     * These view fields, along with mRecyclerView, are assigned by
     * HospitalPolyclinicsFragment_ViewBinding when ButterKnife.bind runs in onCreateView, so they
     * are null before that call.
     */
    ProgressBar mProgressBar;
    SwipeRefreshLayout mSwipeRefreshLayout;
    View notFoundView;
    View errorView;
    ImageView imgErrorIcon;
    TextView txtErrorTitle;
    TextView txtErrorDescription;
    Button btnRetry;
    TextView txtWizardTitle;

    //-----> RecyclerView Variables
    private static List<HospitalPolyclinic> polyclinicsList = new ArrayList<>();
    /**
     * The adapter is replaced on every request but always wraps the static polyclinicsList, which
     * every instance of this fragment shares and which the tap handlers index by grid position.
     */
    RecyclerView.Adapter mAdapter;
    GridLayoutManager mGridLayoutManager;
    RecyclerView.ItemAnimator mItemAnimator;

    //-----> Collector Variables
    MainPreferences preferences;
    /**
     * Read from preferences on each onResume and used to build the request URL, so they follow the
     * latest selection stored in MainPreferences.
     */
    private Hospital selectedHospital;
    private HospitalClinic selectedClinic;

    //-----> Lifecycle Functions
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // preferences is created here, before onCreateView, which reads the selected clinic from
        // it to build the wizard title.
        try {
            //-----> Setting toolbar widget
            Toolbar toolbar = getActivity().findViewById(R.id.toolbar_home);
            TextView toolbarHospitalName = toolbar.findViewById(R.id.toolbar_sub_title);

            //-----> Object initial
            preferences = new MainPreferences(getActivity());

        } catch (Exception ex) {
            Log.e("Error", ex.getMessage());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //-----> Inflate layout
        final View collectorView = inflater.inflate(R.layout.fragment_hospital_polyclinics, container, false);

        //-----> Binding with butterKnife method
        ButterKnife.bind(this, collectorView);

        //-----> Setting hospital wizard
        txtWizardTitle.setText("درمانگاههای کلینیک ".concat(preferences.getSelectedHospitalClinic().getName()));

        //-----> Defining RecyclerView
        mGridLayoutManager = new GridLayoutManager(getActivity(), Utils.CalculateColumnsForGridLayoutManager(getActivity()));
        // The column count comes from Utils.CalculateColumnsForGridLayoutManager for the current
        // activity; setHasFixedSize tells RecyclerView that item changes don't alter its own size.
        mRecyclerView.setHasFixedSize(true);

        //-----> Defining ItemAnimator of RecyclerView
        mItemAnimator = new DefaultItemAnimator();
        // Added and removed grid items each animate over one second.
        mItemAnimator.setAddDuration(1000);
        mItemAnimator.setRemoveDuration(1000);

        //-----> Setting RecyclerView
        mRecyclerView.setItemAnimator(mItemAnimator);
        mRecyclerView.setLayoutManager(mGridLayoutManager);

        //-----> Injecting Custom On-Item-Click to RecyclerView
        mRecyclerView.addOnItemTouchListener(
                new CustomRecyclerViewItemTouchListener(
                        getActivity(),
                        mRecyclerView,
                        new RecyclerViewItemClickListener() {
                            // Stores the tapped polyclinic in preferences for the next screen,
                            // then pushes HospitalHealthServicesFragment only while the back stack
                            // holds exactly one entry. PushFragment runs the transaction at once,
                            // so the count is already 2 when a second quick tap arrives, and no
                            // duplicate screen is pushed.
                            @Override
                            public void onClick(View view, int position) {
                                //-----> Creating selected polyclinic
                                HospitalPolyclinic polyclinic = polyclinicsList.get(position);

                                //-----> Add selected polyclinic in shared preferences
                                preferences.setSelectedHospitalPolyclinic(polyclinic);

                                //-----> Checking if we can push a new fragment
                                if (getFragmentManager().getBackStackEntryCount() == 1) {
                                    PushFragment(new HospitalHealthServicesFragment(), "HospitalHealthServices");
                                }
                            }

                            // A long press shows the polyclinic's notification text as a short
                            // toast instead of navigating.
                            @Override
                            public void onLongClick(View view, int position) {
                                //-----> Creating selected polyclinic
                                HospitalPolyclinic polyclinic = polyclinicsList.get(position);
                                //-----> Showing polyclinic notification
                                Toast.makeText(getActivity(), polyclinic.getNotification(), Toast.LENGTH_SHORT).show();
                            }
                        }
                )
        );

        //-----> Registering refresh listener to SwipeRefreshLayout
        mSwipeRefreshLayout.setOnRefreshListener(this);

        //-----> Returning the inflated view
        return collectorView;
    }

    /**
     * Reloads the list on every resume after reading the current hospital and clinic, whose ids
     * form the URL. For example, hospital 5 and clinic 12 give HOST +
     * /api/public/hospitals/5/12/polyclinics.
     */
    @Override
    public void onResume() {
        super.onResume();

        //-----> Get selected hospital and clinic from preferences manager
        selectedHospital = preferences.getSelectedHospital();
        selectedClinic = preferences.getSelectedHospitalClinic();

        //-----> If progressbar is visible then hide it.
        if (mProgressBar.getVisibility() == View.VISIBLE)
            mProgressBar.setVisibility(View.GONE);

        //-----> Initializing polyclinics from web server
        requestPolyClinics(false);
    }

    /**
     * A swipe passes true, so only the SwipeRefreshLayout spinner shows and the centre progress
     * bar stays hidden.
     */
    @Override
    public void onRefresh() {
        //-----> Initializing polyclinics from web server
        requestPolyClinics(true);
    }

    //-----> Connection Functions
    private void requestPolyClinics(boolean isRefresh) {
        //-----> Clearing previous data and initial adapter
        // An earlier answer still on its way would fill the cleared list again.
        VolleySingleton.getInstance(getActivity().getApplicationContext()).getRequestQueue().cancelAll(HospitalPolyclinicsFragment.class);
        // The list is cleared in place and a new adapter is attached over it, so the grid empties
        // before the answer arrives.
        polyclinicsList.clear();
        mAdapter = new HospitalPolyclinicRecyclerViewAdapter(polyclinicsList, getActivity().getApplication());
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        //-----> Clearing error view
        showError(false, 0, "", "");

        //-----> Showing progress bar
        if (!isRefresh) {
            // On a first load or retry, the progress bar replaces every other content view until a
            // listener hides it.
            showProgress(true);
        }

        //-----> Setting url for polyclinics
        final String url = UrlHelper.HOST + "/api/public/hospitals/" + selectedHospital.getId() + "/" + selectedClinic.getId() + "/polyclinics";

        //-----> Creating a connection object
        StringRequest connection = new StringRequest(
                Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    // Expects a JSON array of objects carrying Id, Name and Notification, and an
                    // empty array switches to the not-found view. Each parsed item is appended to
                    // the shared list, and the refresh layout and grid are made visible again
                    // because showProgress(true) hid them. These visibility calls and the notify
                    // run once per item.
                    @Override
                    public void onResponse(String response) {
                        //-----> Checking response
                        try {
                            //-----> Parsing response
                            JSONArray jsonArray = new JSONArray(response);

                            //-----> If we have items from server we continue
                            if (jsonArray.length() >= 1) {
                                //-----> For loop on JSONArray for getting all JSONObjects
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    //-----> Getting each polyclinic Object
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    //-----> Getting properties of the polyclinic
                                    int id = jsonObject.getInt(KEY_ID);
                                    String name = jsonObject.getString(KEY_NAME);
                                    String notification = jsonObject.getString(KEY_NOTIFICATION);
                                    //-----> Creating polyclinic Object
                                    HospitalPolyclinic polyclinic = new HospitalPolyclinic(id, name, notification);
                                    //-----> Storing polyclinic Object in polyclinicsList
                                    polyclinicsList.add(polyclinic);
                                    //-----> Change the visibility view to visible
                                    mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                                    mSwipeRefreshLayout.setEnabled(true);
                                    mRecyclerView.setVisibility(View.VISIBLE);
                                    //-----> Changing data for RecyclerView
                                    mAdapter.notifyDataSetChanged();
                                }
                            } else {
                                // showNotFound hides the refresh layout, so the grid stays hidden
                                // until a later request returns items.
                                showNotFound(true);
                            }
                        } catch (JSONException e) {
                            // A body that is not an array, or an object missing a key, stops
                            // parsing here; items added before it stay in the list and on screen.
                            e.printStackTrace();
                        }

                        //-----> Dismiss progress bar and SwipeRefreshProgress
                        showProgress(false);
                        // Both outcomes end here: the centre bar is hidden whether or not it was
                        // shown, and the swipe spinner is stopped only if a refresh started it.
                        if (mSwipeRefreshLayout.isRefreshing()) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }
                },
                new Response.ErrorListener() {
                    // Without a networkResponse, for example on a timeout or with no connection,
                    // the default ErrorResult is shown; when the server did answer,
                    // VolleyErrorHelper builds the icon, title and description from that response.
                    // The retry listener is set again on each error and reloads with the progress
                    // bar shown.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //-----> Dismiss progress bar and SwipeRefreshProgress
                        showProgress(false);
                        if (mSwipeRefreshLayout.isRefreshing()) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        //-----> Initialize ErrorResult view model
                        ErrorResult result = new ErrorResult();
                        //-----> Checking if error has response
                        if (error != null && error.networkResponse != null)
                            result = VolleyErrorHelper.getMessage(error);
                        //Show error
                        showError(true, result.getIconId(), result.getTitle(), result.getDescription());
                        //Checking retry button
                        btnRetry.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //Initializing polyclinics list
                                requestPolyClinics(false);
                            }
                        });
                    }
                }
        );

        //-----> We set a time limit to receive the request
        int socketTimeout = Config.RequestsTimeOut;//30 seconds
        // The first attempt waits 30 s. With Volley's defaults of one retry and a backoff
        // multiplier of 1, the retry waits 60 s, so the error listener can fire about 90 s after
        // the request.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        connection.setRetryPolicy(policy);
        // The class tag lets cancelAll at the start of the next requestPolyClinics find this
        // request while it is still pending.
        connection.setTag(HospitalPolyclinicsFragment.class);

        //-----> Adding connection request to queue of Volley
        VolleySingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(connection);
    }

    //-----> Helper Function
    private void showProgress(boolean show) {
        // With show true every content view is hidden and only the progress bar shows; with false
        // only the progress bar is hidden, and the other four views keep whatever visibility they
        // had.
        mSwipeRefreshLayout.setVisibility(show ? View.GONE : mSwipeRefreshLayout.getVisibility());
        mRecyclerView.setVisibility(show ? View.GONE : mRecyclerView.getVisibility());
        errorView.setVisibility(show ? View.GONE : errorView.getVisibility());
        notFoundView.setVisibility(show ? View.GONE : notFoundView.getVisibility());
        mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Showing the error hides the not-found view, refresh layout and progress bar, while hiding it
     * leaves those as they are. An icon of 0 keeps the image already set, and requestPolyClinics
     * passes 0 and empty strings to hide the view and blank its texts.
     */
    private void showError(boolean show, int icon, String title, String description) {
        notFoundView.setVisibility(show ? View.GONE : notFoundView.getVisibility());
        mSwipeRefreshLayout.setVisibility(show ? View.GONE : mSwipeRefreshLayout.getVisibility());
        mProgressBar.setVisibility(show ? View.GONE : mProgressBar.getVisibility());
        errorView.setVisibility(show ? View.VISIBLE : View.GONE);
        if (icon != 0) imgErrorIcon.setImageResource(icon);
        txtErrorTitle.setText(title);
        txtErrorDescription.setText(description);
    }

    /**
     * Only ever called with true here, so the not-found view is hidden again by showProgress(true)
     * or showError(true), not by this method.
     */
    private void showNotFound(boolean show) {
        mSwipeRefreshLayout.setVisibility(show ? View.GONE : mSwipeRefreshLayout.getVisibility());
        errorView.setVisibility(show ? View.GONE : errorView.getVisibility());
        mProgressBar.setVisibility(show ? View.GONE : mProgressBar.getVisibility());
        notFoundView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Replaces the fragment in the activity's R.id.content container with a fade and records the
     * step on the back stack under fragmentTag, so Back returns here. executePendingTransactions
     * then runs it at once instead of on a later main-loop pass.
     */
    private void PushFragment(Fragment fragment, String fragmentTag) {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (fragmentTransaction != null) {
                fragmentTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                fragmentTransaction.replace(getActivity().findViewById(R.id.content).getId(), fragment, fragmentTag);
                fragmentTransaction.addToBackStack(fragmentTag);
                fragmentTransaction.commit();
                fragmentManager.executePendingTransactions();
            }
        }
    }
}
