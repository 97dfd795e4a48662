/*
 * Assigns DoctorDetailsFragment's listViewHealthCenters field from the view with id
 * list_view_health_centers, and clears that field again in unbind.
 */
package ir.ixrito.banobatpatient;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class DoctorDetailsFragment_ViewBinding implements Unbinder {
  private DoctorDetailsFragment target;

  @UiThread
  public DoctorDetailsFragment_ViewBinding(DoctorDetailsFragment target, View source) {
    this.target = target;

    target.listViewHealthCenters = Utils.findRequiredViewAsType(source, R.id.list_view_health_centers, "field 'listViewHealthCenters'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DoctorDetailsFragment target = this.target;
    // A second unbind finds the target already cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listViewHealthCenters = null;
  }
}
