/*
 * Holds the name text and the card of a hospital polyclinic row. ButterKnife fills both in the
 * constructor, so an adapter can set them directly.
 */
package ir.ixrito.banobatpatient.extended.viewholders;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import ir.ixrito.banobatpatient.R;

public class HospitalPolyclinicViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.txt_polyclinic_name)
    public TextView polyclinicNameTextView;

    @BindView(R.id.card_hospitalpolyclinic_row)
    public CardView cardViewHospitalPolyclinicItem;

    public HospitalPolyclinicViewHolder(View view) {
        super(view);
        // Throws if the row layout lacks txt_polyclinic_name or card_hospitalpolyclinic_row.
        ButterKnife.bind(this, view);
    }
}
