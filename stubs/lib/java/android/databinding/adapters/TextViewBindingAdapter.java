package android.databinding.adapters;

import android.widget.TextView;

/**
 * Stand-in for the data binding runtime's TextView adapter: sets the text only when it changed, so
 * a rebind keeps the cursor and selection.
 */
public class TextViewBindingAdapter {

    public static void setText(TextView view, CharSequence text) {
        CharSequence old = view.getText();
        if (text == null ? old.length() == 0 : text.toString().contentEquals(old)) {
            return;
        }
        view.setText(text);
    }
}
