package ir.ixrito.banobatpatient.models;

/**
 * A polyclinic of a clinic, as offered in the clinic details' polyclinic picker.
 */
public class ClinicPolyclinic extends Item {

    public ClinicPolyclinic(int id, String name) {
        super(id, name);
    }

    /** The picker's rows draw each entry by its text. */
    @Override
    public String toString() {
        return getName();
    }
}
