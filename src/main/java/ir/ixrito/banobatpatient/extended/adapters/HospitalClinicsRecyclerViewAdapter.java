package ir.ixrito.banobatpatient.extended.adapters;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import ir.ixrito.banobatpatient.R;
import ir.ixrito.banobatpatient.extended.CircleTransform;
import ir.ixrito.banobatpatient.extended.RecyclerViewItemClickListener;
import ir.ixrito.banobatpatient.extended.viewholders.HospitalClinicsViewHolder;
import ir.ixrito.banobatpatient.models.Hospital;
import ir.ixrito.banobatpatient.models.HospitalClinic;
import ir.ixrito.banobatpatient.storage.MainPreferences;
import ir.ixrito.banobatpatient.ui.hospitals.HospitalPolyclinicsFragment;
import ir.ixrito.banobatpatient.utils.Config;
import ir.ixrito.banobatpatient.utils.FontManager;
import ir.ixrito.banobatpatient.utils.HealthCenter;
import ir.ixrito.banobatpatient.utils.Utils;

import java.util.List;
import ir.ixrito.banobatpatient.utils.UrlHelper;

/**
 * Binds hospital clinics. Tapping a card stores the chosen clinic and hospital in preferences and
 * opens the polyclinics screen. The last row also shows a link to other hospitals.
 */
public class HospitalClinicsRecyclerViewAdapter extends RecyclerView.Adapter<HospitalClinicsViewHolder> {

    private final static int LAYOUT_NORMAL = 1;
    private final static int LAYOUT_IMAGE_IN_TOP = 2;
    private List<HospitalClinic> clinicsList;
    private Context context;
    private Activity activity;
    private MainPreferences preferences;


    /**
     * The activity is required: it supplies the fragment manager, the dialog context and
     * startActivity.
     */
    public HospitalClinicsRecyclerViewAdapter(List<HospitalClinic> clinicsList, Context context, Activity activity) {
        this.clinicsList = clinicsList;
        this.context = context;
        this.preferences = new MainPreferences(context);
        this.activity = activity;
    }


    @Override
    public HospitalClinicsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;

        if (viewType == LAYOUT_NORMAL)
        {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.hospital_clinic_item_row_layout, parent, false);
        } else
        {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.hospital_clinic_item_row_layout, parent, false);
        }

        Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
        animation.setDuration(300);
        itemView.setAnimation(animation);


        HospitalClinicsViewHolder clinicViewHolder = new HospitalClinicsViewHolder(itemView);
        return clinicViewHolder;
    }


    @Override
    public int getItemViewType(int position) {
        String screenSize = Utils.getScreenSize(context);

        if (screenSize.equals("small"))
            return LAYOUT_NORMAL;
        else {
            DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
            double dpWidth = displayMetrics.widthPixels / context.getResources().getDisplayMetrics().density;

            int columns = (int) Math.round(dpWidth / Config.GridLayoutColumnWidth);
            if (columns == 1)
                return LAYOUT_NORMAL;
            else
                return LAYOUT_IMAGE_IN_TOP;
        }
    }


    @Override
    public void onBindViewHolder(HospitalClinicsViewHolder holder, int position) {
        final HospitalClinic clinic = clinicsList.get(position);

        String hospitalName = clinic.getHospitalName();
        String clinicName = clinic.getName();
        // Unlike the other adapters, city and address are joined with a plain space.
        String clinicAddress = clinic.getCity() + " " + clinic.getAddress();


        holder.hospitalNameTextView.setText("بیمارستان ".concat(hospitalName));
        holder.clinicNameTextView.setText("کلینیک ".concat(clinicName));
        holder.clinicAddressTextView.setText(clinicAddress);


        //Load the clinics image and set into the ImageView and Transform the ImageView to be a circle image
        String clinicImageUrl = UrlHelper.HOST + "/Content/images/clinic_types/" + String.valueOf(clinic.getType()) + ".png";
        // The placeholder covers both loading and load failure.
        Picasso.with(context).load(clinicImageUrl).placeholder(R.drawable.placeholder).transform(new CircleTransform()).error(R.drawable.placeholder).into(holder.clinicImageView);


        //Set all TextViews font to IRANSans
        FontManager.setFontForAllChildren(holder.layClinicItem, FontManager.getTypeface(context, "fonts/IRANSans.ttf"));


        //Set onClickListener to current class so we can handle on click events inside onClick method
        //When item clicked, onClick method will be called and we can handle event inside that method
        holder.setClickListener(new RecyclerViewItemClickListener() {
            @Override
            public void onClick(View v, int position) {
                if (v.getId() == R.id.card_clinic_row) {
                    //Save the user selected clinic and hospital into preferences
                    HospitalClinic hospitalClinic = clinicsList.get(position);
                    preferences.setSelectedHospitalClinic(hospitalClinic);
                    // The hospital is assembled from the clinic row's own fields. Its address,
                    // description and notification are the clinic's.
                    Hospital hospital = new Hospital(hospitalClinic.getHospitalId(), hospitalClinic.getHospitalName(), hospitalClinic.getAddress(), hospitalClinic.getDescription(),
                            hospitalClinic.getNotification(), hospitalClinic.getType(), hospitalClinic.getGoogleMap_lat(), hospitalClinic.getGoogleMap_lng(), hospitalClinic.getCity());
                    preferences.setSelectedHospital(hospital);
                    // Set after both selections are saved, so they are in preferences before the
                    // fragment is pushed.
                    preferences.setCurrentHealthCenter(HealthCenter.HOSPITAL);

                    // The fragment is pushed only when the back stack is empty. Taps made after it
                    // is pushed do nothing.
                    if (activity.getFragmentManager().getBackStackEntryCount() == 0)
                        PushFragment(new HospitalPolyclinicsFragment(), "HospitalPolyclinic");
                }

                else if (v.getId() == R.id.button_notification) {
                    showDialog(R.drawable.ic_action_notification, clinic.getNotification());
                }

                else if (v.getId() == R.id.button_description) {
                    showDialog(R.drawable.ic_action_info_outline, clinic.getDescription());
                }

                else if (v.getId() == R.id.button_schedule) {
                    Toasty.normal(context, "این امکان بزودی اضافه خواهد شد", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onLongClick(View v, int position) {

            }
        });


        // Opens the fixed address in whatever app handles ACTION_VIEW for it.
        holder.otherHospitals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                String url = UrlHelper.HOST;
                intent.setData(Uri.parse(url));
                activity.startActivity(intent);
            }
        });



        //If current recyclerview item index is the latest item so we will show 'بیمارستان های دیگر' button
        //For user can see other hospitals which are not listed here
        //Note: count of rows in recyclerviews start from 1 but position argument in this method start from 0
        //so we should add 1 and then compare with number of all recyclerview items
        if (position + 1 == getItemCount()) {
            holder.otherHospitals.setVisibility(View.VISIBLE);
        } else {
            holder.otherHospitals.setVisibility(View.GONE);
        }
    }


    @Override
    public int getItemCount() {
        return clinicsList.size();
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


    public void insert(int position, HospitalClinic data) {
        clinicsList.add(position, data);
        notifyItemInserted(position);
    }

    /**
     * The clinic must be in the list. The first entry equal to it is removed, and that position is
     * notified.
     */
    public void remove(HospitalClinic data) {
        int position = clinicsList.indexOf(data);
        clinicsList.remove(position);
        notifyItemRemoved(position);
    }



    //Push a new fragment into the stack
    private void PushFragment(Fragment fragmentInstance, String sTag) {
        // get the current fragment manager
        final FragmentManager fragmentManager = activity.getFragmentManager();
        // check if the fragment manager is valid
        if (fragmentManager != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            if (fragmentTransaction != null) {
                // set custom animations for enter and exit, using the existing animations from the SDK
                fragmentTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                // set the fragment in the container
                // here R.id.content is the container in which the new fragment will be set
                fragmentTransaction.replace(activity.findViewById(R.id.content).getId(), fragmentInstance, sTag);
                // add to the stack so that we can get back the last fragment
                fragmentTransaction.addToBackStack(sTag);
                // commit the transaction
                fragmentTransaction.commit();
                // execute the transactions immediately
                // needed if we need to get the reference of the previous fragment immediately
                fragmentManager.executePendingTransactions();
            }
        }
    }


    /**
     * The builder uses the activity, while the layout is inflated from the stored context.
     */
    private void showDialog(int imageResource, String message) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = LayoutInflater.from(context);
        // The root is null because the dialog attaches the view itself.
        View dialogView = inflater.inflate(R.layout.dialog_notification, null);


        //Design and show message dialog to user
        final Button btn_continue = dialogView.findViewById(R.id.btn_continue);
        ImageView img_icon = dialogView.findViewById(R.id.img_icon);
        TextView txt_message = dialogView.findViewById(R.id.txt_message);


        img_icon.setBackgroundResource(imageResource);
        txt_message.setText(message);

        dialogBuilder.setView(dialogView);
        // show() both creates and displays the dialog. The returned instance is what the continue
        // button dismisses.
        final AlertDialog alertDialog = dialogBuilder.show();


        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }
}
