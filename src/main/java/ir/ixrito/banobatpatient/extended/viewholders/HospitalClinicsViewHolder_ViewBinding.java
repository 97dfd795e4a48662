/*
 * Fills the ten annotated view fields of a HospitalClinicsViewHolder from its row view and clears
 * them again. Each lookup goes through Utils.findRequiredViewAsType, which throws when the id is
 * absent or the view has another type, so the row layout must contain all ten ids. unbind reverses
 * the work once, and a second call throws.
 */
package ir.ixrito.banobatpatient.extended.viewholders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ir.ixrito.banobatpatient.R;

public class HospitalClinicsViewHolder_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until the first unbind. The null check in unbind relies on this.
     */
    private HospitalClinicsViewHolder target;

    @UiThread
    public HospitalClinicsViewHolder_ViewBinding(HospitalClinicsViewHolder target, View source) {
        // Stored first so that unbind can reach the holder later.
        this.target = target;

        // The string argument only labels the field in the exception message when this lookup
        // fails. Each lookup is independent, so their order does not matter.
        target.layClinicItem = Utils.findRequiredViewAsType(source, R.id.lay_clinic_row, "field 'layClinicItem'", LinearLayout.class);
        target.cardViewClinicItem = Utils.findRequiredViewAsType(source, R.id.card_clinic_row, "field 'cardViewClinicItem'", CardView.class);
        target.clinicImageView = Utils.findRequiredViewAsType(source, R.id.img_clinic, "field 'clinicImageView'", ImageView.class);
        target.hospitalNameTextView = Utils.findRequiredViewAsType(source, R.id.txt_hospital_name, "field 'hospitalNameTextView'", TextView.class);
        target.clinicNameTextView = Utils.findRequiredViewAsType(source, R.id.txt_clinic_name, "field 'clinicNameTextView'", TextView.class);
        target.clinicAddressTextView = Utils.findRequiredViewAsType(source, R.id.txt_clinic_address, "field 'clinicAddressTextView'", TextView.class);
        target.btnNotification = Utils.findRequiredViewAsType(source, R.id.button_notification, "field 'btnNotification'", Button.class);
        target.btnDescription = Utils.findRequiredViewAsType(source, R.id.button_description, "field 'btnDescription'", Button.class);
        target.btnSchedule = Utils.findRequiredViewAsType(source, R.id.button_schedule, "field 'btnSchedule'", Button.class);
        // The buttons bound above get their click listeners in the holder's constructor, after
        // this constructor returns.
        target.otherHospitals = Utils.findRequiredViewAsType(source, R.id.lay_other_hospitals, "field 'otherHospitals'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        HospitalClinicsViewHolder target = this.target;
        // Guards against a second release. The message describes the state rather than naming a
        // field.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing covers exactly the fields set in the constructor. The holder's click listener
        // field is not touched.
        target.layClinicItem = null;
        target.cardViewClinicItem = null;
        target.clinicImageView = null;
        target.hospitalNameTextView = null;
        target.clinicNameTextView = null;
        target.clinicAddressTextView = null;
        target.btnNotification = null;
        target.btnDescription = null;
        target.btnSchedule = null;
        target.otherHospitals = null;
    }
}
