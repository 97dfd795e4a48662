/*
 * Exposes the views and two bindable values of one city row: a CommonModel the row shows and an
 * ItemsListAdapter.Listener for clicks on it. The setters are abstract so the subclass can mark
 * its matching dirty flag and request a rebind, while the getters just return the fields. The
 * static overloads inflate or bind the item_city_row layout, using the default component unless
 * one is given.
 */
package ir.ixrito.banobatpatient.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ir.ixrito.banobatpatient.R;
import ir.ixrito.banobatpatient.extended.adapters.ItemsListAdapter;
import ir.ixrito.banobatpatient.models.CommonModel;

public abstract class ItemCityRowBinding extends ViewDataBinding {
    public final ImageView icon;
    public final RelativeLayout itemLayout;
    /**
     * Marked Bindable so it gets a BR id; writes go through the subclass's setListener, which also
     * flags a rebind.
     */
    @Bindable
    protected ItemsListAdapter.Listener mListener;
    /**
     * Stays null until setModel is called, and the row then shows no name.
     */
    @Bindable
    protected CommonModel mModel;
    protected ItemCityRowBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView icon, RelativeLayout itemLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.icon = icon;
        this.itemLayout = itemLayout;
    }
    public abstract void setListener(ItemsListAdapter.Listener listener);

    public ItemsListAdapter.Listener getListener() {
        return mListener;
    }

    public abstract void setModel(CommonModel model);

    public CommonModel getModel() {
        return mModel;
    }

    /**
     * Attaches to root only when attachToRoot is true, and uses the default component.
     */
    public static ItemCityRowBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ItemCityRowBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        return ViewDataBinding.<ItemCityRowBinding>inflateInternal(inflater, R.layout.item_city_row, root, attachToRoot, component);
    }

    public static ItemCityRowBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ItemCityRowBinding inflate(LayoutInflater inflater, Object component) {
        return ViewDataBinding.<ItemCityRowBinding>inflateInternal(inflater, R.layout.item_city_row, null, false, component);
    }

    public static ItemCityRowBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ItemCityRowBinding bind(View view, Object component) {
        // The cast holds because bind is called with the row's layout id.
        return (ItemCityRowBinding)bind(component, view, R.layout.item_city_row);
    }
}
