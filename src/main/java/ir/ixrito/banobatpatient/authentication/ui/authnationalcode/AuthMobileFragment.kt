/*
 * Shows a screen whose one text view mirrors the message held by its view model. The layout is
 * inflated in onCreateView, and the view model is obtained and observed only in onActivityCreated,
 * so updates land on a view that already exists.
 */
package ir.ixrito.banobatpatient.authentication.ui.authnationalcode

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import ir.ixrito.banobatpatient.R

class AuthMobileFragment : Fragment() {

    companion object {
        fun newInstance() = AuthMobileFragment()
    }

    private lateinit var viewModel: AuthMobileViewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.auth_mobile_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(AuthMobileViewModel::class.java)
        viewModel.data.observe(this, Observer {
            // The safe calls skip the update when the view is gone or has no text view with that
            // id.
            view?.findViewById<TextView>(R.id.text)?.text = it
        })
    }

}
