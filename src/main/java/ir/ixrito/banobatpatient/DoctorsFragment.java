/*
 * Shows a paged, filterable grid of polyclinic doctors fetched from the server, and opens a
 * doctor's details when one is tapped. Filters come from three places: a city and expertise stored
 * in MainPreferences by a picker activity, a name typed into the search box, and a switch for
 * doctors with free turns. Filter changes, swipe refresh and retry call requestDoctors with page
 * 0, which clears the list and resets paging, while the scroll listener asks for later pages that
 * append. The list, the last submitted name, the switch state and the first-request flag are
 * static, so they outlive the fragment and let onResume show the cached list instead of reloading.
 */
package ir.ixrito.banobatpatient;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import ir.ixrito.banobatpatient.connection.NetChecker;
import ir.ixrito.banobatpatient.connection.VolleySingleton;
import ir.ixrito.banobatpatient.extended.CustomRecyclerViewItemTouchListener;
import ir.ixrito.banobatpatient.extended.EndlessRecyclerViewScrollListener;
import ir.ixrito.banobatpatient.extended.RecyclerViewItemClickListener;
import ir.ixrito.banobatpatient.extended.adapters.DoctorsRecyclerViewAdapter;
import ir.ixrito.banobatpatient.models.CommonModel;
import ir.ixrito.banobatpatient.models.CurrentUser;
import ir.ixrito.banobatpatient.models.Doctor;
import ir.ixrito.banobatpatient.models.ErrorResult;
import ir.ixrito.banobatpatient.models.Item;
import ir.ixrito.banobatpatient.storage.AuthPreferences;
import ir.ixrito.banobatpatient.storage.MainPreferences;
import ir.ixrito.banobatpatient.utils.Config;
import ir.ixrito.banobatpatient.utils.HealthCenter;
import ir.ixrito.banobatpatient.utils.Utils;
import ir.ixrito.banobatpatient.utils.VolleyErrorHelper;

import java.util.ArrayList;
import java.util.List;

import me.toptas.fancyshowcase.FancyShowCaseQueue;
import me.toptas.fancyshowcase.FancyShowCaseView;
import me.toptas.fancyshowcase.FocusShape;
import me.toptas.fancyshowcase.OnViewInflateListener;

import net.bohush.geometricprogressview.GeometricProgressView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import ir.ixrito.banobatpatient.utils.UrlHelper;

public class DoctorsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{
	
	/**
	 * Request codes passed to startActivityForResult for the picker; onActivityResult checks for
	 * both to mark the list for reloading.
	 */
	public int REQUEST_SELECTED_CITY = 0;
	public int REQUEST_SELECTED_EXPERTISE = 1;
	/**
	 * Static so it survives recreation. onResume reloads page 0 when it is true or the list is
	 * empty, then sets it false; onActivityResult sets it back to true after either picker
	 * returns.
	 */
	public static boolean isFirstRequest = true;
	/**
	 * Mirrors the switch; onResume writes it back into the switch so the filter survives the
	 * fragment being rebuilt.
	 */
	private static boolean onlyHaveTurns;
	/**
	 * The name the current results were requested with. requestDoctors sets it on each page 0,
	 * later pages reuse it, and onResume puts it back in the search box.
	 */
	private static String queryString = null;

	/**
	 * Shared backing list for every adapter this fragment creates, and also the tag of its network
	 * requests; positions from item clicks index straight into it.
	 */
	private static List<Doctor> doctorsList = new ArrayList<>();

	@BindView(R.id.mSwipeRefreshLayout) SwipeRefreshLayout mSwipeRefreshLayout;
	@BindView(R.id.recycler_doctors) RecyclerView mDoctorsRecyclerView;
	@BindView(R.id.bottom_progressbar) ProgressBar mBottomProgressBar;
	@BindView(R.id.link_content) View errorView;
	@BindView(R.id.not_found_content) View notFoundView;
	@BindView(R.id.img_error) ImageView imgErrorIcon;
	@BindView(R.id.txt_error_title) TextView txtErrorTitle;
	@BindView(R.id.txt_error_content) TextView txtErrorDescription;
	@BindView(R.id.btn_retry) Button btnRetry;
	@BindView(R.id.progressbar) GeometricProgressView mProgressBar;
	@BindView(R.id.sv_filter_doctors_by_name) SearchView mSearchView;
	@BindView(R.id.txt_city_filter) TextView txtCityFilter;
	@BindView(R.id.txt_expertise_filter) TextView txtExpertiseFilter;
	@BindView(R.id.select_city_filter) View selectCityView;
	@BindView(R.id.select_expertise_filter) View selectExpertiseView;
	@BindView(R.id.switch_only_have_turns) SwitchCompat mSwitchHaveTurns;

	GridLayoutManager mGridLayoutManager;
	/**
	 * Replaced by a new adapter over doctorsList on each page 0 request, and created in onResume
	 * when the cached list is shown without an adapter.
	 */
	RecyclerView.Adapter mDoctorsAdapter;
	RecyclerView.ItemAnimator mItemAnimator;

	FancyShowCaseView selectCityFancyShowCaseView, selectExpertiseFancyShowCaseView, haveTurnsFancyShowCaseView, searchByNameFancyShowCaseView;
	int blackColor, accentColor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			// The subtitle lives in the hosting activity's toolbar, so this needs the activity's
			// views to exist; any failure is only printed.
			Toolbar tb = (Toolbar) getActivity().findViewById(R.id.toolbar);
			TextView subTitle = (TextView) tb.findViewById(R.id.toolbar_sub_title);
			subTitle.setText(getResources().getString(R.string.polyclinics_doctors));
			preferences = new MainPreferences(getActivity());
			mAuthPreferences = new AuthPreferences(getActivity());
		}
		catch (NullPointerException npe) {
			npe.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
	{

		View rootView = inflater.inflate(R.layout.fragment_doctors, container, false);
		ButterKnife.bind(DoctorsFragment.this, rootView);

		// The column count depends on the device, as computed by Utils; the same manager drives
		// the endless scroll listener below.
		mGridLayoutManager = new GridLayoutManager(getActivity(), Utils.CalculateColumnsForGridLayoutManager(getActivity()));
		mDoctorsRecyclerView.setHasFixedSize(true);
		mItemAnimator = new DefaultItemAnimator();
		// Add and remove animations run for 1000 ms each.
		mItemAnimator.setAddDuration(1000);
		mItemAnimator.setRemoveDuration(1000);
		mDoctorsRecyclerView.setItemAnimator(mItemAnimator);
		mDoctorsRecyclerView.setLayoutManager(mGridLayoutManager);

		mDoctorsRecyclerView.addOnItemTouchListener(new CustomRecyclerViewItemTouchListener(getActivity(), mDoctorsRecyclerView, new RecyclerViewItemClickListener() {
			@Override
			public void onClick(View view, int position) {

				// The position is an index into the static doctorsList, which every adapter is
				// built on.
				Doctor selectedDoctor = doctorsList.get(position);

				preferences.setSelectedDoctor(selectedDoctor);

				// The details screen reads its choice from MainPreferences, so the doctor, a
				// service item with id 0, no hospital and the polyclinic health center are all
				// stored before it starts.
				Item selectedService = new Item(0, "خدمت");

				preferences.setSelectedHealthService(selectedService);
				preferences.setSelectedHospital(null);
				preferences.setCurrentHealthCenter(HealthCenter.POLYCLINIC);

				ImageView ivSharedElement = (ImageView) view.findViewById(R.id.img_doctor);
				Intent intent = new Intent(getActivity(), DoctorDetailsActivity.class);
				// Shared-element transitions need Lollipop or later; the doctor's image is paired
				// by the transition name string so it animates into the details screen, while
				// older versions simply start the activity.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
					ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), ivSharedElement, getString(R.string.doctors_image_trans));
					startActivity(intent, options.toBundle());
				} else {
					startActivity(intent);
				}

			}

			@Override public void onLongClick(View view, int position) {
				// A long press only shows the doctor's polyclinic address, which is an empty
				// string when the server sent null.
				Doctor selectedDoctor = doctorsList.get(position);
				Toast.makeText(getActivity(), selectedDoctor.getPolyclinicAddress(), Toast.LENGTH_SHORT).show();
			}
		}));

		// Asks for the next page as the user scrolls near the end, keeping the name of the page 0
		// it follows (not unsubmitted text) and the switch filter.
		mDoctorsRecyclerView.setOnScrollListener(new EndlessRecyclerViewScrollListener(mGridLayoutManager) {

			@Override
			public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
				requestDoctors(page, queryString, mSwitchHaveTurns.isChecked(), false);
			}
		});

		// When the switch is tapped, CompoundButton toggles it and fires this listener before the
		// click listener below, so onlyHaveTurns already holds the new state there. setChecked in
		// onResume fires only this listener, so restoring the value starts no request.
		mSwitchHaveTurns.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				onlyHaveTurns = isChecked;
			}
		});
		mSwitchHaveTurns.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				if (onlyHaveTurns)
				{

					Toast.makeText(getActivity(), "فقط نمایش پزشکان دارای نوبت خالی", Toast.LENGTH_LONG).show();
				}
				// Uses the text currently in the search box, submitted or not, and page 0 stores
				// it as the new queryString.
				requestDoctors(0, mSearchView.getQuery().toString(), mSwitchHaveTurns.isChecked(), false);
			}
		});

		mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Returning false leaves SearchView to perform its default submit handling. The
				// query is saved here, and page 0 saves it again.
				Toast.makeText(getActivity(), query, Toast.LENGTH_SHORT).show();
				queryString = query;
				requestDoctors(0, query, mSwitchHaveTurns.isChecked(), false);
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				return false;
			}
		});
		mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
			@Override
			public boolean onClose() {

				// Cleared first, then page 0 replaces it with whatever text the box still holds.
				queryString = null;
				requestDoctors(0, mSearchView.getQuery().toString(), mSwitchHaveTurns.isChecked(), false);
				return false;
			}
		});

		selectCityView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The category extra tells SelectItemActivity which list to offer; its result
				// reaches onActivityResult under REQUEST_SELECTED_CITY.
				Intent intent = new Intent(getActivity(), SelectItemActivity.class);
				intent.putExtra("ir.ixrito.patient.CATEGORY", "cities");
				startActivityForResult(intent, REQUEST_SELECTED_CITY);
			}
		});

		selectExpertiseView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Same picker, asked for expertises and answering under
				// REQUEST_SELECTED_EXPERTISE.
				Intent intent = new Intent(getActivity(), SelectItemActivity.class);
				intent.putExtra("ir.ixrito.patient.CATEGORY", "expertises");
				startActivityForResult(intent, REQUEST_SELECTED_EXPERTISE);
			}
		});

		// SwipeRefreshLayout
		mSwipeRefreshLayout.setOnRefreshListener(this);

		//ShowCaseView Help
		showCaseViewHelp();

		return rootView;
	}

	/**
	 * Builds four walkthrough overlays, for the city filter, the expertise filter, the switch and
	 * the search box, and queues them to show one after another. Each has a showOnce key, so the
	 * library skips an overlay already seen under that key. closeOnTouch(false) leaves the button
	 * in the custom view as the way to dismiss; its handler hides the overlay held in the matching
	 * field, which build assigns before the queue shows it.
	 */
	private void showCaseViewHelp() {
		selectCityFancyShowCaseView = new FancyShowCaseView.Builder(getActivity())
				.showOnce("SelectCityHelp")
				.focusOn(selectCityView)
				.customView(R.layout.filter_doctors_showcase_help_custom_view, new OnViewInflateListener() {
					@Override
					public void onViewInflated(@NonNull View view) {

						TextView helpDescriptionTextView = view.findViewById(R.id.txt_help_desc);
						TextView helpTitleTextView = view.findViewById(R.id.txt_help_title);
						Button btnGotIt = view.findViewById(R.id.btn_got_it);
						helpTitleTextView.setText(getString(R.string.what_city_doctors_you_want));
						helpDescriptionTextView.setText(getString(R.string.prompt_select_city_help));
						btnGotIt.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									selectCityFancyShowCaseView.hide();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				})
				.closeOnTouch(false)
				.build();
		selectExpertiseFancyShowCaseView = new FancyShowCaseView.Builder(getActivity())
				.showOnce("SelectExpertiseHelp")
				.focusOn(selectExpertiseView)
				.customView(R.layout.filter_doctors_showcase_help_custom_view, new OnViewInflateListener() {
					@Override
					public void onViewInflated(@NonNull View view) {

						TextView helpDescriptionTextView = view.findViewById(R.id.txt_help_desc);
						TextView helpTitleTextView = view.findViewById(R.id.txt_help_title);
						Button btnGotIt = view.findViewById(R.id.btn_got_it);
						helpTitleTextView.setText(getString(R.string.what_expertise_doctors_you_want));
						helpDescriptionTextView.setText(getString(R.string.prompt_select_expertise_help));
						btnGotIt.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									selectExpertiseFancyShowCaseView.hide();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				})
				.closeOnTouch(false)
				.build();
		haveTurnsFancyShowCaseView = new FancyShowCaseView.Builder(getActivity())
				.showOnce("OnlyHaveTurnsHelp")
				.focusOn(mSwitchHaveTurns)
				.customView(R.layout.filter_doctors_showcase_help_custom_view, new OnViewInflateListener() {
					@Override
					public void onViewInflated(@NonNull View view) {

						TextView helpDescriptionTextView = view.findViewById(R.id.txt_help_desc);
						TextView helpTitleTextView = view.findViewById(R.id.txt_help_title);
						Button btnGotIt = view.findViewById(R.id.btn_got_it);
						helpTitleTextView.setText(getString(R.string.only_doctors_with_only_have_turns));
						helpDescriptionTextView.setText(getString(R.string.prompt_enable_only_have_turn_doctors_help));
						btnGotIt.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									haveTurnsFancyShowCaseView.hide();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				})
				.closeOnTouch(false)
				.build();
		// The search box is wide, so it gets a rounded rectangle focus with a radius of 90 instead
		// of the default shape.
		searchByNameFancyShowCaseView = new FancyShowCaseView.Builder(getActivity())
				.showOnce("SearchByNameHelp")
				.focusOn(mSearchView)
				.focusShape(FocusShape.ROUNDED_RECTANGLE)
				.roundRectRadius(90)
				.customView(R.layout.filter_doctors_showcase_help_custom_view, new OnViewInflateListener() {
					@Override
					public void onViewInflated(@NonNull View view) {

						TextView helpDescriptionTextView = view.findViewById(R.id.txt_help_desc);
						TextView helpTitleTextView = view.findViewById(R.id.txt_help_title);
						Button btnGotIt = view.findViewById(R.id.btn_got_it);
						helpTitleTextView.setText(getString(R.string.you_know_doctor_name));
						helpDescriptionTextView.setText(getString(R.string.prompt_enter_doctor_name_to_search_help));
						btnGotIt.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									searchByNameFancyShowCaseView.hide();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				})
				.closeOnTouch(false)
				.build();

		// The queue shows the overlays in the order they are added.
		new FancyShowCaseQueue()
				.add(selectCityFancyShowCaseView)
				.add(selectExpertiseFancyShowCaseView)
				.add(haveTurnsFancyShowCaseView)
				.add(searchByNameFancyShowCaseView)
				.show();
	}


	@Override
	public void onResume()
	{

		super.onResume();
		// Filter labels are redrawn from preferences on each resume, so a city or expertise chosen
		// in the picker shows up here; with none chosen, a fixed label is shown.
		if (preferences.getSelectedCity() == null) {
			txtCityFilter.setText("شهر");
			txtCityFilter.setTextColor(blackColor);
		}
		else {
			txtCityFilter.setText(preferences.getSelectedCity().getName());
			txtCityFilter.setTextColor(accentColor);
		}

		if (preferences.getSelectedExpertise() == null)
		{
			CurrentUser currentUser = mAuthPreferences.GetCurrentUser();
			// A logged-in student with no expertise chosen gets a fixed expertise stored in
			// preferences, which requestDoctors then sends as the expertise filter.
			if (currentUser != null && currentUser.isStudent()) {
				CommonModel selectedExpertise = new CommonModel(2044L, 0, "مشاوره-رازی");
				preferences.setSelectedExpertise(selectedExpertise);
				txtExpertiseFilter.setText(preferences.getSelectedExpertise().getName());
				txtExpertiseFilter.setTextColor(accentColor);
			}
			else {
				txtExpertiseFilter.setText("تخصص");
				txtExpertiseFilter.setTextColor(blackColor);
			}
		}
		else {
			txtExpertiseFilter.setText(preferences.getSelectedExpertise().getName());
			txtExpertiseFilter.setTextColor(accentColor);
		}

		// Hides the central progress view if a resume finds it showing; a request started below
		// shows it again.
		if (mProgressBar.getVisibility() == View.VISIBLE) {
			mProgressBar.setVisibility(View.GONE);
		}

		// Restores the statics into the views. Passing false to setQuery does not submit, so no
		// search request starts here.
		mSearchView.setQuery(queryString, false);
		mSwitchHaveTurns.setChecked(onlyHaveTurns);

		// With a cached list and no pending reload, the adapter is only rebuilt if missing and
		// then refreshed, and the search box is expanded when a name was in use. Otherwise page 0
		// is requested, for example on the first resume or after a picker returned and set
		// isFirstRequest.
		if (!isFirstRequest && !doctorsList.isEmpty()) {

			if (mDoctorsRecyclerView.getAdapter() == null) {
				mDoctorsAdapter = new DoctorsRecyclerViewAdapter(doctorsList, getActivity().getApplication());
				mDoctorsRecyclerView.setAdapter(mDoctorsAdapter);
			}
			mDoctorsAdapter.notifyDataSetChanged();
			if (queryString != null && !queryString.isEmpty()) mSearchView.setIconified(false);
		}
		else {
			isFirstRequest = false;
			requestDoctors(0, mSearchView.getQuery().toString(), mSwitchHaveTurns.isChecked(), false);
		}


	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs before onResume when returning from the picker. resultCode is not read, so any
		// return from either picker makes onResume reload page 0.
		if (requestCode == REQUEST_SELECTED_CITY || requestCode == REQUEST_SELECTED_EXPERTISE) {
			isFirstRequest = true;
		}
	}

	@Override
	public void onPause() {

		super.onPause();
	}



	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onRefresh() {
		// Passing true skips the full-screen progress view, since the swipe layout shows its own
		// spinner, which the response or error handler stops.
		requestDoctors(0, mSearchView.getQuery().toString(), mSwitchHaveTurns.isChecked(), true);
	}

	// Declare Your Shared Preferences Here ...
	MainPreferences preferences;
	/**
	 * Read in onResume to check whether the current user is a student.
	 */
	AuthPreferences mAuthPreferences;

	/**
	 * Page 0 starts a fresh search. It drops the answers of earlier requests still on their way to
	 * the list, keeps its name for the later pages, resets the shared scroll-listener page, clears
	 * the list, attaches a new adapter and clears any error view. Pages above 0 append results and
	 * show only the bottom progress bar.
	 */
	private void requestDoctors(int page, final String name, final boolean haveTurns, boolean swipeToRefresh) {

		NetChecker net = new NetChecker(getActivity());
		// Without a network no request is queued, and the else branch reports the problem instead.
		if (net.isNetworkAvailable()) {

			String cityIdValue = "", expertiseIdValue = "";
			if (page == 0) {
				// Requests are tagged with the static list object, so this drops every earlier
				// page still in flight, from this or a former instance, before its answer can
				// append to the cleared list.
				VolleySingleton.getInstance(getActivity().getApplicationContext()).getRequestQueue().cancelAll(doctorsList);
				queryString = name;
				// The scroll listener keeps its page count in a static field, so it is reset here
				// so that paging starts over with the new results.
				EndlessRecyclerViewScrollListener.currentPage = 0;
				doctorsList.clear();
				mDoctorsAdapter = new DoctorsRecyclerViewAdapter(doctorsList, getActivity().getApplication());
				mDoctorsRecyclerView.setAdapter(mDoctorsAdapter);
				mDoctorsAdapter.notifyDataSetChanged();
				mBottomProgressBar.setVisibility(View.GONE);
				showError(false, 0, "", "");
				// A swipe refresh keeps its own spinner instead of the full-screen progress view.
				if (!swipeToRefresh) { showProgress(true); }
			}
			else if (page > 0) {
				mBottomProgressBar.setVisibility(View.VISIBLE);
			}
			// An unset city is sent as an empty string.
			if (preferences.getSelectedCity() != null) {
				cityIdValue = String.valueOf(preferences.getSelectedCity().getId());
			}

			// -1 marks that no expertise is chosen; in that case the expertise is sent as an empty
			// string, and so is an expertise whose id is -1.
			long expertiseIdLongValue = -1;
			if (preferences.getSelectedExpertise() != null) {
				expertiseIdLongValue = preferences.getSelectedExpertise().getId();
			}
			if (expertiseIdLongValue != -1) {
				expertiseIdValue = String.valueOf(expertiseIdLongValue);
			}

			// Post params to be sent to the server (including every doctor aspect, like city, expertise, name and etc) ...
			final String cityId = cityIdValue;
			final String expertiseId = expertiseIdValue;

			// Page size and page number go in the path: with a page size of 10 and page 2, the
			// path ends in /10/2.
			String requestUrl =
					UrlHelper.HOST + "/api/public/doctors/" + Config.DoctorsToLoadInPage + "/" + page;

			StringRequest postRequest = new StringRequest(Request.Method.POST, requestUrl,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								JSONArray jsonArrayResponse = new JSONArray(response);
								// Each parsed doctor is appended and the adapter notified at once,
								// so doctors appear one by one. The swipe layout and list are made
								// visible because page 0 hid them through showProgress.
								if (jsonArrayResponse.length() >= 1) {
									for (int i = 0; i < jsonArrayResponse.length(); i++) {

										JSONObject jsonDoctor = jsonArrayResponse.getJSONObject(i);
										String doctorName = jsonDoctor.getString(KEY_NAME);
										String profilePicUrl = jsonDoctor.getString(KEY_AVATAR);
										// Avatar holds a file name, which is joined to the
										// server's avatar folder to form the image URL.
										profilePicUrl = UrlHelper.HOST + "/Content/images/avatars/" + profilePicUrl;

										String address = jsonDoctor.getString(KEY_ADDRESS);
										// org.json returns the text null for a JSON null, so it is
										// turned into an empty string here and for the expertise
										// category.
										if (address.equals("null")) {
											address = "";
										}
										boolean havaAvailableTurn = jsonDoctor.getBoolean(KEY_HAVE_TURNS);

										String expertiseCategory = jsonDoctor.getString(KEY_EXPERTISE_CATEGORY);
										if (expertiseCategory.equals("null")) {
											expertiseCategory = "";
										}
										int serviceId = jsonDoctor.getInt(KEY_SERVICE_SUPPLY_ID);

										// City and LatLang are kept exactly as sent.
										String city = jsonDoctor.getString(KEY_CITY);

										String latLang = jsonDoctor.getString(KEY_LAT_LONG);

										ArrayList<String> expertiseList = new ArrayList<>();
										// Expertises is a JSON array of strings, copied in order.
										JSONArray jsonArrayExpertiseCollection = jsonDoctor.getJSONArray("Expertises");
										for (int j = 0; j < jsonArrayExpertiseCollection.length(); j++) {
											expertiseList.add(jsonArrayExpertiseCollection.getString(j));
										}

										Doctor doctor = new Doctor();
										doctor.setName(doctorName);
										doctor.setPolyclinicAddress(address);
										doctor.setAvatar(profilePicUrl);
										doctor.setHaveAvailableTurns(havaAvailableTurn);
										doctor.setExpertiseCategory(expertiseCategory);
										doctor.setServiceSupplyId(serviceId);
										doctor.setCity(city);
										doctor.setLatLang(latLang);
										doctor.setHealthCenter(HealthCenter.POLYCLINIC);
										doctor.setExpertises(expertiseList);

										doctorsList.add(doctor);
										mSwipeRefreshLayout.setVisibility(View.VISIBLE);
										mSwipeRefreshLayout.setEnabled(true);

										mDoctorsRecyclerView.setVisibility(View.VISIBLE);

										mDoctorsAdapter.notifyDataSetChanged();

									}
								} else {
									// there was no records, the count was 0
									if (page == 0) {
										showNotFound(true);
									}
								}

							} catch (JSONException e) {
								// A malformed entry stops the loop. Doctors parsed before it stay
								// in the list, and the indicators below are still hidden.
								e.printStackTrace();
							}
							// Stops every progress indicator whether or not parsing succeeded.
							showProgress(false);
							mBottomProgressBar.setVisibility(View.GONE);
							if (mSwipeRefreshLayout.isRefreshing()) {
								mSwipeRefreshLayout.setRefreshing(false);
							}
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					mBottomProgressBar.setVisibility(View.GONE);
					showProgress(false);
					if (mSwipeRefreshLayout.isRefreshing()) { mSwipeRefreshLayout.setRefreshing(false); }

					// Without a network response, as on a timeout, the default ErrorResult is
					// shown; otherwise VolleyErrorHelper builds the icon, title and text from the
					// error.
					ErrorResult errorResult = new ErrorResult();
					if (error != null && error.networkResponse != null) {
						errorResult = VolleyErrorHelper.getMessage(error);
					}
					// This replaces the list with the error view even when a later page failed.
					// Retry starts over from page 0 with the full-screen progress view.
					showError(true, errorResult.getIconId(), errorResult.getTitle(), errorResult.getDescription());
					btnRetry.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View v) {
							requestDoctors(0, mSearchView.getQuery().toString(), mSwitchHaveTurns.isChecked(), false);
						}
					});
				}
			}
			) {
				@Override
				public java.util.Map<String, String> getHeaders() throws AuthFailureError {
					// Adds no headers of its own.
					return super.getHeaders();
				}
				@Override
				protected java.util.Map<String, String> getParams() {
					java.util.Map<String, String> params = new java.util.HashMap<String, String>();
					// Form fields sent with the POST. The province is always empty, and the switch
					// goes as the text true or false.
					params.put(KEY_NAME, name);
					params.put(KEY_PROVINCE, "");
					params.put(KEY_CITY_ID, cityId);
					params.put(KEY_EXPERTISE, expertiseId);
					params.put(KEY_HAVE_TURNS, haveTurns ? "true" : "false");
					return params;
				}
				@Override
				public String getBodyContentType() {
					// Makes the body type match getParams, which Volley encodes as form fields.
					return "application/x-www-form-urlencoded";
				}
			};

			// Uses the configured timeout with Volley's default retry count and backoff
			// multiplier.
			postRequest.setRetryPolicy(new DefaultRetryPolicy(
					Config.RequestsTimeOut,
					DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			// Tagged with the list it fills, so that the next page 0 can drop it.
			postRequest.setTag(doctorsList);
			VolleySingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(postRequest);
		}
		else {
			// Offline on page 0, the error view shows a wifi-off icon and a retry that passes
			// swipeToRefresh as true, so no full-screen progress appears. A later page only shows
			// a toast and keeps the list.
			if (page == 0) {
				showError(true, R.drawable.ic_signal_wifi_off_black_24dp, "خطا در اتصال به اینترنت!", "دستگاه شما به اینترنت متصل نمی باشد.");
				btnRetry.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
						requestDoctors(0, mSearchView.getQuery().toString(), mSwitchHaveTurns.isChecked(), true);
					}
				});
			}
			else {
				Toast.makeText(getActivity(), "ارتباط اینترنت دستگاه شما قطع شده است", Toast.LENGTH_SHORT).show();
			}

		}

	}

	/**
	 * With true, hides the list, error, not-found and bottom bar views and shows the central
	 * progress view. With false, it only hides the central progress view and leaves the rest as
	 * they were, so callers must reveal content themselves, as the response handler does.
	 */
	private void showProgress(boolean show) {
		mSwipeRefreshLayout.setVisibility(show ? View.GONE : mSwipeRefreshLayout.getVisibility());
		mDoctorsRecyclerView.setVisibility(show ? View.GONE : mDoctorsRecyclerView.getVisibility());
		errorView.setVisibility(show ? View.GONE : errorView.getVisibility());
		notFoundView.setVisibility(show  ? View.GONE : notFoundView.getVisibility());
		mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);

		mBottomProgressBar.setVisibility(!show ? mBottomProgressBar.getVisibility() : View.GONE);
	}

	/**
	 * With true, shows the error view and hides the list, not-found view and both progress bars.
	 * With false, only the error view is hidden. An icon of 0 keeps the current image, while the
	 * title and text are always overwritten, so page 0 blanks them.
	 */
	private void showError (boolean show, int icon, String title, String resultSummary) {
		notFoundView.setVisibility(show ? View.GONE : notFoundView.getVisibility());
		mSwipeRefreshLayout.setVisibility(show ? View.GONE : mSwipeRefreshLayout.getVisibility());
		mProgressBar.setVisibility(show ? View.GONE : mProgressBar.getVisibility());
		mBottomProgressBar.setVisibility(show ? View.GONE : mBottomProgressBar.getVisibility());
		errorView.setVisibility(show ? View.VISIBLE : View.GONE);
		if (icon != 0) {
			imgErrorIcon.setImageResource(icon);
		}
		txtErrorTitle.setText(title);
		txtErrorDescription.setText(resultSummary);
	}

	/**
	 * With true, hides the swipe layout, error view and both progress bars and shows the not-found
	 * view. With false, only the not-found view is hidden.
	 */
	private void showNotFound (boolean show) {
		mSwipeRefreshLayout.setVisibility(show ? View.GONE : mSwipeRefreshLayout.getVisibility());
		errorView.setVisibility(show ? View.GONE : errorView.getVisibility());
		mProgressBar.setVisibility(show ? View.GONE : mProgressBar.getVisibility());
		mBottomProgressBar.setVisibility(show ? View.GONE : mBottomProgressBar.getVisibility());
		notFoundView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	// KEYs
	public static final String KEY_NAME = "Name";
	/**
	 * Field names shared by the form sent in getParams and the JSON read in onResponse; KEY_NAME
	 * and KEY_HAVE_TURNS are used in both directions.
	 */
	public static final String KEY_PROVINCE = "ProvinceId";
	public static final String KEY_CITY_ID = "CityId";
	public static final String KEY_EXPERTISE = "ExpertiseCatId";
	public static final String KEY_HAVE_TURNS = "HaveAvailableTurns";
	public static final String KEY_AVATAR = "Avatar";
	public static final String KEY_ADDRESS = "PolyclinicAddress";
	public static final String KEY_EXPERTISE_CATEGORY = "ExpertiseCategory";
	public static final String KEY_SERVICE_SUPPLY_ID = "ServiceSupplyId";
	public static final String KEY_CITY = "City";
	public static final String KEY_LAT_LONG = "LatLang";

}
