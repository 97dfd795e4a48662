/*
 * Mutable holder for the signed-in user's token, name, avatar, user name, national code and
 * student flag, with a getter and a setter for each field.
 */
package ir.ixrito.banobatpatient.models;

public class CurrentUser {
    private String AuthToken;
    private String Name;
    private String Avatar;
    private String UserName;
    private String NationalCode;
    private boolean IsStudent;

    /**
     * Leaves every string null and the student flag false, so each field reads as null until its
     * setter runs.
     */
    public CurrentUser() {
    }

    /**
     * NationalCode is not a parameter here, so it stays null until setNationalCode is called.
     */
    public CurrentUser(String authToken, String name, String avatar, String userName, boolean isStudent) {
        AuthToken = authToken;
        Name = name;
        Avatar = avatar;
        UserName = userName;
        IsStudent = isStudent;
    }

    public String getAuthToken() {
        return AuthToken;
    }

    public void setAuthToken(String authToken) {
        AuthToken = authToken;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getAvatar() {
        return Avatar;
    }

    public void setAvatar(String avatar) {
        Avatar = avatar;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getNationalCode() {
        return NationalCode;
    }

    public void setNationalCode(String nationalCode) {
        NationalCode = nationalCode;
    }

    /**
     * The boolean getter uses the isX form, and setStudent is its pair.
     */
    public boolean isStudent() {
        return IsStudent;
    }

    public void setStudent(boolean student) {
        IsStudent = student;
    }
}
