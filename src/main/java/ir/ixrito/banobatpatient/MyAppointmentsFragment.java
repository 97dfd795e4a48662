/*
 * Shows the signed-in patient's appointments as a paged grid loaded from the server with Volley
 * form POSTs, and lets the patient cancel a pending appointment or rate a finished one. All
 * loading goes through RequestAppointments. Page 0 cancels requests still tagged with the list,
 * clears the static patientAppointmentList and rebinds a new adapter to it. Later pages, asked for
 * by the endless scroll listener, append to the same list. The adapter, both click handlers and
 * every response handler share that one list, and showProgress, showError and showNotFound switch
 * which of the list, spinner, error and empty layouts is visible. The user is read in onCreate,
 * which the lifecycle runs before onCreateView reads the user's name.
 */
package ir.ixrito.banobatpatient;

import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import ir.ixrito.banobatpatient.accountmanager.AccountUtils;
import ir.ixrito.banobatpatient.accountmanager.LoginActivity;
import ir.ixrito.banobatpatient.connection.VolleySingleton;
import ir.ixrito.banobatpatient.extended.CustomRecyclerViewItemTouchListener;
import ir.ixrito.banobatpatient.extended.EndlessRecyclerViewScrollListener;
import ir.ixrito.banobatpatient.extended.RecyclerViewItemClickListener;
import ir.ixrito.banobatpatient.extended.adapters.PatientAppointmentsRecyclerViewAdapter;
import ir.ixrito.banobatpatient.models.CurrentUser;
import ir.ixrito.banobatpatient.models.ErrorResult;
import ir.ixrito.banobatpatient.models.PatientAppointment;
import ir.ixrito.banobatpatient.storage.AuthPreferences;
import ir.ixrito.banobatpatient.storage.MainPreferences;
import ir.ixrito.banobatpatient.utils.Config;
import ir.ixrito.banobatpatient.utils.Utils;
import ir.ixrito.banobatpatient.utils.VolleyErrorHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import ir.ixrito.banobatpatient.utils.UrlHelper;

/**
 * Implementing OnRefreshListener lets the swipe layout call onRefresh on a pull-down gesture.
 */
public class MyAppointmentsFragment extends Fragment implements
		SwipeRefreshLayout.OnRefreshListener {
	// Searching layout elements
	View mSearchFilterView;

	/**
	 * The not-found and error layouts share the screen with the swipe layout and the central
	 * progress bar, and the three show* helpers keep just one of them visible.
	 */
	private View notFoundView;
	ProgressBar mProgressBar;
	ProgressBar mBottomProgressBar;

	private View errorView;
	private ImageView imgErrorIcon;
	private TextView txtErrorTitle;
	private TextView txtErrorDescription;
	private Button btnRetry;

	/**
	 * Loaded once in onCreate and then used for the title and for the token and national code of
	 * list requests; setAppointmentStatus reads a fresh copy from preferences instead.
	 */
	CurrentUser user;

	// Recycler View configration
	GridLayoutManager mGridLayoutManager;

	RecyclerView mAppointmentsRecyclerView;
	RecyclerView.Adapter mAppointmentsAdapter;
	RecyclerView.ItemAnimator mItemAnimator;
	private AuthPreferences mAuthPreferences;
	MainPreferences preferences;

	/**
	 * The KEY_ constants up to KEY_END_TIME, apart from the two date-range keys, are JSON field
	 * names read from each appointment object. KEY_DATE_FROM, KEY_DATE_TO, KEY_STATUS and
	 * KEY_DOCTOR_NAME are also form parameter names, which the list request sends as empty
	 * strings.
	 */
	public static final String KEY_RESERVATION_DATE = "ReservationDate";
	public static final String KEY_DATE = "Date";
	public static final String KEY_Time = "StartTime";
	public static final String KEY_Rate = "Rate";
	public static final String KEY_ID = "Id";
	public static final String KEY_DATE_FROM = "DateFrom";
	public static final String KEY_DATE_TO = "DateTo";
	public static final String KEY_STATUS = "Status";
	public static final String KEY_DOCTOR_NAME = "DoctorName";
	public static final String KEY_EXPERTISE_CATEGORY = "DoctorExpertiseCategory";
	public static final String KEY_DAY_OF_WEEK = "DayOfWeek";
	public static final String KEY_END_TIME = "EndTime";
	SwipeRefreshLayout mSwipeRefreshLayout;
	/**
	 * Being static, the list outlives a recreated fragment view, so onResume can rebind it without
	 * fetching. It also serves as the Volley tag that page-0 requests cancel by.
	 */
	private static List<PatientAppointment> patientAppointmentList = new ArrayList<>();
	/**
	 * Static as well, so it stays false after the first fetch for as long as the process lives.
	 */
	private static boolean isFirstRequest = true;
	/**
	 * Holds the page number most recently passed to RequestAppointments.
	 */
	private int page = 0;

	@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			try{
				// Sets the subtitle on the hosting activity's toolbar. If anything here throws,
				// the message is logged and the remaining fields keep their earlier values.
				Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.app_bar);
				TextView txtSubtitle = (TextView) toolbar.findViewById(R.id.toolbar_sub_title);
				txtSubtitle.setText("نوبت های من");
				mAuthPreferences = new AuthPreferences(getActivity());
				preferences = new MainPreferences(getActivity());
				user = mAuthPreferences.GetCurrentUser();
			}catch (Exception e){
				Log.e("Error",e.getMessage());
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater,
								 final ViewGroup container, final Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.fragment_my_appointments, container,
				false);
		mSearchFilterView = mView.findViewById(R.id.search_filter_row);
		mBottomProgressBar = (ProgressBar) mView.findViewById(R.id.bottom_progress);
		// The number of grid columns comes from Utils, computed for the current activity.
		mGridLayoutManager = new GridLayoutManager(getActivity(), Utils.CalculateColumnsForGridLayoutManager(getActivity()));
		mAppointmentsRecyclerView = (RecyclerView) mView.findViewById(R.id.appointments_recycler_view);
		mAppointmentsRecyclerView.setHasFixedSize(true);
		mItemAnimator = new DefaultItemAnimator();
		// Add and remove animations each run for 1000 ms.
		mItemAnimator.setAddDuration(1000);
		mItemAnimator.setRemoveDuration(1000);
		mAppointmentsRecyclerView.setItemAnimator(mItemAnimator);
		mAppointmentsRecyclerView.setLayoutManager(mGridLayoutManager);
		// A touch position indexes patientAppointmentList directly, which holds because every
		// adapter this class creates is built on that same list.
		mAppointmentsRecyclerView.addOnItemTouchListener(new CustomRecyclerViewItemTouchListener(
				getActivity(), mAppointmentsRecyclerView, new RecyclerViewItemClickListener() {
			@Override
			public void onClick(View view, int position) {
				PatientAppointment patientAppointment = patientAppointmentList.get(position);
				HandleAppointmentClick(patientAppointment);
			}

			@Override
			public void onLongClick(View view, int position) {
				PatientAppointment patientAppointment = patientAppointmentList.get(position);
				Toast.makeText(getActivity(), patientAppointment.getDoctorName(), Toast.LENGTH_SHORT).show();
			}
		}));

		// The scroll listener passes its own page counter. Any value above 0 makes
		// RequestAppointments append a page and show the bottom spinner.
		mAppointmentsRecyclerView
				.setOnScrollListener(new EndlessRecyclerViewScrollListener(
						mGridLayoutManager) {
					@Override
					public void onLoadMore(final int currentPage, final int totalItemsCount,
										   final RecyclerView recyclerView) {
						RequestAppointments(currentPage, false);
					}
				});
		mSwipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.mSwipeRefreshLayout);
		mSwipeRefreshLayout.setOnRefreshListener(this);

		notFoundView = mView.findViewById(R.id.not_found_layout);
		mProgressBar = (ProgressBar) mView.findViewById(R.id.progress_bar);

		errorView = mView.findViewById(R.id.error_layout);
		imgErrorIcon = (ImageView) mView.findViewById(R.id.img_error_icon);
		txtErrorTitle = (TextView) mView.findViewById(R.id.txt_error_title);
		txtErrorDescription = (TextView) mView.findViewById(R.id.txt_error_description);
		btnRetry = (Button) mView.findViewById(R.id.btn_retry);

		TextView txtTitle = (TextView) mView.findViewById(R.id.txt_user_name);
		txtTitle.setText("نوبت های " + user.getName());

		ImageView img_back = (ImageView) mView.findViewById(R.id.img_back);
		// The back image pops the fragment back stack only when it has entries; otherwise a tap
		// does nothing.
		img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getFragmentManager().getBackStackEntryCount() > 0) {
					getFragmentManager().popBackStack();
				}
			}
		});
		return mView;
	}

	/**
	 * Builds a menu from the appointment's status: 0 for pending, 1 for done and 2 for the value
	 * the cancel path sends. For status 1 with Rate 0 the menu has three items and index 2 opens
	 * the comment form. With Rate 4 it has two items, so index 2 cannot occur and no form can
	 * open.
	 */
	private void HandleAppointmentClick(final PatientAppointment patientAppointment) {
		final CharSequence[] finishStatus = {"انجام شد", "لغو نوبت", "انتقال", "جزییات"};
		// Rating is offered only for appointments that have not been rated yet
		final CharSequence[] finishWithRate = patientAppointment.getRate() == 0
				? new CharSequence[]{"جزییات", "حذف", "ثبت نظر"}
				: new CharSequence[]{"جزییات", "حذف"};
		final CharSequence[] canceledStatus = {"حذف"};
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		switch (patientAppointment.getStatus()){
			case 0:
				builder.setTitle("نوبت منتظر انجام");
				builder.setItems(finishStatus, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling needs a second confirmation. Only its positive button sends
						// status 2 for this appointment.
						if (which == 1) { // 1 is cancel value
							AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
							dialogBuilder.setTitle("لغو نوبت");
							dialogBuilder.setMessage("آیا میخواهید این نوبت را لغو نمایید؟")
									.setPositiveButton("لغو شود", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int i) {
									setAppointmentStatus(patientAppointment.getId(), 2);
											dialog.dismiss();
										}
									}).setNegativeButton("انصراف", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int i) {
									dialog.dismiss();
								}
							});
							dialogBuilder.show();
						}
					}
				});
				break;
			case 1:
				builder.setTitle("نوبت انجام شده");
				builder.setItems(finishWithRate, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 2) {
							// The comment form is a title-less dialog built from its own layout,
							// and the listener is attached once the dialog is shown.
							final Dialog commentFormDialog = new Dialog(getActivity());
							commentFormDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							commentFormDialog.setContentView(R.layout.send_comment_form_to_appointment);
							final EditText etComment = (EditText) commentFormDialog.findViewById(R.id.etComment);
							final RatingBar rbRate = (RatingBar) commentFormDialog.findViewById(R.id.rbRate);
							Button btnSendRate = (Button) commentFormDialog.findViewById(R.id.btnSendRate);
							commentFormDialog.show();
							btnSendRate.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// matches("") is true only for an empty field, so a comment of
									// spaces is still sent.
									if (etComment.getText().toString().matches("")) {
										Toast.makeText(getActivity().getApplicationContext(), "لطفا نظر خودرا وارد کنید", Toast.LENGTH_LONG).show();
									} else {
										// The rating is cast to int, which truncates, so 3.5 stars
										// is sent as 3.
										sendRateForDoctor(patientAppointment.getId(), etComment.getText()
												.toString(), (int) rbRate.getRating());
										commentFormDialog.dismiss();
									}

								}
							});
						}
					}
				});
				break;
			case 2:
				builder.setTitle("نوبت لغو شده");
				builder.setItems(canceledStatus, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {


					}
				});
				break;
		}
		// For a status outside 0 to 2, the builder is shown with neither a title nor items.
		builder.show();
	}

	/**
	 * Posts the new status as form fields with the bearer token, and reloads the list from page 0
	 * on success. The progress dialog cannot be cancelled, so it blocks the screen until either
	 * handler dismisses it.
	 */
	private void setAppointmentStatus(final int AppointmentId, final int Status) {
		CurrentUser user = mAuthPreferences.GetCurrentUser();
		final String saveUserToken = user.getAuthToken();
		final String saveNationalCode = user.getNationalCode();
		final ProgressDialog pd = ProgressDialog.show(getActivity(), "", "لطفا صبر کنید", false, false);

		StringRequest sRequest = new StringRequest(Request.Method.POST, UrlHelper.HOST + "/api/public/turns/" + "/setturnstatus",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						pd.dismiss();
						Toast.makeText(getActivity(), "بروزرسانی با موفقیت انجام شد", Toast.LENGTH_SHORT).show();
						// Reloaded from page 0, so the appointment shows its new status.
						RequestAppointments(0, false);
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				pd.dismiss();
				// The status-code toast is shown first and a type-specific toast follows, so a
				// server error can produce two toasts.
				if (error.networkResponse != null) {
					Toast.makeText(getActivity(), "Error Code: " + String.valueOf(error.networkResponse.statusCode), Toast.LENGTH_SHORT).show();
				}

				if (error instanceof TimeoutError) {
					Toast.makeText(getActivity(), "پاسخی از سرویس دهنده دریافت نشد", Toast.LENGTH_SHORT).show();

				} else if (error instanceof ServerError) {
					Toast.makeText(getActivity(), "خطایی در سرور رخ داده است", Toast.LENGTH_SHORT).show();
				} else if (error instanceof NoConnectionError | error instanceof NetworkError) {
					Toast.makeText(getActivity(),
							"خطا در برقراری ارتباط با سرویس دهنده", Toast.LENGTH_SHORT).show();
				} else if (error instanceof AuthFailureError) {
					Toast.makeText(
							getActivity(),
							"دسترسی غیرمجاز، لطفا برنامه را بسته و دوباره وارد شوید",
							Toast.LENGTH_SHORT).show();
				} else if (error instanceof ParseError) {
					Toast.makeText(getActivity(), "Parse Error", Toast.LENGTH_SHORT).show();
				} else if (error.networkResponse != null) {
					int statusCode = error.networkResponse.statusCode;
				}
			}
		}) {
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String>  params = new HashMap<>();
				params.put("Authorization", "Bearer " + saveUserToken);
				return params;
			}

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("AppointmentId", String.valueOf(AppointmentId));
				params.put("Status", String.valueOf(Status));
				params.put("NationalCode", saveNationalCode);
				return params;
			}

			@Override
			public String getBodyContentType() {
				return "application/x-www-form-urlencoded";
			}
		};
		// The timeout comes from Config. Retry count and backoff multiplier are Volley's defaults.
		int socketTimeout = Config.RequestsTimeOut;
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		sRequest.setRetryPolicy(policy);
		VolleySingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(sRequest);
	}


	/**
	 * Hides a central spinner left visible from before. On the first run, or when the shared list
	 * is empty, page 0 is fetched. Otherwise the cached rows are kept; a recreated RecyclerView
	 * has no adapter, so a new one is bound to the same list.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (mProgressBar.getVisibility() == View.VISIBLE)
			mProgressBar.setVisibility(View.GONE);

		if (isFirstRequest || patientAppointmentList.isEmpty())  {
			isFirstRequest = false;
			RequestAppointments(0, false);
		} else if (!patientAppointmentList.isEmpty()){
			if (mAppointmentsRecyclerView.getAdapter() == null) {
				mAppointmentsAdapter = new PatientAppointmentsRecyclerViewAdapter(patientAppointmentList, getActivity()
						.getApplication());
				mAppointmentsRecyclerView.setAdapter(mAppointmentsAdapter);
			}
			mAppointmentsAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * isRefresh is true so the full-screen spinner stays hidden; the swipe layout's own spinner
	 * stands in and is turned off by both response handlers.
	 */
	@Override
	public void onRefresh() {
		RequestAppointments(0, true);
	}

	/**
	 * Page 0 resets the scroll counter, list, adapter and error view before the request. A
	 * positive page shows only the bottom spinner. The URL carries the page size and page number,
	 * so with a page size of 10 from Config, page 2 posts to
	 * /api/patient/10/2/patientappointments.
	 */
	private void RequestAppointments(int currentPage, final boolean isRefresh) {
		page = currentPage;
		final String saveUserToken = user.getAuthToken();
		final String saveNationalCode = user.getNationalCode();

		if (currentPage == 0) {
			// An earlier page still on its way would end the refresh or fill the cleared list.
			VolleySingleton.getInstance(getActivity().getApplicationContext()).getRequestQueue().cancelAll(patientAppointmentList);
			// Resetting the listener's static counter makes the next scroll ask for page 1 again
			// rather than continue from an old count.
			EndlessRecyclerViewScrollListener.currentPage = 0;
			patientAppointmentList.clear();
			mAppointmentsAdapter = new PatientAppointmentsRecyclerViewAdapter(patientAppointmentList, getActivity()
					.getApplication());
			mAppointmentsRecyclerView.setAdapter(mAppointmentsAdapter);
			mAppointmentsAdapter.notifyDataSetChanged();
			mBottomProgressBar.setVisibility(View.GONE);
			// Passing false hides the error layout and blanks its texts; an icon id of 0 leaves
			// the image as it was.
			showError(false, 0, "", "");
			if (!isRefresh) showProgress(true);
		} else if (currentPage > 0)
			mBottomProgressBar.setVisibility(View.VISIBLE);

		String url = UrlHelper.HOST + "/api/patient/" + Config.PatientAppointmentsToLoadInPage + "/" + currentPage + "/patientappointments";
		StringRequest sRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						try {
							// Each array object becomes a PatientAppointment appended to the
							// shared list, and the adapter is notified after every item. If a
							// field is missing, the JSONException stops parsing and rows already
							// added stay in the list.
							JSONArray appointmentsArray = new JSONArray(response);
							if (appointmentsArray.length() >= 1) {
								for (int i = 0; i < appointmentsArray.length(); i++) {
									JSONObject appointmentObject = appointmentsArray.getJSONObject(i);

									int Id = appointmentObject.getInt(KEY_ID);
									String ReservationDate = appointmentObject.getString(KEY_RESERVATION_DATE);
									String Date = appointmentObject.getString(KEY_DATE);
									String Time = appointmentObject.getString(KEY_Time);
									int Rate = appointmentObject.getInt(KEY_Rate);
									String EndTime = appointmentObject.getString(KEY_END_TIME);
									int Status = appointmentObject.getInt(KEY_STATUS);
									String doctorName = appointmentObject.getString(KEY_DOCTOR_NAME);
									String expertiseCategory = appointmentObject.getString(KEY_EXPERTISE_CATEGORY);
									String dayOfWeek = appointmentObject.getString(KEY_DAY_OF_WEEK);

									PatientAppointment patientAppointment = new PatientAppointment(
											Id, ReservationDate, Date, Time, EndTime, Status, doctorName, expertiseCategory, dayOfWeek, Rate);
									patientAppointmentList.add(patientAppointment);

									mSwipeRefreshLayout.setVisibility(View.VISIBLE);
									mSwipeRefreshLayout.setEnabled(true);
									mAppointmentsRecyclerView.setVisibility(View.VISIBLE);
									mAppointmentsAdapter.notifyDataSetChanged();
								}
							} else {
								// An empty array shows the not-found layout only on page 0. An
								// empty later page just ends paging quietly.
								if (currentPage == 0) showNotFound(true);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs after parsing, whether or not it failed, so the spinners always
						// end.
						showProgress(false);
						mBottomProgressBar.setVisibility(View.GONE);
						if (mSwipeRefreshLayout.isRefreshing())
							mSwipeRefreshLayout.setRefreshing(false);
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mBottomProgressBar.setVisibility(View.GONE);
				showProgress(false);
				if (mSwipeRefreshLayout.isRefreshing())
					mSwipeRefreshLayout.setRefreshing(false);
				ErrorResult errorResult = new ErrorResult();

				// A 401 logs the user out; when LogOut returns true, a lock-icon message is set
				// and the login screen opens. Other status codes are mapped by VolleyErrorHelper.
				// Errors with no network response, such as a timeout, keep the default
				// ErrorResult.
				if (error != null && error.networkResponse != null) {
					if (error.networkResponse.statusCode == 401) {
						if (AccountUtils.LogOut(getActivity())) {
							errorResult = new ErrorResult(R.drawable.ic_action_lock, "خطای مجوز دسترسی",
									"زمان اعتبار مجوز دسترسی شما به پایان رسیده است. لطفا دوباره وارد سیستم شوید");
							Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
							startActivity(loginIntent);
						}
					} else
						errorResult = VolleyErrorHelper.getMessage(error);
				}
				showError(true, errorResult.getIconId(), errorResult.getTitle(), errorResult.getDescription());
				// Retry reloads from page 0 with the full-screen spinner.
				btnRetry.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						RequestAppointments(0, false);
					}
				});
			}
		}) {
			@Override
			protected Map<String, String> getParams() {

				Map<String, String> params = new HashMap<String, String>();
				params.put(KEY_DATE_FROM, "");
				params.put(KEY_DATE_TO, "");
				params.put(KEY_STATUS, "");
				params.put(KEY_DOCTOR_NAME, "");
				params.put("NationalCode", saveNationalCode);
				return params;
			}

			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> header = new HashMap<String, String>();
				header.put("Authorization", "Bearer " + saveUserToken);
				return header;
			}

			@Override
			public String getBodyContentType() {
				return "application/x-www-form-urlencoded";
			}
		};
		sRequest.setRetryPolicy(new DefaultRetryPolicy(
				Config.RequestsTimeOut,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// Tagged with the list it fills, so that the next page 0 can drop it.
		sRequest.setTag(patientAppointmentList);
		VolleySingleton.getInstance(getActivity().getApplicationContext())
				.addToRequestQueue(sRequest);
	}

	/**
	 * true hides the list, error, not-found and bottom spinner and shows the central spinner.
	 * false hides only the central spinner and leaves the others as they were, so callers must
	 * show the right layout themselves.
	 */
	private void showProgress(boolean isShow) {
		mSwipeRefreshLayout.setVisibility(isShow ? View.GONE : mSwipeRefreshLayout.getVisibility());
		mAppointmentsRecyclerView.setVisibility(isShow ? View.GONE : mAppointmentsRecyclerView.getVisibility());
		errorView.setVisibility(isShow ? View.GONE : errorView.getVisibility());
		notFoundView.setVisibility(isShow ? View.GONE : notFoundView.getVisibility());
		mProgressBar.setVisibility(isShow ? View.VISIBLE : View.GONE);
		mBottomProgressBar.setVisibility(isShow ? View.GONE : mBottomProgressBar.getVisibility());
	}

	/**
	 * true hides every other layout and shows the error. false hides only the error layout, and
	 * the texts are set either way.
	 */
	private void showError(boolean isShow, int iconId, String titleValue, String descriptionValue) {
		notFoundView.setVisibility(isShow ? View.GONE : notFoundView.getVisibility());
		mSwipeRefreshLayout.setVisibility(isShow ? View.GONE : mSwipeRefreshLayout.getVisibility());
		mProgressBar.setVisibility(isShow ? View.GONE : mProgressBar.getVisibility());
		mBottomProgressBar.setVisibility(isShow ? View.GONE : mBottomProgressBar.getVisibility());

		errorView.setVisibility(isShow ? View.VISIBLE : View.GONE);
		if (iconId != 0)
			imgErrorIcon.setImageResource(iconId);
		txtErrorTitle.setText(titleValue);
		txtErrorDescription.setText(descriptionValue);
	}

	/**
	 * Same pattern: true leaves only the not-found layout visible, and false hides just that
	 * layout.
	 */
	private void showNotFound(boolean isShow) {
		mSwipeRefreshLayout.setVisibility(isShow ? View.GONE : mSwipeRefreshLayout.getVisibility());
		errorView.setVisibility(isShow ? View.GONE : errorView.getVisibility());
		mProgressBar.setVisibility(isShow ? View.GONE : mProgressBar.getVisibility());
		mBottomProgressBar.setVisibility(isShow ? View.GONE : mBottomProgressBar.getVisibility());
		notFoundView.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	/**
	 * Sends the id, comment and rating as path segments of a GET; Uri.encode turns "very good"
	 * into "very%20good". The swipe spinner serves as the busy indicator and is ended by the
	 * page-0 reload that each handler starts.
	 */
	public void sendRateForDoctor(int id, String comment, int rate) {
		Log.e("body", comment);
		mSwipeRefreshLayout.setRefreshing(true);
		// The comment is sent as a path segment, so it is encoded
		String url = UrlHelper.HOST + "/api/patient/" + id + "/"
				+ Uri.encode(comment) + "/"
				+ rate + "/patientappointments";
		StringRequest sRequest = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {

					@Override

					public void onResponse(String response) {
						Log.e("rate response", response);
						// The screen may have been left while the rating was on its way.
						if (getActivity() == null) return;
						String successMessage = "خطا! لطفا دوباره تلاش کنید";
						// Both a bare Success body and one quoted as a JSON string count as
						// success.
						if (response.equals("\"Success\"") || response.equals("Success"))
							successMessage = "نظر شما ثبت شد";
						Toast.makeText(getActivity().getApplicationContext(), successMessage, Toast.LENGTH_SHORT).show();
						RequestAppointments(0, true);

					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("rate response err", String.valueOf(error.getMessage()));
				if (getActivity() == null) return;
				Toast.makeText(getActivity().getApplicationContext(), "خطا! لطفا دوباره تلاش کنید", Toast.LENGTH_SHORT).show();
				// On failure the list is reloaded from page 0 as a refresh, without the
				// full-screen progress bar.
				RequestAppointments(0, true);

			}
		});

		sRequest.setRetryPolicy(new DefaultRetryPolicy(
				Config.RequestsTimeOut,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// This request carries no tag, so a page-0 reload does not cancel it.
		VolleySingleton.getInstance(getActivity().getApplicationContext())
				.addToRequestQueue(sRequest);
	}
}
