/*
 * Lets the user pick a kitchen from a list and hands it back to the calling screen. On start it
 * takes a Position from the launching intent, or asks LocationUtils for a fix, then posts that
 * position to the recommend endpoint and lists a recently used kitchen followed by nearby ones.
 * Each edit of the search box posts the keyword to the search endpoint and puts the results as one
 * block at the top of the list. mOldSearchResults remembers that block so the next search or an
 * empty box can take exactly those rows off the front. Tapping the header's right text opens
 * AdressSearchActivity to choose another position, which reloads the recommendations.
 */
package com.ralbelia.client.kitchen;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ralbelia.client.R;
import com.ralbelia.client.base.application.HclzApplication;
import com.ralbelia.client.base.async.SanmiAsyncTask;
import com.ralbelia.client.base.bean.Kitchen;
import com.ralbelia.client.base.bean.Position;
import com.ralbelia.client.base.constant.ServerUrlConstant;
import com.ralbelia.client.base.location.LocationListener;
import com.ralbelia.client.base.location.LocationUtils;
import com.ralbelia.client.base.ui.BaseActivity;
import com.ralbelia.client.base.util.JsonUtility;
import com.ralbelia.client.base.util.PostHttpUtil;
import com.ralbelia.client.base.util.SharedPreferencesUtil;
import com.ralbelia.client.base.util.ToastUtil;
import com.ralbelia.client.base.view.WaitingDialogControll;
import com.ralbelia.client.kitchen.adapter.KitchenSearchAdapter;
import com.ralbelia.client.kitchen.adapter.KitchenSelectedListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 合伙人搜索
 */
public class KitchenSearchActivity extends BaseActivity implements TextWatcher {

    /**
     * Launches with no extras, so initData finds no "position" extra and takes the locating path.
     */
    public static void startMe(Context from) {
        Intent i = new Intent(from, KitchenSearchActivity.class);

        from.startActivity(i);
    }

    private RecyclerView rvKitchens;
    private LinearLayoutManager mManager;
    private KitchenSearchAdapter mAdapter;
    private ImageView ivCommHeadLeft;
    private TextView tvCommHeadRight;
    private ImageView ivCommHeadRight;
    private EditText etHehuoren;
    private Position mPosition;

    /**
     * Backing list handed to the adapter. A search block, when present, occupies its first
     * mOldSearchResults.size() entries, and the recommend results follow it.
     */
    private ArrayList<Kitchen> mKitchens = new ArrayList<Kitchen>();
    /**
     * The search block currently at the front of mKitchens, or null when none is shown. Only its
     * size is used to remove rows, so it must stay in step with what was actually inserted.
     */
    private ArrayList<Kitchen> mOldSearchResults;
    private double latitude;
    private double longitude;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_kitchen_search);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        rvKitchens = (RecyclerView) findViewById(R.id.rv_kitchens);
        tvCommHeadRight = (TextView) findViewById(R.id.txt_comm_head_rght);
        tvCommHeadRight.setVisibility(View.VISIBLE);
        ivCommHeadRight = (ImageView) findViewById(R.id.iv_comm_head_right);
        ivCommHeadRight.setVisibility(View.GONE);
        ivCommHeadLeft = (ImageView) findViewById(R.id.iv_comm_head_left);
        etHehuoren = (EditText) findViewById(R.id.et_hehuoren);

    }

    @Override
    protected void initInstance() {
        configMap= HclzApplication.getData();
        mManager = new LinearLayoutManager(mContext);
        // Selecting a row hides the keyboard first, so it does not stay open over the caller. It
        // then finishes with result code 300 and the kitchen in the "kitchen" extra.
        mAdapter = new KitchenSearchAdapter(mContext, new KitchenSelectedListener() {
            @Override
            public void onKitchenSelected(Kitchen kitchen) {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService   (Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etHehuoren.getWindowToken(), 0);

                Intent intent = new Intent();
                intent.putExtra("kitchen", kitchen);
                setResult(300, intent);
                finish();
            }
        });
        rvKitchens.setLayoutManager(mManager);
        rvKitchens.setAdapter(mAdapter);
        rvKitchens.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    protected void initData() {
        //地址
        Drawable rightDrawable = ContextCompat.getDrawable(mContext, R.drawable.list_back);
        // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
        // here from the drawable's minimum size.
        rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
        tvCommHeadRight.setCompoundDrawables(null, null, rightDrawable, null);
        mIntent = mContext.getIntent();
        if (mIntent == null) {
            tvCommHeadRight.setText("正在定位");
            showLoadingDialog();
            start();
        } else {
            // A position counts as usable only if its location array is present. Without it,
            // getKitchens could not build the coordinates, so the screen shows the locating text
            // and waits for a fix instead.
            mPosition = (Position) mIntent.getSerializableExtra("position");
            if (mPosition!=null&&mPosition.getLocation() != null) {
                tvCommHeadRight.setText(mPosition.getDistrict()==null?"":mPosition.getDistrict());
                showLoadingDialog();
                tvCommHeadRight.setText(TextUtils.isEmpty(mPosition.getDistrict())?"":mPosition.getDistrict());
                getKitchens();
            } else {
                tvCommHeadRight.setText("正在定位");
                showLoadingDialog();
                start();
            }
        }
    }

    private void start(){
        // The fix arrives through setLocation, which also handles a null location when locating
        // fails.
        LocationUtils.getInstence().start(mContext, new LocationListener() {
            @Override
            public void onResultLocation(Location location) {
                setLocation(location);
            }
        });
    }
    private void dissmissDialog(){
        WaitingDialogControll.dismissLoadingDialog();
    }
    private void showLoadingDialog(){
        WaitingDialogControll.showLoadingDialog(mContext);
        // Besides showing the dialog, this queues message 0x22b8 on handler for delivery after
        // 1000 * 30 = 30000 ms.
        handler.sendEmptyMessageDelayed(0x22b8, 1000*30);
    }

    @Override
    protected void initListener() {
        etHehuoren.addTextChangedListener(this);
        etHehuoren.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // An empty box gets a toast asking for keywords whatever the action was. Otherwise
                // only the search key runs the keyboard variant, which toasts when nothing is
                // found. Returning false leaves the action unconsumed, so the default editor
                // handling still runs.
                if(TextUtils.isEmpty(etHehuoren.getText()))
                    ToastUtil.showToast(mContext, "兄弟,写几个关键词吧!");
                else if (actionId==EditorInfo.IME_ACTION_SEARCH ){
                    requestKitchenWithKeywordsFromKeyboard();
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService   (Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etHehuoren.getWindowToken(), 0);
                }
                return false;
            }
        });
        tvCommHeadRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Request code 200 pairs with the check in onActivityResult, which also expects
                // result code 200 and a "Position" extra.
                startActivityForResult(new Intent(mContext, AdressSearchActivity.class), 200);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 200 && resultCode == 200) {
            Position position = (Position) data.getExtras().getSerializable("Position");
            if (position != null) {
                mPosition = position;
                // Location index 0 is longitude and index 1 is latitude, the same order
                // setLocation builds and getKitchens sends.
                SharedPreferencesUtil.save(mContext, "longitude", String.valueOf(position.getLocation()[0]));
                SharedPreferencesUtil.save(mContext, "latitude", String.valueOf(position.getLocation()[1]));
                // Clearing the block before setText matters because setText("") fires
                // onTextChanged. With mOldSearchResults already null, that callback removes
                // nothing, and getKitchens then rebuilds the whole list for the new position.
                mOldSearchResults=null;
                etHehuoren.setText("");
                // The header prefers the place name, falls back to the district, and shows an
                // empty string when both are empty.
                tvCommHeadRight.setText(TextUtils.isEmpty(mPosition.getName())? TextUtils.isEmpty(mPosition.getDistrict())?"":mPosition.getDistrict():mPosition.getName());
                getKitchens();
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {  }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // An emptied box drops the search block and leaves the recommend rows. Any non-empty
        // change sends a new search, so typing "abc" sends three requests: "a", "ab" and "abc".
        if(etHehuoren.getText().length()<1){
            if(mOldSearchResults!=null){
                for (Kitchen kitchen:mOldSearchResults){
                    mKitchens.remove(kitchen);
                    mAdapter.notifyItemRemoved(0);
                }
                mOldSearchResults=null;
            }
        }
        else {
            requestKitchenWithKeywords();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {  }

    @Override
    protected void onStop() {
        super.onStop();
        // Location updates are stopped whenever the screen leaves view; a fix that is still
        // pending then is asked for again in onRestart.
        LocationUtils.getInstence().stop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (mPosition == null) {
            start();
        }
    }

    private void requestKitchenWithKeywords(){
        // Each call starts from a fresh requestParams map. The body is prepareContents' base
        // object plus filter.name, which holds the trimmed box text.
        requestParams = new HashMap<>();
        try {
            JSONObject content = PostHttpUtil.prepareContents(configMap,mContext);
            JSONObject filter = new JSONObject();
            filter.put("name",etHehuoren.getText().toString()==null?"宋江":etHehuoren.getText().toString().trim());
            content.put("filter",filter);
            PostHttpUtil.prepareParams(requestParams,content.toString());
            // No waiting dialog is shown here, because this runs on every keystroke.
            sanmiAsyncTask.setIsShowDialog(false);
            sanmiAsyncTask.excutePosetRequest(ServerUrlConstant.CSHOP_SEARCH_QUERY.getShopMethod(), requestParams, new SanmiAsyncTask.ResultHandler() {
                @Override
                public void callBackForServerSuccess(String result) {
                    JsonObject obj = JsonUtility.parse(result);
                    if (obj != null) {
                        ArrayList<Kitchen> searchresults = (JsonUtility.fromJson(obj.get("shops"),new TypeToken<ArrayList<Kitchen>>(){}));
                        // An empty or missing "shops" array makes this variant remove the previous
                        // block, so the list falls back to the recommend rows.
                        if (searchresults==null||searchresults.size()==0){
                            if(mOldSearchResults!=null){
                                for (Kitchen kitchen:mOldSearchResults){
                                    // Removing index 0 once per old entry strips the block off the
                                    // front. For example, with a three-entry block,
                                    // [s1,s2,s3,r,n1] becomes [r,n1].
                                    mKitchens.remove(0);
                                    mAdapter.notifyItemRemoved(0);
                                }
                                mOldSearchResults=null;
                            }

                            return;
                        }
                        // The first result is marked with view type 1003, alongside the 1001 and
                        // 1002 that getKitchens gives to the first row of its groups.
                        searchresults.get(0).setViewType(1003);
                        if(mOldSearchResults!=null){
                            for (Kitchen kitchen:mOldSearchResults){
                                mKitchens.remove(0);
                                mAdapter.notifyItemRemoved(0);
                            }
                            mOldSearchResults=null;
                        }
                        // Inserting at 0 from the last result to the first keeps server order. For
                        // results [a,b], b goes in first and a second, giving [a,b,r,...].
                        for (int i = searchresults.size()-1;i>=0;i--) {
                            mKitchens.add(0,searchresults.get(i));
                            mAdapter.notifyItemInserted(0);
                            mManager.scrollToPosition(0);
                        }
                        mOldSearchResults = searchresults;

                        mAdapter.setData(mKitchens);
                    }
                }
            });
        } catch (JSONException e) {
            // A JSONException while building the body is rethrown unchecked, so it is not
            // swallowed.
            throw new RuntimeException(e);
        }
    }

    /**
     * Sends the same search as requestKitchenWithKeywords. The difference is that an empty result
     * leaves the current list untouched and shows a toast instead.
     */
    private void requestKitchenWithKeywordsFromKeyboard(){
        requestParams = new HashMap<>();
        try {
            JSONObject content = PostHttpUtil.prepareContents(configMap,mContext);
            JSONObject filter = new JSONObject();
            filter.put("name",etHehuoren.getText().toString()==null?"宋江":etHehuoren.getText().toString().trim());
            content.put("filter",filter);
            PostHttpUtil.prepareParams(requestParams,content.toString());
            sanmiAsyncTask.setIsShowDialog(false);
            sanmiAsyncTask.excutePosetRequest(ServerUrlConstant.CSHOP_SEARCH_QUERY.getShopMethod(), requestParams, new SanmiAsyncTask.ResultHandler() {
                @Override
                public void callBackForServerSuccess(String result) {
                    JsonObject obj = JsonUtility.parse(result);
                    if (obj != null) {
                        ArrayList<Kitchen> searchresults = (JsonUtility.fromJson(obj.get("shops"),new TypeToken<ArrayList<Kitchen>>(){}));
                        if (searchresults==null||searchresults.size()==0){
                            ToastUtil.showToast(mContext, "没有搜到任何店铺呢~");
                            return;
                        }
                        searchresults.get(0).setViewType(1003);
                        if(mOldSearchResults!=null){
                            for (Kitchen kitchen:mOldSearchResults){
                                mKitchens.remove(0);
                                mAdapter.notifyItemRemoved(0);
                            }
                            mOldSearchResults=null;
                        }
                        for (int i = searchresults.size()-1;i>=0;i--) {
                            mKitchens.add(0,searchresults.get(i));
                            mAdapter.notifyItemInserted(0);
                            mManager.scrollToPosition(0);
                        }
                        mOldSearchResults = searchresults;
                        mAdapter.setData(mKitchens);
                    }
                }
            });
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
    private void getKitchens() {
        try {

            JSONObject contentObj = PostHttpUtil.prepareContents(configMap,mContext);

            // mid and sessionid are added only when a non-empty value is stored.
            String mid = SharedPreferencesUtil.get(mContext, "mid");
            String sessionid = SharedPreferencesUtil.get(mContext, "sessionid");
            if (!TextUtils.isEmpty(mid)) {
                contentObj.put("mid", mid);
            }
            if (!TextUtils.isEmpty(sessionid)) {
                contentObj.put("sessionid", sessionid);
            }

            JSONObject positionObj = new JSONObject();
            JSONArray locationArray = new JSONArray();
            // Sent as [longitude, latitude], read from mPosition.getLocation(), which must be
            // non-null here. The same values are copied into the latitude and longitude fields.
            locationArray.put(mPosition.getLocation()[0]).put(mPosition.getLocation()[1]);
            latitude = mPosition.getLocation()[1];
            longitude = mPosition.getLocation()[0];
            positionObj.put("location", locationArray);
            positionObj.put("province", mPosition.getProvince());
            positionObj.put("city", mPosition.getCity());
            positionObj.put("district", mPosition.getDistrict());


            contentObj.put("position", positionObj);

            // Unlike the search methods, this does not create a new requestParams map before
            // filling it.
            PostHttpUtil.prepareParams(requestParams, contentObj.toString());

            sanmiAsyncTask.excutePosetRequest(ServerUrlConstant.CSHOP_RECOMMEND.getShopMethod(), requestParams, new SanmiAsyncTask.ResultHandler() {

                // Failures, an unserviced area and an unparsable body all only dismiss the dialog,
                // leaving the current list as it was.
                @Override
                public void callBackForServerFailed(String result) {
                    super.callBackForServerFailed(result);
                    dissmissDialog();
                }

                @Override
                protected void callBackForGetDataFailed(String result) {
                    super.callBackForGetDataFailed(result);
                    dissmissDialog();
                }

                @Override
                public void callBackForServerSuccess(String result) {
                    JsonObject obj = JsonUtility.parse(result);
                    if (obj == null) {
                        dissmissDialog();
                        return;
                    }

                    // "recent_use" becomes one kitchen and "lbs" a list. Either may be missing, in
                    // which case that group is simply left out.
                    Kitchen recentlyUsedkitchen = JsonUtility.fromJson(obj.get("recent_use"), Kitchen.class);
                    ArrayList<Kitchen> lbsKitchens = JsonUtility.fromJson(obj.get("lbs"), new TypeToken<ArrayList<Kitchen>>() {
                    });

                    if (mKitchens == null) {
                        mKitchens = new ArrayList<Kitchen>();
                    }

                    // The list is rebuilt from scratch with the recent kitchen first, then the
                    // nearby ones, so any search block from before is also gone and forgotten.
                    mKitchens.clear();
                    mOldSearchResults = null;

                    if (recentlyUsedkitchen != null) {
                        // View type 1001 marks the recent kitchen. 1002 marks only the first
                        // nearby kitchen, and the rest keep whatever type they parsed with.
                        recentlyUsedkitchen.setViewType(1001);
                        mKitchens.add(recentlyUsedkitchen);
                    }

                    if (lbsKitchens != null && lbsKitchens.size() != 0) {
                        lbsKitchens.get(0).setViewType(1002);
                        mKitchens.addAll(lbsKitchens);
                    }
                    showContent();
                }

                @Override
                public void callBackForNotServicedArea() {
                    dissmissDialog();
                }

                @Override
                public boolean callBackSessionError() {
                    // On a session error the request is built again from scratch, rereading mid
                    // and sessionid from SharedPreferences, and true is returned to the handler.
                    getKitchens();
                    return true;
                }
            });
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Called once the list is rebuilt. It closes the dialog and refreshes every row, since the
     * contents changed wholesale.
     */
    private void showContent() {
        dissmissDialog();
        mAdapter.setData(mKitchens);
        mAdapter.notifyDataSetChanged();
    }

    private void setLocation(final Location location) {
        // When locating fails, mPosition stays null, so onRestart will ask for a fix again.
        if (location == null) {
            WaitingDialogControll.dismissLoadingDialog();
            ToastUtil.showToast(mContext, getString(R.string.location_fail));
        } else {
            mPosition = new Position();
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            // Only the coordinates are set, in [longitude, latitude] order, so province, city and
            // district are whatever a new Position holds.
            mPosition.setLocation(new double[]{longitude, latitude});
            // The coordinates are also saved as strings under "latitude" and "longitude", the same
            // keys onActivityResult writes.
            SharedPreferencesUtil.save(mContext, "latitude", String.valueOf(location.getLatitude()));
            SharedPreferencesUtil.save(mContext, "longitude", String.valueOf(location.getLongitude()));
            getKitchens();
        }
    }

}
