/*
 * Drives a place-search screen in which typed text is first matched locally and then, when nothing
 * matches or the user asks, sent to a server request. Each text change is pushed into a debounced
 * stream that runs searchLocal on the main thread. An empty local result triggers searchOnServer,
 * whose response is cached through saveSearchResult and then read back with another local search.
 * The fields currentSearch, searchTerm and searching are shared by these paths to drop stale
 * results and avoid searching the same text twice, with a 10 s timeout falling back to local
 * results. Picking a row stores that address unless it is already saved, then closes the screen.
 */
package com.weather.forecast.daily.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.forecast.daily.R;
import com.weather.forecast.daily.ads.PlaceRepository;
import com.weather.forecast.daily.ads.WeatherUtils;
import com.weather.forecast.daily.data.AppModule;
import com.weather.forecast.daily.data.Preference;
import com.weather.forecast.daily.core.ui.ItemStateListener;
import com.weather.forecast.daily.adapter.SearchLocationAdapter;
import com.weather.forecast.daily.model.AddressSearch;
import com.weather.forecast.daily.model.AddressSearchResult;
import com.weather.forecast.daily.model.CommonCity;
import com.weather.forecast.daily.model.loc.Address;
import com.weather.forecast.daily.model.loc.LocSearchResult;
import com.weather.forecast.daily.network.NetworkRequester;
import com.weather.forecast.daily.network.RequestType;
import com.weather.forecast.daily.network.UrlBuilder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SearchLocationActivity extends BaseActivity implements ItemStateListener {

    /**
     * Shared by reference with each adapter built in refreshAddressList, so it is refilled with
     * clear and addAll rather than replaced.
     */
    private ArrayList<Address> listAddresses = new ArrayList<>();
    private View ll_search_container, progressbar_progress;
    private EditText et_search_location;
    private ListView lv_found_locations;
    private ImageView iv_clear_text;
    private TextView tv_recent_address_searched;
    private SearchLocationAdapter addressAdapter;
    /**
     * Holds the raw editor text, captured on every change. Late local results whose search text
     * differs from it are dropped.
     */
    private String currentSearch = "";
    /**
     * Holds the trimmed query last sent to the server. searchLocal returns early for exactly this
     * text, and it is emptied on timeout or once the matching response has been shown.
     */
    private String searchTerm = "";
    private boolean keyboardOpen = false;
    private io.reactivex.subjects.PublishSubject<String> searchSubject;
    /**
     * True from a server request until its matching response is handled or the timeout fires.
     * Whichever comes first clears it, so the other does nothing.
     */
    private boolean searching;
    private Handler timeoutHandler;

    /**
     * Calls finish directly, so the single-finish guard in BaseActivity does not apply here.
     */
    @Override
    public synchronized void onBackKeyPressed() {
        onBack();
    }


    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        // Seeding the famous-city data runs on a plain background thread alongside layout
        // inflation. A failure there is only logged and does not stop the screen from opening.
        new Thread() {
            public void run() {
                try {
                    loadFamousCities();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
        setContentView(R.layout.activity_search_location);

        applyStatusBarColor(R.color.temperature_color9);
        initViews();
    }

    public void loadFamousCities() {
        List<CommonCity> cities = AppModule.getInstance().getFamousCities(this);
        // Seeds only when the store returns null or an empty list, so later launches skip reading
        // the asset.
        if (cities == null || cities.isEmpty()) {
            String json = WeatherUtils.readCityAsset(this, "Famous_Cities");
            PlaceRepository.insertFamousCities(this, json);
        }
    }
    private void initViews() {
        ll_search_container = findViewById(R.id.ll_search_container);
        progressbar_progress = findViewById(R.id.progressbar_progress);
        iv_clear_text = findViewById(R.id.iv_clear_text);
        tv_recent_address_searched = findViewById(R.id.tv_recent_address_searched);
        et_search_location = findViewById(R.id.et_search_location);
        lv_found_locations = findViewById(R.id.lv_found_locations);
        tv_recent_address_searched.setVisibility(View.GONE);
        // Runs before the text watcher is attached, because onTextChanged pushes into
        // searchSubject and needs it to exist.
        setupSearchDebounce();
        setupKeyboardWatcher();
        iv_clear_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The clear button has three outcomes. With text, it clears the field. With no
                // text and the keyboard open, it hides the keyboard. With no text and the keyboard
                // closed, it goes back.
                if (et_search_location.getText().toString().isEmpty()) {
                    if (keyboardOpen) {
                        UtilsLib.hideKeyboard(SearchLocationActivity.this.asContext(), et_search_location);
                    } else {
                        onBackPressed();
                    }
                } else et_search_location.setText("");
            }
        });
        tv_recent_address_searched.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_recent_address_searched.setVisibility(View.GONE);
                UtilsLib.hideKeyboard(SearchLocationActivity.this.asContext(), et_search_location);
                // A tap on the recent-search label skips local matching and asks the server for
                // the trimmed text.
                searchOnServer(et_search_location.getText().toString().trim());
            }
        });
        et_search_location.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                currentSearch = et_search_location.getText().toString();
                // Emptying the field clears the list at once instead of going through the
                // debounce.
                if (et_search_location.getText().toString().isEmpty()) {
                    tv_recent_address_searched.setVisibility(View.GONE);
                    listAddresses.clear();
                    refreshAddressList();
                } else {
                    // Đẩy text vào bộ lọc thay vì searchLocal trực tiếp
                    searchSubject.onNext(et_search_location.getText().toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        et_search_location.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action behaves like tapping the recent-search label.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    tv_recent_address_searched.setVisibility(View.GONE);
                    UtilsLib.hideKeyboard(SearchLocationActivity.this.asContext(), et_search_location);
                    searchOnServer(et_search_location.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
        toolbar = findViewById(R.id.toolbar_main);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });

    }

    private void onBack() {
        finish();
    }

    private void setupSearchDebounce() {
        searchSubject = io.reactivex.subjects.PublishSubject.create();
        // Each new text restarts a 400 ms timer, and only the last value is passed on. For
        // example, typing p, pa and par within 400 ms of each other emits only par, 400 ms after
        // the last key. observeOn moves searchLocal and its view updates onto the main thread.
        searchSubject
                // Đợi người dùng gõ xong (trễ 400ms)
                .debounce(400, java.util.concurrent.TimeUnit.MILLISECONDS)
                // Thực hiện logic lọc dữ liệu ở luồng ngầm
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                // Hiển thị kết quả ở luồng chính (UI Thread)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<String>() {
                    @Override
                    public void accept(String query) {
                        // Null or empty values are dropped here; the empty case is already handled
                        // in onTextChanged.
                        if (query != null && !query.isEmpty()) {
                            // Đây là nơi result lọc được từ searchLocal sẽ nằm ở đây
                            searchLocal(query);
                        }
                    }
                });
    }

    private void setupKeyboardWatcher() {
        final View rootView = ll_search_container;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The keyboard is inferred from how much of the window the container does
                        // not cover. For example, a 2400 px window and a 1500 px container give
                        // 900 px, above the 200 px threshold, so keyboardOpen becomes true. The
                        // threshold is raw pixels, not dp.
                        int screenHeight = rootView.getRootView().getHeight();

                        int keypadHeight = screenHeight - rootView.getHeight();

                        // Nếu phần chiều cao bị chiếm lớn hơn 200px -> Bàn phím đang mở
                        if (keypadHeight > 200) {
                            keyboardOpen = true;
                        } else {
                            keyboardOpen = false;
                        }
                    }
                });
    }

    public void refreshAddressList() {

        // A new adapter is built over the same listAddresses on every refresh, and the list is
        // made visible even when it is empty.
        addressAdapter = new SearchLocationAdapter(this, listAddresses, this);
        lv_found_locations.setAdapter(addressAdapter);
        addressAdapter.notifyDataSetChanged();
        lv_found_locations.setVisibility(View.VISIBLE);
    }


    /**
     * Runs 10 s after a server search starts if no matching response has cleared searching. It
     * hides the progress bar, empties searchTerm so the local search is not skipped, and falls
     * back to it.
     */
    Runnable searchTimeout = new Runnable() {
        @Override
        public void run() {
            if (searching) {
                searching = false;
                DebugLog.loge("Time out search address");
                progressbar_progress.setVisibility(View.GONE);
                searchTerm = "";
                searchLocal(et_search_location.getText().toString().trim());
            }
        }
    };


    public void startSearchTimeout() {
        if (timeoutHandler == null) {
            // Created lazily with the no-argument constructor, which binds to the looper of the
            // thread that first calls this method.
            timeoutHandler = new Handler();
        }
        // Removing the pending callback first means only the most recent search keeps a live
        // timeout; a second search within 10 s restarts the window.
        timeoutHandler.removeCallbacks(searchTimeout);
        timeoutHandler.postDelayed(searchTimeout, 10000);
    }

    private void searchOnServer(String query) {
        // Without a connection only a toast is shown, so searching and the progress bar stay as
        // they were.
        if (WeatherUtils.isNetworkConnected(this)) {
            // Recorded so searchLocal can skip a local lookup for text already sent to the
            // server.
            searchTerm = query;
            progressbar_progress.setVisibility(View.VISIBLE);
            searching = true;
            DebugLog.loge("searchOnServer");
            String url = UrlBuilder.buildAddressUrl(query);
            NetworkRequester requester = new NetworkRequester();
            // The query travels with the request as its original query and comes back in
            // onSuccess, where it is compared with the current text.
            requester.sendTaggedRequest(url, "SEARCH_ADDRESS", true, this, RequestType.LOCATION_REQUEST, query);
            startSearchTimeout();
        } else {
            Toast.makeText(asContext(), getString(R.string.text_msg_network_not_found), Toast.LENGTH_LONG).show();
        }
    }

    private void searchLocal(String query) {
        // Skips text already sent to the server. For example, after a server search for paris, a
        // debounced paris is ignored until searchTerm is emptied. A debounced paris with a
        // trailing space still runs, because the text here is not trimmed.
        if (searchTerm.equals(query))
            return;
        DebugLog.loge("searchLocal");
        AppModule.getInstance().searchLocal(this, query, new AppModule.SearchLocalListener() {
            @Override
            public void onSuccess(String searchText, List<Address> addressList) {
                // Results for text the user has since changed are discarded.
                if (currentSearch.equals(searchText)) {

                    try {
                        listAddresses.clear();
                        // At most 50 rows are shown. For 73 matches, the first 50 are copied into
                        // a new list, so listAddresses does not hold a view of addressList.
                        if (addressList.size() >= 50) {
                            listAddresses.addAll(new ArrayList<>(addressList.subList(0, 50)));
                        } else listAddresses.addAll(addressList);
                        refreshAddressList();

                        // No local match falls back to the server with the same query and hides
                        // the recent-search label. Any match shows the label, so the user can
                        // still ask the server.
                        if (listAddresses.isEmpty()) {
                            tv_recent_address_searched.setVisibility(View.GONE);
                            searchOnServer(query);
                        } else tv_recent_address_searched.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        DebugLog.loge(e);
                    }

                }
            }
        });
    }

    private void saveSearchResult(String address, LocSearchResult data) {
        // Nothing is cached for an empty address or a response without results.
        if (address == null || address.isEmpty() || data == null || data.getResults() == null)
            return;
        AddressSearchResult search = new AddressSearchResult();
        // The cache key is the query passed through WeatherUtils.removeDiacritics rather than the
        // raw text.
        search.key = WeatherUtils.removeDiacritics(address);
        List<AddressSearch> addressList = new ArrayList<>();
        for (int i = 0; i < data.getResults().size(); i++) {
            // A result whose geometry chain throws inside this block is skipped, while the other
            // results are still saved.
            try {
                Address item = data.getResults().get(i);
                AddressSearch addressSearch = new AddressSearch();
                addressSearch.address_name = item.getFormatted_address();
                addressSearch.country_name = "";
                addressSearch.latitude = item.getGeometry().getLocation().getLat();
                addressSearch.longitude = item.getGeometry().getLocation().getLng();
                addressList.add(addressSearch);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        search.results = addressList;

        AppModule.getInstance().saveAddressSearched(SearchLocationActivity.this, search);
    }

    private LocSearchResult parseLocResult(String response) {
        try {
            Gson gson = new Gson();
            // Parsed in two steps, first to a generic JsonObject and then to LocSearchResult.
            // Malformed JSON is logged and turned into null, which makes onSuccess return early.
            JsonObject rootJson = gson.fromJson(response, JsonObject.class);
            Type resultType = new TypeToken<LocSearchResult>() {
            }.getType();
            return gson.fromJson(rootJson, resultType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onSuccess(RequestType type, String response, String query) {
        // The base implementation is a no-op.
        super.onSuccess(type, response, query);
        DebugLog.logd("searchText: " + query);

        if (type.equals(RequestType.LOCATION_REQUEST)) {
            LocSearchResult data = parseLocResult(response);
            if (data == null) {
                return;
            }
            saveSearchResult(query, data);
            // Results are shown only for the current text (spaces around it aside) and only while
            // searching is true; after the timeout has fired, a late response is cached but not
            // displayed.
            if (query.trim().equals(currentSearch.trim()) && searching) {
                searching = false;
                // Instead of showing the parsed response directly, the list is rebuilt from
                // AppModule.searchLocal on currentSearch once the response has been saved.
                AppModule.getInstance().searchLocal(this, currentSearch, new AppModule.SearchLocalListener() {
                    @Override
                    public void onSuccess(String searchText, List<Address> addressList) {
                        progressbar_progress.setVisibility(View.GONE);
                        tv_recent_address_searched.setVisibility(View.GONE);
                        // Clearing searchTerm lets a later local search run again for the same
                        // text.
                        searchTerm = "";
                        // Here the editor text must equal searchText exactly, without trimming,
                        // and the result is not capped at 50 as it is in searchLocal.
                        if (et_search_location.getText().toString().equals(searchText)) {

                            try {
                                listAddresses.clear();
                                listAddresses.addAll(addressList);
                                refreshAddressList();
                            } catch (Exception e) {
                                DebugLog.loge(e);
                            }

                            if (listAddresses.isEmpty()) {
                                // Only this server path tells the user about an empty result; an
                                // empty local result goes to the server instead.
                                UtilsLib.showToast(SearchLocationActivity.this.asContext(), getString(R.string.activity_search_msg_no_result));
                            }
                        }
                    }
                });
            }
        }

    }


    @Override
    public void onItemStateChanged(View view, int position, boolean state) {
        switch (view.getId()) {
            case R.id.ll_item_search:
                // The tapped address is compared, ignoring case, with the formatted address of
                // each saved one.
                List<Address> savedAddresses = Preference.getAddressList(asContext());
                boolean alreadySaved = false;
                if (savedAddresses != null) {
                    for (int i = 0; i < savedAddresses.size(); i++) {
                        if (savedAddresses.get(i).getFormatted_address() != null & listAddresses.get(position).getFormatted_address().equalsIgnoreCase(savedAddresses.get(i).getFormatted_address())) {
                            alreadySaved = true;
                            break;
                        }
                    }
                }
                // A new address is stored and returned under key_weather_added_address with
                // RESULT_OK. A duplicate just closes the screen without setting a result.
                if (!alreadySaved) {
                    Preference.addDataBase(asContext(), listAddresses.get(position));
                    Intent returnIntent = new Intent();
                    setResult(Activity.RESULT_OK, returnIntent);
                    returnIntent.putExtra("key_weather_added_address", listAddresses.get(position));
                }
                finish();
                break;
        }
    }
}
