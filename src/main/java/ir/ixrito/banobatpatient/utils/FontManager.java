/*
 * Turns an asset font path into a Typeface and pushes a typeface down a view tree.
 */
package ir.ixrito.banobatpatient.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Loads fonts from the assets and applies one to every text view under a view.
 */
public class FontManager {

    public static Typeface getTypeface(Context context, String assetPath) {
        return Typeface.createFromAsset(context.getAssets(), assetPath);
    }

    public static void setFontForAllChildren(View root, Typeface typeface) {
        // Depth-first: a TextView, including subclasses such as Button and EditText, takes the
        // font; a ViewGroup recurses into each child; any other view is left alone.
        if (root instanceof TextView) {
            ((TextView) root).setTypeface(typeface);
        } else if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                setFontForAllChildren(group.getChildAt(i), typeface);
            }
        }
    }
}
