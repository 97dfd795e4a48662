/*
 * Immutable details of a person being added: national code, names, gender, mobile, and a flag for
 * whether they already exist. All are fixed at construction.
 */
package ir.ixrito.banobatpatient.models;

public class NewPerson {
    private String nationalCode;
    private String name;
    private String family;
    /**
     * Gender is an int code, and this class gives its values no meaning.
     */
    private int gender;
    private String mobile;
    /**
     * The caller sets this flag, and nothing here checks it against other data.
     */
    private boolean existAlreadyInBanobat;

    public NewPerson(String nationalCode, String name, String family, int gender, String mobile, boolean existAlreadyInBanobat) {
        this.nationalCode = nationalCode;
        this.name = name;
        this.family = family;
        this.gender = gender;
        this.mobile = mobile;
        this.existAlreadyInBanobat = existAlreadyInBanobat;
    }

    public String getNationalCode() {
        return nationalCode;
    }

    public String getName() {
        return name;
    }

    public String getFamily() {
        return family;
    }

    public int getGender() {
        return gender;
    }

    public String getMobile() {
        return mobile;
    }

    public boolean isExistAlreadyInBanobat() {
        return existAlreadyInBanobat;
    }
}
