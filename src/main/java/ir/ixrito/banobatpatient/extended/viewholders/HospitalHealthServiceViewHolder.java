/*
 * Holds the name text and the card of a health service row. ButterKnife fills both fields when the
 * holder is built, so an adapter binds data without further lookups.
 */
package ir.ixrito.banobatpatient.extended.viewholders;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import ir.ixrito.banobatpatient.R;

public class HospitalHealthServiceViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.txt_service_name)
    public TextView serviceNameTextView;

    @BindView(R.id.card_health_service_row)
    public CardView cardViewHealthServiceItem;

    public HospitalHealthServiceViewHolder(View view) {
        super(view);
        // Throws an exception if either annotated id is missing from the row layout.
        ButterKnife.bind(this, view);
    }
}
