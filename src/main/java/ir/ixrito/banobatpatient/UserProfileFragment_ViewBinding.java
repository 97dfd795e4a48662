/*
 * Binds UserProfileFragment's view fields from a source view and wires three click targets to its
 * OnBackClick, ChangeAvatar and UpdateProfile methods. The clicked views are kept in
 * view2131296732, view2131296365 and view2131296629 so that unbind can remove their listeners.
 * unbind also nulls each bound field and throws if called a second time.
 */
package ir.ixrito.banobatpatient;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class UserProfileFragment_ViewBinding implements Unbinder {
  private UserProfileFragment target;

  /**
   * Kept only so that unbind can detach this view's click listener; it is null after unbind.
   */
  private View view2131296732;

  private View view2131296365;

  private View view2131296629;

  /**
   * target is final because the anonymous click listeners below call its methods.
   */
  @UiThread
  public UserProfileFragment_ViewBinding(final UserProfileFragment target, View source) {
    this.target = target;

    // view is reused for each clickable lookup before being stored in its own field.
    View view;
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.mSwipeRefreshLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.txtTopRowTitle = Utils.findRequiredViewAsType(source, R.id.txt_top_row_title, "field 'txtTopRowTitle'", TextView.class);
    target.errorView = Utils.findRequiredView(source, R.id.error_layout, "field 'errorView'");
    target.imgErrorIcon = Utils.findRequiredViewAsType(source, R.id.img_error_icon, "field 'imgErrorIcon'", ImageView.class);
    target.txtErrorTitle = Utils.findRequiredViewAsType(source, R.id.txt_error_title, "field 'txtErrorTitle'", TextView.class);
    target.txtErrorDescription = Utils.findRequiredViewAsType(source, R.id.txt_error_description, "field 'txtErrorDescription'", TextView.class);
    target.btnRetry = Utils.findRequiredViewAsType(source, R.id.btn_retry, "field 'btnRetry'", Button.class);
    target.imgAvatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'imgAvatar'", ImageView.class);
    target.txtName = Utils.findRequiredViewAsType(source, R.id.txt_name, "field 'txtName'", EditText.class);
    target.txtLastName = Utils.findRequiredViewAsType(source, R.id.txt_last_name, "field 'txtLastName'", EditText.class);
    target.txtNationalcode = Utils.findRequiredViewAsType(source, R.id.txt_nationalcode, "field 'txtNationalcode'", EditText.class);
    target.txtMobile = Utils.findRequiredViewAsType(source, R.id.txt_mobile, "field 'txtMobile'", EditText.class);
    target.txtEmail = Utils.findRequiredViewAsType(source, R.id.txt_email, "field 'txtEmail'", EditText.class);
    target.genderRadioGroup = Utils.findRequiredViewAsType(source, R.id.radio_group, "field 'genderRadioGroup'", RadioGroup.class);
    target.txtAge = Utils.findRequiredViewAsType(source, R.id.txt_age, "field 'txtAge'", EditText.class);
    view = Utils.findRequiredView(source, R.id.top_row_back, "method 'OnBackClick'");
    view2131296732 = view;
    // DebouncingOnClickListener ignores a click on any debounced view that arrives before the main
    // thread resets it after the last accepted click. Rapid double taps therefore trigger one
    // call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnBackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.change_avatar, "method 'ChangeAvatar'");
    view2131296365 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ChangeAvatar();
      }
    });
    // The save button calls UpdateProfile. Like the others, the lookup throws if the id is missing
    // from the source view.
    view = Utils.findRequiredView(source, R.id.save_profile, "method 'UpdateProfile'");
    view2131296629 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.UpdateProfile();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UserProfileFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fields are nulled so that the fragment keeps no references to these views after unbind.
    target.mSwipeRefreshLayout = null;
    target.txtTopRowTitle = null;
    target.errorView = null;
    target.imgErrorIcon = null;
    target.txtErrorTitle = null;
    target.txtErrorDescription = null;
    target.btnRetry = null;
    target.imgAvatar = null;
    target.txtName = null;
    target.txtLastName = null;
    target.txtNationalcode = null;
    target.txtMobile = null;
    target.txtEmail = null;
    target.genderRadioGroup = null;
    target.txtAge = null;

    // Listeners are removed so the views no longer reach target through the anonymous classes.
    // Each stored view is then dropped as well.
    view2131296732.setOnClickListener(null);
    view2131296732 = null;
    view2131296365.setOnClickListener(null);
    view2131296365 = null;
    view2131296629.setOnClickListener(null);
    view2131296629 = null;
  }
}
