/*
 * Builds the app's endpoint strings once at class load, all but one prefixed by a configurable
 * host.
 */
package ir.ixrito.banobatpatient.utils;

public class UrlHelper {

    /**
     * Read once when the class initializes; setting the banobat.host system property afterwards
     * changes neither HOST nor any URL built from it.
     */
    public static final String HOST = System.getProperty("banobat.host", "https://appointments.example");
    public static final String AUTH_TOKEN_URL = HOST + "/token";
    /**
     * Absolute address independent of HOST, so the host property does not affect it.
     */
    public static final String POSTMAN_REGISTER_CHECK_URL = "http://app.post-man.ir/api/user/phone";
    /**
     * Every name ending in PREFIX_URL keeps a trailing slash so callers can append a path segment
     * directly.
     */
    public static final String USERS_PREFIX_URL = HOST + "/api/public/users/";
    public static final String CLINICS_PREFIX_URL = HOST + "/api/public/clinics/";
    public static final String PAYMENT_PREFIX_URL = HOST + "/public/payment/";
    public static final String DOCTORS_URL = HOST + "/api/public/doctors";
    public static final String CLINICS_URL = HOST + "/api/public/clinics";
    public static final String HOSPITALS_URL = HOST + "/api/public/hospitals";
    public static final String VERSION_PREFIX_URL = HOST + "/api/public/version/";
    public static final String TURNS_PREFIX_URL = HOST + "/api/public/turns/";
    public static final String PATIENTS_PREFIX_URL = HOST + "/api/patient/";
    public static final String MANAGE_PREFIX_URL = HOST + "/api/public/manage/";
}
