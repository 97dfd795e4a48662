/*
 * Shows a dialog for topping up the user's wallet credit. It displays the stored current credit in
 * Persian digits. When the entered amount is not empty, it opens the wallet payment URL with an
 * ACTION_VIEW intent, outside this app's UI, and then dismisses itself. The fragment's own RTL
 * Toolbar replaces the dialog's title bar, which onCreateDialog removes. The Toolbar's close icon
 * and menu items both close the dialog.
 */
package ir.ixrito.banobatpatient;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Browser;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ir.ixrito.banobatpatient.storage.AuthPreferences;
import ir.ixrito.banobatpatient.storage.MainPreferences;
import ir.ixrito.banobatpatient.utils.Utils;
import ir.ixrito.banobatpatient.utils.UrlHelper;

public class PaymentDialogFragment extends DialogFragment {

    AppCompatButton paymentButton;
    MainPreferences preferences;
    AuthPreferences authPreferences;
    AppCompatActivity activity;
    EditText paymentAmount;
    TextView currentCredit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the host activity to be an AppCompatActivity; it is kept for showing
        // toasts from the click listener.
        activity=(AppCompatActivity)getActivity();
        View root = inflater.inflate(R.layout.fragment_payment, container, false);
        preferences = new MainPreferences(getActivity());
        authPreferences = new AuthPreferences(getActivity());
        paymentButton = (AppCompatButton) root.findViewById(R.id.txt_contact_send);
        paymentAmount=(EditText)root.findViewById(R.id.edt_payment_price);
        Toolbar toolbar = (Toolbar) root.findViewById(R.id.my_toolbar);
        // The ViewCompat call covers older API levels. The direct calls below are used only from
        // API 17, where setLayoutDirection and setTextDirection exist, so the text direction is
        // also set there.
        ViewCompat.setLayoutDirection(toolbar, ViewCompat.LAYOUT_DIRECTION_RTL);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            toolbar.setLayoutDirection(ViewCompat.LAYOUT_DIRECTION_RTL);
            toolbar.setTextDirection(TextView.TEXT_DIRECTION_RTL);
        }

        toolbar.setTitleMarginStart(24);
        toolbar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        toolbar.setTitleTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
        toolbar.setNavigationOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                PaymentDialogFragment.this.dismiss();
            }
        });
        toolbar.setNavigationIcon(R.drawable.ic_action_close);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                PaymentDialogFragment.this.getDialog().dismiss();
                return true;
            }
        });
        toolbar.setTitle("افزایش اعتبار");

        currentCredit=(TextView)root.findViewById(R.id.txt_payment_currentText);
        // The stored credit has the currency word appended before the digits are converted.
        // Example: credit 5000 becomes "5000 تومان" and then shows the same number in Persian
        // digits.
        String cr=authPreferences.getCurrentCredit()+" تومان";
        cr= Utils.NumbersToPersian(cr);
        currentCredit.setText(cr);

        paymentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The only check is that the text is not null or empty. Whatever the field holds
                // is placed in the price query parameter as is.
                String amount=paymentAmount.getText().toString();

                if(!Utils.isNullOrEmpty(amount)) {
                    // The user is identified by national code in the query string, not by an auth
                    // header.
                    String url=UrlHelper.HOST + "/public/payment/PaymentWallet?nationalCode="+authPreferences.GetCurrentUser().getNationalCode()+"&price="+amount+"&frommobile=true";
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // An empty headers bundle is attached for browsers that read
                    // Browser.EXTRA_HEADERS. No headers are actually sent.
                    intent.putExtra(Browser.EXTRA_HEADERS, new Bundle());
                    startActivity(intent);
                    // The dialog closes right after the intent starts, so the user returns to the
                    // host screen, not to this dialog.
                    getDialog().dismiss();
                }
                else {
                    Toast.makeText(activity,"مقدار افزایش اعتبار نمی تواند خالی باشد",Toast.LENGTH_SHORT).show();
                }
            }
        });

        return root;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Must run on the dialog before its content is set, which is why it is done here rather
        // than in onCreateView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

}
