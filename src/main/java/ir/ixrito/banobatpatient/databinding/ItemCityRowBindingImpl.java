/*
 * Binds one city row: the model's name goes into the row's text view, and a click on the row
 * layout goes to the listener together with the current model. Three dirty bits track the model,
 * the listener and a full refresh. Each setter sets its bit and requests a rebind. executeBindings
 * copies and clears the bits under a lock before it updates the views. The click handler reads the
 * fields at click time.
 */
package ir.ixrito.banobatpatient.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import ir.ixrito.banobatpatient.BR;
import ir.ixrito.banobatpatient.R;
import ir.ixrito.banobatpatient.extended.adapters.ItemsListAdapter;
import ir.ixrito.banobatpatient.models.CommonModel;

public class ItemCityRowBindingImpl extends ItemCityRowBinding implements ir.ixrito.banobatpatient.generated.callback.OnClickListener.Listener {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Only the icon has an id. The text view in slot 1 is found by mapBindings without one,
        // and slot 0 is the root layout, which gives three slots.
        sViewsWithIds.put(R.id.icon, 2);
    }
    private final android.widget.TextView mboundView1;
    private final android.view.View.OnClickListener mCallback1;

    public ItemCityRowBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ItemCityRowBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[2]
            , (android.widget.RelativeLayout) bindings[0]
            );
        this.itemLayout.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        // One click listener object is made per binding and reused; the 1 is the source id handed
        // back to _internalCallbackOnClick.
        mCallback1 = new ir.ixrito.banobatpatient.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is the full-refresh bit, which executeBindings tests both for the text
                // (through the 0x5 mask) and for attaching the click listener.
                mDirtyFlags = 0x4L;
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
        // An unknown id returns false, and a value of the wrong type throws ClassCastException.
        if (BR.model == variableId) {
            setModel((CommonModel) variable);
        }
        else if (BR.listener == variableId) {
            setListener((ItemsListAdapter.Listener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setModel(CommonModel Model) {
        this.mModel = Model;
        synchronized(this) {
            // Only the model bit is set, so the next rebind updates the text but does not attach
            // the click listener again.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.model);
        super.requestRebind();
    }
    public void setListener(ItemsListAdapter.Listener Listener) {
        this.mListener = Listener;
        synchronized(this) {
            // The listener bit triggers no view update, because clicks read mListener at the
            // moment they happen.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.listener);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Flags are copied and cleared in one synchronized block, so a setter that runs during
        // binding leaves its bit for the next pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String modelName = null;
        ir.ixrito.banobatpatient.models.CommonModel model = mModel;
        ir.ixrito.banobatpatient.extended.adapters.ItemsListAdapter.Listener listener = mListener;

        // Example: after setModel alone the flags are 0x1. Since 0x1 & 0x5 is nonzero, the name is
        // read and set, while 0x1 & 0x4 is zero, so the listener is not set again. A null model
        // leaves modelName null.
        if ((dirtyFlags & 0x5L) != 0) {



                if (model != null) {
                    // read model.name
                    modelName = model.getName();
                }
        }
        if ((dirtyFlags & 0x4L) != 0) {

            this.itemLayout.setOnClickListener(mCallback1);
        }
        if ((dirtyFlags & 0x5L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, modelName);
        }
    }
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // model
        ir.ixrito.banobatpatient.models.CommonModel model = mModel;
        // listener
        ir.ixrito.banobatpatient.extended.adapters.ItemsListAdapter.Listener listener = mListener;
        // listener != null
        boolean listenerJavaLangObjectNull = false;



        // Only one callback exists, so sourceId is not consulted. With a null listener a click
        // does nothing, while a null model is still passed on.
        listenerJavaLangObjectNull = (listener) != (null);
        if (listenerJavaLangObjectNull) {




            listener.onCityModelClicked(model);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): model
        flag 1 (0x2L): listener
        flag 2 (0x4L): null
    flag mapping end*/
}
