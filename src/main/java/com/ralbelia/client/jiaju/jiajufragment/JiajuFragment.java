/*
 * Shows the home-furnishing catalogue as two linked lists: a vertical list of second-level types
 * and a three-column grid of third-level types, both filled from data held in the JiajuIns
 * singleton. initData throttles calls to getProduct, whose server reply is parsed into products
 * and types, stored in JiajuIns, and then drawn by showContent with the first type selected.
 * Picking a type fills the grid, and picking a grid entry opens the product list with products
 * matched by tag. The header city is kept in shared preferences under "city", sent with each
 * product request, and changed through a list dialog that may clear the cart first.
 */
package com.ralbelia.client.jiaju.jiajufragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ralbelia.client.MainActivity;
import com.ralbelia.client.R;
import com.ralbelia.client.base.application.HclzApplication;
import com.ralbelia.client.base.async.SanmiAsyncTask;
import com.ralbelia.client.base.bean.Cities;
import com.ralbelia.client.base.config.SanmiConfig;
import com.ralbelia.client.base.constant.ServerUrlConstant;
import com.ralbelia.client.base.ui.BaseFragment;
import com.ralbelia.client.base.util.JsonUtility;
import com.ralbelia.client.base.util.ListDialogUtil;
import com.ralbelia.client.base.util.PostHttpUtil;
import com.ralbelia.client.base.util.SharedPreferencesUtil;
import com.ralbelia.client.base.view.TextViewDialog;
import com.ralbelia.client.base.view.WaitingDialogControll;
import com.ralbelia.client.jiaju.jiajuactivity.JiajuProductActivity;
import com.ralbelia.client.jiaju.jiajuactivity.JiajuSearchActivity;
import com.ralbelia.client.jiaju.jiajuactivity.bean.jiajuproduct.NetJiajuProduct;
import com.ralbelia.client.jiaju.jiajucart.CartJiaju;
import com.ralbelia.client.jiaju.jiajufragment.adapter.Type2Adapter;
import com.ralbelia.client.jiaju.jiajufragment.adapter.Type3Adapter;
import com.ralbelia.client.jiaju.jiajufragment.bean.JiajuIns;
import com.ralbelia.client.jiaju.jiajufragment.bean.jiajutype.NetJiajuType2;
import com.ralbelia.client.jiaju.jiajufragment.bean.jiajutype.NetJiajuType3;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class JiajuFragment extends BaseFragment {
    private ListDialogUtil listDialogUtil;
    private StaggeredGridLayoutManager mType3Manager;
    private Type3Adapter mType3Adapter;
    private View viWholeView;
    private LinearLayoutManager mType2Manager;
    private Type2Adapter mType2Adapter;
    /**
     * Time of the last initData call in milliseconds, used to skip product requests that arrive
     * within 500 ms of the previous call.
     */
    private long lastRefreshTime;
    private TextView tv_select_location;
    /**
     * City names from the last city reply, or the fallback pair; while null or empty,
     * showListDialog asks the server first.
     */
    private String[] cities;
    private RelativeLayout ll_title;
    private TextView tv_btnsearch;
    private TextView et_search;
    private RecyclerView rv_type2s;
    private RecyclerView rv_type3s;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        viWholeView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_jiaju, container, false);
        return viWholeView;
    }

    /**
     * Reloads only when isJiajuNeedRedresh is set and MainActivity reports this fragment (index 0)
     * as current. The flag is cleared before initData so that a following onResume does not reload
     * a second time.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (SanmiConfig.isJiajuNeedRedresh && ((MainActivity) mContext).getCurrentVisibleFragment() == 0) {
            SanmiConfig.isJiajuNeedRedresh = false;
            initData();
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("JiajuFragment");
        // Same check as in onHiddenChanged, so either path can pick up a pending refresh, and
        // whichever runs first clears the flag.
        if (SanmiConfig.isJiajuNeedRedresh && ((MainActivity) mContext).getCurrentVisibleFragment() == 0) {
            SanmiConfig.isJiajuNeedRedresh = false;
            initData();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        MobclickAgent.onPageEnd("JiajuFragment");
    }

    @Override
    protected void initView() {
        tv_select_location = (TextView) viWholeView.findViewById(R.id.tv_select_location);
        et_search = (TextView) viWholeView.findViewById(R.id.et_search);
        tv_btnsearch = (TextView) viWholeView.findViewById(R.id.tv_btnsearch);
        ll_title = (RelativeLayout) viWholeView.findViewById(R.id.ll_title);
        rv_type2s = (RecyclerView) viWholeView.findViewById(R.id.rv_type2s);
        rv_type3s = (RecyclerView) viWholeView.findViewById(R.id.rv_type3s);
    }

    @Override
    protected void initInstance() {
        // configMap is the base that PostHttpUtil.prepareContents builds every request body from.
        configMap = HclzApplication.getData();
        listDialogUtil = new ListDialogUtil(mContext);
        mType2Manager = new LinearLayoutManager(mContext);
        // Picking a type in the left list replaces the grid content with that type's third-level
        // entries, looked up by the type's name.
        mType2Adapter = new Type2Adapter(mContext, new Type2Adapter.Type2Listener() {
            @Override
            public void onItemSelected(NetJiajuType2 type2) {
                mType3Adapter.setData(JiajuIns.getInstance().getType3(type2.getName()));
                mType3Adapter.notifyDataSetChanged();
            }
        });
        rv_type2s.setLayoutManager(mType2Manager);
        rv_type2s.setAdapter(mType2Adapter);

        // Three columns stacked vertically for the third-level entries.
        mType3Manager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        mType3Adapter = new Type3Adapter(mContext, new Type3Adapter.Type3Listener() {
            @Override
            public void onItemSelected(NetJiajuType3 type3) {
                // The grid entry's name is used as a tag to collect the matching products.
                ArrayList<NetJiajuProduct> products =
                        JiajuIns.getInstance().getProductUsingTags(type3.name);
                // 传入类别下的产品跳转到产品列表
                JiajuProductActivity.startMe(mContext,type3.name,products);
            }
        });
        rv_type3s.setLayoutManager(mType3Manager);
        rv_type3s.setAdapter(mType3Adapter);
    }

    @Override
    protected void initData() {
        // The label shows whatever city is saved; the city itself is changed only in cityChange.
        tv_select_location.setText(SharedPreferencesUtil.get(mContext, "city"));
        // Both shop user types hide the city picker, so they can never open showListDialog.
        if ("cshop".equals(SharedPreferencesUtil.get(mContext, "user_type"))
                || "dshop".equals(SharedPreferencesUtil.get(mContext, "user_type"))) {
            tv_select_location.setVisibility(View.GONE);//商家不显示城市选择
        } else {
            tv_select_location.setVisibility(View.VISIBLE);
        }

        // The loading dialog is shown only when this fragment is current; showContent dismisses it
        // when a reply arrives.
        if (((MainActivity) mContext).getCurrentVisibleFragment() == 0) {
            WaitingDialogControll.showLoadingDialog(mContext);
        }
        // A product request is sent only if more than 500 ms passed since the previous initData
        // call, and lastRefreshTime is updated on every call, whether sent or not. Example
        // starting from 0: calls at 1000, 1300 and 1900 send, skip, then send, since 1300 − 1000 =
        // 300 and 1900 − 1300 = 600.
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastRefreshTime > 500) {
            getProduct();
        }
        lastRefreshTime = currentTime;
    }

    private void getProduct() {
        try {
            // The body is the common content plus a position object with the saved city; mid and
            // sessionid are added only when non-empty.
            JSONObject contentObj = PostHttpUtil.prepareContents(configMap, mContext);
            JSONObject positionObj = new JSONObject();
            positionObj.put("city", SharedPreferencesUtil.get(mContext, "city"));
            contentObj.put("position", positionObj);

            String mid = SharedPreferencesUtil.get(mContext, "mid");
            String sessionid = SharedPreferencesUtil.get(mContext, "sessionid");
            if (!TextUtils.isEmpty(mid)) {
                contentObj.put("mid", mid);
            }
            if (!TextUtils.isEmpty(sessionid)) {
                contentObj.put("sessionid", sessionid);
            }

            // requestParams is a shared field that showListDialog also replaces, so it is filled
            // here right before the post.
            PostHttpUtil.prepareParams(requestParams, contentObj.toString());
            sanmiAsyncTask.setIsShowDialog(false);
            sanmiAsyncTask.excutePosetRequest(ServerUrlConstant.JIAJU_ALL_PRODUCT
                    .getProductMethod(), requestParams, new SanmiAsyncTask.ResultHandler() {
                @Override
                public void callBackForServerSuccess(String result) {
                    // Products are stored before types; showContent reads the types and the grid's
                    // tag lookups read the products, so both must be set before drawing.
                    JsonObject obj = JsonUtility.parse(result);
                    ArrayList<NetJiajuProduct> products = JsonUtility.fromJson(obj.get("products"), new TypeToken<ArrayList<NetJiajuProduct>>() {
                    });
                    JiajuIns.getInstance().setProducts(products);
                    ArrayList<NetJiajuType2> types = JsonUtility.fromJson(obj.get("types"), new TypeToken<ArrayList<NetJiajuType2>>() {
                    });
                    JiajuIns.getInstance().setType(types);
                    showContent();
                }
            });

        } catch (JSONException e) {
            // A JSON building error becomes an unchecked exception and is not handled here.
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void setViewData() {

    }

    @Override
    protected void setListener() {
        et_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        tv_btnsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        tv_select_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showListDialog();
            }
        });
    }

    /**
     * Draws only when at least one type exists and fills the grid with the first type's entries;
     * the loading dialog is dismissed even when the list is empty or missing.
     */
    private void showContent() {
        // 默认选择第一项
        if (JiajuIns.getInstance().getAllType2() != null
                && JiajuIns.getInstance().getAllType2().size() > 0) {
            mType2Adapter.setData(JiajuIns.getInstance().getAllType2());
            mType2Adapter.notifyDataSetChanged();
            mType3Adapter.setData(JiajuIns.getInstance().getType3
                    (JiajuIns.getInstance().getAllType2().get(0).getName()));
            mType3Adapter.notifyDataSetChanged();
        }
        WaitingDialogControll.dismissLoadingDialog();
    }

    /**
     * 搜索
     */
    private void search() {
        JiajuSearchActivity.startMe(mContext);
    }

    private void showListDialog() {
        // A fresh map, so the city request does not carry the product request's parameters.
        requestParams = new HashMap<>();
        // Cached cities are shown without a request; the server is asked only while the list is
        // null or empty.
        if (cities != null && cities.length > 0) {
            listDialogUtil.showListDialog("请选择城市", cities == null ? new String[]{"潍坊市", "济南市"} : cities,
                    new ListDialogUtil.OnListDialogItemClickListener() {
                        @Override
                        public void onListDialogItemClick(int witch) {
                            cityChange(witch);
                        }
                    });
        } else {
            try {
                JSONObject contentObj = PostHttpUtil.prepareContents(configMap, mContext);
                String mid = SharedPreferencesUtil.get(mContext, "mid");
                String sessionid = SharedPreferencesUtil.get(mContext, "sessionid");
                if (!TextUtils.isEmpty(mid)) {
                    contentObj.put("mid", mid);
                }
                if (!TextUtils.isEmpty(sessionid)) {
                    contentObj.put("sessionid", sessionid);
                }
                PostHttpUtil.prepareParams(requestParams, contentObj.toString());
                sanmiAsyncTask.setIsShowDialog(false);
                sanmiAsyncTask.excutePosetRequest(ServerUrlConstant.GET_CITYS.getShopMethod(),
                        requestParams, new SanmiAsyncTask.ResultHandler() {
                            @Override
                            public void callBackForServerSuccess(String result) {
                                // An empty reply shows no dialog and leaves cities as it was.
                                if (!TextUtils.isEmpty(result)) {
                                    Gson gson = new Gson();
                                    // A reply without a city list gives the built-in fallback
                                    // list, which the dialog shows and cityChange reads.
                                    cities = gson.fromJson(result, Cities.class).getCities();
                                    if (cities == null) {
                                        cities = new String[]{"潍坊市", "济南市"};
                                    }
                                    listDialogUtil.showListDialog("请选择城市",
                                            cities == null ? new String[]{"潍坊市", "济南市"} : cities,
                                            new ListDialogUtil.OnListDialogItemClickListener() {
                                                @Override
                                                public void onListDialogItemClick(int witch) {
                                                    cityChange(witch);
                                                }
                                            });
                                }
                            }
                        });
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
    }



    /**
     * 切换城市
     *
     * @param witch 点击的城市
     */
    private void cityChange(final int witch) {
        // Closes the dialog first; picking the city already saved does nothing further.
        listDialogUtil.stopListDialog();
        if (!cities[witch].equals(SharedPreferencesUtil.get(mContext, "city"))) {
            //选择不同的城市时城市切换，清空购物车
            if (!CartJiaju.getInstance().isEmpty()) {
                // A non-empty cart needs confirmation because switching clears it; cancel leaves
                // both city and cart unchanged.
                TextViewDialog textViewDialog = new TextViewDialog(
                        mContext, "切换城市会清空您的购物车,是否继续切换城市?",
                        true, null);
                textViewDialog.showDialog();
                textViewDialog.setDialogClickListener(new TextViewDialog.onDialogClickListener() {
                    @Override
                    public void onSureClick() {
                        // The new city is saved before getProduct runs because getProduct reads
                        // the city from shared preferences.
                        SharedPreferencesUtil.save(mContext, "city", cities[witch]);
                        tv_select_location.setText(cities[witch]);
                        CartJiaju.getInstance().clear(mContext);
                        // Sets the mall and Haiwai flags in SanmiConfig, the same kind of flag
                        // this fragment checks as isJiajuNeedRedresh.
                        SanmiConfig.isMallNeedRefresh = true;
                        SanmiConfig.isHaiwaiNeedRefresh = true;
                        WaitingDialogControll.showLoadingDialog(mContext);
                        // Called directly, so the 500 ms throttle in initData does not apply and
                        // lastRefreshTime is not updated.
                        getProduct();
                    }

                    @Override
                    public void onCancelClick() {
                    }
                });
            } else {
                // With an empty cart the same steps run without confirmation and without clearing.
                SharedPreferencesUtil.save(mContext, "city", cities[witch]);
                tv_select_location.setText(cities[witch]);
                SanmiConfig.isMallNeedRefresh = true;
                SanmiConfig.isHaiwaiNeedRefresh = true;
                WaitingDialogControll.showLoadingDialog(mContext);
                getProduct();
            }
        }
    }


}
