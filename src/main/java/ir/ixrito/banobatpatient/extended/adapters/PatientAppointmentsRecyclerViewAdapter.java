/*
 * Lists a patient's appointments in a RecyclerView. Each row shows the start time, coloured by
 * status, along with the doctor's name and expertise, the weekday joined to the date, a rating
 * bar, and a custom font. The caller's list is held by reference, and insert and remove change it
 * and then notify the view. The view type is worked out from the screen, not the appointment.
 * onCreateViewHolder inflates one row layout with a 300 ms slide-in animation, and
 * onBindViewHolder fills every field from the appointment at the bound position.
 */
package ir.ixrito.banobatpatient.extended.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import ir.ixrito.banobatpatient.R;
import ir.ixrito.banobatpatient.extended.viewholders.PatientAppointmentViewHolder;
import ir.ixrito.banobatpatient.models.PatientAppointment;
import ir.ixrito.banobatpatient.utils.Config;
import ir.ixrito.banobatpatient.utils.FontManager;
import ir.ixrito.banobatpatient.utils.Utils;

import java.util.Collections;
import java.util.List;

public class PatientAppointmentsRecyclerViewAdapter extends RecyclerView.Adapter<PatientAppointmentViewHolder> {

    private static final int LAYOUT_NORMAL = 1;
    private static final int LAYOUT_IMAGE_IN_TOP = 2;
    /**
     * A rate equal to this value is treated as not rated, and the rating bar is hidden.
     */
    private static final int NO_RATE = 0;

    /**
     * The constructor replaces this default with the caller's list, stored without a copy, and
     * insert and remove change that same list.
     */
    private List<PatientAppointment> patientAppointmentsList = Collections.emptyList();
    private Context context;

    public PatientAppointmentsRecyclerViewAdapter(List<PatientAppointment> patientAppointmentsList, Context context) {
        this.patientAppointmentsList = patientAppointmentsList;
        this.context = context;
    }

    @Override
    public PatientAppointmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v;

        // All branches inflate the appointment row, so the view type only separates the recycling
        // pools.
        switch (viewType) {

            case LAYOUT_IMAGE_IN_TOP:

                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.appointment_item_row_layout, parent, false);

                break;

            case LAYOUT_NORMAL:

                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.appointment_item_row_layout, parent, false);

                break;

            default:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.appointment_item_row_layout, parent, false);

                break;
        }

        // Attached only when a holder is created, so recycled rows get no new slide-in here.
        Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
        animation.setDuration(300);
        v.setAnimation(animation);

        return new PatientAppointmentViewHolder(v);

    }

    @Override
    public int getItemViewType(int position) {

        // Small screens return the normal type before any width is measured.
        if (Utils.getScreenSize(context).equals("small")) return LAYOUT_NORMAL;

        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        double dpCurrentWidth = metrics.widthPixels / context.getResources().getDisplayMetrics().density;
        // Pixels over density give dp, which is divided by the column width and rounded. For
        // example, 360 dp with a 180 dp column gives 2 columns.
        int numberOfColumns = (int) Math.round(dpCurrentWidth / Config.GridLayoutColumnWidth);

        // Only exactly one column gives LAYOUT_NORMAL. Zero or more than one column gives
        // LAYOUT_IMAGE_IN_TOP.
        switch (numberOfColumns) {
            case 1:
                return LAYOUT_NORMAL;

            default:
                return LAYOUT_IMAGE_IN_TOP;

        }

    }

    @Override
    public void onBindViewHolder(PatientAppointmentViewHolder holder, int position) {

        PatientAppointment patientAppointment = patientAppointmentsList.get(position);

        final int orangeColor;
        final int darkGreenColor;
        final int redColor;

        // Context.getColor exists only from API 23 on, so older devices read the same colours
        // through Resources.getColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            orangeColor = context.getColor(R.color.colorOrange);
            darkGreenColor = context.getColor(R.color.colorDarkGreen);
            redColor = context.getColor(R.color.colorRed);
        } else {
            orangeColor = context.getResources().getColor(R.color.colorOrange);
            darkGreenColor = context.getResources().getColor(R.color.colorDarkGreen);
            redColor = context.getResources().getColor(R.color.colorRed);
        }

        holder.appointmentTime.setText(patientAppointment.getStartTime());
        // Status 0 is shown in orange, 1 in dark green and 2 in red. Any other status sets no
        // background, so the time keeps whatever background the view already had.
        switch (patientAppointment.getStatus()) {
            case 0:
                holder.appointmentTime.setBackgroundColor(orangeColor);
                break;
            case 1:
                holder.appointmentTime.setBackgroundColor(darkGreenColor);
                break;
            case 2:
                holder.appointmentTime.setBackgroundColor(redColor);
                break;
        }
        holder.doctorName.setText(patientAppointment.getDoctorName());
        holder.expertiseCategory.setText(patientAppointment.getDoctorExpertiseCategory());
        // The weekday and the date are joined by a fixed word with a space on each side.
        String appointmentDate = patientAppointment.getDayOfWeek() + " مورخ " + patientAppointment.getDate();
        holder.appointmentDate.setText(appointmentDate);

        // INVISIBLE keeps the bar's space, so the row layout does not shift when there is no rate.
        // A recycled row may come from an appointment without one, so a rate shows the bar again.
        if (patientAppointment.getRate() != NO_RATE) {
            holder.rbAppointmentRate.setRating(patientAppointment.getRate());
            holder.rbAppointmentRate.setVisibility(View.VISIBLE);
        } else {
            holder.rbAppointmentRate.setVisibility(View.INVISIBLE);
        }

        // The font is looked up and applied to every child of the card on each bind, so the text
        // views are set before the font pass runs over them.
        Typeface typeface = FontManager.getTypeface(context, "fonts/IRANSans.ttf");
        FontManager.setFontForAllChildren(holder.cardViewAppointmentItem, typeface);

    }

    @Override
    public int getItemCount() {
        return this.patientAppointmentsList.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Changes the shared list before notifying, so the list must allow inserts at that position.
     */
    public void insert(int position, PatientAppointment data) {
        patientAppointmentsList.add(position, data);
        notifyItemInserted(position);
    }

    /**
     * Finds the first appointment equal to data and removes that index. The same index is notified
     * so only that row animates away.
     */
    public void remove(PatientAppointment data) {
        int position = patientAppointmentsList.indexOf(data);
        patientAppointmentsList.remove(position);
        notifyItemRemoved(position);
    }

}
