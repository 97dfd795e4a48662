/*
 * Fills and later clears the two view fields of a HospitalPolyclinicViewHolder. Both ids are
 * required in the row view, and each instance can be unbound only once.
 */
package ir.ixrito.banobatpatient.extended.viewholders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ir.ixrito.banobatpatient.R;

public class HospitalPolyclinicViewHolder_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and nulled by unbind; null means the bindings were already released.
     */
    private HospitalPolyclinicViewHolder target;

    @UiThread
    public HospitalPolyclinicViewHolder_ViewBinding(HospitalPolyclinicViewHolder target, View source) {
        this.target = target;

        // The field description appears only in the exception thrown when the view is missing or
        // is not a CardView.
        target.cardViewHospitalPolyclinicItem = Utils.findRequiredViewAsType(source, R.id.card_hospitalpolyclinic_row, "field 'cardViewHospitalPolyclinicItem'", CardView.class);
        target.polyclinicNameTextView = Utils.findRequiredViewAsType(source, R.id.txt_polyclinic_name, "field 'polyclinicNameTextView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        HospitalPolyclinicViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so a later call hits the guard above.
        this.target = null;

        target.cardViewHospitalPolyclinicItem = null;
        target.polyclinicNameTextView = null;
    }
}
