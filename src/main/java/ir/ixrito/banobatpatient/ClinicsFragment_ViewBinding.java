/*
 * Connects ClinicsFragment's annotated members to the inflated root view. It fills the two filter
 * labels, routes clicks on the clinic-type row to selectClinicType, and resolves the black and
 * accent colors. unbind nulls the labels, detaches the click listener and throws if it is called a
 * second time.
 */
package ir.ixrito.banobatpatient;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ClinicsFragment_ViewBinding implements Unbinder {
  private ClinicsFragment target;

  /**
   * Kept so that unbind can remove the click listener it set.
   */
  private View view2131296651;

  @UiThread
  public ClinicsFragment_ViewBinding(final ClinicsFragment target, View source) {
    this.target = target;

    View view;
    target.txtCityFilter = Utils.findRequiredViewAsType(source, R.id.txt_city_filter, "field 'txtCityFilter'", TextView.class);
    target.txtClinicTypeFilter = Utils.findRequiredViewAsType(source, R.id.txt_clinic_type_filter, "field 'txtClinicTypeFilter'", TextView.class);
    view = Utils.findRequiredView(source, R.id.select_clinic_type_layout, "method 'selectClinicType'");
    view2131296651 = view;
    // ButterKnife's debouncing listener drops rapid repeat clicks before calling doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectClinicType();
      }
    });
    Context context = source.getContext();
    target.blackColor = ContextCompat.getColor(context, R.color.colorBlack);
    target.accentColor = ContextCompat.getColor(context, R.color.colorAccent);
  }

  @Override
  @CallSuper
  public void unbind() {
    ClinicsFragment target = this.target;
    // target is nulled on the first unbind, which makes a second call fail.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtCityFilter = null;
    target.txtClinicTypeFilter = null;

    view2131296651.setOnClickListener(null);
    view2131296651 = null;
  }
}
