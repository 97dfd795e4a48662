/*
 * Fills a DoctorsViewHolder's annotated fields from its row view and later clears them. The
 * constructor looks up each id with Utils.findRequiredViewAsType, which throws an exception naming
 * the field when a view is absent or of another type. unbind nulls the same fields and can run
 * only once per instance.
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

public class DoctorsViewHolder_ViewBinding implements Unbinder {
    /**
     * The holder being bound. The constructor sets it and unbind clears it, so null marks an
     * instance whose bindings were already released.
     */
    private DoctorsViewHolder target;

    @UiThread
    public DoctorsViewHolder_ViewBinding(DoctorsViewHolder target, View source) {
        this.target = target;

        // The quoted field description is used only in the error message when the lookup fails.
        target.cardViewDoctorItem = Utils.findRequiredViewAsType(source, R.id.card_doctor_row, "field 'cardViewDoctorItem'", CardView.class);
        target.doctorImage = Utils.findRequiredViewAsType(source, R.id.img_doctor, "field 'doctorImage'", ImageView.class);
        target.doctorName = Utils.findRequiredViewAsType(source, R.id.txt_doctor_name, "field 'doctorName'", TextView.class);
        target.haveTurnsStatus = Utils.findRequiredViewAsType(source, R.id.txt_have_turns_status, "field 'haveTurnsStatus'", TextView.class);
        target.polyclinicAddress = Utils.findRequiredViewAsType(source, R.id.txt_polyclinic_address, "field 'polyclinicAddress'", TextView.class);
        target.expertiseCategory = Utils.findRequiredViewAsType(source, R.id.txt_expertise_category, "field 'expertiseCategory'", TextView.class);
        target.txt_expertises = Utils.findRequiredViewAsType(source, R.id.txt_expertises, "field 'txt_expertises'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DoctorsViewHolder target = this.target;
        // A second call throws here instead of running again, because the first call already
        // dropped the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference is dropped before the fields are cleared, so this binding no longer keeps
        // the holder reachable.
        this.target = null;

        // Nulling each view field releases the holder's references into the row's view tree.
        target.cardViewDoctorItem = null;
        target.doctorImage = null;
        target.doctorName = null;
        target.haveTurnsStatus = null;
        target.polyclinicAddress = null;
        target.expertiseCategory = null;
        target.txt_expertises = null;
    }
}
