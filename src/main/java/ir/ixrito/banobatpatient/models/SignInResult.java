/*
 * Immutable result of a sign-in attempt, with a numeric code, a status string and a message read
 * through getters.
 */
package ir.ixrito.banobatpatient.models;

public class SignInResult {

    private int Code;
    private String Status;
    private String Message;

    public SignInResult(int code, String status, String message) {
        Code = code;
        Status = status;
        Message = message;

    }

    public int getCode() {
        return Code;
    }

    public String getMessage() {
        return Message;
    }

    public String getStatus() {
        return Status;
    }
}
