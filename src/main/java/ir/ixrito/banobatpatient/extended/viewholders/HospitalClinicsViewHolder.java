/*
 * Holds the views of a hospital clinic row and sends taps on the card and its three buttons to one
 * listener, together with the row's adapter position. ButterKnife fills the fields in the
 * constructor, and the adapter then supplies the listener through setClickListener. Until it does,
 * taps are ignored.
 */
package ir.ixrito.banobatpatient.extended.viewholders;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import ir.ixrito.banobatpatient.R;
import ir.ixrito.banobatpatient.extended.RecyclerViewItemClickListener;

public class HospitalClinicsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


    @BindView(R.id.lay_clinic_row)
    public LinearLayout layClinicItem;
    @BindView(R.id.card_clinic_row)
    public CardView cardViewClinicItem;
    @BindView(R.id.img_clinic)
    public ImageView clinicImageView;
    @BindView(R.id.txt_hospital_name)
    public TextView hospitalNameTextView;
    @BindView(R.id.txt_clinic_name)
    public TextView clinicNameTextView;
    @BindView(R.id.txt_clinic_address)
    public TextView clinicAddressTextView;
    @BindView(R.id.button_notification)
    public Button btnNotification;
    @BindView(R.id.button_description)
    public Button btnDescription;
    @BindView(R.id.button_schedule)
    public Button btnSchedule;

    @BindView(R.id.lay_other_hospitals)
    public RelativeLayout otherHospitals;

    /**
     * Set by setClickListener. It is null until then, and while it is null onClick does nothing.
     */
    private RecyclerViewItemClickListener onClickListener;

    public HospitalClinicsViewHolder(View view) {
        super(view);
        // This must run before the setOnClickListener calls below, because they dereference bound
        // fields.
        ButterKnife.bind(this, view);

        // The holder itself listens to all four views, so the receiver tells them apart by the
        // View it is passed. layClinicItem and otherHospitals get no listener here.
        cardViewClinicItem.setOnClickListener(this);
        btnNotification.setOnClickListener(this);
        btnDescription.setOnClickListener(this);
        btnSchedule.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the holder has no current
        // adapter position, and that value is passed through unchanged.
        if (onClickListener != null) onClickListener.onClick(v, getAdapterPosition());
    }

    /**
     * Replaces any earlier listener; passing null turns click handling off.
     */
    public void setClickListener(RecyclerViewItemClickListener btnListener) {
        onClickListener = btnListener;
    }
}
