/*
 * Shows a screen that mirrors its view model's message into a text view, and drives the host
 * activity's toolbar. onCreate sets the toolbar subtitle and makes its next button navigate along
 * end_action. onActivityCreated then gets the view model and observes it after the layout has been
 * inflated.
 */
package ir.ixrito.banobatpatient.authentication.ui.authnationalcode

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.navigation.Navigation

import ir.ixrito.banobatpatient.R

class AuthNationalCodeFragment : Fragment() {

    companion object {
        fun newInstance() = AuthNationalCodeFragment()
    }

    private lateinit var viewModel: AuthNationalCodeViewModel



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The toolbar lives in the activity's layout, not this fragment's; if the activity or a
        // view is missing, the safe calls leave the toolbar untouched.
        var toolbar = activity?.findViewById<Toolbar>(R.id.toolbar)
        toolbar?.findViewById<TextView>(R.id.toolbar_sub_title)?.text = resources.getString(R.string.polyclinics_doctors)

        toolbar?.findViewById<RelativeLayout?>(R.id.toolbar_next)?.setOnClickListener {
            // The navigation controller is looked up from this fragment's view, so a click while
            // there is no view does nothing.
            view?.let { it1 -> Navigation.findNavController(it1).navigate(R.id.end_action) }
        }


    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.auth_national_code_fragment, container, false)
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(AuthNationalCodeViewModel::class.java)
        viewModel.data.observe(this, Observer {
            view?.findViewById<TextView>(R.id.text)?.text = it
        })
    }



}
