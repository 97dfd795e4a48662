/*
 * Wraps a data-binding row for SortedListAdapter. The listener is attached once when the holder is
 * built, and each bind only swaps the CommonModel that the layout reads.
 */
package ir.ixrito.banobatpatient.extended.viewholders;

import com.github.wrdlbrnft.sortedlistadapter.SortedListAdapter;

import ir.ixrito.banobatpatient.databinding.ItemCityRowBinding;
import ir.ixrito.banobatpatient.extended.adapters.ItemsListAdapter;
import ir.ixrito.banobatpatient.models.CommonModel;

public class ItemsViewHolder extends SortedListAdapter.ViewHolder<CommonModel> {

    private final ItemCityRowBinding mBinding;

    public ItemsViewHolder(ItemCityRowBinding binding, ItemsListAdapter.Listener listener) {
        super(binding.getRoot());

        // Set once here because the listener stays the same across rebinds, unlike the model.
        binding.setListener(listener);
        mBinding = binding;
    }

    @Override
    protected void performBind(CommonModel item) {
        // Replaces the model the layout reads. The same row view is reused, with only this value
        // changed.
        mBinding.setModel(item);
    }
}
