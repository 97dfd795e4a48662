/*
 * Holds a hospital row's name, address, image and card views. ButterKnife fills all four in the
 * constructor, so an adapter can set text and images on each bind without searching the view tree.
 */
package ir.ixrito.banobatpatient.extended.viewholders;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import ir.ixrito.banobatpatient.R;

public class HospitalViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.txt_hospital_name)
    public TextView hospitalNameTextView;
    @BindView(R.id.txt_hospital_address)
    public TextView hospitalAddressTextView;
    @BindView(R.id.img_hospital)
    public ImageView imgHospital;

    @BindView(R.id.card_hospital_row)
    public CardView cardViewHospitalItem;

    public HospitalViewHolder(View view) {
        super(view);
        // Throws if any of the four annotated ids is missing from the row.
        ButterKnife.bind(this, view);
    }
}
