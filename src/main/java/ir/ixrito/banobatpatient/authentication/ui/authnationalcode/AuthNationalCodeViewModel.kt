/*
 * Keeps a prompt message and asks the server whether a user exists for a given national code.
 * loadUser builds a GET request, adds it to the shared Volley queue and returns at once. The
 * answer arrives later through the listeners: success sets exist, and failure replaces the message
 * while leaving exist unset. Callers therefore have to observe these LiveData values to learn the
 * outcome.
 */
package ir.ixrito.banobatpatient.authentication.ui.authnationalcode

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.content.Context

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest

import org.json.JSONException
import ir.ixrito.banobatpatient.connection.VolleySingleton
import ir.ixrito.banobatpatient.utils.Config
import ir.ixrito.banobatpatient.utils.UrlHelper

class AuthNationalCodeViewModel : ViewModel() {

    private val _data = MutableLiveData<String>().apply {
        value = "شماره ملی خود را وارد نمایید."
    }
    val data: LiveData<String> = _data

    // Whether a user has the national code, once the status request answers.
    private val _exist = MutableLiveData<Boolean>()
    val exist: LiveData<Boolean> = _exist

    //TODO nationalcode should be returned
    fun loadUser(nationalcode: String, context: Context): Int {


        var url = UrlHelper.HOST + "/api/public/users/" + nationalcode + "/status"

        var request = JsonObjectRequest(
                Request.Method.GET, url, null,
                Response.Listener { response ->
                    val exist: Boolean = try {
                        response.getBoolean("ExistUser")
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        // A missing or non-boolean ExistUser field counts as no user, so exist is
                        // still set, to false.
                        false
                    }
                    // Volley delivers responses on the main thread, so setting value directly is
                    // allowed here instead of postValue.
                    _exist.value = exist

                },
                Response.ErrorListener { _ ->
                    _data.value = "پاسخی از سرویس دهنده دریافت نشد"
                }).setRetryPolicy(
                DefaultRetryPolicy(
                        Config.RequestsTimeOut,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                ))
        VolleySingleton.getInstance(context).addToRequestQueue(request)

        return 10
    }
}
