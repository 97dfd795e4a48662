/*
 * Binds the fragment's annotated view fields to views found by id in the inflated layout, and
 * clears them again. ButterKnife.bind in onCreateView runs the constructor, which looks up each id
 * in source. The findRequired helpers throw when an id is missing, and the typed ones also throw
 * when the view has another type; the quoted field description goes into the exception message.
 */
package ir.ixrito.banobatpatient.ui.hospitals;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ir.ixrito.banobatpatient.R;

public class HospitalDoctorsFragment_ViewBinding implements Unbinder {
  private HospitalDoctorsFragment target;

  @UiThread
  public HospitalDoctorsFragment_ViewBinding(HospitalDoctorsFragment target, View source) {
    // Kept so that unbind can later clear the fields of this same fragment.
    this.target = target;

    target.selectHealthServiceAreaView = Utils.findRequiredView(source, R.id.card_select_healthservice, "field 'selectHealthServiceAreaView'");
    target.mDoctorsProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mDoctorsProgressBar'", ProgressBar.class);
    target.mDoctorsRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mDoctorsRecyclerView'", RecyclerView.class);
    target.notFoundView = Utils.findRequiredView(source, R.id.not_found_layout, "field 'notFoundView'");
    target.errorView = Utils.findRequiredView(source, R.id.error_layout, "field 'errorView'");
    target.imgErrorIcon = Utils.findRequiredViewAsType(source, R.id.img_error_icon, "field 'imgErrorIcon'", ImageView.class);
    target.txtErrorTitle = Utils.findRequiredViewAsType(source, R.id.txt_error_title, "field 'txtErrorTitle'", TextView.class);
    target.txtErrorDescription = Utils.findRequiredViewAsType(source, R.id.txt_error_description, "field 'txtErrorDescription'", TextView.class);
    target.btnRetry = Utils.findRequiredViewAsType(source, R.id.btn_retry, "field 'btnRetry'", Button.class);
    target.txtWizardTitle = Utils.findRequiredViewAsType(source, R.id.txt_hospital_wizard_title, "field 'txtWizardTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HospitalDoctorsFragment target = this.target;
    // A second unbind throws because target is set to null on the first call. Setting the fields
    // to null lets the fragment drop its references to the views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.selectHealthServiceAreaView = null;
    target.mDoctorsProgressBar = null;
    target.mDoctorsRecyclerView = null;
    target.notFoundView = null;
    target.errorView = null;
    target.imgErrorIcon = null;
    target.txtErrorTitle = null;
    target.txtErrorDescription = null;
    target.btnRetry = null;
    target.txtWizardTitle = null;
  }
}
