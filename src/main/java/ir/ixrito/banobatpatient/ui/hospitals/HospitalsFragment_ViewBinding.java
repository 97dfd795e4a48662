/*
 * Links HospitalsFragment's @BindView fields to the views of its inflated layout and clears them
 * again on unbind.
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

public class HospitalsFragment_ViewBinding implements Unbinder {
  /**
   * Kept only until unbind, which treats a null value as a sign that the bindings were already
   * cleared.
   */
  private HospitalsFragment target;

  /**
   * Each lookup is required: a missing id or a view of the wrong type throws at once, naming the
   * field, so the layout ids and the fields must stay in step.
   */
  public HospitalsFragment_ViewBinding(HospitalsFragment target, View source) {
    this.target = target;

    target.mHospitalsRecyclerView = Utils.findRequiredViewAsType(source, R.id.hospitals_recycler_view, "field 'mHospitalsRecyclerView'", RecyclerView.class);
    target.mBottomProgressBar = Utils.findRequiredViewAsType(source, R.id.bottom_progress, "field 'mBottomProgressBar'", ProgressBar.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.mSwipeRefreshLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.notFoundView = Utils.findRequiredView(source, R.id.not_found_layout, "field 'notFoundView'");
    target.errorView = Utils.findRequiredView(source, R.id.error_layout, "field 'errorView'");
    target.imgErrorIcon = Utils.findRequiredViewAsType(source, R.id.img_error_icon, "field 'imgErrorIcon'", ImageView.class);
    target.txtErrorTitle = Utils.findRequiredViewAsType(source, R.id.txt_error_title, "field 'txtErrorTitle'", TextView.class);
    target.txtErrorDescription = Utils.findRequiredViewAsType(source, R.id.txt_error_description, "field 'txtErrorDescription'", TextView.class);
    target.btnRetry = Utils.findRequiredViewAsType(source, R.id.btn_retry, "field 'btnRetry'", Button.class);
  }

  /**
   * Drops the target and nulls every bound field; a second call throws because target is already
   * null.
   */
  @Override
  public void unbind() {
    HospitalsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHospitalsRecyclerView = null;
    target.mBottomProgressBar = null;
    target.mProgressBar = null;
    target.mSwipeRefreshLayout = null;
    target.notFoundView = null;
    target.errorView = null;
    target.imgErrorIcon = null;
    target.txtErrorTitle = null;
    target.txtErrorDescription = null;
    target.btnRetry = null;
  }
}
