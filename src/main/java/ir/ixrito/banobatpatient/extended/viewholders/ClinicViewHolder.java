/*
 * Holds the four views of one clinic row so that an adapter can fill them without searching the
 * view tree on each bind. The lookups happen once, in the constructor.
 */
package ir.ixrito.banobatpatient.extended.viewholders;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ir.ixrito.banobatpatient.R;

public class ClinicViewHolder extends RecyclerView.ViewHolder {

    public CardView cardViewClinicItem;
    public TextView clinicNameTextView;
    public TextView clinicAddressTextView;
    public ImageView clinicImageView;


    public ClinicViewHolder(View view) {
        super(view);

        // Each findViewById result is cast to its widget type. A missing id leaves the field null.
        // A view of another type throws ClassCastException here.
        this.cardViewClinicItem = (CardView) view.findViewById(R.id.card_clinic_row);
        this.clinicImageView = (ImageView) view.findViewById(R.id.img_clinic);
        this.clinicNameTextView = (TextView) view.findViewById(R.id.txt_clinic_name);
        this.clinicAddressTextView = (TextView) view.findViewById(R.id.txt_clinic_address);

    }
}
