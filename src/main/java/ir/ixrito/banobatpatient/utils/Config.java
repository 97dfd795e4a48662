/*
 * Holds fixed app-wide constants: page sizes for doctor, clinic, hospital and appointment lists,
 * request and security-code wait times, a patient key and a grid column width.
 */
package ir.ixrito.banobatpatient.utils;

public class Config {

    public static final int DefaultExpirationIPAMinutes = 5;
    public static final int DoctorsToLoadInPage = 30;
    public static final int ClinicsToLoadInPage = 20;
    public static final int HospitalsToLoadInPage = 20;
    public static final int PatientAppointmentsToLoadInPage = 50;
    public static final int RequestsTimeOut = 30 * 1000;
    public static final int TimeToTryGetNewSecurityCode = 2 * 60 * 1000;
    public static final int ANDROID_PATIENT_KEY = 1;
    public static final int GridLayoutColumnWidth = 400;
}
