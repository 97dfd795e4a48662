package ir.ixrito.banobatpatient.extended;

import android.view.View;

/**
 * Implementations get both gestures with the child view. Callers tell the clicked controls apart
 * by v.getId().
 */
public interface RecyclerViewItemClickListener {

    /**
     * Called when a view has been clicked.
     *
     * @param v        The view that was clicked.
     * @param position The adapter position of the item that was clicked
     */
    public void onClick(View v, int position);

    /**
     * Called when a view has been clicked and held.
     *
     * @param v        The view that was clicked and held.
     * @param position The adapter position of the item that was clicked
     */
    public void onLongClick(View v, int position);
}
