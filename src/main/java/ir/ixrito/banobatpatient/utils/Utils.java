package ir.ixrito.banobatpatient.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class Utils {

    public static boolean isPackageInstalled(String packageName, Context context) {
        try {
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
        if (nationalCode == null || !nationalCode.matches("\\d{10}")) return false;
        int sum = 0;
        for (int i = 0; i < 9; i++) {
            sum += (nationalCode.charAt(i) - '0') * (10 - i);
        }
        int remainder = sum % 11;
        int check = nationalCode.charAt(9) - '0';
        return remainder < 2 ? check == remainder : check == 11 - remainder;
    }
}
