/*
 * Finds the device's position, or takes one passed in through the activity's intent, posts it to
 * the recommend endpoint and draws the returned nearby kitchens as rows in a plain LinearLayout.
 * The chain runs start, then setLocation, then getRecommend; a successful reply fills lbsKitchens
 * and calls showContent, which queues message 1111 so drawList runs on mHandler. mPosition and
 * mIsOutofArea are shared across these steps and the lifecycle callbacks. Pull-to-refresh reuses
 * mPosition or restarts location. A not-serviced reply raises a touch-blocking overlay that stays
 * up until a new position clears the flag.
 */
package com.ralbelia.client.kitchen;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ralbelia.client.MainActivity;
import com.ralbelia.client.R;
import com.ralbelia.client.base.application.HclzApplication;
import com.ralbelia.client.base.async.SanmiAsyncTask;
import com.ralbelia.client.base.bean.Kitchen;
import com.ralbelia.client.base.bean.Position;
import com.ralbelia.client.base.config.SanmiConfig;
import com.ralbelia.client.base.constant.ServerUrlConstant;
import com.ralbelia.client.base.handler.WeakHandler;
import com.ralbelia.client.base.location.LocationListener;
import com.ralbelia.client.base.location.LocationUtils;
import com.ralbelia.client.base.ui.BaseFragment;
import com.ralbelia.client.base.util.CommonUtil;
import com.ralbelia.client.base.util.ImageUtility;
import com.ralbelia.client.base.util.JsonUtility;
import com.ralbelia.client.base.util.PostHttpUtil;
import com.ralbelia.client.base.util.SharedPreferencesUtil;
import com.ralbelia.client.base.util.ToastUtil;
import com.ralbelia.client.base.view.CircleImageView;
import com.ralbelia.client.base.view.WaitingDialogControll;
import com.ralbelia.client.kitchen.adapter.HuoDongAdapter;
import com.ralbelia.client.kitchen.permlink.PermlinkItem;
import com.ralbelia.client.laidian.LaidianMainFragment;
import com.ralbelia.client.login.LoginActivity;
import com.ralbelia.client.mall.MallFragment;
import com.ralbelia.client.order.WebViewActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KitchenSearchFragment extends BaseFragment {
    private View viWholeView;
    private TextView tvCommHeadRight;
    private ImageView ivCommHeadRight;
    private SwipeRefreshLayout mPullScrollView;
    private ImageView ivCommHeadLeft;
    private RelativeLayout rl_default;
    private boolean isContinue = true;
    private String oldlbsKichensJson = "";
    /**
     * Replaced wholesale by each successful reply, never merged, and may be null if the "lbs"
     * value does not parse; drawList treats null as an empty list.
     */
    private ArrayList<Kitchen> lbsKitchens;
    private LinearLayout lvNearby;

    /**
     * Stays null until a location fix or an intent position arrives; onResume and pull-to-refresh
     * check it to choose between restarting location and re-requesting.
     */
    private Position mPosition;
    private MainActivity mActivity;
    private LinearLayout mPermlinkView;
    private ArrayList<PermlinkItem> mPermlinkItems;
    private LinearLayout llNearby;
    /**
     * Set by the not-serviced callback and cleared only in setLocation and the intent listener,
     * just before the next getRecommend.
     */
    private boolean mIsOutofArea;
    private String mOldPermlinkJson = "";
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        viWholeView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_kitchen1, container, false);
        return viWholeView;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // This cast is a precondition: attaching the fragment to any activity other than
        // MainActivity throws ClassCastException here.
        mActivity = (MainActivity) activity;
        // A position passed in through the activity's intent replaces the located one and is saved
        // with the same preference keys that drawList reads. It also hides the out-of-area overlay
        // and clears mIsOutofArea, so the reply for the new position is drawn.
        mActivity.setOnIntentChangedListener(new MainActivity.OnIntentChangedListener() {
            @Override
            public void onChanged(Position position) {
                mPosition = position;
                mIsOutofArea = false;
                SharedPreferencesUtil.save(mContext, "longitude", String.valueOf(position.getLocation()[0]));
                SharedPreferencesUtil.save(mContext, "latitude", String.valueOf(position.getLocation()[1]));
                rl_default.setVisibility(View.GONE);
                getRecommend(position);
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            LocationUtils.getInstence().stop();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        LocationUtils.getInstence().stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Once a position exists, coming back to the fragment neither relocates nor refreshes; the
        // user has to pull to refresh.
        if(mPosition==null) {
            start();
        }
    }

    @Override
    protected void initView() {
        tvCommHeadRight = (TextView) viWholeView.findViewById(R.id.txt_comm_head_rght);
        tvCommHeadRight.setVisibility(View.VISIBLE);
        ivCommHeadRight = (ImageView) viWholeView.findViewById(R.id.iv_comm_head_right);
        ivCommHeadRight.setVisibility(View.GONE);
        ivCommHeadLeft = (ImageView) viWholeView.findViewById(R.id.iv_comm_head_left);

        mPullScrollView = (SwipeRefreshLayout) viWholeView.findViewById(R.id.scrollview);
        mPullScrollView.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        rl_default = (RelativeLayout) viWholeView.findViewById(R.id.rl_default);

        llNearby = (LinearLayout) viWholeView.findViewById(R.id.ll_nearby);
        lvNearby = (LinearLayout) viWholeView.findViewById(R.id.lv_nearby);
        mPermlinkView = (LinearLayout) viWholeView.findViewById(R.id.gv_permlink);

    }

    @Override
    protected void initInstance() {

    }

    @Override
    protected void initData() {
        // configMap must be loaded before start(), because getRecommend passes it to PostHttpUtil
        // for the request contents and query string.
        configMap = HclzApplication.getData();
        showLoadingDialog();
        start();
    }

    @Override
    protected void setViewData() {
        Drawable leftDrawable = mContext.getResources().getDrawable(R.drawable.btn_2address);
        Drawable rightDrawable = mContext.getResources().getDrawable(R.drawable.list_back);
        // setCompoundDrawables draws nothing unless each drawable has bounds, so both get bounds
        // at their intrinsic minimum size first.
        leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
        rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
        tvCommHeadRight.setCompoundDrawables(leftDrawable, null, rightDrawable, null);
        tvCommHeadRight.setText("正在定位");
        // The out-of-area overlay starts hidden and is shown only by the not-serviced callback.
        rl_default.setVisibility(View.GONE);
    }

    @Override
    protected void setListener() {
        tvCommHeadRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mContext, SearchActivity.class));
            }
        });
        mPullScrollView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With a known position the refresh only re-requests; without one it restarts
                // location, and the spinner is then stopped once the reply arrives or the request
                // fails. isPulling is set only for the re-request branch.
                if (mPosition != null) {
                    SanmiConfig.isPulling = true;
                    getRecommend(mPosition);
                } else {
                    // Stopping first makes sure an earlier location request is not still running
                    // when a new one starts.
                    LocationUtils.getInstence().stop();
                    start();
                }
            }
        });

        ivCommHeadLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fragment this button switches to depends only on the SanmiConfig.isHaiwai
                // flag.
                if (SanmiConfig.isHaiwai) {
                    ((MainActivity) mContext).toggleFragment(LaidianMainFragment.class);
                } else {
                    ((MainActivity) mContext).toggleFragment(MallFragment.class);
                }
            }
        });

        rl_default.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true consumes every touch on the overlay, so the list beneath it
                // cannot be scrolled or tapped while the area is flagged as not serviced.
                return true;
            }
        });

    }

    private void turnToShoppingMall(String tid) {

    }

    private void turnToWebView(String web_url, String title) {
        if (!TextUtils.isEmpty(SharedPreferencesUtil.get(mContext, "mid"))) {
            String urlPram = PostHttpUtil.getBasicUrl(mContext, configMap, true);
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("web_url", web_url + "?" + urlPram);
            startActivity(intent);

        } else {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.putExtra("from", "KitchenFragment");
            startActivity(intent);
        }

    }

    private void dismissPullScrollView() {
        // Acts only while the spinner is showing, so every exit path can call it without resetting
        // isPulling when no pull is in progress.
        if (mPullScrollView.isRefreshing()) {
            SanmiConfig.isPulling = false;
            mPullScrollView.setRefreshing(false);
        }
    }

    // 获取推荐列表
    private long lastRefresh;

    /**
     * Builds the request body from the common contents, the saved mid and sessionid, and the
     * position, then posts it; each callback ends by stopping the spinner or by going on to
     * showContent.
     */
    private void getRecommend(final Position position) {
        long thisRefresh = System.currentTimeMillis();
        // Calls that arrive within 500 ms of the last accepted one are dropped after the dialog
        // and spinner are closed. For example, a call at t=1000 is accepted and one at t=1300
        // returns here. lastRefresh starts at 0, so the first call always passes.
        if ((thisRefresh - lastRefresh) < 500) {
            dissmissDialog();
            dismissPullScrollView();
            return;
        }
        lastRefresh = thisRefresh;

        JSONObject contentObj = null;
        try {

            // mid and sessionid are added only when saved and non-empty, so a user who has not
            // logged in sends the request without either key.
            contentObj = PostHttpUtil.prepareContents(configMap, mContext);
            String mid = SharedPreferencesUtil.get(mContext, "mid");
            String sessionid = SharedPreferencesUtil.get(mContext, "sessionid");
            if (!TextUtils.isEmpty(mid)) {
                contentObj.put("mid", mid);
            }
            if (!TextUtils.isEmpty(sessionid)) {
                contentObj.put("sessionid", sessionid);
            }

            JSONObject positionObj = new JSONObject();
            JSONArray location = new JSONArray();
            // The array is written in [longitude, latitude] order, the same order that setLocation
            // and the intent listener store in Position.
            location.put(position.getLocation()[0]).put(position.getLocation()[1]);
            positionObj.put("location", location);
            positionObj.put("province", position.getProvince());
            positionObj.put("city", position.getCity());
            positionObj.put("district", position.getDistrict());

            contentObj.put("position", positionObj);

            // 公共请求参数处理
            PostHttpUtil.prepareParams(requestParams, contentObj.toString());

            sanmiAsyncTask.excutePosetRequest(ServerUrlConstant.CSHOP_RECOMMEND.getShopMethod(), requestParams, new SanmiAsyncTask.ResultHandler() {

                @Override
                public void callBackForServerFailed(String result) {
                    super.callBackForServerFailed(result);
                    // A failed request leaves the list as it was drawn last time; only the spinner
                    // is stopped.
                    dismissPullScrollView();

                }

                @Override
                protected void callBackForGetDataFailed(String result) {
                    super.callBackForGetDataFailed(result);
                    dismissPullScrollView();
                }

                @Override
                public void callBackForServerSuccess(String result) {
                    // Once the area is flagged as not serviced, later successful replies are
                    // ignored so the list cannot redraw over the out-of-area overlay. The flag is
                    // cleared when a new location fix or a new position arrives.
                    if (mIsOutofArea) {
                        dismissPullScrollView();
                        return;
                    }
                    // The overlay is hidden only when mIsOutofArea is already false, so it comes
                    // down once a reply for a new position succeeds.
                    rl_default.setVisibility(View.GONE);
                    JsonObject obj = JsonUtility.parse(result);
                    // An unparseable reply ends the load the same way a failure does and keeps the
                    // old rows.
                    if (obj == null) {
                        dissmissDialog();
                        dismissPullScrollView();
                        return;
                    }
                    oldlbsKichensJson = obj.get("lbs").toString();
                    // The parsed list is drawn by showContent only after a 200 ms delay, through
                    // mHandler.
                    lbsKitchens = JsonUtility.fromJson(obj.get("lbs"), new TypeToken<ArrayList<Kitchen>>() {
                    });
                    showContent();


                }

                @Override
                public void callBackForNotServicedArea() {
                    // GPS检测已过维服务区
                    dismissPullScrollView();
                    // Showing the overlay and setting the flag together make later successful
                    // replies return early in callBackForServerSuccess.
                    rl_default.setVisibility(View.VISIBLE);
                    mIsOutofArea = true;
                }

                @Override
                public boolean callBackSessionError() {
                    // The retry goes through the same 500 ms gate, so a session error that comes
                    // back within 500 ms of the original call is dropped without a new request.
                    // Returning true tells the task the error was handled.
                    getRecommend(position);
                    return true;
                }
            });
        } catch (JSONException e) {
            // A JSONException while building the body is rethrown unchecked, so it is not turned
            // into a failure callback.
            throw new RuntimeException(e);
        }
    }

    /**
     * Message 1111 redraws the list, and 7777 comes from dissmissDialog. On first load 7777 plays
     * the dialog animation and sends 8888 to the inherited handler 3.5 s later; otherwise it sends
     * 8888 at once.
     */
    WeakHandler mHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1111:
                    drawList();
                    break;
                case 7777://加载完成
                    if (SanmiConfig.isFirstLoad) {
                        WaitingDialogControll.playAnim();
                        handler.sendEmptyMessageDelayed(8888, 3500);
                    } else {
                        handler.sendEmptyMessage(8888);
                    }
                    break;
            }
            return true;
        }
    });

    private void showContent() {
        dissmissDialog();
        dismissPullScrollView();

        // The spinner and dialog are closed before the redraw, which runs 200 ms later on
        // mHandler.
        mHandler.sendEmptyMessageDelayed(1111, 200);
    }

    private void showPermlink() {
        dissmissDialog();
        mHandler.sendEmptyMessageDelayed(2222, 200);
    }

    private void drawList() {
        // Clearing first keeps repeated refreshes from stacking duplicate rows; with a null list
        // the section is simply left empty.
        lvNearby.removeAllViews();
        if (lbsKitchens != null) {
            for (int i = 0; i < lbsKitchens.size(); i++) {
                View item = LayoutInflater.from(mActivity).inflate(R.layout.item_kitchen_list, lvNearby, false);
                ViewHolder vh = new ViewHolder();
                vh.img_logo = (CircleImageView) item.findViewById(R.id.img_logo);
                vh.txt_name = (TextView) item.findViewById(R.id.txt_name);
                vh.txt_phone = (TextView) item.findViewById(R.id.txt_phone);
                vh.txt_address = (TextView) item.findViewById(R.id.txt_address);
                vh.txt_juli = (TextView) item.findViewById(R.id.txt_juli);
                vh.txt_xiaoliang = (TextView) item.findViewById(R.id.txt_xiaoliang);
                vh.ll_huodong_list = (LinearLayout) item.findViewById(R.id.ll_huodong_list);
                vh.lv_huodong = (ListView) item.findViewById(R.id.lv_huodong);
                // Only the first thumbnail is shown; without one the default image stays.
                String[] album = lbsKitchens.get(i).getAlbum_thumbnail();
                ImageUtility.getInstance(mContext).showImage(album != null && album.length > 0 ? album[0] : null, vh.img_logo);
                vh.txt_name.setText(lbsKitchens.get(i).getTitle());
                vh.txt_phone.setText(lbsKitchens.get(i).getPhone());
                vh.txt_address.setText(lbsKitchens.get(i).getAddress());
                double juli = 0;
                // A non-zero server distance is divided by 1000, for example 2350 becomes 2.35. A
                // distance of 0 is taken to mean it is missing, and the value is recomputed on the
                // device instead.
                if (lbsKitchens.get(i).getDistance() != 0) {
                    juli = lbsKitchens.get(i).getDistance() / 1000.0;
                } else {
                    // The kitchen location is read as [longitude, latitude], so index 1 goes in as
                    // latitude and index 0 as longitude. The device coordinates come from the
                    // preferences that setLocation or the intent listener saved before this draw.
                    double[] jwd = lbsKitchens.get(i).getLocation();//维度jwd[1]  经度jwd[0]
                    double longitude = Double.parseDouble(SharedPreferencesUtil.get(mContext, "longitude"));// 经度
                    double latitude = Double.parseDouble(SharedPreferencesUtil.get(mContext, "latitude"));//纬度
                    juli = CommonUtil.getDistance(jwd[1], jwd[0], latitude, longitude);
                }
                // The number is formatted through the R.string.juli resource, whatever its format
                // and precision.
                vh.txt_juli.setText(mContext.getString(R.string.juli, juli));
                // The promotions block appears only when the kitchen has a promotions list; a null
                // list hides the whole block.
                if (lbsKitchens.get(i).getPromotions()!= null) {
                    vh.ll_huodong_list.setVisibility(View.VISIBLE);
                    HuoDongAdapter hAdapter = new HuoDongAdapter(mContext, lbsKitchens.get(i).getPromotions());
                    vh.lv_huodong.setAdapter(hAdapter);
                } else {
                    vh.ll_huodong_list.setVisibility(View.GONE);
                }
                // The kitchen is copied into a final local so each click listener opens the
                // kitchen its row shows, even after a refresh has replaced lbsKitchens.
                final Kitchen kitchen=lbsKitchens.get(i);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, KitchenActivity.class);
                        Bundle bundle=new Bundle();
                        bundle.putString("cid", kitchen.getCid());
                        bundle.putString("title", kitchen.getTitle());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
                lvNearby.addView(item);
                View divider=LayoutInflater.from(mActivity).inflate(R.layout.item_divider, lvNearby, false);
                // Dividers go only between rows, so n kitchens get n-1 dividers and the last row
                // has none.
                if(i!=lbsKitchens.size()-1){
                    lvNearby.addView(divider);
                }
            }
        }
    }

    private void start() {
        // Runs on the LocationUtils singleton, and each fix or failure comes back through
        // setLocation.
        LocationUtils.getInstence().start(mContext, new LocationListener() {
            @Override
            public void onResultLocation(Location location) {
                setLocation(location);
            }
        });
    }

    // 定时关闭dialog
    private void dissmissDialog() {
        // Closing is always put off by 1 s through message 7777, which then decides how and when
        // 8888 is sent.
        mHandler.sendEmptyMessageDelayed(7777, 1000);
    }

    private void showLoadingDialog() {
        WaitingDialogControll.showLoadingDialog(mContext);
        // 8888 is queued 30 s after the dialog opens whether or not the request finishes, the same
        // message the 7777 path sends.
        handler.sendEmptyMessageDelayed(8888, 30000);
    }

    private void setLocation(Location location) {
        // On a failed fix the dialog is closed right away and mPosition stays null, so a later
        // onResume or pull-to-refresh tries location again.
        if (location == null) {
            WaitingDialogControll.dismissLoadingDialog();
            ToastUtil.showToast(mContext, getString(R.string.location_fail));
        } else {
            mPosition = new Position();
            // 获取维度信息
            double latitude = location.getLatitude();
            // 获取经度信息
            double longitude = location.getLongitude();
            // Position stores [longitude, latitude]; only the location is set here, not province,
            // city or district.
            mPosition.setLocation(new double[]{longitude, latitude});
            SharedPreferencesUtil.save(mContext, "latitude", String.valueOf(location.getLatitude()));
            SharedPreferencesUtil.save(mContext, "longitude", String.valueOf(location.getLongitude()));
            // Clearing the flag before the request lets a success for the new fix redraw and hide
            // the overlay.
            mIsOutofArea = false;
            getRecommend(mPosition);
        }
    }

    /**
     * Holds the row views looked up in drawList; each row gets its own holder, created and used
     * only while that row is built.
     */
    class ViewHolder {
        CircleImageView img_logo;
        TextView txt_name;
        TextView txt_phone;
        TextView txt_address;
        TextView txt_juli;
        TextView txt_xiaoliang;
        LinearLayout ll_huodong_list;
        ListView lv_huodong;
    }
    class PermViewHolder {
        ImageView iv_no;
        ImageView iv_icon;
        TextView tv_text;
    }
}
