/*
 * Lets the user choose an address and hands its Position back to the screen that opened it. Saved
 * picks are read from a cache file and listed newest first. Tapping the waiting row asks
 * LocationUtils for a device fix, which setLocation turns into a Location. Whichever way an
 * address is chosen, writeHistoryCache adds it to the history, dropping the oldest entry once five
 * are held, and writes the file. It then sets result code 200 with the Position and finishes. The
 * history list is newest first while shown and oldest first on disk, so the two reversals must
 * stay paired.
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

public class AdressSearchActivity extends BaseActivity {
    private TextView locationImg;
    private TextView waitingImg;
    private TextView tvTitle;
    private TextView tvName;
    private TextView tvAddress;
    private EditText etSearch;
    private TextView tvSearch;
    private LinearLayout llCurrentPosition;
    private ListView lvAddress;
    private LinearLayout llLocation;
    private RelativeLayout rlWaiting;
    private LocationAdapter poiAdapter=null;
    private String city;
    private Position position;
    private CacheFile mCacheFile;
    /**
     * The address last chosen or located; it stays null until a fix arrives or a row is tapped,
     * and writeHistoryCache ignores a null address.
     */
    private Location mLocation;
    /**
     * History as loaded from the cache file; showHistory reorders it newest first, and
     * writeHistoryCache undoes that before editing.
     */
    private List<Location> locations=null;
    private int loadIndex=0;

    /**
     * Starts this screen without asking for a result, so the Position set by writeHistoryCache
     * reaches a caller only when that caller opens the screen with startActivityForResult.
     */
    public static void startMe(Context context) {
        Intent intent=new Intent(context,AdressSearchActivity.class);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search);
        super.onCreate(savedInstanceState);
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Stops the location request started from the waiting row whenever this screen stops.
        LocationUtils.getInstence().stop();
    }
    @Override
    protected void initView() {
        etSearch=(EditText)this.findViewById(R.id.et_search);
        tvSearch=(TextView)this.findViewById(R.id.tv_search);
        tvName=(TextView)this.findViewById(R.id.tv_name);
        tvAddress=(TextView)this.findViewById(R.id.tv_address);
        llCurrentPosition=(LinearLayout)this.findViewById(R.id.ll_current_position);
        llLocation=(LinearLayout)this.findViewById(R.id.ll_location);
        rlWaiting=(RelativeLayout)this.findViewById(R.id.rl_waiting);
        waitingImg=(TextView)this.findViewById(R.id.waiting_img);
        locationImg=(TextView) this.findViewById(R.id.location_img);
        tvTitle=(TextView)this.findViewById(R.id.tv_title);
        lvAddress=(ListView)this.findViewById(R.id.lv_address);
        poiAdapter=new LocationAdapter(this);
        poiAdapter.setEmptyString(R.string.location_empty);
        lvAddress.setAdapter(poiAdapter);
    }

    @Override
    protected void initInstance() {
        mCacheFile=new CacheFile(mContext);
    }

    @Override
    protected void initData() {
        // Uses the city saved in preferences, falling back to a fixed default name when none is
        // stored.
        city=SharedPreferencesUtil.get(mContext,"city");
        if (TextUtils.isEmpty(city)){
            city="济南";
        }
        showHistory();
    }
    private void showHistory(){
        // The file holds entries oldest first, because writeHistoryCache appends new picks at the
        // end; reversing puts the newest at the top. A missing file or an empty list leaves the
        // adapter as it was.
        String addr=mCacheFile.readCache("historyAddr.json");
        if (addr!=null){
            locations = JsonUtility.fromJson(addr,new TypeToken<ArrayList<Location>>(){});
            if (locations!=null&&locations.size()>0&&locations.get(0)!=null){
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
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                if (charSequence.length() > 0) {

                } else {
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        etSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Enter only hides the keyboard; returning false lets the key event go on to the
                // field's normal handling.
                if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
                    mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                return false;
            }
        });
        tvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        rlWaiting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the location icon for the waiting indicator and starts a fix request; the
                // result arrives in setLocation.
                locationImg.setVisibility(View.GONE);
                waitingImg.setVisibility(View.VISIBLE);
                LocationUtils.getInstence().start(mContext, new LocationListener() {
                    @Override
                    public void onResultLocation(android.location.Location location) {
                        setLocation(location);
                    }
                });
            }
        });
        lvAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(poiAdapter.getItem(position) != null){
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                    // The tapped entry is taken from the adapter's list at the same position, then
                    // saved to history and returned to the caller.
                    mLocation=(Location) poiAdapter.getList().get(position);
                    writeHistoryCache(mLocation);

                }
            }
        });
        llLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                // Reuses the address built by setLocation; before any fix arrives mLocation is
                // null, so the tap only hides the keyboard.
                writeHistoryCache(mLocation);

            }
        });
    }

    protected void writeHistoryCache(Location location) {
        if (location!=null){
            if(locations==null||locations.isEmpty()){
                locations=new ArrayList<Location>();
                locations.add(location);
            }else{
                // Turns the newest-first display order back into the file's oldest-first order, so
                // index 0 is the oldest entry. With five stored entries A to E, choosing a new F
                // removes A and appends F, saving B to F. Choosing the existing C removes nothing
                // and saves the list unchanged.
                Collections.reverse(locations);
                if(locations.size()>=5&&!locations.contains(location)){
                    locations.remove(0);
                }
                // Duplicates are skipped by Location.equals (same name and coordinates).
                if(!locations.contains(location)){
                    locations.add(location);
                }
            }
            Gson gson = new Gson();
            String content = gson.toJson(locations);
            mCacheFile.writeCache("historyAddr.json", content);
            // This intent only carries the Position back as result data; setResult does not start
            // the class it names.
            Intent intent=new Intent(this,KitchenSearchActivity.class);
            Bundle bundle=new Bundle();
            bundle.putSerializable("Position",location.getPosition());
            intent.putExtras(bundle);
            // Every successful pick sets result code 200 and then finishes, so the screen closes
            // as soon as an address is saved.
            this.setResult(200,intent);
            this.finish();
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
     * A null fix only shows a failure toast. Otherwise a Location is built with just a position,
     * whose array holds longitude first and latitude second: a fix at latitude 36.6, longitude
     * 117.0 is stored as {117.0, 36.6}. It is then saved straight away, which finishes the screen.
     */
    private void setLocation(final android.location.Location location){
        if (location==null){
            ToastUtil.showToast(mContext,getString(R.string.location_fail));
        }else {
            mLocation=  new Location();
            position=  new Position();
            position.setLocation(new double[]{location.getLongitude(),location.getLatitude()});
            mLocation.setPosition(position);
            rlWaiting.setVisibility(View.GONE);
            waitingImg.setVisibility(View.GONE);
            llLocation.setVisibility(View.VISIBLE);
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
            writeHistoryCache(mLocation);
        }
    }
}
