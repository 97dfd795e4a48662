/*
 * Fills the select-city binding by finding its views in an inflated layout and handing them to the
 * abstract parent. The layout declares no variables and no observed fields, so a rebind does
 * nothing beyond clearing the dirty flag. Construction maps the views, clears the root layout's
 * tag, ties the root to this binding, then marks it dirty and requests one rebind.
 */
package ir.ixrito.banobatpatient.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import ir.ixrito.banobatpatient.R;

public class ActivitySelectCityBindingImpl extends ActivitySelectCityBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each id maps to the slot in the bindings array where mapBindings stores that view. Slot
        // 0 is kept for the root layout, which is why the array size passed below is nine.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.tool_bar, 1);
        sViewsWithIds.put(R.id.toolbar_title, 2);
        sViewsWithIds.put(R.id.imgIcon, 3);
        sViewsWithIds.put(R.id.spinner, 4);
        sViewsWithIds.put(R.id.provinces_progress_bar, 5);
        sViewsWithIds.put(R.id.select_province_city_area, 6);
        sViewsWithIds.put(R.id.list_view, 7);
        sViewsWithIds.put(R.id.cities_progress_bar, 8);
    }

    public ActivitySelectCityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The constructor chain lets mapBindings run before super, since its result supplies the
        // parent constructor's arguments.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private ActivitySelectCityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ProgressBar) bindings[8]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ListView) bindings[7]
            , (android.widget.ProgressBar) bindings[5]
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.FrameLayout) bindings[6]
            , (android.widget.Spinner) bindings[4]
            , (android.support.v7.widget.Toolbar) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        // The root layout's tag is cleared once the view has been found; setRootTag then marks the
        // root view as belonging to this binding.
        this.selectItemRootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only flag and stands for a full rebind; it replaces whatever value
                // was there before.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // With nothing to bind, executing only clears the flags, so hasPendingBindings returns
            // false afterwards.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
