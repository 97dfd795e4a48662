/*
 * Immutable record of a hospital polyclinic with an id, a name and a notification text, all set in
 * the constructor.
 */
package ir.ixrito.banobatpatient.models;

public class HospitalPolyclinic {
    private int Id;
    private String Name;
    private String Notification;

    public HospitalPolyclinic(int id, String name, String notification) {
        Id = id;
        Name = name;
        Notification = notification;
    }

    public int getId() {
        return Id;
    }

    public String getName() {
        return Name;
    }

    public String getNotification() {
        return Notification;
    }

}
