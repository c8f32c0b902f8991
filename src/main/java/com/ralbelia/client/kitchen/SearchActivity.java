/*
 * Lets the user pick a delivery location, either from a stored history of past picks or from a
 * fresh device location fix, and then hands the chosen position back to the main screen. initData
 * loads the history file into the list, newest first. A tap on a history row, a tap on the locate
 * row, or a successful fix all end in writeHistoryCache. That method saves the updated history,
 * starts MainActivity with the position and closes this screen. The in-memory list and the cache
 * file keep opposite orders, so showHistory and writeHistoryCache each reverse it. The location
 * request started from the waiting row is stopped in onStop.
 */
package com.ralbelia.client.kitchen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralbelia.client.MainActivity;
import com.ralbelia.client.R;
import com.ralbelia.client.base.bean.Location;
import com.ralbelia.client.base.bean.Position;
import com.ralbelia.client.base.location.LocationListener;
import com.ralbelia.client.base.location.LocationUtils;
import com.ralbelia.client.base.ui.BaseActivity;
import com.ralbelia.client.base.util.CacheFile;
import com.ralbelia.client.base.util.JsonUtility;
import com.ralbelia.client.base.util.SharedPreferencesUtil;
import com.ralbelia.client.base.util.ToastUtil;
import com.ralbelia.client.kitchen.adapter.LocationAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchActivity extends BaseActivity {

    private TextView tvSearch;
    private EditText etSearch;
    private ListView lvAddress;
    private TextView tvName;
    private TextView tvAddress;
    /**
     * Chosen location, set by a tapped history row or a location fix, and null until one of them
     * happens.
     */
    private Location mLocation;
    private Position position;
    private RelativeLayout rlWaiting;
    private LinearLayout llLocation;
    private TextView waitingImg;
    private TextView locationImg;
    private TextView tvTitle;
    private LocationAdapter poiAdapter = null;
    /**
     * History shown in the list, newest first after showHistory; writeHistoryCache reverses this
     * same list object back to file order before changing it.
     */
    private List<Location> locations = null;
    private LinearLayout llCurrentPosition;
    private String city;

    private int loadIndex = 0;
    private CacheFile mCacheFile;

    public static void startMe(Context mContext) {
        Intent in = new Intent(mContext, SearchActivity.class);
        mContext.startActivity(in);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the location request started from the waiting row, so updates do not keep running
        // after the screen leaves view.
        LocationUtils.getInstence().stop();
    }


    @Override
    protected void initView() {
        etSearch = (EditText) findViewById(R.id.et_search);
        tvSearch = (TextView) findViewById(R.id.tv_search);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        llCurrentPosition = (LinearLayout) findViewById(R.id.ll_current_position);

        llLocation = (LinearLayout) findViewById(R.id.ll_location);
        rlWaiting = (RelativeLayout) findViewById(R.id.rl_waiting);
        waitingImg = (TextView) findViewById(R.id.waiting_img);
        locationImg = (TextView) findViewById(R.id.location_img);

        tvTitle = (TextView) findViewById(R.id.tv_title);
        lvAddress = (ListView) findViewById(R.id.lv_address);
        poiAdapter = new LocationAdapter(this);
        poiAdapter.setEmptyString(R.string.location_empty);
        lvAddress.setAdapter(poiAdapter);


    }

    @Override
    protected void initInstance() {
        mCacheFile = new CacheFile(mContext);
    }

    @Override
    protected void initData() {
        // Falls back to a fixed city when the stored value is missing or empty.
        city = SharedPreferencesUtil.get(mContext, "city");
        if (TextUtils.isEmpty(city)) {
            city = "济南";
        }
        showHistory();
    }

    private void showHistory() {

        // A null result leaves the list and the adapter untouched.
        String historyAddr = mCacheFile
                .readCache("historyAddr.json");
        if (historyAddr != null) {
            locations = JsonUtility.fromJson(
                    historyAddr, new TypeToken<ArrayList<Location>>() {
                    });
            // The list is shown only when it is non-empty and its first element parsed to a
            // non-null entry; otherwise the adapter keeps what it had and locations stays in file
            // order.
            if (locations != null && locations.size() > 0
                    && locations.get(0) != null) {
                // The file stores the oldest entry first because writeHistoryCache appends, so
                // reversing puts the latest pick at the top; for example, file order A, B, C shows
                // as C, B, A.
                Collections.reverse(locations);
                poiAdapter.clear();
                poiAdapter.addAll(locations);
                poiAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    protected void initListener() {
        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (s.length() <= 0) {

                    return;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        etSearch.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning false lets the key event continue to the EditText after the keyboard
                // is hidden.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                return false;
            }
        });
        tvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search button only hides the keyboard and does not change the list.
                InputMethodManager imm = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));

                imm.hideSoftInputFromWindow(getCurrentFocus()
                                .getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });


        rlWaiting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationImg.setVisibility(View.GONE);
                waitingImg.setVisibility(View.VISIBLE);
                // Shows the waiting icon in place of the locate icon and starts a location
                // request; each result goes to setLocation, which also handles a null one.
                LocationUtils.getInstence().start(mContext, new LocationListener() {

                    @Override
                    public void onResultLocation(
                            android.location.Location location) {

                        setLocation(location);

                    }
                });

            }
        });



        lvAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
                if (poiAdapter.getItem(position) != null) {
                    InputMethodManager imm = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));

                    imm.hideSoftInputFromWindow(
                            getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    // Reads the entry at the same index from the adapter's list, then saves it,
                    // which also leaves the screen.
                    mLocation = (Location) poiAdapter.getList().get(position);
                    writeHistoryCache(mLocation);
                }
            }
        });

        llLocation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager imm = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));

                imm.hideSoftInputFromWindow(
                        getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                // Uses the location from the last fix; while mLocation is null, writeHistoryCache
                // does nothing and the screen stays open.
                writeHistoryCache(mLocation);
            }
        });
    }

    /**
     * Saves location into the history of at most five entries and returns to MainActivity. A null
     * location is ignored, with no save and no navigation. An entry already present, as judged by
     * Location's equals, is neither added again nor moved to the end.
     */
    protected void writeHistoryCache(Location location) {
        if (location != null) {
            if (locations != null && !locations.isEmpty()) {
                // Turns the newest-first display order back into file order, oldest first, so
                // index 0 is the oldest entry and new entries go at the end.
                Collections.reverse(locations);
                // Dropping the oldest entry before adding keeps the list at five. For example,
                // five entries leave four, and the new one makes five. Nothing is dropped when
                // location is already present.
                if (locations.size() >= 5 && !locations.contains(location)) {
                    locations.remove(0);
                }
                if (!locations.contains(location)) {
                    locations.add(location);
                }
            } else {
                locations = new ArrayList<Location>();
                locations.add(location);
            }

            // The whole list is serialized each time, not just the new entry.
            Gson gson = new Gson();
            String content = gson.toJson(locations);
            mCacheFile.writeCache("historyAddr.json",
                    content);

            Intent i = new Intent(this, MainActivity.class);
            // With CLEAR_TOP, a MainActivity already in the task is reused, and the activities
            // above it, including this one, are closed.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            Bundle bundle = new Bundle();
            // The position travels as a Serializable extra under "Position", together with the
            // name of the fragment to open.
            bundle.putSerializable("Position", location.getPosition());
            bundle.putString("fragment", "KitchenFragment");
            i.putExtras(bundle);
            startActivity(i);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Handles a location fix. A null fix only shows a failure toast and leaves the waiting icon
     * visible. Any other fix builds a Location that carries only the coordinates and saves it at
     * once.
     */
    private void setLocation(android.location.Location location) {
        if (location == null) {
            ToastUtil.showToast(mContext, getString(R.string.location_fail));
        } else {

            mLocation = new Location();
            position = new Position();
            // Coordinates are stored longitude first, then latitude; for example, a fix at
            // latitude 36.6 and longitude 117.0 gives {117.0, 36.6}.
            position.setLocation(new double[]{location.getLongitude(), location.getLatitude()});
            mLocation.setPosition(position);
            rlWaiting.setVisibility(View.GONE);
            waitingImg.setVisibility(View.GONE);
            llLocation.setVisibility(View.VISIBLE);
            InputMethodManager imm = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));

            imm.hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);

            writeHistoryCache(mLocation);
        }

    }
}
