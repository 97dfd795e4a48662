/*
 * Holds the views of one patient appointment row, including a rating bar, so an adapter can fill
 * them without repeated lookups. All seven are found by id once, in the constructor.
 */
package ir.ixrito.banobatpatient.extended.viewholders;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import ir.ixrito.banobatpatient.R;

public class PatientAppointmentViewHolder extends RecyclerView.ViewHolder {

    public CardView cardViewAppointmentItem;
    public TextView appointmentTime;
    public TextView doctorName;
    public TextView appointmentStatus;
    public TextView appointmentDate;
    public TextView expertiseCategory;
    public RatingBar rbAppointmentRate;

    public PatientAppointmentViewHolder(View view) {
        super(view);

        // Each cast assumes the layout's view type. A missing id leaves the field null, which
        // shows up only later as a NullPointerException when the adapter uses it. A mismatched
        // type throws ClassCastException here.
        this.cardViewAppointmentItem = (CardView) view.findViewById(R.id.card_appointment_row);
        this.appointmentTime = (TextView) view.findViewById(R.id.txt_patient_appointment_time);
        this.doctorName = (TextView) view.findViewById(R.id.txt_doctor_name);
        this.appointmentStatus = (TextView) view.findViewById(R.id.txt_appointment_status);
        this.appointmentDate = (TextView) view.findViewById(R.id.txt_patient_appointment_date);
        this.expertiseCategory = (TextView) view.findViewById(R.id.txt_expertise_category);
        this.rbAppointmentRate = (RatingBar) view.findViewById(R.id.rbAppointmentRate);
    }
}
