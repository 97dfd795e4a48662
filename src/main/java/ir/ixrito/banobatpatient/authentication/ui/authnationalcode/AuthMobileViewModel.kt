/*
 * Holds one fixed status message, set when the model is created, for the fragment to observe.
 */
package ir.ixrito.banobatpatient.authentication.ui.authnationalcode

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

class AuthMobileViewModel : ViewModel() {

    private val _data = MutableLiveData<String>().apply {
        value = "کد برای شما ارسال شده است. لطفا منتظر بمانید!"
    }
    /**
     * Read-only view of _data, so observers cannot change the message.
     */
    val data: LiveData<String> = _data
}
