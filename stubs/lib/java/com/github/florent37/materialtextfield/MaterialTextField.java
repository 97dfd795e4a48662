package com.github.florent37.materialtextfield;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the MaterialTextField library (not served by any registry here), written from the
 * app's callers only: a plain FrameLayout that holds and shows its EditText, without the
 * library's reveal animation.
 */
public class MaterialTextField extends FrameLayout {

    public MaterialTextField(Context context) {
        super(context);
    }

    public MaterialTextField(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialTextField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
