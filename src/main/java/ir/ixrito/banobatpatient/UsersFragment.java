/*
 * Builds the account tab of the main screen, and picks a signed-in or a signed-out layout
 * depending on whether AuthPreferences holds a current user. The signed-in layout offers credit
 * top-up, appointments, profile and log-out. The signed-out layout offers sign-in and sign-up, and
 * both layouts share city selection and the about, rules and help pages. Pages are swapped into
 * the host activity's content container with a back-stack entry, while sign-in, sign-up and city
 * selection open as separate activities. onCreateView must run before onResume, because onResume
 * writes into the city and credit labels that onCreateView looks up.
 */
package ir.ixrito.banobatpatient;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import ir.ixrito.banobatpatient.accountmanager.AccountUtils;
import ir.ixrito.banobatpatient.accountmanager.LoginActivity;
import ir.ixrito.banobatpatient.accountmanager.SignUpActivity;
import ir.ixrito.banobatpatient.authentication.JavaAuth.AuthUserActivity;
import ir.ixrito.banobatpatient.extended.CircleTransform;
import ir.ixrito.banobatpatient.models.CurrentUser;
import ir.ixrito.banobatpatient.storage.AuthPreferences;
import ir.ixrito.banobatpatient.storage.MainPreferences;
import ir.ixrito.banobatpatient.utils.Utils;
import ir.ixrito.banobatpatient.utils.UrlHelper;

public class UsersFragment extends Fragment {
    private static final int REQUEST_SIGN_IN = 0;
    private static final int REQUEST_SIGN_UP = 1;
    MainPreferences preferences;
    /**
     * layCredit and txtCredit are only looked up in the signed-in layout and stay null otherwise,
     * while txtMyCity exists in both layouts.
     */
    RelativeLayout layCredit;
    TextView txtMyCity;
    TextView txtCredit;
    /**
     * Signed-in user from AuthPreferences, or null when nobody is signed in; it decides the layout
     * in onCreateView and whether onResume shows credit.
     */
    private CurrentUser currentUser;
    private AuthPreferences mAuthPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both preference stores are built here, before any view exists, because onCreateView and
        // onResume read them.
        mAuthPreferences = new AuthPreferences(getActivity());
        preferences = new MainPreferences(getActivity());
        currentUser = mAuthPreferences.GetCurrentUser();
        // Shows the user's name as the toolbar subtitle, or clears it when signed out; the toolbar
        // belongs to the host activity, so a missing toolbar or subtitle view ends in the catch
        // and is only logged.
        try {
            Toolbar mToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
            TextView toolbarSubText = (TextView) mToolbar.findViewById(R.id.toolbar_sub_title);
            if(currentUser != null){
                toolbarSubText.setText(currentUser.getName());
            }else {
                toolbarSubText.setText("");
            }
        }catch (Exception ex){
            Log.e("Error",ex.getMessage());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        View rootView;
        // Read again rather than reusing the value from onCreate, so a rebuilt view picks the
        // layout for the user stored now, and onResume sees the same user the layout was built
        // for.
        currentUser = mAuthPreferences.GetCurrentUser();
        if (currentUser != null) {
            rootView = inflater.inflate(R.layout.fragment_users_signed_in, container, false);
            ImageView avatar = (ImageView) rootView.findViewById(R.id.avatar);
            Log.i("Avatar",currentUser.getAvatar());

            // The avatar value is a file name appended to the server's avatar folder, so a value
            // of a.png gives HOST followed by /Content/images/avatars/a.png.
            String strAvatarURL = UrlHelper.HOST + "/Content/images/avatars/" + currentUser.getAvatar();

            layCredit = (RelativeLayout) rootView.findViewById(R.id.credit_layout);
            txtCredit = (TextView) rootView.findViewById(R.id.txt_credit);
            // Tapping the credit row shows the payment dialog on top of this fragment instead of
            // replacing it.
            layCredit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PaymentDialogFragment paymentDialog = new PaymentDialogFragment();
                    paymentDialog.show(getFragmentManager(),"payment");
                }
            });
            try {
                // Picasso shows the person icon while loading and the placeholder drawable on
                // failure, and crops the image to a circle; exceptions thrown while setting up the
                // request are only printed.
                Picasso.with(getActivity())
                        .load(strAvatarURL)
                        .placeholder(R.drawable.ic_person_black_24dp)
                        .error(R.drawable.placeholder)
                        .transform(new CircleTransform())
                        .into(avatar);
            }catch (Exception ex){
                ex.printStackTrace();
            }
            TextView name = (TextView) rootView.findViewById(R.id.name);
            TextView username = (TextView) rootView.findViewById(R.id.username);
            name.setText(currentUser.getName());
            username.setText(currentUser.getUserName());

            View myAppointmentsLayout = rootView.findViewById(R.id.my_appointments_layout);
            // Same steps as PushFragment, with the appointments page and its tag written out
            // inline.
            myAppointmentsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager myFragmentManager = getFragmentManager();
                    if (myFragmentManager != null) {
                        FragmentTransaction myTransaction = myFragmentManager.beginTransaction();
                        if (myTransaction != null) {
                            myTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                            myTransaction.replace(getActivity().findViewById(R.id.content).getId(), new MyAppointmentsFragment(), "MyAppointments");
                            myTransaction.addToBackStack("MyAppointments");
                            myTransaction.commit();
                            myFragmentManager.executePendingTransactions();
                        }
                    }
                }
            });
            // Opens the profile page the same way as the appointments page.
            View profileLayout = rootView.findViewById(R.id.profile_layout);
            profileLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager myFragmentManager = getFragmentManager();
                    if (myFragmentManager != null) {
                        FragmentTransaction myTransaction = myFragmentManager.beginTransaction();
                        if (myTransaction != null) {
                            myTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                            myTransaction.replace(getActivity().findViewById(R.id.content).getId(), new UserProfileFragment(), "UserProfile");
                            myTransaction.addToBackStack("UserProfile");
                            myTransaction.commit();
                            myFragmentManager.executePendingTransactions();
                        }
                    }
                }
            });
            View logOutLayout = rootView.findViewById(R.id.log_out_layout);
            logOutLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder dialogBuilder =
                            new AlertDialog.Builder(getActivity());
                    // Asks for confirmation first; only the positive button calls
                    // AccountUtils.LogOut, and the negative one just closes the dialog.
                    dialogBuilder.setTitle("خروج از حساب کاربری")
                            .setMessage("آیا میخواهید از حساب کاربری خود خارج شوید؟")
                            .setPositiveButton("بله", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // On success the host activity is finished and the
                                    // authentication screen is started in its place; when LogOut
                                    // returns false the dialog only closes, with no message.
                                    if (AccountUtils.LogOut(getActivity())) {
                                        Toast.makeText(getActivity(), "شما با موفقیت از حساب کاربری خود خارج شدید...", Toast.LENGTH_SHORT).show();
                                        getActivity().finish();
                                        startActivity(new Intent(getActivity(), AuthUserActivity.class));
                                    }
                                    dialog.dismiss();
                                }
                            }).setNegativeButton("خیر", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialogBuilder.show();
                }
            });
        }else{
            // Signed-out layout: sign-in and sign-up open as their own activities rather than as
            // pages in the content container.
            rootView = inflater.inflate(R.layout.fragment_users_not_signed_in, container, false);
            View signInLayout = rootView.findViewById(R.id.sign_in_layout);
            View signUpLayout = rootView.findViewById(R.id.sign_up_layout);
            signInLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
            });
            signUpLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), SignUpActivity.class);
                    startActivity(intent);
                }
            });
        }

        // These rows are looked up after the branch because both layouts contain them.
        View myCityLayout = rootView.findViewById(R.id.my_city_layout);
        txtMyCity = (TextView) rootView.findViewById(R.id.txt_my_city);
        myCityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extra tells SelectItemActivity which list to show, here the list of cities.
                Intent intent = new Intent(getActivity(),SelectItemActivity.class);
                intent.putExtra("ir.ixrito.patient.CATEGORY","cities");
                startActivity(intent);
            }
        });
        View aboutUsLayout = rootView.findViewById(R.id.about_us_layout);
        aboutUsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // About, rules and help are plain pages pushed through PushFragment.
                PushFragment(new AboutUsFragment(),"AboutUs");
            }
        });
        View rulesLayout = rootView.findViewById(R.id.rules_layout);
        rulesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PushFragment(new RulesFragment(),"Rules");
            }
        });
        View helpLayout = rootView.findViewById(R.id.help_layout);
        helpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PushFragment(new HelpFragment(),"Help");
            }
        });
        return rootView;
    }

    /**
     * Replaces whatever sits in the activity's content container with fragment, fading between
     * them, and records the step on the back stack under tag, so Back restores this fragment.
     * executePendingTransactions runs the commit at once instead of on a later main-thread pass.
     * The null checks skip the push when no fragment manager is available.
     */
    private void PushFragment(Fragment fragment,String tag){
        FragmentManager myFragmentManager = getFragmentManager();
        if (myFragmentManager != null) {
            FragmentTransaction myTransaction = myFragmentManager.beginTransaction();
            if (myTransaction != null) {
                myTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                // The container id comes from the activity's content view, so the host activity
                // must contain a view with id content.
                myTransaction.replace(getActivity().findViewById(R.id.content).getId(), fragment, tag);
                myTransaction.addToBackStack(tag);
                myTransaction.commit();
                myFragmentManager.executePendingTransactions();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // With no city stored yet, the label reads "city", as the other screens' city filters do.
        String strCity = preferences.getSelectedCity() == null ? "شهر"
                : "شهر من: " + preferences.getSelectedCity().getName();
        // Runs on every resume, so the label follows whatever city MainPreferences holds each time
        // this fragment returns to the foreground.
        txtMyCity.setText(strCity);
        // Credit is only shown for users with a national code on file
        if(currentUser != null){
            // A non-null currentUser means onCreateView built the signed-in layout, so txtCredit
            // is bound here.
            if(!Utils.isNullOrEmpty(currentUser.getNationalCode())) {
                // The credit amount from AuthPreferences is passed through Utils.NumbersToPersian
                // and then wrapped with the credit prefix and the toman unit.
                String strCredit = "اعتبار: "
                        + Utils.NumbersToPersian(mAuthPreferences.getCurrentCredit()) + " تومان";
                txtCredit.setText(strCredit);
            }
        }
    }
}
