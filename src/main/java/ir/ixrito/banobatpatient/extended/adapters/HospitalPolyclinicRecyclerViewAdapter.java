/*
 * Lists a hospital's polyclinics in a RecyclerView, showing each polyclinic's name. The caller's
 * list is kept by reference, and insert and remove change it directly before telling the view
 * which row moved. The view type comes from screen size and width, not from the polyclinic.
 * onCreateViewHolder inflates one shared row layout with a 300 ms slide-in animation, and
 * onBindViewHolder copies the name from the polyclinic at the bound position into the holder's
 * text view.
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

import ir.ixrito.banobatpatient.R;
import ir.ixrito.banobatpatient.extended.viewholders.HospitalPolyclinicViewHolder;
import ir.ixrito.banobatpatient.models.HospitalPolyclinic;
import ir.ixrito.banobatpatient.utils.Config;
import ir.ixrito.banobatpatient.utils.Utils;

import java.util.Collections;
import java.util.List;

public class HospitalPolyclinicRecyclerViewAdapter extends RecyclerView.Adapter<HospitalPolyclinicViewHolder> {

    private static final int LAYOUT_NORMAL = 1;
    private static final int LAYOUT_IMAGE_IN_TOP = 2;
    /**
     * This empty default is always replaced in the constructor by the caller's list, which is held
     * without a copy.
     */
    private List<HospitalPolyclinic> polyclinicsList = Collections.emptyList();
    private Context context;

    public HospitalPolyclinicRecyclerViewAdapter(List<HospitalPolyclinic> polyclinicsList, Context context) {
        this.polyclinicsList = polyclinicsList;
        this.context = context;
    }

    @Override
    public HospitalPolyclinicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v;

        // All three branches inflate the same polyclinic row layout, so the view type only decides
        // which holders RecyclerView may reuse for each other.
        switch (viewType) {

            case LAYOUT_IMAGE_IN_TOP:

                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.hospitalpolyclinic_item_row_layout, parent, false);

                break;

            case LAYOUT_NORMAL:

                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.hospitalpolyclinic_item_row_layout, parent, false);

                break;

            default:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.hospitalpolyclinic_item_row_layout, parent, false);

                break;
        }

        // This runs once per new holder, so rows reused by recycling keep their view and get no
        // fresh animation from here.
        Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
        animation.setDuration(300);
        v.setAnimation(animation);

        return new HospitalPolyclinicViewHolder(v);

    }

    @Override
    public int getItemViewType(int position) {

        // A screen reported as small goes straight to the normal type.
        if (Utils.getScreenSize(context).equals("small")) return LAYOUT_NORMAL;

        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        double dpCurrentWidth = metrics.widthPixels / context.getResources().getDisplayMetrics().density;
        // Screen pixels divided by density give the width in dp, and that width is divided by the
        // column width and rounded. For example, 720 dp with a 300 dp column is 2.4, which rounds
        // to 2 columns.
        int numberOfColumns = (int) Math.round(dpCurrentWidth / Config.GridLayoutColumnWidth);

        // Only a count of exactly 1 maps to LAYOUT_NORMAL, so 0 columns or 2 or more all produce
        // LAYOUT_IMAGE_IN_TOP.
        switch (numberOfColumns) {
            case 1:
                return LAYOUT_NORMAL;

            default:
                return LAYOUT_IMAGE_IN_TOP;

        }

    }

    @Override
    public void onBindViewHolder(HospitalPolyclinicViewHolder holder, int position) {

        HospitalPolyclinic hospitalPolyclinic = polyclinicsList.get(position);

        String polyclinicName = hospitalPolyclinic.getName();

        holder.polyclinicNameTextView.setText(polyclinicName);

    }

    @Override
    public int getItemCount() {
        return this.polyclinicsList.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * The shared list is changed first and the view is then told about that position. A fixed-size
     * or unmodifiable list would reject the add.
     */
    public void insert(int position, HospitalPolyclinic data) {
        polyclinicsList.add(position, data);
        notifyItemInserted(position);
    }

    /**
     * indexOf matches by equals, and that same index is both removed and passed to
     * notifyItemRemoved so the right row animates away.
     */
    public void remove(HospitalPolyclinic data) {
        int position = polyclinicsList.indexOf(data);
        polyclinicsList.remove(position);
        notifyItemRemoved(position);
    }

}
