/*
 * Fills the fragment's view fields from the inflated layout when ButterKnife.bind runs, and sets
 * them back to null on unbind; the toolbar subtitle is not among them.
 */
package ir.ixrito.banobatpatient.ui.hospitals;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ir.ixrito.banobatpatient.R;

public class HospitalClinicsFragment_ViewBinding implements Unbinder {
    private HospitalClinicsFragment target;

    /**
     * Each lookup searches source by id and casts to the field's type. ButterKnife's findRequired
     * helpers throw if an id is absent, naming the field from the given description.
     */
    public HospitalClinicsFragment_ViewBinding(HospitalClinicsFragment target, View source) {
        this.target = target;

        target.mClinicsRecyclerView = Utils.findRequiredViewAsType(source, R.id.clinics_recycler_view, "field 'mClinicsRecyclerView'", RecyclerView.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.mSwipeRefreshLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
        target.notFoundView = Utils.findRequiredView(source, R.id.not_found_layout, "field 'notFoundView'");
        target.errorView = Utils.findRequiredView(source, R.id.error_layout, "field 'errorView'");
        target.imgErrorIcon = Utils.findRequiredViewAsType(source, R.id.img_error_icon, "field 'imgErrorIcon'", ImageView.class);
        target.txtErrorTitle = Utils.findRequiredViewAsType(source, R.id.txt_error_title, "field 'txtErrorTitle'", TextView.class);
        target.txtErrorDescription = Utils.findRequiredViewAsType(source, R.id.txt_error_description, "field 'txtErrorDescription'", TextView.class);
        target.btnRetry = Utils.findRequiredViewAsType(source, R.id.btn_retry, "field 'btnRetry'", Button.class);
        target.mBottomProgressBar = Utils.findRequiredViewAsType(source, R.id.bottom_progress, "field 'mBottomProgressBar'", ProgressBar.class);
        target.txtWizardTitle = Utils.findRequiredViewAsType(source, R.id.txt_hospital_wizard_title, "field 'txtWizardTitle'", TextView.class);
    }

    @Override
    public void unbind() {
        HospitalClinicsFragment target = this.target;
        // A second unbind throws, because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clears every field this binding set, so the fragment no longer holds the old views.
        target.mClinicsRecyclerView = null;
        target.mProgressBar = null;
        target.mSwipeRefreshLayout = null;
        target.notFoundView = null;
        target.errorView = null;
        target.imgErrorIcon = null;
        target.txtErrorTitle = null;
        target.txtErrorDescription = null;
        target.btnRetry = null;
        target.mBottomProgressBar = null;
        target.txtWizardTitle = null;
    }
}
