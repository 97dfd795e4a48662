/*
 * Holds the string keys for four lookup categories, so callers can use these constants in place of
 * literal text.
 */
package ir.ixrito.banobatpatient.models;

public class Categories {
    public static final String INSURANCES = "insurances";
    public static final String CITIES = "cities";
    public static final String CLINIC_TYPES = "clinicTypes";
    public static final String EXPERTISES = "expertises";
}
