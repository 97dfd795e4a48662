/*
 * Connects NationalCodeFragment to its layout. The constructor looks up the required code field
 * and Next button, assigns the field and routes debounced clicks to GoNext. unbind reverses this
 * and may run only once.
 */
package ir.ixrito.banobatpatient.authentication.JavaAuth;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ir.ixrito.banobatpatient.R;

public class NationalCodeFragment_ViewBinding implements Unbinder {
    private NationalCodeFragment target;
    private View view2131296335;

    public NationalCodeFragment_ViewBinding(final NationalCodeFragment target, View source) {
        this.target = target;

        View view;
        target.editTextNationalCode = Utils.findRequiredViewAsType(source, R.id.nationalcode, "field 'editTextNationalCode'", EditText.class);
        view = Utils.findRequiredView(source, R.id.buttonNext, "method 'GoNext'");
        view2131296335 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.GoNext();
            }
        });
    }

    @Override
    public void unbind() {
        NationalCodeFragment target = this.target;
        // A second unbind finds target already null and throws rather than clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.editTextNationalCode = null;

        view2131296335.setOnClickListener(null);
        view2131296335 = null;
    }
}
