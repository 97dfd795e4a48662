/*
 * Mutable record of a doctor's listing: name, avatar, address, a service supply id, whether turns
 * are open, location, expertise data, a linked health center and the first turn date. It can be
 * built empty and filled by setters, or built complete through the long constructor. Dates and the
 * location are held as text, and the expertise list is kept by reference.
 */
package ir.ixrito.banobatpatient.models;

import ir.ixrito.banobatpatient.utils.HealthCenter;

import java.util.ArrayList;

public class Doctor {
    private String Name;
    private String Avatar;
    private String PolyclinicAddress;
    private int ServiceSupplyId;
    /**
     * Defaults to false when the empty constructor is used.
     */
    private boolean HaveAvailableTurns;
    private String City;
    private String ExpertiseCategory;
    private String LatLang;
    /**
     * The field has the same name as its type, HealthCenter, and the import resolves the type in
     * declarations.
     */
    private HealthCenter HealthCenter;
    /**
     * The list is stored as given, not copied, so later changes to the caller's list show up here
     * too.
     */
    private ArrayList<String> Expertises;
    /**
     * Kept as text, and its format is not checked here.
     */
    private String FirstTurnDate;

    /**
     * Leaves every object field null, ServiceSupplyId at 0 and HaveAvailableTurns false until the
     * setters run.
     */
    public Doctor() {

    }

    public Doctor(String name, String avatar, String polyclinicAddress, int serviceSupplyId, boolean haveAvailableTurns, String city, String expertiseCategory, String latLang, HealthCenter healthCenter, ArrayList<String> expertises, String firstTurnDate) {
        Name = name;
        Avatar = avatar;
        PolyclinicAddress = polyclinicAddress;
        ServiceSupplyId = serviceSupplyId;
        HaveAvailableTurns = haveAvailableTurns;
        City = city;
        ExpertiseCategory = expertiseCategory;
        // Location is one string here, unlike the separate lat and lng strings in the clinic and
        // hospital records. Its format is not checked.
        LatLang = latLang;
        HealthCenter = healthCenter;
        Expertises = expertises;
        FirstTurnDate = firstTurnDate;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getAvatar() {
        return Avatar;
    }

    public void setAvatar(String avatar) {
        Avatar = avatar;
    }

    public String getPolyclinicAddress() {
        return PolyclinicAddress;
    }

    public void setPolyclinicAddress(String polyclinicAddress) {
        PolyclinicAddress = polyclinicAddress;
    }

    public int getServiceSupplyId() {
        return ServiceSupplyId;
    }

    public void setServiceSupplyId(int serviceSupplyId) {
        ServiceSupplyId = serviceSupplyId;
    }

    /**
     * The getter is named haveAvailableTurns rather than in the is or get form, and
     * setHaveAvailableTurns is its pair.
     */
    public boolean haveAvailableTurns() {
        return HaveAvailableTurns;
    }

    public void setHaveAvailableTurns(boolean haveAvailableTurns) {
        HaveAvailableTurns = haveAvailableTurns;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        City = city;
    }

    public String getExpertiseCategory() {
        return ExpertiseCategory;
    }

    public void setExpertiseCategory(String expertiseCategory) {
        ExpertiseCategory = expertiseCategory;
    }

    public String getLatLang() {
        return LatLang;
    }

    public void setLatLang(String latLang) {
        LatLang = latLang;
    }

    /**
     * Returns the stored list itself, so edits by the caller change this doctor's expertises.
     */
    public ArrayList<String> getExpertises() {
        return Expertises;
    }

    public void setExpertises(ArrayList<String> expertises) {
        Expertises = expertises;
    }

    public String getFirstTurnDate() {
        return FirstTurnDate;
    }

    public void setFirstTurnDate(String firstTurnDate) {
        FirstTurnDate = firstTurnDate;
    }

    public HealthCenter getHealthCenter() {
        return HealthCenter;
    }

    public void setHealthCenter(HealthCenter healthCenter) {
        this.HealthCenter = healthCenter;
    }
}
