package me.toptas.fancyshowcase;

import android.support.annotation.NonNull;
import android.view.View;

/**
 * Stand-in for the FancyShowCaseView library: told when a showcase's custom view is inflated.
 */
public interface OnViewInflateListener {
    void onViewInflated(@NonNull View view);
}
