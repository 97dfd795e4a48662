package com.github.wrdlbrnft.sortedlistadapter;

import android.content.Context;
import android.support.v7.util.SortedList;
import android.support.v7.widget.util.SortedListAdapterCallback;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.wrdlbrnft.modularadapter.ModularAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the SortedListAdapter library (not served by any registry here), written from the
 * app's callers only: a RecyclerView adapter over a list kept sorted by the given comparator. An
 * edit replaces the items and animates only the rows that came, went or changed.
 */
public abstract class SortedListAdapter<T extends SortedListAdapter.ViewModel> extends ModularAdapter<T> {

    public interface ViewModel {
        <T> boolean isSameModelAs(T model);

        <T> boolean isContentTheSameAs(T model);
    }

    public abstract static class ViewHolder<T extends ViewModel> extends ModularAdapter.ViewHolder<T> {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /** Collects the changes of one edit; commit applies them to the list in one pass. */
    public class Editor {

        private List<T> mReplacement;

        public Editor replaceAll(Collection<T> items) {
            mReplacement = new ArrayList<>(items);
            return this;
        }

        public void commit() {
            if (mReplacement != null) {
                mSortedList.replaceAll(mReplacement);
            }
        }
    }

    private final LayoutInflater mInflater;
    private final SortedList<T> mSortedList;

    public SortedListAdapter(Context context, Class<T> itemClass, final Comparator<T> comparator) {
        mInflater = LayoutInflater.from(context);
        mSortedList = new SortedList<>(itemClass, new SortedListAdapterCallback<T>(this) {
            @Override
            public int compare(T a, T b) {
                return comparator.compare(a, b);
            }

            @Override
            public boolean areContentsTheSame(T oldItem, T newItem) {
                return oldItem.isContentTheSameAs(newItem);
            }

            @Override
            public boolean areItemsTheSame(T item1, T item2) {
                return item1.isSameModelAs(item2);
            }
        });
    }

    protected abstract ViewHolder<? extends T> onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType);

    @Override
    public final ModularAdapter.ViewHolder<? extends T> onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateViewHolder(mInflater, parent, viewType);
    }

    public Editor edit() {
        return new Editor();
    }

    @Override
    public T getItem(int position) {
        return mSortedList.get(position);
    }

    @Override
    public int getItemCount() {
        return mSortedList.size();
    }
}
