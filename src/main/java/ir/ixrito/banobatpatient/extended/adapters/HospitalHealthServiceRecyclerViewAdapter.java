/*
 * Shows a list of Item rows in a RecyclerView, each row displaying the item's name. The list
 * passed to the constructor is kept by reference, and insert and remove change it in place and
 * then notify the view so rows animate in or out. getItemViewType picks a type from the screen
 * rather than from the item. onCreateViewHolder inflates a row with a 300 ms slide-in animation,
 * and onBindViewHolder fills in the name of the item at the bound position.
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
import ir.ixrito.banobatpatient.extended.viewholders.HospitalHealthServiceViewHolder;
import ir.ixrito.banobatpatient.models.Item;
import ir.ixrito.banobatpatient.utils.Config;
import ir.ixrito.banobatpatient.utils.Utils;

import java.util.Collections;
import java.util.List;

public class HospitalHealthServiceRecyclerViewAdapter extends RecyclerView.Adapter<HospitalHealthServiceViewHolder> {

    private static final int LAYOUT_NORMAL = 1;
    private static final int LAYOUT_IMAGE_IN_TOP = 2;
    /**
     * The constructor replaces this with the caller's list without copying it, so insert and
     * remove write straight into that list.
     */
    private List<Item> servicesList = Collections.emptyList();
    private Context context;

    public HospitalHealthServiceRecyclerViewAdapter(List<Item> servicesList, Context context) {
        this.servicesList = servicesList;
        this.context = context;
    }

    @Override
    public HospitalHealthServiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v;

        // Every branch inflates the same row layout, so the type only separates recycling pools
        // and does not change the view.
        switch (viewType) {

            case LAYOUT_IMAGE_IN_TOP:

                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.healthservice_item_row_layout, parent, false);

                break;

            case LAYOUT_NORMAL:

                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.healthservice_item_row_layout, parent, false);

                break;

            default:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.healthservice_item_row_layout, parent, false);

                break;
        }

        // The animation is attached only when a holder is created, so a recycled row gets no new
        // animation here.
        Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
        animation.setDuration(300);
        v.setAnimation(animation);

        return new HospitalHealthServiceViewHolder(v);

    }

    @Override
    public int getItemViewType(int position) {

        // Small screens always use the normal type, and the width is not checked.
        if (Utils.getScreenSize(context).equals("small")) return LAYOUT_NORMAL;

        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        double dpCurrentWidth = metrics.widthPixels / context.getResources().getDisplayMetrics().density;
        // Pixels from the system display metrics are turned into dp and divided by the column
        // width. For example, 1080 px at density 3 gives 360 dp, and a 180 dp column then gives 2
        // columns.
        int numberOfColumns = (int) Math.round(dpCurrentWidth / Config.GridLayoutColumnWidth);

        // Only exactly one column gives the normal type. Any other count, including 0 on a very
        // narrow screen, gives LAYOUT_IMAGE_IN_TOP.
        switch (numberOfColumns) {
            case 1:
                return LAYOUT_NORMAL;

            default:
                return LAYOUT_IMAGE_IN_TOP;

        }

    }

    @Override
    public void onBindViewHolder(HospitalHealthServiceViewHolder holder, int position) {

        Item healthService = servicesList.get(position);

        String serviceName = healthService.getName();

        holder.serviceNameTextView.setText(serviceName);

    }

    @Override
    public int getItemCount() {
        return this.servicesList.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * The list is changed before the notify call so the RecyclerView reads the new size. The list
     * must support add at that index.
     */
    public void insert(int position, Item data) {
        servicesList.add(position, data);
        notifyItemInserted(position);
    }

    /**
     * Finds the first element equal to data and removes it at that index. The same index is then
     * notified, so only that row animates out.
     */
    public void remove(Item data) {
        int position = servicesList.indexOf(data);
        servicesList.remove(position);
        notifyItemRemoved(position);
    }

}
