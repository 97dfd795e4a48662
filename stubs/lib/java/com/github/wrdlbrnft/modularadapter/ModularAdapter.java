package com.github.wrdlbrnft.modularadapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Stand-in for the ModularAdapter library (not served by any registry here), written from the
 * app's callers only: a RecyclerView adapter whose view holders bind one item each.
 */
public abstract class ModularAdapter<T> extends RecyclerView.Adapter<ModularAdapter.ViewHolder<? extends T>> {

    public abstract static class ViewHolder<T> extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public final void bind(T item) {
            performBind(item);
        }

        protected abstract void performBind(T item);
    }

    public abstract T getItem(int position);

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(ViewHolder<? extends T> holder, int position) {
        ((ViewHolder<T>) holder).bind(getItem(position));
    }
}
