/*
 * Binds SplashScreenActivity's nine view fields to views found by id, and clears them again. The
 * one-argument constructor binds against the activity window's decor view. unbind nulls every
 * field and can succeed only once.
 */
package ir.ixrito.banobatpatient;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SplashScreenActivity_ViewBinding implements Unbinder {
  private SplashScreenActivity target;

  @UiThread
  public SplashScreenActivity_ViewBinding(SplashScreenActivity target) {
    // Searches from the decor view so that ids anywhere in the window are found. setContentView
    // must have run first, or the lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SplashScreenActivity_ViewBinding(SplashScreenActivity target, View source) {
    this.target = target;

    // findRequiredView throws if the id is absent, naming the quoted field in the message. The
    // AsType variant also checks the view's class.
    target.mSplashScreenContentLayout = Utils.findRequiredView(source, R.id.splash_screen_content, "field 'mSplashScreenContentLayout'");
    target.mBanobatLogoImageView = Utils.findRequiredViewAsType(source, R.id.banobat_logo, "field 'mBanobatLogoImageView'", ImageView.class);
    target.mVersionTextView = Utils.findRequiredViewAsType(source, R.id.txt_version, "field 'mVersionTextView'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.errorView = Utils.findRequiredView(source, R.id.error_layout, "field 'errorView'");
    target.imgErrorIcon = Utils.findRequiredViewAsType(source, R.id.img_error_icon, "field 'imgErrorIcon'", ImageView.class);
    target.txtErrorTitle = Utils.findRequiredViewAsType(source, R.id.txt_error_title, "field 'txtErrorTitle'", TextView.class);
    target.txtErrorDescription = Utils.findRequiredViewAsType(source, R.id.txt_error_description, "field 'txtErrorDescription'", TextView.class);
    target.btnRetry = Utils.findRequiredViewAsType(source, R.id.btn_retry, "field 'btnRetry'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SplashScreenActivity target = this.target;
    // A second unbind throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSplashScreenContentLayout = null;
    target.mBanobatLogoImageView = null;
    target.mVersionTextView = null;
    target.progressBar = null;
    target.errorView = null;
    target.imgErrorIcon = null;
    target.txtErrorTitle = null;
    target.txtErrorDescription = null;
    target.btnRetry = null;
  }
}
