/*
 * Record of a clinic inside a hospital, carrying the parent hospital's id and name alongside the
 * clinic's own details. Most fields are fixed at construction. Only the hospital id and name have
 * setters, so the link to the parent can change after the object is built.
 */
package ir.ixrito.banobatpatient.models;

public class HospitalClinic {

    private int Id;
    /**
     * Id of the parent hospital, separate from Id, which is this clinic's own.
     */
    private int HospitalId;
    private String Name;
    private String HospitalName;
    private String Address;
    private String Description;
    private String Notification;
    private int Type;
    private String GoogleMap_lat;
    private String GoogleMap_lng;
    private String City;

    /**
     * The ids and names come in pairs, id then hospitalId and name then hospitalName, so swapping
     * them still compiles but mixes up the two records.
     */
    public HospitalClinic(int id, int hospitalId, String name, String hospitalName, String address, String description, String notification, int type, String googleMap_lat, String googleMap_lng, String city) {
        Id = id;
        HospitalId = hospitalId;
        Name = name;
        HospitalName = hospitalName;
        Address = address;
        Description = description;
        Notification = notification;
        Type = type;
        GoogleMap_lat = googleMap_lat;
        GoogleMap_lng = googleMap_lng;
        City = city;
    }

    public int getId() {
        return Id;
    }

    public String getName() {
        return Name;
    }

    public String getAddress() {
        return Address;
    }

    public String getDescription() {
        return Description;
    }

    public String getNotification() {
        return Notification;
    }

    public int getType() {
        return Type;
    }

    public String getGoogleMap_lat() {
        return GoogleMap_lat;
    }

    public String getGoogleMap_lng() {
        return GoogleMap_lng;
    }

    public String getCity() {
        return City;
    }

    public int getHospitalId() {
        return HospitalId;
    }

    /**
     * Setting this does not change HospitalName, so the caller has to update both together.
     */
    public void setHospitalId(int hospitalId) {
        this.HospitalId = hospitalId;
    }

    public String getHospitalName() {
        return HospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.HospitalName = hospitalName;
    }
}
