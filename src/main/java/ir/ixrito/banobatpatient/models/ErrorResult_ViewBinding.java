/*
 * Copies two string resources into an ErrorResult's title and description when it is constructed.
 * unbind has nothing to release.
 */
package ir.ixrito.banobatpatient.models;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import butterknife.Unbinder;

import ir.ixrito.banobatpatient.R;

public class ErrorResult_ViewBinding implements Unbinder {
    @Deprecated
    public ErrorResult_ViewBinding(ErrorResult target, View source) {
        // Takes the context from the view and delegates, so both constructors fill the same
        // fields.
        this(target, source.getContext());
    }

    public ErrorResult_ViewBinding(ErrorResult target, Context context) {
        Resources res = context.getResources();
        // Overwrites any title and description already set on the target.
        target.Title = res.getString(R.string.we_are_sorry);
        target.Description = res.getString(R.string.error_occurred_please_try_again);
    }

    @Override
    public void unbind() {
    }
}
