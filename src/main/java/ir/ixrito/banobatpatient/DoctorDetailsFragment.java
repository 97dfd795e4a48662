/*
 * Shows the details of the doctor stored as selected in MainPreferences: an address card whose
 * title depends on the current health center type, a map marker for polyclinics, and details
 * fetched from the server. onCreate creates the preferences before onCreateView reads them.
 * onCreateView binds the list with ButterKnife, looks up the other views and makes the first phone
 * row open the dialer. onResume fills the address and the map and, while the static
 * details_requested flag is false, calls requestDoctorDetails. The Volley response to that call
 * fills the description, notice, expertises, medical council number, health center working hours
 * and up to three phone rows. The fragment's lifecycle callbacks are passed on to the embedded
 * MapView.
 */
package ir.ixrito.banobatpatient;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import ir.ixrito.banobatpatient.connection.VolleySingleton;
import ir.ixrito.banobatpatient.extended.adapters.HealthCentersListAdapter;
import ir.ixrito.banobatpatient.models.HealthCenterWorkingHoursModel;
import ir.ixrito.banobatpatient.storage.MainPreferences;
import ir.ixrito.banobatpatient.utils.Config;
import ir.ixrito.banobatpatient.utils.HealthCenter;
import ir.ixrito.banobatpatient.utils.Utils;
import ir.ixrito.permissionutils.PermissionManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import ir.ixrito.banobatpatient.utils.UrlHelper;

public class DoctorDetailsFragment extends Fragment {

    /**
     * The fragment argument representing the section number for a fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Static, so shared by every instance. It becomes true only after a successful response, which
     * stops onResume from fetching again, and is reset for each new view and in onDestroy.
     */
    private static boolean details_requested=false;
    /**
     * Embedded map view; the Maps API requires its onCreate, onResume, onPause, onDestroy and
     * onLowMemory to be called from the matching callbacks of this fragment.
     */
    MapView mMapView;
    /**
     * Assigned in onMapReady once the map has loaded, and used there to add the marker and move
     * the camera.
     */
    private GoogleMap mGoogleMap;
    /**
     * Three fixed phone slots; the response fills them in order from the Phones array and ignores
     * any entry after the third.
     */
    TextView txt_phone1,txt_phone2,txt_phone3;
    /**
     * Each tag is made visible only when the matching phone has IsForReserve set.
     */
    TextView txt_phone1_for_reserve,txt_phone2_for_reserve,txt_phone3_for_reserve;
    LinearLayout phone1_layout,phone2_layout,phone3_layout;
    MainPreferences preferences;
    ProgressBar progressBar;
    CardView cardViewAddress;
    CardView cardViewExpertises;
    TextView textViewExpertises,textViewAddress,textViewAddresCardTitle;
    CardView cardViewPhones,cardViewMedicalNumber;
    TextView textViewMedicalNumber;
    CardView cardViewNotification,cardViewDescription;
    TextView textViewNotification,textViewDescription;
    /**
     * The only view bound by ButterKnife; it stays null until ButterKnife.bind runs in
     * onCreateView, while the other views are looked up with findViewById.
     */
    @BindView(R.id.list_view_health_centers)
    ListView listViewHealthCenters;
    /**
     * Static, and replaced with a new adapter on every successful response.
     */
    private static HealthCentersListAdapter healthCentersListAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so it exists before onCreateView and onResume read the selected doctor and
        // the current health center from it.
        preferences=new MainPreferences(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView=inflater.inflate(R.layout.fragment_doctor_details,container,false);
        // Must run before the list view is used below, because listViewHealthCenters is assigned
        // by this binding.
        ButterKnife.bind(this,rootView);
        // A new view holds no details yet, even when an earlier view of this page was filled.
        details_requested=false;

        mMapView=rootView.findViewById(R.id.mapView);
        listViewHealthCenters.setClickable(false);
        listViewHealthCenters.setFocusable(false);
        // MapView.onCreate receives the saved state so the map can restore itself; any exception
        // is printed and the rest of the view is still built.
        try{
            mMapView.onCreate(savedInstanceState);
        }catch(Exception e){
            e.printStackTrace();
        }

        // Only polyclinic doctors get a map; for other types the map view is removed from the
        // layout and onResume does not touch it.
        if(preferences.getCurrentHealthCenter()!= HealthCenter.POLYCLINIC)
            mMapView.setVisibility(View.GONE);
        progressBar=rootView.findViewById(R.id.progress_bar);
        cardViewAddress=rootView.findViewById(R.id.address_card);
        cardViewExpertises=rootView.findViewById(R.id.card_expertises);
        textViewExpertises=rootView.findViewById(R.id.txt_expertises);
        textViewAddress=rootView.findViewById(R.id.txt_address);
        cardViewPhones=rootView.findViewById(R.id.phones_card);
        cardViewMedicalNumber=rootView.findViewById(R.id.card_medical_number);
        textViewMedicalNumber=rootView.findViewById(R.id.txt_medical_number);
        cardViewNotification=rootView.findViewById(R.id.card_notification);
        cardViewDescription=rootView.findViewById(R.id.card_description);
        textViewNotification=rootView.findViewById(R.id.txt_notification);
        textViewDescription=rootView.findViewById(R.id.txt_description);
        textViewAddresCardTitle=rootView.findViewById(R.id.txt_card_address_title);

        // The card title is the selected clinic's name for CLINIC, the selected hospital clinic's
        // name for HOSPITAL, and the polyclinic address string for POLYCLINIC and any other value.
        switch (preferences.getCurrentHealthCenter()){
            case CLINIC:textViewAddresCardTitle.setText(preferences.getSelectedClinic().getName());
                break;
            case HOSPITAL:textViewAddresCardTitle.setText(preferences.getSelectedHospitalClinic().getName());
                break;
            case POLYCLINIC:textViewAddresCardTitle.setText(getString(R.string.polyclinic_address));
                break;
            default:textViewAddresCardTitle.setText(getString(R.string.polyclinic_address));
         }

        phone1_layout=rootView.findViewById(R.id.phone1_layout);
        phone2_layout=rootView.findViewById(R.id.phone2_layout);
        phone3_layout=rootView.findViewById(R.id.phone3_layout);
        txt_phone1=rootView.findViewById(R.id.txt_phone_1);
        txt_phone2=rootView.findViewById(R.id.txt_phone_2);
        txt_phone3=rootView.findViewById(R.id.txt_phone_3);
        txt_phone1_for_reserve=rootView.findViewById(R.id.txt_phone1_for_reserve);
        txt_phone2_for_reserve=rootView.findViewById(R.id.txt_phone2_for_reserve);
        txt_phone3_for_reserve=rootView.findViewById(R.id.txt_phone3_for_reserve);
        // Only the first phone row has a click action; the number is read from the row's text at
        // click time, so it is whatever the response wrote there.
        phone1_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone=txt_phone1.getText().toString();
                // ACTION_DIAL opens the dialer with the number filled in but places no call, so no
                // call permission is needed.
                Intent i = new Intent(Intent.ACTION_DIAL);
                // The number is trimmed and then percent-encoded, e.g. " +98 21 " becomes
                // "tel:%2B98%2021".
                String p = "tel:" + Uri.encode(phone.trim());
                i.setData(Uri.parse(p));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });
        return rootView;
    }
    /**
     * Stores the section number in the fragment's arguments under ARG_SECTION_NUMBER; the
     * arguments Bundle is kept when the system recreates the fragment.
     */
    public static DoctorDetailsFragment newInstance(int sectionNumber) {
        DoctorDetailsFragment fragment = new DoctorDetailsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Joins the city, a colon and a space, then the polyclinic address, e.g. "CityA" and
        // "Street 5" give "CityA: Street 5"; the result is used both as the address text and as
        // the marker snippet.
        String address=preferences.getSelectedDoctor().getCity().
                concat(": ").concat(preferences.getSelectedDoctor().getPolyclinicAddress());
        if(preferences.getCurrentHealthCenter()==HealthCenter.POLYCLINIC){
            try{
                mMapView.onResume();
            }catch(Exception e){
                e.printStackTrace();
            }

            // The stored value is expected as "lat-lng", e.g. "34.5-47.1" splits into 34.5 and
            // 47.1; any other number of parts leaves both at 0.
            String[] LatLang=preferences.getSelectedDoctor().getLatLang().split("-");
            Double lat=0.0,lng=0.0;
            if(LatLang.length==2) {
                lat = Double.valueOf(LatLang[0]);
                lng = Double.valueOf(LatLang[1]);
            }
            LatLng fallbackPoint=new LatLng(34.3276924,47.0777685);
            LatLng point=fallbackPoint;
            int zoom=12;
            // A zero in either coordinate means there is no usable location, so the marker goes on
            // the fixed fallback point at zoom 12 instead of the doctor's point at zoom 15.
            if(lat!=0 && lng!=0){
                point=new LatLng(lat,lng);
                zoom=15;
            }

            try {
                // Initializes the Maps SDK before the map is requested; an exception is printed
                // and the map request still goes ahead.
                MapsInitializer.initialize(this.getActivity().getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Copied into new locals because the anonymous callback can capture only effectively
            // final variables, and point and zoom are reassigned above.
            LatLng finalPoint = point;
            int finalZoom = zoom;
            mMapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap gMap) {
                    mGoogleMap=gMap;
                    // The marker title is a fixed Persian prefix followed by the doctor's name.
                    String marker_title="مطب دکتر "+preferences.getSelectedDoctor().getName();
                    mGoogleMap.addMarker(new MarkerOptions().position(finalPoint).title(marker_title).snippet(address));
                    CameraPosition cameraPosition = new CameraPosition.Builder().target(finalPoint).zoom(finalZoom).build();
                    mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                }
            });
        }

        // Set on every resume for every health center type, even when the map is hidden.
        textViewAddress.setText(address);
        // Details are fetched once per view; after a failed request the next resume tries again.
        if(!details_requested){
            requestDoctorDetails();
        }

    }

    @Override
    public void onPause() {
        // The MapView is paused after the fragment itself; exceptions are printed and ignored.
        super.onPause();
        try{
            mMapView.onPause();
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        // Resetting the shared flag lets a fragment created later fetch again; the MapView is
        // destroyed together with the fragment.
        super.onDestroy();
        details_requested=false;
        try{
            mMapView.onDestroy();
        }catch(Exception e){
            e.printStackTrace();
        }

    }
    @Override
    public void onLowMemory() {
        // Passes the low-memory signal on so the map can release its caches.
        super.onLowMemory();
        try{
            mMapView.onLowMemory();
        }catch(Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Shows the progress bar and queues a GET for the selected doctor at UrlHelper.HOST +
     * "/api/public/doctors/{id}/details", e.g. service supply id 42 gives
     * ".../api/public/doctors/42/details"; both listeners below hide the bar again.
     */
    private void requestDoctorDetails(){
        progressBar.setVisibility(View.VISIBLE);
        int doctor_service_supply_id=preferences.getSelectedDoctor().getServiceSupplyId();
        String url=UrlHelper.HOST + "/api/public/doctors";
        url=url.concat("/")+doctor_service_supply_id+"/details";
        JsonObjectRequest request=new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject details) {
                        progressBar.setVisibility(View.GONE);
                        // Set before parsing, so a response that fails to parse still stops later
                        // resumes from fetching again.
                        details_requested=true;
                        try {
                            // getString and getJSONArray throw JSONException when a key is
                            // missing; that ends parsing at that point and leaves the views filled
                            // so far as they are.
                            String province=details.getString("Province");
                            String medicalNumber=details.getString("MedicalCouncilNumber");
                            String description=details.getString("PolclinicDesc");
                            String notification=details.getString("PolyclinicNotification");
                            // A JSON null comes back from getString as the text "null", so that
                            // value hides the description card.
                            if(description.equalsIgnoreCase("null"))
                                cardViewDescription.setVisibility(View.GONE);
                            else {
                                cardViewDescription.setVisibility(View.VISIBLE);
                                textViewDescription.setText(description);
                            }
                            // The notice card is also hidden when the text is a single space.
                            if(notification.equalsIgnoreCase("null") || notification.equals(" "))
                                cardViewNotification.setVisibility(View.GONE);
                            else{
                                cardViewNotification.setVisibility(View.VISIBLE);
                                textViewNotification.setText(notification);
                            }
                            ArrayList<String> expertises=new ArrayList<>();
                            // Cleared first so the list is rebuilt rather than added to earlier
                            // text; each item after the first goes on a new line, e.g. ["A","B"]
                            // shows "A\nB".
                            textViewExpertises.setText("");
                            JSONArray jsonArrayExpertises=details.getJSONArray("Expertises");
                            for(int i=0;i<jsonArrayExpertises.length();i++){
                                expertises.add(jsonArrayExpertises.getString(i));
                                if(textViewExpertises.getText().equals(""))
                                    textViewExpertises.setText(expertises.get(i));
                                else
                                    textViewExpertises.setText(textViewExpertises.getText()+"\n"+expertises.get(i));
                            }

                            textViewMedicalNumber.setText(medicalNumber);

                            ArrayList<HealthCenterWorkingHoursModel> health_centers_working_hours=new ArrayList<>();
                            JSONArray jsonArrayHealthCenters=details.getJSONArray("HealthCenters");
                            // Each center becomes one HealthCenterWorkingHoursModel holding its
                            // name, address, type and one display line for each working hour
                            // entry.
                            for(int j=0;j<jsonArrayHealthCenters.length();j++){
                                JSONObject center=jsonArrayHealthCenters.getJSONObject(j);
                                String center_name=center.getString("HealthCenterName");
                                String center_address=center.getString("HealthCenterAddress");
                                int center_type=center.getInt("HealthCenterType");
                                ArrayList<String> workingHours=new ArrayList<>();
                                for(int k=0;k<center.getJSONArray("WorkingHoures").length();k++){
                                    JSONObject working_hour=center.getJSONArray("WorkingHoures").getJSONObject(k);
                                    String day_of_week=working_hour.getString("DayOfWeek");
                                    String shift=working_hour.getString("Shift");
                                    String from_time=working_hour.getString("FromTime");
                                    String to_time=working_hour.getString("ToTime");
                                    String hsn=working_hour.getString("HealthServiceName");
                                    int max_count=working_hour.getInt("MaxCount");

                                    String max_count_string="";
                                    // A positive MaxCount adds the count followed by a fixed
                                    // Persian suffix; zero or less adds nothing to the line.
                                    if(max_count>0)
                                        max_count_string=max_count+" نفر ";

                                    // A missing service name, whether empty or the text "null", is
                                    // left out of the line.
                                    if(hsn==null || hsn.equals("") || hsn.equals("null"))
                                        hsn="";

                                    // The line joins the day, shift, start and end time, the
                                    // optional count and the service name with fixed Persian
                                    // words, and it goes through Utils.NumbersToPersian before it
                                    // is stored.
                                    String workingHourDetails=day_of_week+" ها"
                                            +" شیفت "+shift+" از ساعت "+
                                            from_time+" تا "+to_time+"، "+max_count_string+hsn;

                                    workingHours.add(Utils.NumbersToPersian(workingHourDetails));
                                }
                                health_centers_working_hours.add(new HealthCenterWorkingHoursModel(
                                        center_name,center_address,center_type,workingHours
                                ));
                            }
                            // The list shows one row per center through the new adapter, which
                            // takes the place of any earlier one.
                            healthCentersListAdapter=new HealthCentersListAdapter(getActivity(),health_centers_working_hours);
                            listViewHealthCenters.setAdapter(healthCentersListAdapter);

                            JSONArray phones=details.getJSONArray("Phones");
                            for(int i=0;i<phones.length();i++){
                                JSONObject phone=phones.getJSONObject(i);
                                String phone_string=phone.getString("Number");
                                boolean is_for_reserve=phone.getBoolean("IsForReserve");
                                // Phones fill the three slots by position, e.g. a list of four
                                // fills slots one to three and skips the fourth.
                                if(i==0) {
                                    txt_phone1.setText(phone_string);
                                    if(is_for_reserve)
                                        txt_phone1_for_reserve.setVisibility(View.VISIBLE);
                                    phone1_layout.setVisibility(View.VISIBLE);
                                }
                                else if (i==1) {
                                    txt_phone2.setText(phone_string);
                                    if(is_for_reserve)
                                        txt_phone2_for_reserve.setVisibility(View.VISIBLE);
                                    phone2_layout.setVisibility(View.VISIBLE);
                                }
                                else if (i==2) {
                                    txt_phone3.setText(phone_string);
                                    if(is_for_reserve)
                                        txt_phone3_for_reserve.setVisibility(View.VISIBLE);
                                    phone3_layout.setVisibility(View.VISIBLE);
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null) {
                    NetworkResponse response = error.networkResponse;
                }
                progressBar.setVisibility(View.GONE);
            }
        });
        // Uses the timeout from Config.RequestsTimeOut together with Volley's default retry count
        // and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(
                Config.RequestsTimeOut,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Volley calls both listeners on the main thread, so they can update views directly.
        VolleySingleton.getInstance(getActivity()).getRequestQueue().add(request);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results go to PermissionManager.handleResult after the framework's own
        // handling.
        PermissionManager.handleResult(this,requestCode,permissions,grantResults);
    }
}
