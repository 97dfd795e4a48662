/*
 * Lists hospitals in a RecyclerView, each row showing a labelled name, the city joined to the
 * address, and a photo loaded over the network by Picasso. The caller's list is held by reference,
 * and insert and remove change it and then notify the view. The view type is worked out from the
 * screen, not the hospital. onCreateViewHolder inflates the hospital row with a 300 ms slide-in
 * animation, and onBindViewHolder builds the texts and the image URL from the hospital at the
 * bound position.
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
import ir.ixrito.banobatpatient.extended.viewholders.HospitalViewHolder;
import ir.ixrito.banobatpatient.models.Hospital;
import ir.ixrito.banobatpatient.utils.Config;
import ir.ixrito.banobatpatient.utils.Utils;

import java.util.Collections;
import java.util.List;
import ir.ixrito.banobatpatient.utils.UrlHelper;

public class HospitalsRecyclerViewAdapter extends RecyclerView.Adapter<HospitalViewHolder> {

    private static final int LAYOUT_NORMAL = 1;
    private static final int LAYOUT_IMAGE_IN_TOP = 2;
    /**
     * The constructor always overwrites this default with the caller's list, which is stored
     * without a copy.
     */
    private List<Hospital> hospitalsList = Collections.emptyList();
    private Context context;

    public HospitalsRecyclerViewAdapter(List<Hospital> hospitalsList, Context context) {
        this.hospitalsList = hospitalsList;
        this.context = context;
    }

    @Override
    public HospitalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v;

        // Each case inflates the same hospital row, so the view type only keeps the recycling
        // pools apart.
        switch (viewType) {

            case LAYOUT_IMAGE_IN_TOP:

                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.hospital_item_row_layout, parent, false);

                break;

            case LAYOUT_NORMAL:

                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.hospital_item_row_layout, parent, false);

                break;

            default:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.hospital_item_row_layout, parent, false);

                break;
        }

        // Set only when a holder is created, so a recycled row shows no new slide-in from this
        // code.
        Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
        animation.setDuration(300);
        v.setAnimation(animation);

        return new HospitalViewHolder(v);

    }

    @Override
    public int getItemViewType(int position) {

        // Small screens skip the width check and use the normal type.
        if (Utils.getScreenSize(context).equals("small")) return LAYOUT_NORMAL;

        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        double dpCurrentWidth = metrics.widthPixels / context.getResources().getDisplayMetrics().density;
        // The width in pixels divided by density gives dp, which is then divided by the column
        // width and rounded. For example, 1080 px at density 2 gives 540 dp, and with a 180 dp
        // column that is 3 columns.
        int numberOfColumns = (int) Math.round(dpCurrentWidth / Config.GridLayoutColumnWidth);

        // Only a count of exactly 1 gives LAYOUT_NORMAL. A count of 0 or 2 or more falls to the
        // default and gives LAYOUT_IMAGE_IN_TOP.
        switch (numberOfColumns) {
            case 1:
                return LAYOUT_NORMAL;

            default:
                return LAYOUT_IMAGE_IN_TOP;

        }

    }

    @Override
    public void onBindViewHolder(HospitalViewHolder holder, int position) {

        Hospital hospital = hospitalsList.get(position);

        // The name gets a fixed prefix, and the city and address are joined by a comma and a
        // space.
        String hospitalName = "بیمارستان " + hospital.getName();
        String hospitalAddress = hospital.getCity() + "، " + hospital.getAddress();

        // The photo path is built from the hospital id, so a hospital with id 12 maps to HOST
        // followed by /Content/images/hospitals/12.jpg.
        String hospitalImage = UrlHelper.HOST + "/Content/images/hospitals/" + String.valueOf(hospital.getId()) + ".jpg";

        // The same placeholder drawable shows while loading and on a failed load. Any exception
        // from Picasso is caught and printed, so the name and address below are still set.
        try {
            Picasso.with(this.context).load(hospitalImage)
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder)
                    .into(holder.imgHospital);
        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.hospitalNameTextView.setText(hospitalName);
        holder.hospitalAddressTextView.setText(hospitalAddress);

    }

    @Override
    public int getItemCount() {
        return this.hospitalsList.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Adds to the shared list before notifying that position, so the list must accept inserts.
     */
    public void insert(int position, Hospital data) {
        hospitalsList.add(position, data);
        notifyItemInserted(position);
    }

    /**
     * Removes the first hospital equal to data and notifies that same index.
     */
    public void remove(Hospital data) {
        int position = hospitalsList.indexOf(data);
        hospitalsList.remove(position);
        notifyItemRemoved(position);
    }

}
