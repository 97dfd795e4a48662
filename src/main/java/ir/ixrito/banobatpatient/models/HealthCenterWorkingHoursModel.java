/*
 * Read-only record of one health center's name, address, type code and list of shift strings, all
 * set once in the constructor.
 */
package ir.ixrito.banobatpatient.models;

import java.util.ArrayList;

public class HealthCenterWorkingHoursModel {
    private String centerName;
    private String centerAddress;
    private ArrayList<String> Shifts;
    private int centerType;

    /**
     * The argument order puts centerType before shifts, unlike the field order. The list is stored
     * as given, not copied.
     */
    public HealthCenterWorkingHoursModel(String centerName, String centerAddress,int centerType, ArrayList<String> shifts) {
        this.centerName = centerName;
        this.centerAddress = centerAddress;
        this.centerType = centerType;
        Shifts = shifts;
    }

    public String getCenterName() {
        return centerName;
    }

    public String getCenterAddress() {
        return centerAddress;
    }

    public ArrayList<String> getShifts() {
        return Shifts;
    }

    public int getCenterType() {
        return centerType;
    }
}
