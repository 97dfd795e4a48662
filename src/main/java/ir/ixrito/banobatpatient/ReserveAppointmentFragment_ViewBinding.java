/*
 * Connects ReserveAppointmentFragment to its "go to first turn date" button within the given root
 * view. The same view is stored in the fragment's btnGotoFirstTurnDate field as a Button. Its
 * debounced click listener calls GotoFirstTurnDate. unbind clears the field and the listener, and
 * a second unbind throws IllegalStateException.
 */
package ir.ixrito.banobatpatient;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ReserveAppointmentFragment_ViewBinding implements Unbinder {
  private ReserveAppointmentFragment target;

  private View viewSource;

  @UiThread
  public ReserveAppointmentFragment_ViewBinding(final ReserveAppointmentFragment target, View source) {
    this.target = target;

    View view;
    // Throws if the view is missing from the root. The error message names both the field and the
    // method that depend on it.
    view = Utils.findRequiredView(source, R.id.btn_goto_first_turn_date, "field 'btnGotoFirstTurnDate' and method 'GotoFirstTurnDate'");
    // castView checks that the found view is a Button before assigning it to the field.
    target.btnGotoFirstTurnDate = Utils.castView(view, R.id.btn_goto_first_turn_date, "field 'btnGotoFirstTurnDate'", Button.class);
    viewSource = view;
    // The debounced listener drops rapid repeat taps, so GotoFirstTurnDate is not triggered twice
    // by a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.GotoFirstTurnDate();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ReserveAppointmentFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is set to null before the field is cleared, so any later unbind call fails the null
    // check above.
    this.target = null;

    target.btnGotoFirstTurnDate = null;

    viewSource.setOnClickListener(null);
    viewSource = null;
  }
}
