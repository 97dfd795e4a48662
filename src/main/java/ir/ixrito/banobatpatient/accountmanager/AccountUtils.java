package ir.ixrito.banobatpatient.accountmanager;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import ir.ixrito.banobatpatient.storage.AuthPreferences;

/**
 * The app's accounts in the system AccountManager, and signing out.
 */
public class AccountUtils {

    private static final String ACCOUNT_TYPE = "ir.banobat.patient";

    public static boolean HavePreviewsAccounts(Context context, String accountType) {
        return AccountManager.get(context).getAccountsByType(accountType).length > 0;
    }

    /**
     * Removes every account of the type; true when all of them went.
     */
    public static boolean RemoveAccounts(Context context, String accountType) {
        AccountManager accountManager = AccountManager.get(context);
        boolean removed = true;
        for (Account account : accountManager.getAccountsByType(accountType)) {
            removed &= accountManager.removeAccountExplicitly(account);
        }
        return removed;
    }

    /**
     * Signs the user out: the app's accounts and the stored current user go.
     */
    public static boolean LogOut(Context context) {
        boolean removed = RemoveAccounts(context, ACCOUNT_TYPE);
        new AuthPreferences(context).SetCurrentUser(null);
        return removed;
    }

    /**
     * The app's account with this name, or null.
     */
    public static Account getAccount(Context context, String accountName) {
        for (Account account : AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE)) {
            if (account.name.equals(accountName)) return account;
        }
        return null;
    }
}
