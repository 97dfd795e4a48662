/*
 * Holds typed references to nine views of the activity_select_city layout. Each reference is set
 * once in the constructor and stays final afterwards. Every static inflate and bind overload ends
 * in ViewDataBinding's inflateInternal or bind with this layout id. The overloads that take no
 * component argument pass DataBindingUtil.getDefaultComponent() instead. The subclass that
 * supplies the view objects decides which view fills each field.
 */
package ir.ixrito.banobatpatient.databinding;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import ir.ixrito.banobatpatient.R;

public abstract class ActivitySelectCityBinding extends ViewDataBinding {
    public final ProgressBar citiesProgressBar;
    public final ImageView imgIcon;
    public final ListView listView;
    public final ProgressBar provincesProgressBar;
    public final LinearLayout selectItemRootLayout;
    public final FrameLayout selectProvinceCityArea;
    public final Spinner spinner;
    public final Toolbar toolBar;
    public final TextView toolbarTitle;
    /**
     * Each view argument is stored unchanged in its same-named field; the first three arguments go
     * straight to ViewDataBinding.
     */
    protected ActivitySelectCityBinding(Object _bindingComponent, View _root, int _localFieldCount, ProgressBar citiesProgressBar, ImageView imgIcon, ListView listView, ProgressBar provincesProgressBar, LinearLayout selectItemRootLayout, FrameLayout selectProvinceCityArea, Spinner spinner, Toolbar toolBar, TextView toolbarTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.citiesProgressBar = citiesProgressBar;
        this.imgIcon = imgIcon;
        this.listView = listView;
        this.provincesProgressBar = provincesProgressBar;
        this.selectItemRootLayout = selectItemRootLayout;
        this.selectProvinceCityArea = selectProvinceCityArea;
        this.spinner = spinner;
        this.toolBar = toolBar;
        this.toolbarTitle = toolbarTitle;
    }

    /**
     * Inflates the layout with root as parent, attaching the result only when attachToRoot is
     * true, and uses the default binding component.
     */
    public static ActivitySelectCityBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivitySelectCityBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        // The explicit type argument lets inflateInternal return the binding already typed for
        // this layout.
        return ViewDataBinding.<ActivitySelectCityBinding>inflateInternal(inflater, R.layout.activity_select_city, root, attachToRoot, component);
    }

    /**
     * Inflates with no parent, so the result is never attached to a view group and no parent
     * layout parameters are applied.
     */
    public static ActivitySelectCityBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivitySelectCityBinding inflate(LayoutInflater inflater, Object component) {
        return ViewDataBinding.<ActivitySelectCityBinding>inflateInternal(inflater, R.layout.activity_select_city, null, false, component);
    }

    /**
     * Wraps a view that already holds this layout, using the default component.
     */
    public static ActivitySelectCityBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivitySelectCityBinding bind(View view, Object component) {
        return (ActivitySelectCityBinding)bind(component, view, R.layout.activity_select_city);
    }
}
