package ir.ixrito.banobatpatient;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import ir.ixrito.banobatpatient.models.NewPerson;
import ir.ixrito.banobatpatient.storage.MainPreferences;
import ir.ixrito.banobatpatient.utils.Utils;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AddNewPersonActivity extends AppCompatActivity {

    public static final String KEY_EXTRA_NATIONALCODE = "ir.ixrito.patient.extra.NATIONALCODE";

    private EditText txtNationalCode, txtName, txtFamily, txtMobile;
    private Button btnSend;
    private RadioGroup genderRadioGroup;
    private MainPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_person);

        preferences = new MainPreferences(this);
        NewPerson savedNewPerson = preferences.getAddedNewPerson();
        String nationalCode = getIntent().getStringExtra(KEY_EXTRA_NATIONALCODE);

        txtNationalCode = (EditText) findViewById(R.id.nationalcode);
        txtName = (EditText) findViewById(R.id.first_name);
        txtFamily = (EditText) findViewById(R.id.last_name);
        txtMobile = (EditText) findViewById(R.id.mobile);
        genderRadioGroup = (RadioGroup) findViewById(R.id.radio_group);
        btnSend = (Button) findViewById(R.id.btn_send_form);

        txtNationalCode.setEnabled(false);

        if (savedNewPerson == null && nationalCode != null) {     // requested once add new person
            txtNationalCode.setText(nationalCode);
            btnSend.setText("ذخیره");
            btnSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckAndSaveNewPerson();
                }
            });
        } else if (savedNewPerson != null) {        // new person has been added already

            txtNationalCode.setText(savedNewPerson.getNationalCode());
            txtName.setText(savedNewPerson.getName());
            txtFamily.setText(savedNewPerson.getFamily());
            if (savedNewPerson.getGender() != 0) {
                genderRadioGroup.check(R.id.radio_female);
            } else {
                genderRadioGroup.check(R.id.radio_male);
            }
            txtMobile.setText(savedNewPerson.getMobile());

            btnSend.setText("بستن");
            btnSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            if (savedNewPerson.isExistAlreadyInBanobat()) {
                txtName.setEnabled(false);
                txtFamily.setEnabled(false);
                genderRadioGroup.setEnabled(false);
                txtMobile.setEnabled(false);
                btnSend.setText("بستن");
                btnSend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            } else {
                txtName.setEnabled(true);
                txtFamily.setEnabled(true);
                genderRadioGroup.setEnabled(true);
                txtMobile.setEnabled(true);
                btnSend.setText("ذخیره");
                btnSend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckAndSaveNewPerson();
                    }
                });
            }
        }
    }

    private void CheckAndSaveNewPerson() {

        final String nationalCode = txtNationalCode.getText().toString();
        final String name = txtName.getText().toString();
        final String family = txtFamily.getText().toString();
        final String mobile = txtMobile.getText().toString();
        final boolean exist = false;
        boolean cancel = false;
        View focusView = null;

        if (TextUtils.isEmpty(mobile)) {
            txtMobile.setError(getString(R.string.error_field_required));
            focusView = txtMobile;
            cancel = true;
        }

        if (mobile.length() < 11 || mobile.length() > 14) {
            txtMobile.setError("شماره موبایل باید 11 الی 14 رقم داشته باشد");
            focusView = txtMobile;
            cancel = true;
        }

        if (TextUtils.isEmpty(family)) {
            txtFamily.setError(getString(R.string.error_field_required));
            focusView = txtFamily;
            cancel = true;
        }
        if (TextUtils.isEmpty(name)) {
            txtName.setError(getString(R.string.error_field_required));
            focusView = txtName;
            cancel = true;
        }
        if (!Utils.IsValidNationalCode(nationalCode)) {
            txtNationalCode.setError(getString(R.string.prompt_incorrect_nationalcode));
            focusView = txtNationalCode;
            cancel = true;
        }
        if (nationalCode.length() != 10) {
            txtNationalCode.setError("شماره ملی باید 10 رقمی باشد");
            focusView = txtNationalCode;
            cancel = true;
        }
        if (TextUtils.isEmpty(nationalCode)) {
            txtNationalCode.setError(getString(R.string.error_field_required));
            focusView = txtNationalCode;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt send and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            int gender = 0;     // default is male
            if (genderRadioGroup.getCheckedRadioButtonId() == R.id.radio_female) {
                gender = 1;
            }

            NewPerson newPerson = new NewPerson(nationalCode, name, family, gender, mobile, exist);
            preferences.setNewPerson(newPerson);

            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

}
