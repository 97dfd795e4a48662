/*
 * Binds CreateUserFragment to its inflated view. The constructor finds three EditTexts and
 * buttonNext, assigns them to the fragment's fields, and routes clicks to GoNext. unbind undoes
 * this and throws on a second call.
 */
package ir.ixrito.banobatpatient.authentication.JavaAuth;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ir.ixrito.banobatpatient.R;

public class CreateUserFragment_ViewBinding implements Unbinder {
  private CreateUserFragment target;

  private View buttonNext;

  @UiThread
  public CreateUserFragment_ViewBinding(final CreateUserFragment target, View source) {
    this.target = target;

    View view;
    target.editTextName = Utils.findRequiredViewAsType(source, R.id.editTextName, "field 'editTextName'", EditText.class);
    target.editTextFamily = Utils.findRequiredViewAsType(source, R.id.editTextFamily, "field 'editTextFamily'", EditText.class);
    target.editTextPhone = Utils.findRequiredViewAsType(source, R.id.editTextPhone, "field 'editTextPhone'", EditText.class);
    view = Utils.findRequiredView(source, R.id.buttonNext, "method 'GoNext'");
    buttonNext = view;
    // DebouncingOnClickListener ignores clicks that arrive before the previous click's reset is
    // posted, so a double tap calls GoNext once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.GoNext();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CreateUserFragment target = this.target;
    // target doubles as the bound flag, so clearing it first makes any later unbind fail.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editTextName = null;
    target.editTextFamily = null;
    target.editTextPhone = null;

    buttonNext.setOnClickListener(null);
    buttonNext = null;
  }
}
