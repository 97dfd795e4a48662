/*
 * Keeps the patient's in-progress selections (doctor, clinic, hospital, date, turn, insurance,
 * city and others) and a few launch flags in the private "main_banobat" shared-preferences file.
 * Model objects are written as Gson JSON strings, one key each, and parsed back on read. Flags,
 * the health-center value and the minute count are stored as plain values. Because the
 * SharedPreferences handle is static, every instance reads and writes the same file, so a value
 * saved through one instance is visible through any other. Each setter replaces the earlier value
 * under its key, and nothing here removes a key.
 */
package ir.ixrito.banobatpatient.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import ir.ixrito.banobatpatient.models.Clinic;
import ir.ixrito.banobatpatient.models.CommonModel;
import ir.ixrito.banobatpatient.models.Doctor;
import ir.ixrito.banobatpatient.models.Hospital;
import ir.ixrito.banobatpatient.models.HospitalClinic;
import ir.ixrito.banobatpatient.models.HospitalPolyclinic;
import ir.ixrito.banobatpatient.models.Item;
import ir.ixrito.banobatpatient.models.NewPerson;
import ir.ixrito.banobatpatient.models.ReservedTurn;
import ir.ixrito.banobatpatient.models.SelectedDate;
import ir.ixrito.banobatpatient.utils.Config;
import ir.ixrito.banobatpatient.utils.HealthCenter;

public class MainPreferences {


    /**
     * These strings are the names under which values live in the file. Renaming one leaves data
     * already saved under the old name unreachable, and the getter then returns its default.
     */
    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";
    private static final String KEY_WELCOME_SCREEN_SEEN = "welcome_ween";
    private static final String KEY_CURRENT_HEALTH_CENTER = "current_health_center";
    private static final String KEY_SELECTED_DOCTOR = "selected_doctor";
    private static final String KEY_SELECTED_HOSPITAL_CLINIC = "selected_hospital_clinic";
    private static final String KEY_SELECTED_DATE = "select_date";
    private static final String KEY_SELECTED_LOCAL_TURN = "local_turn";
    private static final String KEY_EXPIRED_IPA_MINUTES = "expire_minutes";
    private static final String KEY_SELECTED_HEALTH_SERVICE = "selected_health_service";
    private static final String KEY_SELECTED_HOSPITAL = "selected_hospital";
    private static final String KEY_SELECTED_HOSPITAL_POLYCLINIC = "selected_hospital_polyclinic";
    private static final String KEY_SELECTED_INSURANCE = "insurance";
    private static final String KEY_SELECTED_CLINIC = "selected_clinic";
    private static final String KEY_SELECTED_CITY = "selected_city";

    private static final String KEY_SELECTED_CLINIC_TYPE = "clinic_type";


    private static final String KEY_SELECTED_EXPERTISE = "expertise";
    private static final String KEY_ADDED_NEW_PERSON = "new_person";

    private static final String PREF_NAME = "main_banobat";
    /**
     * Static and reassigned by every constructor call. Since each call opens the same file in the
     * same mode, all instances end up sharing one store.
     */
    private static SharedPreferences preferences;

    public MainPreferences(Context mContext) {
        preferences = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }


    public void setFirstTimeLaunch(boolean isFirstTime) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
        // apply() updates the in-memory copy at once and writes to disk in the background. An
        // immediate call to the getter therefore already sees the new value.
        editor.apply();
    }

    public boolean isFirstTimeLaunch() {
        // Defaults to true, so a fresh install counts as a first launch until
        // setFirstTimeLaunch(false) is stored.
        return preferences.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }

    public void setWelcomeScreenSeen(boolean seen) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_WELCOME_SCREEN_SEEN, seen);
        editor.apply();
    }

    public boolean isWelcomeScreenSeen() {
        // Defaults to false until setWelcomeScreenSeen(true) is stored.
        return preferences.getBoolean(KEY_WELCOME_SCREEN_SEEN, false);
    }

    public void setCurrentHealthCenter(HealthCenter healthCenter) {
        SharedPreferences.Editor editor = preferences.edit();
        // Stores the value as its toString() text, which is the form getCurrentHealthCenter hands
        // back to HealthCenter.toHealthCenter. A null argument throws NullPointerException.
        editor.putString(KEY_CURRENT_HEALTH_CENTER, healthCenter.toString());
        editor.apply();
    }

    public HealthCenter getCurrentHealthCenter() {
        // With nothing stored, the POLYCLINIC text is used, so a fresh store yields whatever
        // toHealthCenter returns for that text.
        return HealthCenter.toHealthCenter(preferences.getString(KEY_CURRENT_HEALTH_CENTER,
                HealthCenter.POLYCLINIC.toString()));
    }


    public void setSelectedDoctor(Doctor doctor) {
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        // Gson writes the object's fields as JSON. A null doctor becomes the text "null", which
        // getSelectedDoctor reads back as null.
        String doctorJson = gson.toJson(doctor);
        editor.putString(KEY_SELECTED_DOCTOR, doctorJson);
        editor.apply();
    }

    public Doctor getSelectedDoctor() {
        Gson gson = new Gson();
        // The "" default makes Gson return null when no doctor was stored. Malformed JSON throws
        // and is caught below, so callers must handle null in both cases.
        String doctorPref = preferences.getString(KEY_SELECTED_DOCTOR, "");
        try {
            return gson.fromJson(doctorPref, Doctor.class);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }


    public void setSelectedClinic(Clinic clinic) {
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        String clinicGson = gson.toJson(clinic);
        editor.putString(KEY_SELECTED_CLINIC, clinicGson);
        editor.apply();
    }

    public Clinic getSelectedClinic() {
        Gson gson = new Gson();
        // Follows the same rule as getSelectedDoctor: null when nothing was stored, and null when
        // parsing fails.
        String gsonClinic = preferences.getString(KEY_SELECTED_CLINIC, "");
        try {
            return gson.fromJson(gsonClinic, Clinic.class);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public void setSelectedHospital(Hospital hospital) {
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        String hospitalGson = gson.toJson(hospital);
        editor.putString(KEY_SELECTED_HOSPITAL, hospitalGson);
        editor.apply();
    }

    public Hospital getSelectedHospital() {
        Gson gson = new Gson();
        // Gson skips stored JSON names that Hospital no longer declares. A value saved under an
        // older field layout therefore parses without error, but those values are lost.
        String gsonHospital = preferences.getString(KEY_SELECTED_HOSPITAL, "");
        try {
            return gson.fromJson(gsonHospital, Hospital.class);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }


    public void setSelectedHospitalClinic(HospitalClinic clinic) {
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        String strClinic = gson.toJson(clinic);
        editor.putString(KEY_SELECTED_HOSPITAL_CLINIC, strClinic);
        editor.apply();
    }

    public HospitalClinic getSelectedHospitalClinic() {
        Gson gson = new Gson();
        // Returns null until setSelectedHospitalClinic has stored a non-null clinic, or when the
        // stored JSON does not parse.
        String strClinic = preferences.getString(KEY_SELECTED_HOSPITAL_CLINIC, "");
        try {
            return gson.fromJson(strClinic, HospitalClinic.class);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }


    public void setSelectedHospitalPolyclinic(HospitalPolyclinic polyclinic) {
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        String strHPolyclinic = gson.toJson(polyclinic);
        editor.putString(KEY_SELECTED_HOSPITAL_POLYCLINIC, strHPolyclinic);
        editor.apply();
    }

    public HospitalPolyclinic getSelectedHospitalPolyclinic() {
        Gson gson = new Gson();
        // Returns null until a polyclinic has been stored, or when the stored JSON does not parse.
        String strHPolyclinic = preferences.getString(KEY_SELECTED_HOSPITAL_POLYCLINIC, "");
        try {
            return gson.fromJson(strHPolyclinic, HospitalPolyclinic.class);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }


    /**
     * Health service and city (setSelectedCity) share the Item type but use separate keys, so
     * saving one never overwrites the other.
     */
    public void setSelectedHealthService(Item healthService) {
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        String strHealthService = gson.toJson(healthService);
        editor.putString(KEY_SELECTED_HEALTH_SERVICE, strHealthService);
        editor.apply();
    }

    public Item getSelectedHealthService() {
        Gson gson = new Gson();
        String strHealthService = preferences.getString(KEY_SELECTED_HEALTH_SERVICE, "");
        try {
            return gson.fromJson(strHealthService, Item.class);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }


    public void setSelectedDate(SelectedDate selectedDate) {
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        String strSelectedDate = gson.toJson(selectedDate);
        editor.putString(KEY_SELECTED_DATE, strSelectedDate);
        editor.apply();
    }

    public SelectedDate getSelectedDate() {
        Gson gson = new Gson();
        // Returns null when no date was stored or the JSON does not match SelectedDate.
        String strSelectedDate = preferences.getString(KEY_SELECTED_DATE, "");
        try {
            return gson.fromJson(strSelectedDate, SelectedDate.class);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Only one local turn is kept; saving another replaces the previous one.
     */
    public void setSelectedLocalTurn(ReservedTurn selectedTurn) {
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        String strSelectedTurn = gson.toJson(selectedTurn);
        editor.putString(KEY_SELECTED_LOCAL_TURN, strSelectedTurn);
        editor.apply();
    }

    public ReservedTurn getSelectedLocalTurn() {
        Gson gson = new Gson();
        // Returns null until a turn has been stored, or when the stored JSON does not parse.
        String strSelectedTurn = preferences.getString(KEY_SELECTED_LOCAL_TURN, "");
        try {
            return gson.fromJson(strSelectedTurn, ReservedTurn.class);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }


    public void setExpiredIPAMinutes(int expiredMinutes) {
        SharedPreferences.Editor editor = preferences.edit();
        // Stored as an int, unlike the JSON-encoded selections above.
        editor.putInt(KEY_EXPIRED_IPA_MINUTES, expiredMinutes);
        editor.apply();
    }

    public int getExpiredIPAMinutes() {
        // Falls back to Config.DefaultExpirationIPAMinutes until setExpiredIPAMinutes has been
        // called.
        return preferences.getInt(KEY_EXPIRED_IPA_MINUTES, Config.DefaultExpirationIPAMinutes);
    }

    /**
     * Insurance, expertise and clinic type all use CommonModel but each has its own key. A
     * CommonModel passed to the wrong setter is stored without complaint and is then read back by
     * the wrong getter.
     */
    public void setSelectedInsurance(CommonModel selectedInsurance) {
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        String strSelectedInsurance = gson.toJson(selectedInsurance);
        editor.putString(KEY_SELECTED_INSURANCE, strSelectedInsurance);
        editor.apply();
    }

    public CommonModel getSelectedInsurance() {
        Gson gson = new Gson();
        // Returns null when no insurance was stored or the JSON does not parse.
        String strSelectedInsurance = preferences.getString(KEY_SELECTED_INSURANCE, "");
        try {
            return gson.fromJson(strSelectedInsurance, CommonModel.class);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public void setSelectedCity(Item item) {
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        String strCity = gson.toJson(item);
        editor.putString(KEY_SELECTED_CITY, strCity);
        editor.apply();
    }

    public Item getSelectedCity() {
        Gson gson = new Gson();
        // The "" default makes Gson return null when no city was stored. A parse failure is caught
        // and also returns null.
        String cityString = preferences.getString(KEY_SELECTED_CITY, "");
        try {
            return gson.fromJson(cityString, Item.class);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public void setSelectedExpertise(CommonModel model) {
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        String strExpertise = gson.toJson(model);
        editor.putString(KEY_SELECTED_EXPERTISE, strExpertise);
        editor.apply();
    }

    public CommonModel getSelectedExpertise() {
        Gson gson = new Gson();
        // Returns null when nothing was stored under the expertise key or the JSON does not parse.
        String strExpertise = preferences.getString(KEY_SELECTED_EXPERTISE, "");
        try {
            return gson.fromJson(strExpertise, CommonModel.class);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }


    public void setSelectedClinicType(CommonModel model) {
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        String strClinicType = gson.toJson(model);
        editor.putString(KEY_SELECTED_CLINIC_TYPE, strClinicType);
        editor.apply();
    }

    public CommonModel getSelectedClinicType() {
        Gson gson = new Gson();
        // Returns null when no clinic type was stored or the JSON does not parse.
        String strClinicType = preferences.getString(KEY_SELECTED_CLINIC_TYPE, "");
        try {
            return gson.fromJson(strClinicType, CommonModel.class);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }


    /**
     * Only the most recently added person is kept. It is read back through getAddedNewPerson,
     * which is not named as the counterpart of this setter.
     */
    public void setNewPerson(NewPerson newPerson) {
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        String newPersonGson = gson.toJson(newPerson);
        editor.putString(KEY_ADDED_NEW_PERSON, newPersonGson);
        editor.apply();
    }

    public NewPerson getAddedNewPerson() {
        Gson gson = new Gson();
        // Returns null until setNewPerson has stored a non-null person, or when the stored JSON
        // does not parse.
        String newPersonGson = preferences.getString(KEY_ADDED_NEW_PERSON, "");
        try {
            return gson.fromJson(newPersonGson, NewPerson.class);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
