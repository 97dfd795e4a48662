/*
 * Holds the seven views of a doctor row. ButterKnife fills the annotated public fields from the
 * row view when the holder is built, so an adapter can set text and images directly.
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

public class DoctorsViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.card_doctor_row)
    public CardView cardViewDoctorItem;
    @BindView(R.id.img_doctor)
    public ImageView doctorImage;
    @BindView(R.id.txt_doctor_name)
    public TextView doctorName;
    @BindView(R.id.txt_have_turns_status)
    public TextView haveTurnsStatus;
    @BindView(R.id.txt_polyclinic_address)
    public TextView polyclinicAddress;
    @BindView(R.id.txt_expertise_category)
    public TextView expertiseCategory;
    @BindView(R.id.txt_expertises)
    public TextView txt_expertises;

    public DoctorsViewHolder(View view) {
        super(view);
        // This call must follow super(view) and come before any field is used. ButterKnife does
        // the lookups through DoctorsViewHolder_ViewBinding, which throws if any annotated id is
        // missing.
        ButterKnife.bind(this, view);
    }
}
