/*
 * Persists the signed-in user, a boolean flag and a credit string in the private "auth"
 * shared-preferences file. The user is written as a Gson JSON string and parsed back on read,
 * while the flag and credit are stored as plain values. Each getter returns the last value written
 * under its key, or a fixed default when nothing was stored.
 */
package ir.ixrito.banobatpatient.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import ir.ixrito.banobatpatient.models.CurrentUser;

public class AuthPreferences {

    private static final String PREFS_NAME = "auth";
    private static final String KEY_LOGGED_IN_USER = "logged_in_user";
    private static final String KEY_POSTMAN_FLAG = "postman_flag";
    private static final String KEY_CURRENT_CREDIT = "current_credit";

    private SharedPreferences preferences;

    public AuthPreferences(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void SetCurrentUser(CurrentUser user) {
        SharedPreferences.Editor editor = preferences.edit();
        String userJson = new Gson().toJson(user);
        editor.putString(KEY_LOGGED_IN_USER, userJson);
        editor.apply();
    }

    public CurrentUser GetCurrentUser() {
        Gson gson = new Gson();
        // When no user was stored, the "" default makes Gson return null. Malformed JSON throws
        // and is caught below, so callers get null in both cases.
        String userJson = preferences.getString(KEY_LOGGED_IN_USER, "");
        try {
            return gson.fromJson(userJson, CurrentUser.class);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public void setPostmanFlag(boolean isInstalled) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_POSTMAN_FLAG, isInstalled);
        editor.apply();
    }

    public boolean isPostmanInstalled() {
        return preferences.getBoolean(KEY_POSTMAN_FLAG, false);
    }


    public void setCurrentCredit(String currentCredit) {
        SharedPreferences.Editor editor = preferences.edit();
        // A null currentCredit throws NullPointerException here, because toString() is called on
        // it before anything is stored.
        editor.putString(KEY_CURRENT_CREDIT, currentCredit.toString());
        editor.apply();
    }

    public String getCurrentCredit() {
        // Returns the text "--" until setCurrentCredit has written a value.
        return preferences.getString(KEY_CURRENT_CREDIT, "--");
    }
}
