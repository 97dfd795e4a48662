/*
 * Converts a string to one of three kinds by exact, case-sensitive name; null or unknown names
 * yield POLYCLINIC.
 */
package ir.ixrito.banobatpatient.utils;

public enum HealthCenter {
    HOSPITAL,
    CLINIC,
    POLYCLINIC;

    public static HealthCenter toHealthCenter(String str) {
        try {
            return valueOf(str);
        } catch (Exception ex) {
            return POLYCLINIC;
        }
    }
}
