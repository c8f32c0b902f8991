/*
 * Lets the user choose an entry from a list that starts from the device location and can be
 * narrowed by a name search. A position comes either from LocationUtils when the screen opens, or
 * from AdressSearchActivity when the header label is tapped. Each new position is saved to shared
 * preferences and triggers getKitchens, which rebuilds the list from a recently used entry and
 * nearby entries. Search results are laid as a block at the head of the same list, and
 * mOldSearchResults records that block so it can be swapped out or removed. Picking any entry
 * opens KitchenActivity with its cid and title and closes this screen.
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

public class KitchenSelectActivity extends BaseActivity implements TextWatcher {
    private KitchenSearchAdapter mAdapter;
    private LinearLayoutManager mManager;
    /**
     * Backing list handed to the adapter through setData. While mOldSearchResults is non-null, its
     * first entries are that search block and the recommended entries follow.
     */
    private ArrayList<Kitchen> mKitchens = new ArrayList<>();
    private RecyclerView rvKitchens;
    private TextView tvCommHeadRight;
    private ImageView ivCommHeadRight;
    private ImageView ivCommHeadLeft;
    /**
     * Null until a location fix or a picked address arrives. getKitchens dereferences it, so it
     * must be set before that call.
     */
    private Position mPosition;
    private EditText etHehuoren;
    /**
     * The search block now at the head of mKitchens, or null when there is none. Its size is the
     * number of leading entries to remove when the block is replaced or cleared.
     */
    private ArrayList<Kitchen> mOldSearchResults;

    /**
     * Launches with no extras, because the screen obtains its own position after it starts.
     */
    public static void startMe(Context context) {
        Intent intent = new Intent(context, KitchenSelectActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before the super call so the layout is already in place for any view lookups made
        // while the base class initialises.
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
        // Shared application data that PostHttpUtil.prepareContents reads for every request built
        // here.
        configMap = HclzApplication.getData();
        mManager = new LinearLayoutManager(mContext);
        // On a pick, the keyboard is hidden, cid and title go to KitchenActivity as extras, and
        // finish removes this screen from the back stack.
        mAdapter = new KitchenSearchAdapter(mContext, new KitchenSelectedListener() {
            @Override
            public void onKitchenSelected(Kitchen kitchen) {
                InputMethodManager imm = (InputMethodManager) mContext
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etHehuoren.getWindowToken(), 0);
                Intent intent = new Intent(mContext, KitchenActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("cid", kitchen.getCid());
                bundle.putString("title", kitchen.getTitle());
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }
        });
        rvKitchens.setLayoutManager(mManager);
        rvKitchens.setAdapter(mAdapter);
        rvKitchens.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    protected void initData() {
        // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set by
        // hand from its minimum size.
        Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.list_back);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvCommHeadRight.setCompoundDrawables(null, null, drawable, null);
        // Placeholder label that stays until onActivityResult writes a position name; a fix from
        // setLocation does not change it.
        tvCommHeadRight.setText("正在定位");
        // The dialog opens before location starts. It is closed by setLocation when no fix comes,
        // or by the getKitchens callbacks.
        showLoadingDialog();
        LocationUtils.getInstence().start(mContext, new LocationListener() {

            @Override
            public void onResultLocation(Location location) {
                setLocation(location);
            }
        });
    }

    private void dissmissDialog() {
        WaitingDialogControll.dismissLoadingDialog();
    }

    private void showLoadingDialog() {
        WaitingDialogControll.showLoadingDialog(mContext);
        // Also posts message 8888 to the inherited handler with a 30 000 ms delay.
        handler.sendEmptyMessageDelayed(8888, 30000);
    }

    @Override
    protected void initListener() {
        // Every text change reaches onTextChanged, so each keystroke can send a search request.
        etHehuoren.addTextChangedListener(this);

        etHehuoren.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The empty check runs first, so the search key with no text only shows a toast.
                // Returning false leaves the editor's default action handling in place.
                if (TextUtils.isEmpty(etHehuoren.getText())) {

                    ToastUtil.showToast(mContext, "兄弟,写几个关键词吧!");
                } else if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    requestKitchenWithKeywordsFromKeyboard();
                    InputMethodManager imm = (InputMethodManager) mContext
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etHehuoren.getWindowToken(), 0);
                }
                return false;
            }

        });
        tvCommHeadRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 200 is the one onActivityResult matches.
                startActivityForResult(new Intent(mContext, AdressSearchActivity.class), 200);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and the result code must be 200. Any other result, such as a
        // cancel, leaves the current position and list untouched.
        if (requestCode == 200 && resultCode == 200) {
            Position position = (Position) data.getExtras().getSerializable("Position");
            if (position != null) {
                mPosition = position;
                // Index 0 is stored as longitude and index 1 as latitude, the same order
                // setLocation builds.
                SharedPreferencesUtil.save(mContext, "longitude", String.valueOf(position.getLocation()[0]));
                SharedPreferencesUtil.save(mContext, "latitude", String.valueOf(position.getLocation()[1]));
                // The label falls back from name to district, then to an empty string.
                tvCommHeadRight.setText(TextUtils.isEmpty(mPosition.getName()) ? (TextUtils
                        .isEmpty(mPosition.getDistrict()) ? "" : mPosition.getDistrict()) : mPosition.getName());
                // Cleared before setText, so the onTextChanged fired by clearing the field finds
                // no block and removes nothing. getKitchens then rebuilds the list anyway.
                mOldSearchResults = null;
                etHehuoren.setText("");
                getKitchens();
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // An empty field removes the search block. Any non-empty text, even one character, sends a
        // new search.
        if (etHehuoren.getText().length() < 1) {
            // Keyword cleared: drop the previous search results from the top of the list
            if (mOldSearchResults != null) {
                for (Kitchen kitchen : mOldSearchResults) {
                    mKitchens.remove(kitchen);
                    mAdapter.notifyItemRemoved(0);
                }
                mOldSearchResults = null;
            }
        } else {
            requestKitchenWithKeywords();
        }
    }

    /**
     * Posts the trimmed field text as filter.name. A non-empty reply replaces the current search
     * block. An empty reply removes the block, leaving only the recommended entries.
     */
    private void requestKitchenWithKeywords() {
        requestParams = new HashMap<>();
        try {
            JSONObject contentObject = PostHttpUtil.prepareContents(configMap, mContext);
            JSONObject filter = new JSONObject();
            filter.put("name", etHehuoren.getText().toString() == null ? "宋江" : etHehuoren.getText().toString().trim());
            contentObject.put("filter", filter);
            PostHttpUtil.prepareParams(requestParams, contentObject.toString());
            // Searches fired while typing run without the loading dialog.
            sanmiAsyncTask.setIsShowDialog(false);
            sanmiAsyncTask.excutePosetRequest(ServerUrlConstant.CSHOP_SEARCH_QUERY.getShopMethod(), requestParams,
                    new SanmiAsyncTask.ResultHandler() {
                        @Override
                        public void callBackForServerSuccess(String result) {
                            JsonObject jsonObject = JsonUtility.parse(result);
                            if (jsonObject != null) {
                                ArrayList<Kitchen> searchresults = JsonUtility.fromJson(jsonObject.get("shops"),
                                        new TypeToken<ArrayList<Kitchen>>() {
                                        });
                                if (searchresults != null && searchresults.size() != 0) {
                                    // The first result gets view type 1003, the same way
                                    // getKitchens marks its groups with 1001 and 1002.
                                    searchresults.get(0).setViewType(1003);
                                    if (mOldSearchResults != null) {
                                        for (Kitchen kitchen : mOldSearchResults) {
                                            // The old block always sits at the head, so removing
                                            // index 0 once per old entry takes it off. For
                                            // example, [A,B,C,R,L1] with a block of three becomes
                                            // [R,L1].
                                            mKitchens.remove(0);
                                            mAdapter.notifyItemRemoved(0);
                                        }
                                        mOldSearchResults = null;
                                    }
                                    // Inserting at 0 from the last result back keeps the server
                                    // order. For [A,B,C], C goes in, then B, then A, so the list
                                    // starts A,B,C.
                                    for (int i = searchresults.size() - 1; i >= 0; i--) {
                                        mKitchens.add(0, searchresults.get(i));
                                        mAdapter.notifyItemInserted(0);
                                        mManager.scrollToPosition(0);
                                    }
                                    mOldSearchResults = searchresults;
                                    // The adapter is given the same list after the per-item
                                    // notifications.
                                    mAdapter.setData(mKitchens);
                                } else {
                                    // No match clears the old block, so stale results do not stay
                                    // on top while typing.
                                    if (mOldSearchResults != null) {
                                        for (Kitchen kitchen : mOldSearchResults) {
                                            mKitchens.remove(0);
                                            mAdapter.notifyItemRemoved(0);
                                        }
                                        mOldSearchResults = null;
                                    }
                                }

                            }
                        }
                    });
        } catch (JSONException e) {
            // JSON building errors are rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    /**
     * Same request and block replacement as requestKitchenWithKeywords, run from the keyboard
     * search action. On an empty reply it shows a toast and keeps the current block instead of
     * removing it.
     */
    private void requestKitchenWithKeywordsFromKeyboard() {
        requestParams = new HashMap<>();
        try {
            JSONObject contentObject = PostHttpUtil.prepareContents(configMap, mContext);
            JSONObject filter = new JSONObject();
            filter.put("name", etHehuoren.getText().toString() == null ? "宋江" : etHehuoren.getText().toString().trim());
            contentObject.put("filter", filter);
            PostHttpUtil.prepareParams(requestParams, contentObject.toString());
            sanmiAsyncTask.setIsShowDialog(false);
            sanmiAsyncTask.excutePosetRequest(ServerUrlConstant.CSHOP_SEARCH_QUERY.getShopMethod(), requestParams,
                    new SanmiAsyncTask.ResultHandler() {
                        @Override
                        public void callBackForServerSuccess(String result) {
                            JsonObject jsonObject = JsonUtility.parse(result);
                            if (jsonObject != null) {
                                ArrayList<Kitchen> searchresults = JsonUtility.fromJson(jsonObject.get("shops"),
                                        new TypeToken<ArrayList<Kitchen>>() {
                                        });
                                if (searchresults != null && searchresults.size() != 0) {
                                    searchresults.get(0).setViewType(1003);
                                    if (mOldSearchResults != null) {
                                        for (Kitchen kitchen : mOldSearchResults) {
                                            mKitchens.remove(0);
                                            mAdapter.notifyItemRemoved(0);
                                        }
                                        mOldSearchResults = null;
                                    }
                                    for (int i = searchresults.size() - 1; i >= 0; i--) {
                                        mKitchens.add(0, searchresults.get(i));
                                        mAdapter.notifyItemInserted(0);
                                        mManager.scrollToPosition(0);
                                    }
                                    mOldSearchResults = searchresults;
                                    mAdapter.setData(mKitchens);
                                } else {
                                    ToastUtil.showToast(mContext, "没有搜到任何店铺呢~");
                                }

                            }
                        }
                    });
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Sends mid and sessionid only when stored and non-empty, plus the position. All failure
     * callbacks close the loading dialog, and a success rebuilds the list. It reuses the inherited
     * requestParams map rather than creating a new one.
     */
    private void getKitchens() {
        try {
            JSONObject contentObject = PostHttpUtil.prepareContents(configMap, mContext);
            String mid = SharedPreferencesUtil.get(mContext, "mid");
            String sessionid = SharedPreferencesUtil.get(mContext, "sessionid");
            if (!TextUtils.isEmpty(mid)) {
                contentObject.put("mid", mid);
            }
            if (!TextUtils.isEmpty(sessionid)) {
                contentObject.put("sessionid", sessionid);
            }
            JSONObject position = new JSONObject();
            JSONArray location = new JSONArray();
            // Sent as [longitude, latitude]. A fix at latitude 31.2 and longitude 121.5 goes out
            // as [121.5, 31.2].
            location.put(mPosition.getLocation()[0]).put(mPosition.getLocation()[1]);
            position.put("location", location);
            position.put("province", mPosition.getProvince());
            position.put("city", mPosition.getCity());
            position.put("district", mPosition.getDistrict());
            contentObject.put("position", position);
            PostHttpUtil.prepareParams(requestParams, contentObject.toString());
            sanmiAsyncTask.excutePosetRequest(ServerUrlConstant.CSHOP_RECOMMEND.getShopMethod(), requestParams,
                    new SanmiAsyncTask.ResultHandler() {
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
                            JsonObject json = JsonUtility.parse(result);
                            // A reply that cannot be parsed only closes the dialog. A reply
                            // without either key still rebuilds the list, with fewer or no
                            // entries.
                            if (json == null) {
                                dissmissDialog();
                                return;
                            }
                            // recent_use is a single object and lbs is an array. Either may be
                            // absent and then parses to null.
                            Kitchen recentlyUsedkitchen = JsonUtility.fromJson(json.get("recent_use"), Kitchen.class);
                            ArrayList<Kitchen> lbsKitchens = JsonUtility.fromJson(json.get("lbs"),
                                    new TypeToken<ArrayList<Kitchen>>() {
                                    });
                            if (mKitchens == null) {
                                mKitchens = new ArrayList<>();
                            }
                            // The list is rebuilt from scratch, so any search block in it is
                            // discarded and forgotten, also when a search came in before this
                            // reply.
                            mKitchens.clear();
                            mOldSearchResults = null;
                            if (recentlyUsedkitchen != null) {
                                // The result is, for example, [R(1001), L1(1002), L2, L3]: one
                                // recent entry, then the nearby list with only its first item
                                // marked.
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
                            // A session error repeats the same request by calling getKitchens
                            // again and returns true.
                            getKitchens();
                            return true;
                        }
                    });
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The list was rebuilt rather than edited item by item, so it takes a full
     * notifyDataSetChanged after the dialog closes.
     */
    private void showContent() {
        dissmissDialog();
        mAdapter.setData(mKitchens);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Location updates stop whenever the screen is no longer visible. A fix still pending
        // then is asked for again in onRestart.
        LocationUtils.getInstence().stop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Location restarts only while no position exists. Once one is set, returning to the
        // screen does not refresh the list.
        if (mPosition == null) {
            LocationUtils.getInstence().start(mContext, new LocationListener() {

                @Override
                public void onResultLocation(Location location) {
                    setLocation(location);
                }
            });
        }
    }

    /**
     * A null fix closes the dialog and shows the failure text, leaving mPosition null. A real fix
     * sets mPosition, saves the coordinates and loads the list.
     */
    private void setLocation(Location location) {
        if (location == null) {
            WaitingDialogControll.dismissLoadingDialog();
            ToastUtil.showToast(mContext, getString(R.string.location_fail));
        } else {
            mPosition = new Position();
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            // Longitude is stored first, matching the order getKitchens sends and onActivityResult
            // reads.
            mPosition.setLocation(new double[]{longitude, latitude});
            SharedPreferencesUtil.save(mContext, "latitude", String.valueOf(location.getLatitude()));
            SharedPreferencesUtil.save(mContext, "longitude", String.valueOf(location.getLongitude()));
            getKitchens();
        }
    }
}
