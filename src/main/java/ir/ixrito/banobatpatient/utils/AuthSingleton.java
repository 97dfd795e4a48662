/*
 * Keeps the sign-in flow's values in one process-wide object that the fragments reach through
 * getInstance; each step sets what it learned and later steps read it. Values set during one flow
 * stay visible to the next until clearAll returns every field to its default.
 */
package ir.ixrito.banobatpatient.utils;

/**
 * The state of one sign-in with the national code and an SMS code, shared by the sign-in
 * fragments while the flow runs.
 */
public class AuthSingleton {

    private static AuthSingleton instance;

    private String nationalCode;
    private String userName;
    private boolean student;
    private String name;
    private String family;
    private String phone;
    private boolean changeMobileNumber;

    private AuthSingleton() {
    }

    public static synchronized AuthSingleton getInstance() {
        // Created lazily under the class lock, so the first caller from any thread gets the same
        // instance as every later one.
        if (instance == null) {
            instance = new AuthSingleton();
        }
        return instance;
    }

    public String getNationalCode() {
        return nationalCode;
    }

    public void setNationalCode(String nationalCode) {
        this.nationalCode = nationalCode;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public boolean getStudent() {
        return student;
    }

    public void setStudent(boolean student) {
        this.student = student;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFamily(String family) {
        this.family = family;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean getChangeMobileNumber() {
        return changeMobileNumber;
    }

    public void setChangeMobileNumber(boolean changeMobileNumber) {
        this.changeMobileNumber = changeMobileNumber;
    }

    /** Forgets the whole sign-in, as at its start. */
    public void clearAll() {
        // Strings go back to null and flags to false, the same values a fresh instance starts
        // with.
        nationalCode = null;
        userName = null;
        student = false;
        name = null;
        family = null;
        phone = null;
        changeMobileNumber = false;
    }
}
