package ir.ixrito.banobatpatient;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.ThemedSpinnerAdapter;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import ir.ixrito.banobatpatient.connection.VolleySingleton;
import ir.ixrito.banobatpatient.extended.CustomRecyclerViewItemTouchListener;
import ir.ixrito.banobatpatient.extended.RecyclerViewItemClickListener;
import ir.ixrito.banobatpatient.extended.adapters.DoctorsRecyclerViewAdapter;
import ir.ixrito.banobatpatient.models.Clinic;
import ir.ixrito.banobatpatient.models.ClinicPolyclinic;
import ir.ixrito.banobatpatient.models.Doctor;
import ir.ixrito.banobatpatient.models.Item;
import ir.ixrito.banobatpatient.storage.MainPreferences;
import ir.ixrito.banobatpatient.utils.Config;
import ir.ixrito.banobatpatient.utils.HealthCenter;
import ir.ixrito.banobatpatient.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;
import ir.ixrito.banobatpatient.utils.UrlHelper;

public class ClinicDetailsActivity extends AppCompatActivity {

    private GoogleMap mGoogleMap;
    MapView mMapView;
    private MainPreferences preferences;
    private Clinic currentClinic;
    private TextView textViewClinicTitle;
    private Spinner mSpinner;
    private View selectPolyClinicAreaView;
    private View bookingNotAvailableView;
    private ProgressBar mPolyclinicsProgressBar;
    private ProgressBar mDoctorsProgressBar;

    private static List<Doctor> doctorsList = new ArrayList<>();

    RecyclerView mDoctorsRecyclerView;
    RecyclerView.ItemAnimator mItemAnimator;
    RecyclerView.Adapter mDoctorsAdapter;
    GridLayoutManager mGridLayoutManager;

    public static final String KEY_NAME = "Name";
    public static final String KEY_AVATAR = "Avatar";
    public static final String KEY_ADDRESS = "PolyclinicAddress";
    public static final String KEY_HAVE_TURNS = "HaveAvailableTurns";
    public static final String KEY_EXPERTISE_CATEGORY = "ExpertiseCategory";
    public static final String KEY_SERVICE_SUPPLY_ID = "ServiceSupplyId";
    public static final String KEY_CITY = "City";
    public static final String KEY_LAT_LONG = "LatLang";
    public static final String KEY_EXPERTISE = "ExpertiseCatId";

    public static final String KEY_PROVINCE = "ProvinceId";
    public static final String KEY_CITY_ID = "CityId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_clinic_details);

        preferences = new MainPreferences(this);
        currentClinic = preferences.getSelectedClinic();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "توضیحات بیشتر کلینیک مثل برنامه هفتگی",
                        Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });

        int mNumOfColumns = Utils.CalculateColumnsForGridLayoutManager(this);
        mGridLayoutManager = new GridLayoutManager(this, mNumOfColumns);

        InitViews();

        try {
            mMapView.onCreate(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestPoliclinics();
    }

    private void InitViews() {
        mMapView = (MapView) findViewById(R.id.mapView);
        mPolyclinicsProgressBar = (ProgressBar) findViewById(R.id.progress_bar_polyclinics);
        mDoctorsProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        selectPolyClinicAreaView = findViewById(R.id.card_select_polyclinic);
        bookingNotAvailableView = findViewById(R.id.booking_not_available);

        textViewClinicTitle = (TextView) findViewById(R.id.txt_clinic_title);
        textViewClinicTitle.setText(currentClinic.getName());

        mSpinner = (Spinner) findViewById(R.id.spinner);
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ClinicPolyclinic polyclinic = (ClinicPolyclinic) mSpinner.getSelectedItem();

                doctorsList.clear();
                mDoctorsAdapter = new DoctorsRecyclerViewAdapter(doctorsList, getApplication());
                mDoctorsRecyclerView.setAdapter(mDoctorsAdapter);
                mDoctorsAdapter.notifyDataSetChanged();

                RequestClinicPolyclinicDoctors(currentClinic.getId(), polyclinic.getId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mDoctorsRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mDoctorsRecyclerView.setHasFixedSize(true);

        mItemAnimator = new DefaultItemAnimator();
        mItemAnimator.setAddDuration(1000);
        mItemAnimator.setRemoveDuration(1000);

        mDoctorsRecyclerView.setItemAnimator(mItemAnimator);
        mDoctorsRecyclerView.setLayoutManager(mGridLayoutManager);
        mDoctorsRecyclerView.addOnItemTouchListener(new CustomRecyclerViewItemTouchListener(this,
                mDoctorsRecyclerView,
                new RecyclerViewItemClickListener() {
                    @Override
                    public void onClick(View view, int position) {

                        Doctor doctor = doctorsList.get(position);
                        preferences.setSelectedDoctor(doctor);

                        Item selectedService = new Item(0, "خدمت");
                        preferences.setSelectedHealthService(selectedService);
                        preferences.setSelectedHospital(null);

                        Intent i = new Intent(ClinicDetailsActivity.this,
                                DoctorDetailsActivity.class);
                        startActivity(i);
                    }

                    @Override
                    public void onLongClick(View view, int position) {
                        Doctor doctor = doctorsList.get(position);

                        Toast.makeText(ClinicDetailsActivity.this,
                                doctor.getName(),
                                Toast.LENGTH_SHORT)
                                .show();
                    }
                })
        );
    }

    private void RequestPoliclinics() {

        String url = UrlHelper.HOST + "/api/public/clinics/" + currentClinic.getId() + "/" + "polyclinics";

        ShowPolyclinicsProgress(true);
        StringRequest request = new StringRequest(Request.Method.GET,
                url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        ShowPolyclinicsProgress(false);

                        try {
                            JSONArray polyclinicArray = new JSONArray(response);
                            ClinicPolyclinic polyclinics[] = new ClinicPolyclinic[polyclinicArray.length()];

                            if (polyclinicArray.length() >= 1) {
                                for (int j = 0; j < polyclinicArray.length(); j++) {

                                    JSONObject polyclinicObject = polyclinicArray.getJSONObject(j);

                                    int id = polyclinicObject.getInt("Id");
                                    String name = polyclinicObject.getString("Name");

                                    polyclinics[j] = new ClinicPolyclinic(id, name);
                                }

                                selectPolyClinicAreaView.setVisibility(View.VISIBLE);
                                mDoctorsRecyclerView.setVisibility(View.VISIBLE);
                                bookingNotAvailableView.setVisibility(View.GONE);

                                MyAdapter adapter = new MyAdapter(ClinicDetailsActivity.this, polyclinics);
                                mSpinner.setAdapter(adapter);

                            } else {
                                selectPolyClinicAreaView.setVisibility(View.GONE);
                                mDoctorsRecyclerView.setVisibility(View.GONE);
                                bookingNotAvailableView.setVisibility(View.VISIBLE);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ShowPolyclinicsProgress(false);
            }
        });

        request.setRetryPolicy(new DefaultRetryPolicy(
                Config.RequestsTimeOut,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    private void RequestClinicPolyclinicDoctors(int clinic_id, int polyclinic_id) {

        String url = UrlHelper.HOST + "/api/public/clinics/" + clinic_id + "/" + polyclinic_id + "/doctors";

        // The doctors of a polyclinic chosen before this one would be added to its list.
        VolleySingleton.getInstance(getApplicationContext()).getRequestQueue().cancelAll(doctorsList);
        ShowDoctorsProgress(true);
        StringRequest request = new StringRequest(Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONArray doctorsArray = new JSONArray(response);

                            if (doctorsArray.length() >= 1) {

                                for (int i = 0; i < doctorsArray.length(); i++) {

                                    JSONObject doctorObject = doctorsArray.getJSONObject(i);

                                    String name = doctorObject.getString(KEY_NAME);
                                    String urlAvatar = UrlHelper.HOST + "/Content/images/avatars/" + doctorObject.getString(KEY_AVATAR);
                                    String expertisecategory = doctorObject.getString(KEY_EXPERTISE_CATEGORY);
                                    boolean haveTurns = doctorObject.getBoolean(KEY_HAVE_TURNS);
                                    int servicesupplyId = doctorObject.getInt(KEY_SERVICE_SUPPLY_ID);

                                    ArrayList<String> expertisesList = new ArrayList<>();
                                    JSONArray expertises = doctorObject.getJSONArray("Expertises");
                                    for (int j = 0; j < expertises.length(); j++) {
                                        expertisesList.add(expertises.getString(j));
                                    }

                                    Doctor doctor = new Doctor();
                                    doctor.setName(name);
                                    doctor.setPolyclinicAddress(currentClinic.getAddress());
                                    doctor.setAvatar(urlAvatar);
                                    doctor.setHaveAvailableTurns(haveTurns);
                                    doctor.setExpertiseCategory(expertisecategory);
                                    doctor.setServiceSupplyId(servicesupplyId);
                                    doctor.setCity(currentClinic.getCity());
                                    doctor.setLatLang(currentClinic.getGoogleMap_lat() + "-" + currentClinic.getGoogleMap_lng());
                                    doctor.setHealthCenter(HealthCenter.CLINIC);
                                    doctor.setExpertises(expertisesList);

                                    doctorsList.add(doctor);
                                    mDoctorsRecyclerView.setVisibility(View.VISIBLE);
                                    mDoctorsAdapter.notifyDataSetChanged();
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        ShowDoctorsProgress(false);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ShowDoctorsProgress(false);
            }
        });

        request.setRetryPolicy(new DefaultRetryPolicy(
                Config.RequestsTimeOut,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setTag(doctorsList);
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            mMapView.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Double lat = Double.valueOf(currentClinic.getGoogleMap_lat());
        Double lng = Double.valueOf(currentClinic.getGoogleMap_lng());

        int zoom = 12;
        LatLng position = new LatLng(34.32769240, 47.07776850);

        if (lat != 0 && lng != 0) {
            position = new LatLng(lat, lng);
            zoom = 15;
        }

        try {
            MapsInitializer.initialize(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        String city = currentClinic.getCity();
        final String address = city.concat(": ").concat(currentClinic.getAddress());
        final int finalZoom = zoom;
        final LatLng finalPosition = position;
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mGoogleMap = googleMap;

                String clinicTitle = "کلینیک " + currentClinic.getName();

                // For dropping a marker at a point on the Map
                mGoogleMap.addMarker(new MarkerOptions().position(finalPosition)
                        .title(clinicTitle)
                        .snippet(address));

                // For zooming automatically to the Dropped PIN Location
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(finalPosition).zoom(finalZoom).build();

                mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            mMapView.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            mMapView.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        try {
            mMapView.onLowMemory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public void ShowPolyclinicsProgress(boolean show) {
        mPolyclinicsProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        mSpinner.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    public void ShowDoctorsProgress(boolean show) {
        mDoctorsProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        mDoctorsRecyclerView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    private static class MyAdapter extends ArrayAdapter<ClinicPolyclinic> implements ThemedSpinnerAdapter {
        private final ThemedSpinnerAdapter.Helper mDropDownHelper;
        private Context mContext;

        public MyAdapter(Context context, ClinicPolyclinic[] polyclinics) {
            super(context, android.R.layout.simple_list_item_1, polyclinics);
            mDropDownHelper = new ThemedSpinnerAdapter.Helper(context);
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return super.getView(position, convertView, parent);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View view;
            if (convertView == null) {
                // Inflate the drop down using the helper's LayoutInflater
                LayoutInflater inflater = mDropDownHelper.getDropDownViewInflater();
                view = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
            } else {
                view = convertView;
            }

            TextView textView = (TextView) view.findViewById(android.R.id.text1);
            textView.setText(getItem(position).getName());
            return view;
        }

        @Override
        public Resources.Theme getDropDownViewTheme() {
            return mDropDownHelper.getDropDownViewTheme();
        }

        @Override
        public void setDropDownViewTheme(Resources.Theme theme) {
            mDropDownHelper.setDropDownViewTheme(theme);
        }
    }

}
