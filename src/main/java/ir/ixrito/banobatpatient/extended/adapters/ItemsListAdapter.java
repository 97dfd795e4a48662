/*
 * Feeds CommonModel rows into a sorted list adapter, which keeps the rows ordered by the
 * comparator passed to the constructor. Each row is created from the ItemCityRowBinding layout and
 * handed the click listener, so taps on a row reach the Listener with that row's model. Binding is
 * left entirely to the base class.
 */
package ir.ixrito.banobatpatient.extended.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.github.wrdlbrnft.modularadapter.ModularAdapter;
import com.github.wrdlbrnft.sortedlistadapter.SortedListAdapter;

import ir.ixrito.banobatpatient.databinding.ItemCityRowBinding;
import ir.ixrito.banobatpatient.extended.viewholders.ItemsViewHolder;
import ir.ixrito.banobatpatient.models.CommonModel;

import java.util.Comparator;
import java.util.List;

public class ItemsListAdapter extends SortedListAdapter<CommonModel> {

    private final Listener mListener;

    /**
     * Gets the model of the clicked row. The holder receives the listener in onCreateViewHolder.
     */
    public interface Listener {

        void onCityModelClicked(CommonModel cityModel);

    }

    public ItemsListAdapter(Context context, Comparator<CommonModel> comparator, Listener listener) {
        super(context, CommonModel.class, comparator);
        mListener = listener;
    }

    /**
     * The view type is not checked, so every row uses the same binding layout and the same kind of
     * holder.
     */
    @Override
    protected ViewHolder<? extends CommonModel> onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        final ItemCityRowBinding binding = ItemCityRowBinding.inflate(inflater, parent, false);
        return new ItemsViewHolder(binding, mListener);
    }

    /**
     * Only delegates to the base class, so payloads are handled there.
     */
    @Override
    public void onBindViewHolder(ModularAdapter.ViewHolder<? extends CommonModel> holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);

    }
}
