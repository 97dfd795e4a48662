/*
 * Holds typed references to six views of the activity_select_item layout, among them a search
 * view, a recycler view and a progress bar. Each reference is set once and stays final. Every
 * inflate and bind overload ends in ViewDataBinding with this layout id. The overloads without a
 * component argument fill in DataBindingUtil.getDefaultComponent().
 */
package ir.ixrito.banobatpatient.databinding;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import ir.ixrito.banobatpatient.R;

public abstract class ActivitySelectItemBinding extends ViewDataBinding {
    public final ProgressBar editProgressBar;
    public final RecyclerView recyclerView;
    public final SearchView searchView;
    public final LinearLayout selectItemRootLayout;
    public final Toolbar toolBar;
    public final TextView toolbarTitle;
    /**
     * The view arguments are stored unchanged in their same-named fields; which view arrives for
     * each is up to the subclass that builds the binding.
     */
    protected ActivitySelectItemBinding(Object _bindingComponent, View _root, int _localFieldCount, ProgressBar editProgressBar, RecyclerView recyclerView, SearchView searchView, LinearLayout selectItemRootLayout, Toolbar toolBar, TextView toolbarTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.editProgressBar = editProgressBar;
        this.recyclerView = recyclerView;
        this.searchView = searchView;
        this.selectItemRootLayout = selectItemRootLayout;
        this.toolBar = toolBar;
        this.toolbarTitle = toolbarTitle;
    }

    /**
     * Attaches the inflated layout to root only when attachToRoot is true.
     */
    public static ActivitySelectItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivitySelectItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        return ViewDataBinding.<ActivitySelectItemBinding>inflateInternal(inflater, R.layout.activity_select_item, root, attachToRoot, component);
    }

    /**
     * Inflates with no parent and no attachment.
     */
    public static ActivitySelectItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivitySelectItemBinding inflate(LayoutInflater inflater, Object component) {
        // Passing null for root and false for attach gives the same result the three-argument form
        // gives with no parent.
        return ViewDataBinding.<ActivitySelectItemBinding>inflateInternal(inflater, R.layout.activity_select_item, null, false, component);
    }

    public static ActivitySelectItemBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivitySelectItemBinding bind(View view, Object component) {
        // The cast relies on the bind call being made with this layout's id.
        return (ActivitySelectItemBinding)bind(component, view, R.layout.activity_select_item);
    }
}
