/*
 * Shows a list of Clinic objects as RecyclerView rows with the clinic name, city plus address, and
 * an image chosen by clinic type. RecyclerView asks getItemViewType for a layout code, passes it
 * to onCreateViewHolder to build a row, then onBindViewHolder fills that row from the list entry
 * at the same index. The list is kept by reference, so insert and remove change the caller's list
 * and notify the view of one position.
 */
package ir.ixrito.banobatpatient.extended.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.squareup.picasso.Picasso;

import ir.ixrito.banobatpatient.R;
import ir.ixrito.banobatpatient.extended.CircleTransform;
import ir.ixrito.banobatpatient.extended.viewholders.ClinicViewHolder;
import ir.ixrito.banobatpatient.models.Clinic;
import ir.ixrito.banobatpatient.utils.Config;
import ir.ixrito.banobatpatient.utils.FontManager;
import ir.ixrito.banobatpatient.utils.Utils;

import java.util.Collections;
import java.util.List;
import ir.ixrito.banobatpatient.utils.UrlHelper;

public class ClinicsRecyclerViewAdapter extends RecyclerView.Adapter<ClinicViewHolder> {

    private final static int LAYOUT_NORMAL = 1;
    private final static int LAYOUT_IMAGE_IN_TOP = 2;
    private List<Clinic> clinicsList = Collections.emptyList();
    private Context context;


    public ClinicsRecyclerViewAdapter(List<Clinic> clinicsList, Context context) {
        this.clinicsList = clinicsList;
        this.context = context;
    }


    @Override
    public ClinicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;

        // Both branches inflate the same row layout, so the view type does not change the row's
        // look; attachToRoot is false because RecyclerView adds the view itself.
        if (viewType == LAYOUT_NORMAL)
        {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.clinic_item_row_layout, parent, false);
        } else
        {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.clinic_item_row_layout, parent, false);
        }

        // The slide-in animation is attached once per created view and shortened to 300 ms;
        // holders reused for later positions are not given it again here.
        Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
        animation.setDuration(300);
        itemView.setAnimation(animation);


        ClinicViewHolder clinicViewHolder = new ClinicViewHolder(itemView);
        return clinicViewHolder;
    }


    @Override
    public int getItemViewType(int position) {
        String screenSize = Utils.getScreenSize(context);

        // A small screen gets the single-column code without any width measurement.
        if (screenSize.equals("small"))
            return LAYOUT_NORMAL;
        else {
            DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
            // Width in dp is screen pixels over density, e.g. 1080 px at density 3.0 gives 360 dp;
            // that is divided by Config.GridLayoutColumnWidth and rounded, so exactly one column
            // selects LAYOUT_NORMAL and any other count, zero included, selects
            // LAYOUT_IMAGE_IN_TOP.
            double dpWidth = displayMetrics.widthPixels / context.getResources().getDisplayMetrics().density;

            int columns = (int) Math.round(dpWidth / Config.GridLayoutColumnWidth);
            if (columns == 1)
                return LAYOUT_NORMAL;
            else
                return LAYOUT_IMAGE_IN_TOP;
        }
    }


    @Override
    public void onBindViewHolder(ClinicViewHolder holder, int position) {

        Clinic clinic = clinicsList.get(position);

        String clinicName = clinic.getName();
        // City and address are joined with an Arabic comma and a space.
        String clinicAddress = clinic.getCity() + "، " + clinic.getAddress();


        holder.clinicNameTextView.setText(clinicName);
        holder.clinicAddressTextView.setText(clinicAddress);


        //Load the clinics image and set into the ImageView and Transform the ImageView to be a circle image
        String clinicImageUrl = UrlHelper.HOST + "/Content/images/clinic_types/" + String.valueOf(clinic.getType()) + ".png";
        // The placeholder shows while loading and also when the request fails, and a new load into
        // the same ImageView replaces any pending one left from a recycled row.
        Picasso.with(context).load(clinicImageUrl).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).transform(new CircleTransform()).into(holder.clinicImageView);


        //Set all TextViews font to IRANSans
        FontManager.setFontForAllChildren(holder.cardViewClinicItem, FontManager.getTypeface(context, "fonts/IRANSans.ttf"));
    }


    @Override
    public int getItemCount() {
        return clinicsList.size();
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


    /**
     * The list must accept adds, and position follows List.add rules, 0 up to the current size
     * inclusive.
     */
    public void insert(int position, Clinic data) {
        clinicsList.add(position, data);
        notifyItemInserted(position);
    }

    public void remove(Clinic data) {
        // If data is absent, indexOf gives -1 and the remove call throws; with duplicates, only
        // the first equal entry is removed and reported.
        int position = clinicsList.indexOf(data);
        clinicsList.remove(position);
        notifyItemRemoved(position);
    }
}
