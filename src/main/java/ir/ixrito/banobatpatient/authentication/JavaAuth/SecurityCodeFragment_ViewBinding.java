/*
 * Connects SecurityCodeFragment to its inflated layout. The constructor looks up each view by id,
 * casts it into the matching fragment field, and wires the next and change-mobile buttons to
 * GoNext and changeMobilePhone through debouncing click listeners. It must run, through
 * ButterKnife.bind, before the fragment touches any view field. unbind reverses it by nulling
 * those fields and clearing both listeners.
 */
package ir.ixrito.banobatpatient.authentication.JavaAuth;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.florent37.materialtextfield.MaterialTextField;

import ir.ixrito.banobatpatient.R;

public class SecurityCodeFragment_ViewBinding implements Unbinder {
  private SecurityCodeFragment target;

  /**
   * Kept only so that unbind can detach this button's click listener.
   */
  private View buttonNextView;

  private View buttonChangeMobileView;

  @UiThread
  public SecurityCodeFragment_ViewBinding(final SecurityCodeFragment target, View source) {
    this.target = target;

    target.txtUserPhoneNumber = Utils.findRequiredViewAsType(source, R.id.txtUserPhoneNumber, "field 'txtUserPhoneNumber'", TextView.class);
    target.txtCountDown = Utils.findRequiredViewAsType(source, R.id.txtCountDown, "field 'txtCountDown'", TextView.class);
    target.editTextSecurityCode = Utils.findRequiredViewAsType(source, R.id.editTextSecurityCode, "field 'editTextSecurityCode'", EditText.class);
    View view;
    // If a required view is missing, the lookup throws, and the quoted description names the field
    // or method that needed it.
    view = Utils.findRequiredView(source, R.id.buttonNext, "field 'buttonNext' and method 'GoNext'");
    target.buttonNext = Utils.castView(view, R.id.buttonNext, "field 'buttonNext'", Button.class);
    buttonNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.GoNext();
      }
    });
    // Only the field is bound here; the fragment sets this button's click listener itself in
    // onCreateView.
    target.btnGetCodeAgain = Utils.findRequiredViewAsType(source, R.id.buttonGenAgain, "field 'btnGetCodeAgain'", Button.class);
    target.codeInputLayout = Utils.findRequiredViewAsType(source, R.id.code_input_layout, "field 'codeInputLayout'", MaterialTextField.class);
    target.confirmCodeLayout = Utils.findRequiredViewAsType(source, R.id.confirmCodeLayout, "field 'confirmCodeLayout'", RelativeLayout.class);
    target.codeSettingLayout = Utils.findRequiredViewAsType(source, R.id.codeSettingLayout, "field 'codeSettingLayout'", RelativeLayout.class);
    // Bound only for its click; the fragment has no field for this button.
    view = Utils.findRequiredView(source, R.id.buttonChangeMobile, "method 'changeMobilePhone'");
    buttonChangeMobileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeMobilePhone();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SecurityCodeFragment target = this.target;
    // A second unbind is rejected, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtUserPhoneNumber = null;
    target.txtCountDown = null;
    target.editTextSecurityCode = null;
    target.buttonNext = null;
    target.btnGetCodeAgain = null;
    target.codeInputLayout = null;
    target.confirmCodeLayout = null;
    target.codeSettingLayout = null;

    buttonNextView.setOnClickListener(null);
    buttonNextView = null;
    buttonChangeMobileView.setOnClickListener(null);
    buttonChangeMobileView = null;
  }
}
