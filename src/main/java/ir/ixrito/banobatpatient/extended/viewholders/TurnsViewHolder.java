/*
 * Holds the card and the time text of one turn row. Both are found by id once, when the holder is
 * created, so binding a row needs no lookups.
 */
package ir.ixrito.banobatpatient.extended.viewholders;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import ir.ixrito.banobatpatient.R;

public class TurnsViewHolder extends RecyclerView.ViewHolder {

    public CardView cardViewTurnItem;
    public TextView textViewTurnTime;

    public TurnsViewHolder(View view) {
        super(view);

        // A missing id leaves the field null, with no error until the field is used.
        this.cardViewTurnItem = (CardView) view.findViewById(R.id.card_turn_item);
        this.textViewTurnTime = (TextView) view.findViewById(R.id.txt_turn_time);

    }
}
