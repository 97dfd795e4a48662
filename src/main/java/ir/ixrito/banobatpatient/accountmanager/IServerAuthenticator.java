package ir.ixrito.banobatpatient.accountmanager;

import ir.ixrito.banobatpatient.models.SignInResult;

/**
 * Checks a user name and password with the server. The call blocks, so callers run it off the
 * main thread.
 */
public interface IServerAuthenticator {

    SignInResult signIn(String userName, String password);
}
