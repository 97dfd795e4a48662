/*
 * Loads one category list from the server with a Volley GET, keeps every row in items, and shows
 * in the RecyclerView only the rows whose name contains the search text. Each change of the query
 * gives the adapter a new filtered list, built from the full list. Tapping a row stores it in
 * MainPreferences through the setter for the category and closes the screen. The category from the
 * intent decides the toolbar title, the URL's last path segment and the preference that is
 * written.
 */
package ir.ixrito.banobatpatient;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import ir.ixrito.banobatpatient.connection.VolleySingleton;
import ir.ixrito.banobatpatient.databinding.ActivitySelectItemBinding;
import ir.ixrito.banobatpatient.extended.adapters.ItemsListAdapter;
import ir.ixrito.banobatpatient.models.Categories;
import ir.ixrito.banobatpatient.models.CommonModel;
import ir.ixrito.banobatpatient.models.Item;
import ir.ixrito.banobatpatient.storage.MainPreferences;
import ir.ixrito.banobatpatient.utils.Config;
import ir.ixrito.banobatpatient.utils.UrlHelper;
import ir.ixrito.banobatpatient.utils.VolleyErrorHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Lets the user pick one entry of a category list (a models.Categories value, given as the extra
 * ir.ixrito.patient.CATEGORY) that comes from the server; the search box narrows the rows by name.
 * The choice is stored in MainPreferences, where the screen that opened this one reads it on
 * resume, and this screen closes.
 */
public class SelectItemActivity extends AppCompatActivity {

    /**
     * The caller must supply this extra; category is used in string switches, which throw
     * NullPointerException on null.
     */
    private static final String KEY_CATEGORY = "ir.ixrito.patient.CATEGORY";

    /** Rows in the server's rank order, then by name. */
    private static final Comparator<CommonModel> COMPARATOR = new Comparator<CommonModel>() {
        @Override
        public int compare(CommonModel a, CommonModel b) {
            // A lower rank sorts first, and equal ranks fall back to name order. For example,
            // ranks 1 and 2 are ordered by rank, while two rank-1 rows are ordered by
            // String.compareTo on their names.
            int byRank = Integer.compare(a.getRank(), b.getRank());
            return byRank != 0 ? byRank : a.getName().compareTo(b.getName());
        }
    };

    private ActivitySelectItemBinding binding;
    private ItemsListAdapter adapter;
    /**
     * Holds every row received from the server; showMatching only reads it, so searching never
     * loses rows.
     */
    private final List<CommonModel> items = new ArrayList<>();
    private String category;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_select_item);
        category = getIntent().getStringExtra(KEY_CATEGORY);
        // getTitleId switches on category, so the extra must be read before this line.
        binding.toolbarTitle.setText(getTitleId());

        // Any row click goes straight to select, which stores the row and closes the screen.
        adapter = new ItemsListAdapter(this, COMPARATOR, new ItemsListAdapter.Listener() {
            @Override
            public void onCityModelClicked(CommonModel model) {
                select(model);
            }
        });
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        binding.recyclerView.setAdapter(adapter);

        binding.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling, since
                // filtering already happens on each text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                showMatching(newText);
                return true;
            }
        });

        requestItems();
    }

    /**
     * Any category other than the three named ones, insurances included, gets the insurance title.
     */
    private int getTitleId() {
        switch (category) {
            case Categories.CITIES:
                return R.string.select_city;
            case Categories.EXPERTISES:
                return R.string.select_expertise;
            case Categories.CLINIC_TYPES:
                return R.string.select_clinic_type;
            default:
                return R.string.select_insurance;
        }
    }

    /** Shows the rows whose name contains the query, ignoring case. */
    private void showMatching(String query) {
        // Both sides are lowercased with the default locale. An empty query is contained in every
        // name, so it shows all rows.
        String lowerQuery = query.toLowerCase();
        List<CommonModel> matching = new ArrayList<>();
        for (CommonModel item : items) {
            if (item.getName().toLowerCase().contains(lowerQuery)) {
                matching.add(item);
            }
        }
        adapter.edit().replaceAll(matching).commit();
        // Scrolls back to the top so the first match is visible after the list changes.
        binding.recyclerView.scrollToPosition(0);
    }

    private void requestItems() {
        binding.editProgressBar.setVisibility(View.VISIBLE);
        // The category string becomes the last path segment, for example category c gives HOST +
        // /api/public/categories/c.
        String url = UrlHelper.HOST + "/api/public/categories/" + category;
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        binding.editProgressBar.setVisibility(View.GONE);
                        // Rows are appended to items in server order. If one object lacks Id, Rank
                        // or Name, parsing stops there, the rows read before it stay, and the
                        // error is only printed.
                        try {
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject item = response.getJSONObject(i);
                                items.add(new CommonModel(item.getLong("Id"), item.getInt("Rank"), item.getString("Name")));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Reapplies whatever the user typed while the request was in flight,
                        // rather than showing every row.
                        showMatching(binding.searchView.getQuery().toString());
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        binding.editProgressBar.setVisibility(View.GONE);
                        // The toast text is the description that VolleyErrorHelper derives from
                        // the error.
                        Toast.makeText(SelectItemActivity.this, VolleyErrorHelper.getMessage(error).getDescription(), Toast.LENGTH_LONG).show();
                    }
                });
        // Uses the timeout from Config with Volley's default retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(
                Config.RequestsTimeOut,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    /** A city is kept as an Item, the other categories as the CommonModel itself. */
    private void select(CommonModel model) {
        MainPreferences preferences = new MainPreferences(this);
        switch (category) {
            case Categories.CITIES:
                // The long id is cast to int for Item, so only its low 32 bits are kept.
                preferences.setSelectedCity(new Item((int) model.getId(), model.getName()));
                break;
            case Categories.EXPERTISES:
                preferences.setSelectedExpertise(model);
                break;
            case Categories.CLINIC_TYPES:
                preferences.setSelectedClinicType(model);
                break;
            case Categories.INSURANCES:
                preferences.setSelectedInsurance(model);
                break;
        }
        // The activity finishes even when the category matches no case, and in that case nothing
        // is stored.
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
