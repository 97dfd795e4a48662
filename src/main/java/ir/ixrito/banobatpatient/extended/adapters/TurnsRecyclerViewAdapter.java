/*
 * Shows a list of turns in a RecyclerView, each row displaying the turn's start time. The caller's
 * list is kept by reference and read in onBindViewHolder by position, and its size gives the row
 * count. Every row uses the same layout and gets a 300 ms fade-in when its holder is created.
 * There is no insert or remove here, so list changes must be made and announced by whoever holds
 * the list.
 */
package ir.ixrito.banobatpatient.extended.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import ir.ixrito.banobatpatient.R;
import ir.ixrito.banobatpatient.extended.viewholders.TurnsViewHolder;
import ir.ixrito.banobatpatient.models.Turn;

import java.util.Collections;
import java.util.List;

public class TurnsRecyclerViewAdapter extends RecyclerView.Adapter<TurnsViewHolder> {

    /**
     * The constructor always replaces this empty default with the caller's list, stored without a
     * copy.
     */
    private List<Turn> turnList = Collections.emptyList();
    private Context context;

    public TurnsRecyclerViewAdapter(List<Turn> turnList, Context context) {
        this.turnList = turnList;
        this.context = context;
    }

    @Override
    public TurnsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v;

        v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.turn_item_row_layout, parent, false);

        // Set only on newly created holders, so rows reused through recycling get no new fade from
        // this code.
        Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
        animation.setDuration(300);
        v.setAnimation(animation);

        return new TurnsViewHolder(v);

    }

    /**
     * Returns the base adapter's type, which is 0 for every position, so all rows share a single
     * recycling pool.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);

    }

    @Override
    public void onBindViewHolder(TurnsViewHolder holder, int position) {

        // The position must be within the current list size, which getItemCount reports from the
        // same list.
        Turn turn = turnList.get(position);

        String startTime = turn.getStartTime();
        holder.textViewTurnTime.setText(startTime);

    }

    @Override
    public int getItemCount() {
        return this.turnList.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
}
