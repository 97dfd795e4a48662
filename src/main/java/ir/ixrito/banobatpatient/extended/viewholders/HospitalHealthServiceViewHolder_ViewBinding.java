/*
 * Fills and later clears the two view fields of a HospitalHealthServiceViewHolder. The constructor
 * requires both ids in the row view, and unbind releases them exactly once.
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

public class HospitalHealthServiceViewHolder_ViewBinding implements Unbinder {
    /**
     * Null after unbind, which is how a repeated unbind is detected.
     */
    private HospitalHealthServiceViewHolder target;

    @UiThread
    public HospitalHealthServiceViewHolder_ViewBinding(HospitalHealthServiceViewHolder target, View source) {
        this.target = target;

        // Throws with the quoted field name if card_health_service_row is absent or is not a
        // CardView.
        target.cardViewHealthServiceItem = Utils.findRequiredViewAsType(source, R.id.card_health_service_row, "field 'cardViewHealthServiceItem'", CardView.class);
        target.serviceNameTextView = Utils.findRequiredViewAsType(source, R.id.txt_service_name, "field 'serviceNameTextView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        HospitalHealthServiceViewHolder target = this.target;
        // A repeated unbind throws IllegalStateException instead of clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.cardViewHealthServiceItem = null;
        target.serviceNameTextView = null;
    }
}
