/*
 * Assigns DoctorsFragment's view fields from a root view by id, and its two colour fields from
 * that view's context; unbind clears the view fields again. The constructor looks up each view in
 * turn. findRequiredView and findRequiredViewAsType throw when an id is absent or the view has
 * another type, so a single missing view makes the whole binding fail. unbind can run only once,
 * because it clears the target reference first.
 */
package ir.ixrito.banobatpatient;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.bohush.geometricprogressview.GeometricProgressView;

public class DoctorsFragment_ViewBinding implements Unbinder {
  private DoctorsFragment target;

  @UiThread
  public DoctorsFragment_ViewBinding(DoctorsFragment target, View source) {
    this.target = target;

    target.mSearchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'mSearchView'", SearchView.class);
    target.mSwitchHaveTurns = Utils.findRequiredViewAsType(source, R.id.switch_have_turns, "field 'mSwitchHaveTurns'", SwitchCompat.class);
    // selectCityView, selectExpertiseView, notFoundView and errorView are kept as plain View, so
    // no type check is made for them.
    target.selectCityView = Utils.findRequiredView(source, R.id.select_city_layout, "field 'selectCityView'");
    target.txtCityFilter = Utils.findRequiredViewAsType(source, R.id.txt_city_filter, "field 'txtCityFilter'", TextView.class);
    target.txtExpertiseFilter = Utils.findRequiredViewAsType(source, R.id.txt_expertise_filter, "field 'txtExpertiseFilter'", TextView.class);
    target.selectExpertiseView = Utils.findRequiredView(source, R.id.select_expertise_layout, "field 'selectExpertiseView'");
    target.mDoctorsRecyclerView = Utils.findRequiredViewAsType(source, R.id.doctors_recycler_view, "field 'mDoctorsRecyclerView'", RecyclerView.class);
    target.mBottomProgressBar = Utils.findRequiredViewAsType(source, R.id.bottom_progress, "field 'mBottomProgressBar'", ProgressBar.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", GeometricProgressView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.mSwipeRefreshLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.notFoundView = Utils.findRequiredView(source, R.id.not_found_layout, "field 'notFoundView'");
    target.errorView = Utils.findRequiredView(source, R.id.error_layout, "field 'errorView'");
    target.imgErrorIcon = Utils.findRequiredViewAsType(source, R.id.img_error_icon, "field 'imgErrorIcon'", ImageView.class);
    target.txtErrorTitle = Utils.findRequiredViewAsType(source, R.id.txt_error_title, "field 'txtErrorTitle'", TextView.class);
    target.txtErrorDescription = Utils.findRequiredViewAsType(source, R.id.txt_error_description, "field 'txtErrorDescription'", TextView.class);
    target.btnRetry = Utils.findRequiredViewAsType(source, R.id.btn_retry, "field 'btnRetry'", Button.class);
    // The colours are resolved once from the root view's context, so they reflect that context's
    // theme and configuration at the moment of binding.
    Context context = source.getContext();
    target.blackColor = ContextCompat.getColor(context, R.color.colorBlack);
    target.accentColor = ContextCompat.getColor(context, R.color.colorAccent);
  }

  /**
   * Only view references are cleared; blackColor and accentColor are int values and keep their
   * values after unbind.
   */
  @Override
  @CallSuper
  public void unbind() {
    DoctorsFragment target = this.target;
    // Because target is cleared before the fields, a repeated unbind throws instead of clearing
    // the fields a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSearchView = null;
    target.mSwitchHaveTurns = null;
    target.selectCityView = null;
    target.txtCityFilter = null;
    target.txtExpertiseFilter = null;
    target.selectExpertiseView = null;
    target.mDoctorsRecyclerView = null;
    target.mBottomProgressBar = null;
    target.mProgressBar = null;
    target.mSwipeRefreshLayout = null;
    target.notFoundView = null;
    target.errorView = null;
    target.imgErrorIcon = null;
    target.txtErrorTitle = null;
    target.txtErrorDescription = null;
    target.btnRetry = null;
  }
}
