/*
 * Shows a list of Doctor objects as RecyclerView rows with name, city and polyclinic address,
 * expertise category, avatar, a turns-availability badge and a comma-separated expertise line.
 * getItemViewType supplies a layout code from screen width, onCreateViewHolder builds the row, and
 * onBindViewHolder fills it from the list entry at the same index. insert and remove edit the
 * caller's list in place and notify a single position.
 */
package ir.ixrito.banobatpatient.extended.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.squareup.picasso.Picasso;

import ir.ixrito.banobatpatient.R;
import ir.ixrito.banobatpatient.extended.CircleTransform;
import ir.ixrito.banobatpatient.extended.viewholders.DoctorsViewHolder;
import ir.ixrito.banobatpatient.models.Doctor;
import ir.ixrito.banobatpatient.utils.Config;
import ir.ixrito.banobatpatient.utils.Utils;

import java.util.Collections;
import java.util.List;

public class DoctorsRecyclerViewAdapter extends RecyclerView.Adapter<DoctorsViewHolder> {

    private final static int LAYOUT_NORMAL = 1;
    private final static int LAYOUT_IMAGE_IN_TOP = 2;
    private List<Doctor> doctorsList = Collections.emptyList();
    private Context context;


    public DoctorsRecyclerViewAdapter(List<Doctor> doctorsList, Context context) {
        this.doctorsList = doctorsList;
        this.context = context;
    }


    @Override
    public DoctorsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;

        // Both view types inflate the same doctor row layout, so the code chosen in
        // getItemViewType does not change the row.
        if (viewType == LAYOUT_NORMAL)
        {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.doctor_item_row_layout, parent, false);
        } else
        {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.doctor_item_row_layout, parent, false);
        }

        // Each newly created row gets a 300 ms slide-in animation; rebinding a recycled row does
        // not attach it again.
        Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
        animation.setDuration(300);
        itemView.setAnimation(animation);


        DoctorsViewHolder doctorsViewHolder = new DoctorsViewHolder(itemView);
        return doctorsViewHolder;
    }


    @Override
    public int getItemViewType(int position) {
        String screenSize = Utils.getScreenSize(context);

        if (screenSize.equals("small"))
            return LAYOUT_NORMAL;
        else {
            DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
            // Pixels over density gives dp, e.g. 1440 px at density 4.0 is 360 dp; rounding that
            // over the configured column width to exactly one column keeps LAYOUT_NORMAL, any
            // other count gives LAYOUT_IMAGE_IN_TOP.
            double dpWidth = displayMetrics.widthPixels / context.getResources().getDisplayMetrics().density;

            int columns = (int) Math.round(dpWidth / Config.GridLayoutColumnWidth);
            if (columns == 1)
                return LAYOUT_NORMAL;
            else
                return LAYOUT_IMAGE_IN_TOP;
        }
    }


    @Override
    public void onBindViewHolder(DoctorsViewHolder holder, int position) {

        Doctor doctor = doctorsList.get(position);

        String doctorName = doctor.getName();
        // City and polyclinic address are joined with an Arabic comma and a space.
        String polyclinicAddress = doctor.getCity() + "، " + doctor.getPolyclinicAddress();
        String expertiseCategory = doctor.getExpertiseCategory();
        String doctorImageUrl = doctor.getAvatar();
        String expertises = "";

        holder.doctorName.setText(doctorName);
        holder.polyclinicAddress.setText(polyclinicAddress);
        holder.expertiseCategory.setText(expertiseCategory);


        //Load the doctors image and set into the ImageView and Transform the ImageView to be a circle image
        Picasso.with(context).load(doctorImageUrl).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).transform(new CircleTransform()).into(holder.doctorImage);

        // Both branches set a background so a recycled row never keeps the badge of the doctor it
        // showed before.
        if (doctor.haveAvailableTurns())
            holder.haveTurnsStatus.setBackgroundResource(R.drawable.rounded_shape_have_turns);
        else
            holder.haveTurnsStatus.setBackgroundResource(R.drawable.rounded_shape_dont_have_turns);


        //Loop through the doctor expertises and set it to TextView
        for (String expertise : doctor.getExpertises()) {
            // The first entry is taken as is and each later one is added after ", ", so ["A", "B",
            // "C"] gives "A, B, C"; an empty list leaves the text empty, and an empty first entry
            // lets the next one start without a separator.
            if (expertises.equals(""))
                expertises = expertise;
            else
                expertises = expertises.concat(", ").concat(expertise);
        }
        holder.txt_expertises.setText(expertises);
    }


    @Override
    public int getItemCount() {
        return doctorsList.size();
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


    public void insert(int position, Doctor data) {
        // The list must accept adds, and position must lie between 0 and the current size
        // inclusive.
        doctorsList.add(position, data);
        notifyItemInserted(position);
    }

    public void remove(Doctor data) {
        // A doctor not in the list makes indexOf return -1 and the remove call throw; with
        // duplicates, only the first equal entry goes.
        int position = doctorsList.indexOf(data);
        doctorsList.remove(position);
        notifyItemRemoved(position);
    }
}
