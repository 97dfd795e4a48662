/*
 * Immutable hospital record with the same fields as the clinic record: id, name, address,
 * description, notification, type code, text coordinates and city. All values come from the
 * constructor, and there are no setters.
 */
package ir.ixrito.banobatpatient.models;

public class Hospital {

    private int Id;
    private String Name;
    private String Address;
    private String Description;
    private String Notification;
    /**
     * Type is a raw int with no range check here.
     */
    private int Type;
    /**
     * The coordinates are strings and must be parsed before they are used as numbers.
     */
    private String GoogleMap_lat;
    private String GoogleMap_lng;
    private String City;

    public Hospital(int id, String name, String address, String description, String notification, int type, String googleMap_lat, String googleMap_lng, String city) {
        Id = id;
        Name = name;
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
}
