/*
 * Turns Volley request failures into user-facing Persian messages. getMessage checks the error's
 * class in a fixed order and returns an icon, a title and a description bundled in an ErrorResult.
 * The private helpers group network and server error types and pull a message from an HTTP error
 * body.
 */
package ir.ixrito.banobatpatient.utils;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ir.ixrito.banobatpatient.R;
import ir.ixrito.banobatpatient.models.ErrorResult;

import java.util.Map;

public class VolleyErrorHelper {

    /**
     * The error is typed Object, so any value can be passed; null and non-Volley objects fail
     * every instanceof test and reach the generic branch.
     */
    public static ErrorResult getMessage(Object error) {
        String title = "خطا!";
        String description;
        int image;

        if (error instanceof TimeoutError) {
            image = R.drawable.ic_hourglass_empty_black_24dp;
            title = "خطا!";
            description = "پاسخی از سرویس دهنده دریافت نشد";
        } else if (isNetworkProblem(error)) {
            image = R.drawable.ic_remove_circle_outline_black_24dp;
            title = "خطای ارتباط";
            description = "امکان اتصال به سرویس دهنده وجود ندارد";
        } else if (error instanceof ServerError) {
            image = R.drawable.ic_error_outline_black_24dp;
            title = "خطا!";
            description = "خطایی در سرویس دهنده رخ داده است";
        } else if (error instanceof ParseError) {
            image = R.drawable.ic_error_outline_black_24dp;
            title = "خطا!";
            description = "پاسخ دریافتی از سرویس دهنده معتبر نمی باشد";
        } else {
            image = R.drawable.ic_help_black_24dp;
            title = "خطایی رخ داده است";
            description = "لطفا دوباره امتحان نمایید";
        }
        return new ErrorResult(image, title, description);
    }

    private static boolean isNetworkProblem(Object error) {
        return (error instanceof NoConnectionError) || (error instanceof NetworkError);
    }

    private static boolean isServerProblem(Object error) {
        return (error instanceof ServerError) || (error instanceof AuthFailureError);
    }

    /**
     * Picks text for an error carrying an HTTP response: 401, 404 and 422 prefer the server's
     * error field, and other codes get a generic string resource. The cast throws
     * ClassCastException for non-VolleyError input.
     */
    private static String handleServerError(Object error, Context context) {
        VolleyError response = (VolleyError) error;
        NetworkResponse networkResponse = response.networkResponse;

        if (networkResponse != null) {
            switch (networkResponse.statusCode) {
                case 401:
                case 404:
                case 422:
                    // the server sends its message as {"error": "..."}
                    try {
                        // The body bytes are decoded with the platform default charset; for
                        // example {"error":"x"} yields x, while malformed JSON throws and is only
                        // logged.
                        Map<String, String> result = new Gson().fromJson(new String(networkResponse.data), new TypeToken<Map<String, String>>()
                        {
                        }.getType());
                        if (result != null && result.containsKey("error"))
                            return result.get("error");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Reached when the body has no error key or failed to parse; falls back to the
                    // exception's own message, which may be null.
                    return response.getMessage();
                default:
                    return context.getResources().getString(R.string.generic_server_down);
            }
        } else {
            // Without any network response there is no status code to inspect, so a generic error
            // resource is used.
            return context.getResources().getString(R.string.generic_error);
        }
    }
}
