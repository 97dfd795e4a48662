/*
 * Fills a ListView row for each health-center working-hours entry with a type-prefixed name, the
 * address and one line per shift. getView reuses rows handed back by the list and caches their
 * three TextViews in a ViewHolder stored in the row's tag, so findViewById runs only when a row is
 * first inflated.
 */
package ir.ixrito.banobatpatient.extended.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ir.ixrito.banobatpatient.R;
import ir.ixrito.banobatpatient.models.HealthCenterWorkingHoursModel;
import ir.ixrito.banobatpatient.utils.Utils;

import java.util.ArrayList;

public class HealthCentersListAdapter extends ArrayAdapter<HealthCenterWorkingHoursModel> {

    private ArrayList<HealthCenterWorkingHoursModel> dataSet;
    private Context context;

    private static class ViewHolder {
        TextView txtName;
        TextView txtAddress;
        TextView txtShifts;
    }


    public HealthCentersListAdapter(Context context, ArrayList<HealthCenterWorkingHoursModel> data) {
        super(context, R.layout.health_center_row_layout, data);
        this.dataSet = data;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Get the data item for this position
        HealthCenterWorkingHoursModel healthCenterWorkingHours = dataSet.get(position);

        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        final View result;

        // A null convertView means no row is available for reuse, so one is inflated and its
        // holder attached with setTag; the else branch relies on every row having been tagged this
        // way.
        if (convertView == null) {
            viewHolder = new ViewHolder();

            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.health_center_row_layout, parent, false);

            viewHolder.txtName = convertView.findViewById(R.id.txt_health_center_name);
            viewHolder.txtAddress = convertView.findViewById(R.id.txt_health_center_address);
            viewHolder.txtShifts = convertView.findViewById(R.id.txt_shifts_content);

            result = convertView;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result = convertView;
        }

        String centerName = "";
        // Type 0 gets a hospital label, 1 a clinic label and 2 a private-office label; any other
        // value leaves the prefix empty, so the text starts with the space added below.
        switch (healthCenterWorkingHours.getCenterType()) {
            case 0:
                centerName = "بیمارستان";
                break;
            case 1:
                centerName = "کلینیک";
                break;

            case 2:
                centerName = "مطب شخصی";
                break;
        }
        centerName += " " + healthCenterWorkingHours.getCenterName();

        viewHolder.txtName.setText(centerName);
        viewHolder.txtAddress.setText(healthCenterWorkingHours.getCenterAddress());

        // Cleared first because a reused row still holds the shifts of the entry it showed before.
        viewHolder.txtShifts.setText("");
        // The first shift is written alone and each later one is appended after a newline, with
        // the whole text passed through Utils.NumbersToPersian each time; shifts "8-12" and
        // "16-20" become those two strings on separate lines.
        for (int i = 0; i < healthCenterWorkingHours.getShifts().size(); i++) {
            if (viewHolder.txtShifts.getText().equals(""))
                viewHolder.txtShifts.setText(Utils.NumbersToPersian(healthCenterWorkingHours.getShifts().get(i)));
            else {
                String temp = viewHolder.txtShifts.getText() + "\n" + healthCenterWorkingHours.getShifts().get(i);
                viewHolder.txtShifts.setText(Utils.NumbersToPersian(temp));
            }
        }


        return result;
    }
}
