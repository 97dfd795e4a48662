package ir.ixrito.banobatpatient.models;

/**
 * A polyclinic of a clinic, as offered in the clinic details' polyclinic picker.
 */
public class ClinicPolyclinic {

    private int id;
    private String name;

    public ClinicPolyclinic(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The picker's rows draw each entry by its text. */
    @Override
    public String toString() {
        return name;
    }
}
