/*
 * Fills and later clears the four view fields of a HospitalViewHolder. Each id is looked up once
 * with Utils.findRequiredViewAsType, which throws when the view is absent or of another type.
 * unbind nulls the same four fields and works only once per instance.
 */
package ir.ixrito.banobatpatient.extended.viewholders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ir.ixrito.banobatpatient.R;

public class HospitalViewHolder_ViewBinding implements Unbinder {
    /**
     * Also serves as the bound flag: it stays non-null until unbind runs.
     */
    private HospitalViewHolder target;

    @UiThread
    public HospitalViewHolder_ViewBinding(HospitalViewHolder target, View source) {
        this.target = target;

        // The quoted text names the field in the failure message.
        target.cardViewHospitalItem = Utils.findRequiredViewAsType(source, R.id.card_hospital_row, "field 'cardViewHospitalItem'", CardView.class);
        target.imgHospital = Utils.findRequiredViewAsType(source, R.id.img_hospital, "field 'imgHospital'", ImageView.class);
        target.hospitalNameTextView = Utils.findRequiredViewAsType(source, R.id.txt_hospital_name, "field 'hospitalNameTextView'", TextView.class);
        target.hospitalAddressTextView = Utils.findRequiredViewAsType(source, R.id.txt_hospital_address, "field 'hospitalAddressTextView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        HospitalViewHolder target = this.target;
        // A second unbind throws instead of repeating the clear.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Only the four fields assigned in the constructor are cleared.
        target.cardViewHospitalItem = null;
        target.imgHospital = null;
        target.hospitalNameTextView = null;
        target.hospitalAddressTextView = null;
    }
}
