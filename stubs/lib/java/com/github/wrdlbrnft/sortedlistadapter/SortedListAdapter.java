package com.github.wrdlbrnft.sortedlistadapter;

/**
 * Stand-in for the SortedListAdapter library (not served by any registry here), written from the
 * app's callers only.
 */
public abstract class SortedListAdapter<T extends SortedListAdapter.ViewModel> {

    public interface ViewModel {
        <T> boolean isSameModelAs(T model);

        <T> boolean isContentTheSameAs(T model);
    }
}
