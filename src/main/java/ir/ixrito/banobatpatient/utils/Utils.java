/*
 * Static helpers for package lookup, national code and e-mail checks, screen measures and digit
 * conversion; they share no state.
 */
package ir.ixrito.banobatpatient.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Patterns;

public class Utils {

    public static boolean isPackageInstalled(String packageName, Context context) {
        try {
            // getPackageInfo throws NameNotFoundException for an absent package, which becomes
            // false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * An Iranian national code has ten digits; the last is a check digit over the first nine.
     */
    public static boolean IsValidNationalCode(String nationalCode) {
        // Null, too short, too long or non-digit input fails before any arithmetic.
        if (nationalCode == null || !nationalCode.matches("\\d{10}")) return false;
        int sum = 0;
        for (int i = 0; i < 9; i++) {
            // Weights run from 10 down to 2; for 0012345679 the sum is 8+14+18+20+20+18+14 = 112.
            sum += (nationalCode.charAt(i) - '0') * (10 - i);
        }
        int remainder = sum % 11;
        int check = nationalCode.charAt(9) - '0';
        // 112 % 11 = 2, not below 2, so the check digit must be 11 - 2 = 9, which it is;
        // remainders 0 and 1 must equal the check digit itself.
        return remainder < 2 ? check == remainder : check == 11 - remainder;
    }

    /**
     * As many grid columns as Config.GridLayoutColumnWidth (in dp) fit across the screen, at least 1.
     */
    public static int CalculateColumnsForGridLayoutManager(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float dpWidth = metrics.widthPixels / metrics.density;
        // Width in dp over the column width, rounded: a 360 dp screen with 150 dp columns gives
        // round(2.4) = 2.
        return Math.max(1, Math.round(dpWidth / Config.GridLayoutColumnWidth));
    }

    /**
     * The screen's size class: "small", "normal", "large", "xlarge" or "undefined".
     */
    public static String getScreenSize(Context context) {
        // The mask keeps only the size bits of screenLayout; any other value, such as
        // SCREENLAYOUT_SIZE_UNDEFINED, falls to the default.
        switch (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                return "small";
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                return "normal";
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return "large";
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return "xlarge";
            default:
                return "undefined";
        }
    }

    /**
     * Replaces the Latin digits with Persian ones.
     */
    public static String NumbersToPersian(String text) {
        if (text == null) return null;
        StringBuilder persian = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            // Digit d maps to U+06F0 + d, so the text 12 becomes U+06F1 U+06F2; other characters,
            // including non-Latin digits, pass unchanged.
            persian.append(c >= '0' && c <= '9' ? (char) ('\u06F0' + (c - '0')) : c);
        }
        return persian.toString();
    }

    public static boolean isNullOrEmpty(String text) {
        // Whitespace-only text counts as empty.
        return text == null || text.trim().isEmpty();
    }

    public static boolean IsValidEmailAddress(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
