package es.dmoral.toasty;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Stand-in for the Toasty library (not served by any registry here), written from the app's
 * callers only: a plain Toast with the text, its background coloured by kind. The icon flag is
 * taken and not drawn.
 */
public class Toasty {

    public static Toast success(Context context, CharSequence message, int duration, boolean withIcon) {
        return make(context, message, duration, Color.parseColor("#388E3C"));
    }

    public static Toast success(Context context, CharSequence message, int duration) {
        return success(context, message, duration, true);
    }

    public static Toast error(Context context, CharSequence message, int duration, boolean withIcon) {
        return make(context, message, duration, Color.parseColor("#D32F2F"));
    }

    public static Toast error(Context context, CharSequence message, int duration) {
        return error(context, message, duration, true);
    }

    public static Toast info(Context context, CharSequence message, int duration, boolean withIcon) {
        return make(context, message, duration, Color.parseColor("#1976D2"));
    }

    public static Toast info(Context context, CharSequence message, int duration) {
        return info(context, message, duration, true);
    }

    public static Toast normal(Context context, CharSequence message, int duration) {
        return make(context, message, duration, Color.parseColor("#353A3E"));
    }

    private static Toast make(Context context, CharSequence message, int duration, int color) {
        Toast toast = Toast.makeText(context, message, duration);
        View view = toast.getView();
        // When the app targets Android 11 or later, getView gives null for a text toast, so this
        // stub then shows it uncoloured; Toasty inflates its own layout, sets it on the toast and
        // colours that.
        if (view != null) {
            view.setBackgroundColor(color);
            TextView text = view.findViewById(android.R.id.message);
            if (text != null) text.setTextColor(Color.WHITE);
        }
        return toast;
    }
}
