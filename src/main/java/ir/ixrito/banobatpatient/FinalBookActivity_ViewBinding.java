/*
 * Assigns FinalBookActivity's doctor avatar, four price text views and payment card from a root
 * view by id, and clears them again in unbind.
 */
package ir.ixrito.banobatpatient;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class FinalBookActivity_ViewBinding implements Unbinder {
  private FinalBookActivity target;

  /**
   * Uses the window's decor view as the root, so the views are found only once the activity's
   * content view has been set.
   */
  @UiThread
  public FinalBookActivity_ViewBinding(FinalBookActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FinalBookActivity_ViewBinding(FinalBookActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has another type, so one missing view
    // fails the whole binding.
    target.doctorAvatar = Utils.findRequiredViewAsType(source, R.id.img_doctor, "field 'doctorAvatar'", ImageView.class);
    target.txtVisitPrice = Utils.findRequiredViewAsType(source, R.id.txtVisitPrice, "field 'txtVisitPrice'", TextView.class);
    target.txtPrePayment = Utils.findRequiredViewAsType(source, R.id.txtPrePayment, "field 'txtPrePayment'", TextView.class);
    target.txtAppointmentPrice = Utils.findRequiredViewAsType(source, R.id.txtAppointmentPrice, "field 'txtAppointmentPrice'", TextView.class);
    target.txtPrice = Utils.findRequiredViewAsType(source, R.id.txtPrice, "field 'txtPrice'", TextView.class);
    // cardViewPayment is bound as a plain View, so its type is not checked.
    target.cardViewPayment = Utils.findRequiredView(source, R.id.cardViewPayment, "field 'cardViewPayment'");
  }

  @Override
  @CallSuper
  public void unbind() {
    FinalBookActivity target = this.target;
    // A second unbind throws, because target was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.doctorAvatar = null;
    target.txtVisitPrice = null;
    target.txtPrePayment = null;
    target.txtAppointmentPrice = null;
    target.txtPrice = null;
    target.cardViewPayment = null;
  }
}
