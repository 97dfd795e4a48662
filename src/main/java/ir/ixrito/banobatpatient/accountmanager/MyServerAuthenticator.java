/*
 * Sends the user name and password as a form POST with grant_type=password to the host's /token
 * path, then maps the outcome to a SignInResult. Status 200 gives a success result whose message
 * is the response body, parsed and re-serialized through JSONObject. Status 400 gives a 400
 * failure, a refused connection gives 101, and a socket timeout gives 102. Any other status or
 * exception leaves the preset 500 failure. The call blocks on execute(), so signIn has to run off
 * the Android main thread.
 */
package ir.ixrito.banobatpatient.accountmanager;

import ir.ixrito.banobatpatient.models.SignInResult;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import ir.ixrito.banobatpatient.utils.UrlHelper;

/**
 * Verifies username and password credentials against the web service's token endpoint.
 */
class MyServerAuthenticator implements IServerAuthenticator {

    private static final String DEFAULT_FAILURE_MESSAGE = "عملیات ورود به سیستم با خطا مواجه شده است";
    private static final String DEFAULT_FAILURE_MESSAGE_WRONGPASS = "نام کاربری یا رمز عبور اشتباه می باشد. لطفا اطلاعات حساب خود را بررسی نمایید";
    private static final String DEFAULT_FAILURE_MESSAGE_CONNECTION = "عدم دسترسی به شبکه";
    private static final String DEFAULT_FAILURE_MESSAGE_SOCKET = "خطا در برقراری ارتباط با سرویس دهنده";


    @Override
    public SignInResult signIn(String userName, String password) {
        // This 500 result is what gets returned for any status other than 200 or 400, and for any
        // exception not caught by a specific handler below.
        SignInResult result = new SignInResult(
                500,
                "Failure",
                DEFAULT_FAILURE_MESSAGE);
        // A new client is built on each call, so sign-ins share no connection pool or client
        // settings.
        OkHttpClient client =  new OkHttpClient();
        FormBody formBody = new FormBody.Builder()
                .add("grant_type","password")
                .add("username", userName)
                .add("password", password)
                .build();
        Request request = new Request.Builder()
                .url(UrlHelper.HOST + "/token")
                .post(formBody)
                .build();

        try {
            // execute() blocks until a response arrives; a refused connection or a timeout
            // surfaces as the exceptions caught below.
            Response response = client.newCall(request).execute();
            switch (response.code())
            {
                case 200:
                    // A body that is not valid JSON throws here, and the generic catch then leaves
                    // the 500 result in place.
                    JSONObject jsObj = new JSONObject(response.body().string());
                    result =  new SignInResult(200, "Success", jsObj.toString());
                    break;
                case 400:
                    result = new SignInResult(
                            400,
                            "Failure",
                            DEFAULT_FAILURE_MESSAGE_WRONGPASS);
                    break;
            }
            response.close();
        } catch (ConnectException e) {
            result = new SignInResult(
                    101,
                    "Failure",
                    DEFAULT_FAILURE_MESSAGE_CONNECTION);
        } catch (SocketTimeoutException e)
        {
            result = new SignInResult(
                    102,
                    "Failure",
                    DEFAULT_FAILURE_MESSAGE_SOCKET);
        }
        catch (Exception e) {
            // Fall back to the generic failure result
        }
        return result;
    }
}
