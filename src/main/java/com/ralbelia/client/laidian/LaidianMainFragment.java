/*
 * Shows a city-scoped catalogue made of three parts: a promotion carousel, a horizontal category
 * strip and a vertical product list grouped by second-level category. initData either locates the
 * user, when no city is saved yet, or calls getTypes. getTypes stores the category tree in
 * ProductIns, renders it through showContent and then calls getProducts, which fills the products
 * that category and banner clicks look up by tag. The category strip exists twice, once inside a
 * list header and once pinned above the list. Both copies share one adapter, and the scroll
 * listener switches between them. SanmiConfig.isHaiwaiNeedRefresh and a 200 ms suppression flag
 * control when data reloads and when scrolling may change the selected category.
 */
package com.ralbelia.client.laidian;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.ralbelia.client.base.bean.Position;
import com.ralbelia.client.base.cart.Cart;
import com.ralbelia.client.base.config.SanmiConfig;
import com.ralbelia.client.base.constant.ServerUrlConstant;
import com.ralbelia.client.base.handler.WeakHandler;
import com.ralbelia.client.base.location.LocationListener;
import com.ralbelia.client.base.location.LocationUtils;
import com.ralbelia.client.base.ui.BaseFragment;
import com.ralbelia.client.base.util.DensityUtil;
import com.ralbelia.client.base.util.DepthPageTransformer;
import com.ralbelia.client.base.util.DisplayImageUtil;
import com.ralbelia.client.base.util.ImageUtility;
import com.ralbelia.client.base.util.JsonUtility;
import com.ralbelia.client.base.util.ListDialogUtil;
import com.ralbelia.client.base.util.PostHttpUtil;
import com.ralbelia.client.base.util.SharedPreferencesUtil;
import com.ralbelia.client.base.util.ToastUtil;
import com.ralbelia.client.base.view.TextViewDialog;
import com.ralbelia.client.base.view.WaitingDialogControll;
import com.ralbelia.client.laidian.adapter.LaidianErjiProductsAdapter;
import com.ralbelia.client.laidian.adapter.LaidianErjiTypeAdapter;
import com.ralbelia.client.laidian.bean.Product;
import com.ralbelia.client.laidian.bean.Type;
import com.ralbelia.client.laidian.layoutmanager.HorizontalLayoutManager;
import com.ralbelia.client.laidian.listener.LaidianErjiProductsSelectListener;
import com.ralbelia.client.laidian.products.ProductIns;
import com.ralbelia.client.laidian.view.WrapContentHeightViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment hosted by MainActivity: it casts mContext to MainActivity in several places and reads
 * the host's visible tab index, so it only works inside that activity.
 */
public class LaidianMainFragment extends BaseFragment {
    TextView tv_btnsearch;

    TextView et_search;

    TextView tv_empty;

    RelativeLayout rl_main, rl_default;

    SwipeRefreshLayout swipe;

    FrameLayout fl_main;

    private ListDialogUtil listDialogUtil;

    /**
     * City names fetched from GET_CITYS; null until the first successful fetch, after which
     * showListDialog reuses them without another request.
     */
    private String[] cities;
    private View viWholeView;
    private Position mPosition;

    /**
     * Category tree from the latest getTypes response, with the promotions attached; the same
     * object is handed to ProductIns.
     */
    private Type mTypes;
    private Product mProducts;

    // 产品
    RecyclerView mProductRecyclerView;
    private SwipeRefreshLayout mSwipe;
    LaidianErjiProductsAdapter mProductAdapter;
    LaidianErjiProductsSelectListener mProductListener;

    //分类
    View mPromotionHeader;
    View mTypeXuantingHeader;
    RecyclerView mTypeRecyclerView;
    RecyclerView mPinnedTypeRecyclerView;
    LaidianErjiTypeAdapter mTypeAdapter;
    HorizontalLayoutManager mTypeLayoutManager;
    HorizontalLayoutManager mPinnedTypeLayoutManager;
    LinearLayoutManager mProductLayoutManager;

    /**
     * Holds a product-list adapter position, not a strip index; the strip index is this value
     * minus DISTANCE_OF_FIRST_AND_MIDDLE.
     */
    private int mCurrentSelected; // 当前选中的分类
    private LaidianErjiTypeAdapter.OnNeedScrollListener mOnTypeNeedScrollListener;

    /**
     * Second-level categories of the "laidian" branch; entry i is shown at product-list position i
     * + 2 because two header rows come first.
     */
    private List<Type.Type1Entity.Type2Entity> type2Entities;

    TextView tv_selectLocation;

    /**
     * Sets the shared refresh flag, then brings MainActivity to the front (CLEAR_TOP) with a
     * "fragment" extra; once this fragment is shown again, onResume or onHiddenChanged sees the
     * flag and reloads.
     */
    public static void startMe(Context mContext) {
        SanmiConfig.isHaiwaiNeedRefresh = true;
        final Intent intent = new Intent(mContext, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("fragment", "LaidianFragment");
        mContext.startActivity(intent);
    }

    /**
     * Only switches the host's radio button; the cast requires mContext to be a MainActivity, and
     * no refresh flag is set here.
     */
    public static void startMeFromSelfActivity(Context mContext) {
        ((MainActivity) mContext).rdoHaiwai.setChecked(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        viWholeView = LayoutInflater.from(getActivity()).inflate(
                R.layout.fragment_main_laidian, container, false);
        // Clearing the flag on creation means only a later startMe call, which sets it again,
        // triggers a reload from onResume or onHiddenChanged.
        SanmiConfig.isHaiwaiNeedRefresh = false;
        return viWholeView;
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads only when the flag is set and the host reports tab 2 as visible; the flag is
        // cleared before initData so a second callback does not reload again.
        if (SanmiConfig.isHaiwaiNeedRefresh && ((MainActivity) mContext).getCurrentVisibleFragment() == 2) {
            SanmiConfig.isHaiwaiNeedRefresh = false;
            initData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("LaidianFragment");
        // Same reload rule as onHiddenChanged; the analytics page start here is paired with
        // onPageEnd in onStop.
        if (SanmiConfig.isHaiwaiNeedRefresh && ((MainActivity) mContext).getCurrentVisibleFragment() == 2) {
            SanmiConfig.isHaiwaiNeedRefresh = false;
            initData();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        MobclickAgent.onPageEnd("LaidianFragment");
        // Stops the location lookup that startLocation may have begun through
        // Android_6_Permission.
        LocationUtils.getInstence().stop();
    }

    @Override
    protected void initView() {
        tv_btnsearch = (TextView) viWholeView.findViewById(R.id.tv_btnsearch);
        et_search = (TextView) viWholeView.findViewById(R.id.et_search);
        tv_empty = (TextView) viWholeView.findViewById(R.id.tv_empty);
        rl_main = (RelativeLayout) viWholeView.findViewById(R.id.rl_main);
        rl_default = (RelativeLayout) viWholeView.findViewById(R.id.rl_default);
        swipe = (SwipeRefreshLayout) viWholeView.findViewById(R.id.swipe);
        fl_main = (FrameLayout) viWholeView.findViewById(R.id.fl_main);

        mProductRecyclerView = (RecyclerView) viWholeView.findViewById(R.id.product_list);
        // Same view id as swipe, so both fields refer to one SwipeRefreshLayout; the colour scheme
        // cycles between two colours.
        mSwipe = (SwipeRefreshLayout) viWholeView.findViewById(R.id.swipe);
        mSwipe.setColorSchemeResources(R.color.main, R.color.yellow, R.color.main, R.color.yellow);
        // The pinned strip lives in the fragment layout itself, while mTypeRecyclerView is found
        // in the header inflated in setHeader.
        mPinnedTypeRecyclerView = (RecyclerView) viWholeView.findViewById(R.id.rv_types1);
        tv_selectLocation = (TextView) viWholeView.findViewById(R.id.tv_select_location);
    }


    @Override
    protected void setViewData() {

    }

    @Override
    protected void initInstance() {
        listDialogUtil = new ListDialogUtil(mContext);

        // 设置产品列表
        initProductInstances();

        // 设置分类及广告头
        setHeader(mProductRecyclerView);
    }

    /**
     * Tap-driven jump in the product list. The flag is raised before the null check, so even a
     * null type silences scroll-driven selection for 200 ms. Example: a type at index 3 maps to
     * position 5, which is scrolled to the top with offset 0.
     */
    public void scrollToType(Type.Type1Entity.Type2Entity type2) {
        if (misScrollFromSelectType) {
            return;
        }
        misScrollFromSelectType = true;
        resetScrollFromTypeHandler.removeMessages(0);
        resetScrollFromTypeHandler.sendEmptyMessageDelayed(0, 200);

        if (type2Entities == null || type2 == null) {
            return;
        }
        // An unknown type yields 0, which scrolls to the promotion header at the top.
        int position = findPositionWithType(type2);

        mTypeAdapter.notifyDataSetChanged();
        mCurrentSelected = position;
        mProductLayoutManager.scrollToPositionWithOffset(position, 0);
    }

    /**
     * Linear search with equals; returns the first match plus the two header rows, or 0 when
     * nothing matches.
     */
    private int findPositionWithType(Type.Type1Entity.Type2Entity type2) {
        // 找到该分类在列表中的位置
        for (int i = 0; i < type2Entities.size(); i++) {
            if (type2Entities.get(i).equals(type2)) {
                // 因为要加上头的 2
                return i + DISTANCE_OF_FIRST_AND_MIDDLE;
            }
        }
        return 0;
    }

    /**
     * Count of header rows (promotion and inline strip) placed before the first category row in
     * the product adapter.
     */
    public static final int DISTANCE_OF_FIRST_AND_MIDDLE = 2;

    /**
     * Calls getWindowManager on mContext, so the context must be an Activity; the width is passed
     * to the type adapter.
     */
    protected int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    private void initProductInstances() {
        // 建立回调
        mProductListener = new LaidianErjiProductsSelectListener() {
            @Override
            public void onClick(Type.Type1Entity.Type2Entity type2) {
                ArrayList<String> tags = new ArrayList<>();
                StringBuilder sb = new StringBuilder();
                // Example: a type2 named "Tea" gives tags [Tea] and, once the trailing comma is
                // removed, the title "Tea".
                if (type2 != null && !TextUtils.isEmpty(type2.getName())) {
                    tags.add(type2.getName());
                    sb.append(type2.getName()).append(",");
                }
                sb.deleteCharAt(sb.length() - 1);
                ArrayList<Product.Product2sEntity> products = (ArrayList<Product.Product2sEntity>) ProductIns.getInstance().getProductUsingTags(tags);
                turnToLaidianMainActivity(products, sb.toString());
            }

            @Override
            public void onClick(Type.Type1Entity.Type2Entity type2, Type.Type1Entity.Type2Entity.Type3Entity type3) {
                ArrayList<String> tags = new ArrayList<>();
                StringBuilder sb = new StringBuilder();
                if (type2 != null && !TextUtils.isEmpty(type2.getName())) {
                    tags.add(type2.getName());
                    sb.append(type2.getName()).append(",");
                }
                if (type3 != null && !TextUtils.isEmpty(type3.getName())) {
                    tags.add(type3.getName());
                    sb.append(type3.getName()).append(",");
                }
                sb.delete(sb.length() - 1, sb.length() - 1);
                // Removes the trailing comma, so "A,B," becomes the title "A,B" for tags [A, B].
                sb.deleteCharAt(sb.length() - 1);
                ArrayList<Product.Product2sEntity> products = (ArrayList<Product.Product2sEntity>) ProductIns.getInstance().getProductUsingTags(tags);
                turnToLaidianMainActivity(products, sb.toString());
            }
        };

        // 产品的Layout
        mProductLayoutManager = new LinearLayoutManager(mContext);

        // Adapter
        mProductAdapter = new LaidianErjiProductsAdapter(mContext, mProductListener);

        mProductRecyclerView.setLayoutManager(mProductLayoutManager);

        mProductRecyclerView.setAdapter(mProductAdapter);

        mProductRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A pull-to-refresh re-runs initData; showLoadingDialog skips its dialog while the spinner
        // shows, and showContent stops the spinner.
        mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
            }
        });

    }

    /**
     * 转到LaidianProductActivity
     */
    private void turnToLaidianMainActivity(ArrayList<Product.Product2sEntity> products, String name) {
        LaidianProductActivity.startMe(mContext, products, name);
    }


    @Override
    protected void setListener() {
        // The location label opens the city picker, and both search views open the same search
        // screen.
        tv_selectLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showListDialog();
            }
        });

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

        // Scroll事件
        mProductRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // onScrolled acts only while the list is dragging or settling, so a scroll that
                // ends idle leaves the strip untouched.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    mIsScroll = false;
                } else {
                    mIsScroll = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Skipped for 200 ms after scrollToType, so a tap-driven jump does not fight the
                // tapped selection.
                if (mIsScroll && !misScrollFromSelectType) {
                    int firstVisibleItem = mProductLayoutManager.findFirstVisibleItemPosition();
                    if (type2Entities == null || type2Entities.size() == 0) {
                        return;
                    }

                    // Direction comes from comparing the first visible position with the previous
                    // one; a larger index means the content moved up.
                    mCurrentSelected = mListViewFirstItem;
                    if (firstVisibleItem != mListViewFirstItem) {
                        if (firstVisibleItem > mListViewFirstItem) {
                            mIsScrollToUp = true;
                        } else {
                            mIsScrollToUp = false;
                        }
                        mListViewFirstItem = firstVisibleItem;
                    }

                    // Moving up, the pinned strip appears once position 0 (the banner) leaves the
                    // top; moving down, it stays until position 1 (the inline strip) is back in
                    // view. Example: first visible 1 shows the pinned strip when moving up but the
                    // inline strip when moving down.
                    if (mIsScrollToUp) {
                        mCurrentSelected = mListViewFirstItem;
                        if (firstVisibleItem > 0) {
                            mPinnedTypeRecyclerView.setVisibility(View.VISIBLE);
                            mTypeRecyclerView.setVisibility(View.GONE);
                        } else {
                            mPinnedTypeRecyclerView.setVisibility(View.GONE);
                            mTypeRecyclerView.setVisibility(View.VISIBLE);
                        }
                        // Example: first visible 4 selects strip index 2.
                        mTypeAdapter.setSelected(mCurrentSelected - DISTANCE_OF_FIRST_AND_MIDDLE);
                    } else {
                        mCurrentSelected = mListViewFirstItem;
                        if (firstVisibleItem > 1) {
                            mPinnedTypeRecyclerView.setVisibility(View.VISIBLE);
                            mTypeRecyclerView.setVisibility(View.GONE);
                        } else {
                            mPinnedTypeRecyclerView.setVisibility(View.GONE);
                            mTypeRecyclerView.setVisibility(View.VISIBLE);

                        }
                        mTypeAdapter.setSelected(mCurrentSelected - DISTANCE_OF_FIRST_AND_MIDDLE);
                    }
                }
            }
        });

    }

    @Override
    protected void initData() {
        // Users whose user_type is "cshop" or "dshop" get no city selector, so they cannot change
        // city here.
        tv_selectLocation.setText(SharedPreferencesUtil.get(mContext, "city"));
        if ("cshop".equals(SharedPreferencesUtil.get(mContext, "user_type")) || "dshop".equals(SharedPreferencesUtil.get(mContext, "user_type"))) {
            tv_selectLocation.setVisibility(View.GONE);
        } else {
            tv_selectLocation.setVisibility(View.VISIBLE);
        }

        configMap = HclzApplication.getData();
        // The waiting dialog appears only when the host shows tab 2.
        if (((MainActivity) mContext).getCurrentVisibleFragment() == 2) {
            showLoadingDialog();
        }
        long currentTime = System.currentTimeMillis();
        if (TextUtils.isEmpty(SharedPreferencesUtil.get(mContext, "city"))) {
            // No city yet: locate first; setLocation stores the city and loads its types.
            Android_6_Permission(Manifest.permission.ACCESS_FINE_LOCATION);
        } else if (currentTime - lastRefreshTime > 500) {
            getTypes();
        }
        lastRefreshTime = currentTime;
    }


    /**
     * 设置分类和分类上的banner
     *
     * @param view
     */
    private void setHeader(RecyclerView view) {
        // Both headers are inflated with the product list as parent but not attached, so they get
        // its layout params; the product adapter inserts them as rows 0 and 1.
        mPromotionHeader = LayoutInflater.from(mContext).inflate(R.layout.widget_laidian_main, view,
                false);

        mTypeXuantingHeader = LayoutInflater.from(mContext).inflate(R.layout.xuanting_laidian_main,
                view, false);
        viPgrCarouselFigure = (WrapContentHeightViewPager) mPromotionHeader
                .findViewById(R.id.viPgr_carousel_figure);

        lLytCarouselFigureBottomDot = (LinearLayout) mPromotionHeader
                .findViewById(R.id.lLyt_Carousel_Figure_bottom_dot);

        mTypeRecyclerView = (RecyclerView) mTypeXuantingHeader
                .findViewById(R.id.rv_types);


        // Each RecyclerView needs its own layout manager, but both share mTypeAdapter, so
        // selection and data stay the same in both strips.
        mTypeLayoutManager = new HorizontalLayoutManager(mContext);
        mPinnedTypeLayoutManager = new HorizontalLayoutManager(mContext);

        mTypeRecyclerView.setLayoutManager(mTypeLayoutManager);
        mPinnedTypeRecyclerView.setLayoutManager(mPinnedTypeLayoutManager);

        // Scrolls both strips so the given item ends two slots right of the first visible one,
        // assuming all items are as wide as the first child. Example: start 3, position 7, width
        // 100, offset 350 gives delta 2 and residual 50, so both scroll by 150 px.
        mOnTypeNeedScrollListener = new LaidianErjiTypeAdapter.OnNeedScrollListener() {
            @Override
            public void onNeedScroll(int position) {
                int start = mTypeLayoutManager.findFirstVisibleItemPosition();
                int offset = mTypeRecyclerView.computeHorizontalScrollOffset();
                int delta = (position - start) - 2;
                View firstChild = mTypeRecyclerView.getChildAt(0);
                if (firstChild != null) {
                    offset = offset % firstChild.getWidth();
                    mTypeRecyclerView.smoothScrollBy(firstChild.getWidth() * delta - offset, 0);

                    mPinnedTypeRecyclerView.smoothScrollBy(firstChild.getWidth() * delta - offset, 0);
                }
            }
        };
        int screenWidth = getScreenWidth();

        // TypeAdapter
        mTypeAdapter = new LaidianErjiTypeAdapter(screenWidth, mContext, mOnTypeNeedScrollListener, new LaidianErjiTypeAdapter.TypeChangeListner() {
            @Override
            public void onTypeChanged(Type.Type1Entity.Type2Entity type2) {
                // A tap shows the pinned strip before jumping, because after the jump the inline
                // header is usually off screen.
                mPinnedTypeRecyclerView.setVisibility(View.VISIBLE);
                mTypeRecyclerView.setVisibility(View.GONE);
                scrollToType(type2);
            }
        });
        mTypeRecyclerView.setHasFixedSize(true);
        mTypeRecyclerView.setAdapter(mTypeAdapter);

        mPinnedTypeRecyclerView.setHasFixedSize(true);
        mPinnedTypeRecyclerView.setAdapter(mTypeAdapter);
        // 设置Header
        mProductAdapter.setHeaderView(mPromotionHeader);
        mProductAdapter.setTypeHeaderView(mTypeXuantingHeader);

    }


    /**
     * Posts the saved city, form_appid 201 and, when present, mid and sessionid. On success it
     * stores promotions and types in ProductIns, renders through showContent and only then
     * requests products, so categories show before products arrive. Only the success callback is
     * handled here.
     */
    private void getTypes() {
        requestParams = new HashMap<>();
        try {
            JSONObject contentObj = PostHttpUtil.prepareContents(configMap, mContext);
            JSONObject positionObj = new JSONObject();
            positionObj.put("city", SharedPreferencesUtil.get(mContext, "city"));
            contentObj.put("position", positionObj);
            contentObj.put("form_appid", "201");

            String mid = SharedPreferencesUtil.get(mContext, "mid");
            String sessionid = SharedPreferencesUtil.get(mContext, "sessionid");
            if (!TextUtils.isEmpty(mid)) {
                contentObj.put("mid", mid);
            }
            if (!TextUtils.isEmpty(sessionid)) {
                contentObj.put("sessionid", sessionid);
            }
            PostHttpUtil.prepareParams(requestParams, contentObj.toString());
            // The fragment manages its own waiting dialog, so the task's dialog is turned off.
            sanmiAsyncTask.setIsShowDialog(false);
            sanmiAsyncTask.excutePosetRequest(ServerUrlConstant.PRODUCT_TYPES_QUERY2
                    .getShopMethod(), requestParams, new SanmiAsyncTask.ResultHandler() {
                @Override
                public void callBackForServerSuccess(String result) {
                    JsonObject obj = JsonUtility.parse(result);
                    ArrayList<Type.PromotionEntity> promotions = JsonUtility.fromJson(obj.get("promotions"), new TypeToken<ArrayList<Type.PromotionEntity>>() {
                    });
                    mTypes = JsonUtility.fromJson(obj.get("types"), Type.class);

                    mTypes.setPromotions(promotions);
                    ProductIns.getInstance().setType(mTypes);
                    showContent();
                    getProducts();
                }
            });


        } catch (JSONException e) {
            // A JSON build error is rethrown unchecked, so it ends the request flow with a crash.
            throw new RuntimeException(e);
        }
    }

    /**
     * Sends the same body as getTypes to DSHOPMALL_V1_ALL. It does not redraw anything: it only
     * wraps the product list in a new Product held by ProductIns, where tag lookups read it later.
     */
    private void getProducts() {


        requestParams = new HashMap<>();
        try {
            JSONObject contentObj = PostHttpUtil.prepareContents(configMap, mContext);
            JSONObject positionObj = new JSONObject();
            positionObj.put("city", SharedPreferencesUtil.get(mContext, "city"));
            contentObj.put("position", positionObj);
            contentObj.put("form_appid", "201");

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
            sanmiAsyncTask.excutePosetRequest(ServerUrlConstant.DSHOPMALL_V1_ALL
                    .getShopMethod(), requestParams, new SanmiAsyncTask.ResultHandler() {
                @Override
                public void callBackForServerSuccess(String result) {
                    JsonObject obj = JsonUtility.parse(result);
                    ArrayList<Product.Product2sEntity> products = JsonUtility.fromJson(obj.get("products"), new TypeToken<ArrayList<Product.Product2sEntity>>() {
                    });
                    mProducts = new Product();
                    mProducts.setProduct2s(products);
                    ProductIns.getInstance().setProducts(mProducts);
                }
            });


        } catch (JSONException e) {
            throw new RuntimeException(e);
        }


    }


    /**
     * Below API 23, or with the permission already granted, location starts at once. From API 23 a
     * missing permission triggers a request, and location starts from the result callback.
     */
    public void Android_6_Permission(String permission) {
        //当前版本是否大于6 .0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mContext.checkSelfPermission(permission)

                    != PackageManager.PERMISSION_GRANTED) {

                // The answer arrives in onRequestPermissionsResult, which starts location.
                requestPermissions(new String[]{permission}, REQUEST_CODE_LD);
            } else {
                startLocation();
            }
        } else {

            startLocation();
        }

    }

    /**
     * Request code for the location permission; onRequestPermissionsResult does not compare
     * against it.
     */
    private final int REQUEST_CODE_LD = 102;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starts location for any request code, whether the permission was granted or denied.
        startLocation();
    }

    /**
     * 开始定位方法
     */

    private void startLocation() {
        // The location arrives asynchronously through the listener and is handed to setLocation.
        LocationUtils.getInstence().start(mContext, new LocationListener() {
            @Override
            public void onResultLocation(Location location
            ) {
                setLocation(location);

            }
        });
    }

    /**
     * Last first-visible position seen by the scroll listener, used to tell scroll direction.
     */
    private int mListViewFirstItem = 0;
    private boolean mIsScrollToUp = false;
    private boolean mIsScroll = false;
    /**
     * True for 200 ms after scrollToType; resetScrollFromTypeHandler clears it.
     */
    private boolean misScrollFromSelectType = false;
    WeakHandler resetScrollFromTypeHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            misScrollFromSelectType = false;
            return true;
        }
    });
    /**
     * Time of the last initData in milliseconds; zero lets the first call fetch.
     */
    private long lastRefreshTime = 0;

    private void showContent() {


        // A non-empty list fills the strip with its first category preselected by name, fills the
        // product list and scrolls it to the top. An empty or null list shows the empty text and
        // the pinned strip instead.
        type2Entities = ProductIns.getInstance().getAllType2("laidian");
        if (type2Entities != null && type2Entities.size() > 0) {
            tv_empty.setVisibility(View.GONE);
            // 显示大的
            mTypeRecyclerView.setVisibility(View.VISIBLE);
            // table Data
            mTypeAdapter.setData((ArrayList<Type.Type1Entity.Type2Entity>) type2Entities, type2Entities.get(0).getName());
            mTypeAdapter.notifyDataSetChanged();

            // List data
            mProductAdapter.setData(type2Entities);
            mProductAdapter.notifyDataSetChanged();
            mProductLayoutManager.scrollToPosition(0);
        } else {
            tv_empty.setVisibility(View.VISIBLE);
            mTypeRecyclerView.setVisibility(View.GONE);
            // 显示闲置的
            mPinnedTypeRecyclerView.setVisibility(View.VISIBLE);
        }

        // The carousel is rebuilt through DataThread and dataHandler after every types load.
        // Message 8888 is the same one showLoadingDialog schedules after 20 s, here sent after 1
        // s.
        new DataThread().start();
        dissmissDialog();
        if (mSwipe.isRefreshing()) {
            mSwipe.setRefreshing(false);
        }
    }

    /**
     * Does no work itself; it only posts message 0 so dataHandler rebuilds the carousel.
     */
    class DataThread extends Thread {
        @Override
        public void run() {
            dataHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Clears the dots and starts a fresh page list, then makes one image page per promotion whose
     * click opens the products matching the poster's tags. Without promotions the carousel is not
     * rebuilt, though the dots are already removed.
     */
    WeakHandler dataHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (lLytCarouselFigureBottomDot != null)
                lLytCarouselFigureBottomDot.removeAllViews();
            if (liHeadCarouselFigureView != null)
                liHeadCarouselFigureView = new ArrayList<View>();

            ArrayList<Type.PromotionEntity> promotions = null;
            if (ProductIns.getInstance() != null && ProductIns.getInstance().getPromotions() != null) {

                promotions = (ArrayList<Type.PromotionEntity>) ProductIns.getInstance().getPromotions();
            }
            if (promotions != null) {
                for (final Type.PromotionEntity poster : promotions) {
                    ImageView img = DisplayImageUtil.createImageView(mContext);
                    ImageUtility.getInstance(mContext).showImage(poster.getPoster(), img);
                    img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ArrayList<Product.Product2sEntity> products = (ArrayList<Product.Product2sEntity>) ProductIns.getInstance().
                                    getProductUsingTags((ArrayList<String>) poster.getTags());
                            StringBuilder sb = new StringBuilder();
                            for (String tag : poster.getTags()) {
                                sb.append(tag).append(",");
                            }
                            // Guards an empty tag list; example: tags [A, B] give the title "A,B".
                            if (sb.length() > 0) {
                                sb.deleteCharAt(sb.length() - 1);
                            }
                            turnToLaidianMainActivity(products, sb.toString());
                        }
                    });
                    liHeadCarouselFigureView.add(img);

                }
                setViPgrCarouselFigure();
            }

            return true;
        }
    });

    private WrapContentHeightViewPager viPgrCarouselFigure;

    private LinearLayout lLytCarouselFigureBottomDot;


    /**
     * While the swipe spinner is showing, no dialog is opened; otherwise message 8888 is scheduled
     * after 20 s.
     */
    private void showLoadingDialog() {
        if (!mSwipe.isRefreshing()) {
            WaitingDialogControll.showLoadingDialog(mContext);
            handler.sendEmptyMessageDelayed(8888, 20 * 1000);
        }
    }

    private void dissmissDialog() {
        handler.sendEmptyMessageDelayed(8888, 1000);
    }

    private void search() {
        ProductSearchActivity.startMe(mContext);
    }

    private void showListDialog() {
        // A cached city list opens the picker at once; otherwise the list is fetched first. A
        // fetched list without cities falls back to two fixed city names, and an empty response
        // opens no dialog.
        requestParams = new HashMap<String, String>();
        if (cities != null && cities.length > 0) {
            listDialogUtil.showListDialog("请选择城市", (cities == null ? new String[]{
                    "潍坊市", "济南市"} : cities),
                    new ListDialogUtil.OnListDialogItemClickListener() {

                        @Override
                        public void onListDialogItemClick(int witch) {
                            cityChange(witch);
                        }
                    });
        } else {
            try {
                JSONObject contentObj = PostHttpUtil.prepareContents(configMap,
                        mContext);
                String mid = SharedPreferencesUtil
                        .get(mContext, "mid");
                String sessionid = SharedPreferencesUtil.get(mContext, "sessionid");
                if (!TextUtils.isEmpty(mid)) {
                    contentObj.put("mid", mid);
                }
                if (!TextUtils.isEmpty(sessionid)) {
                    contentObj.put("sessionid", sessionid);
                }
                PostHttpUtil.prepareParams(requestParams, contentObj.toString());
                sanmiAsyncTask.setIsShowDialog(false);
                sanmiAsyncTask.excutePosetRequest(ServerUrlConstant.GET_CITYS
                        .getShopMethod(), requestParams, new SanmiAsyncTask.ResultHandler() {
                    @Override
                    public void callBackForServerSuccess(String result) {
                        if (!TextUtils.isEmpty(result)) {
                            Cities citysObj = new Gson().fromJson(result, Cities.class);
                            cities = citysObj.getCities();
                            if (cities == null) {
                                cities = new String[]{"潍坊市", "济南市"};
                            }
                            listDialogUtil.showListDialog("请选择城市", (cities == null ? new String[]
                                            {
                                                    "潍坊市", "济南市"} : cities),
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
     * Choosing the current city does nothing. Otherwise the choice is saved, the mall and Jiaju
     * refresh flags are set and types reload. A non-empty cart first needs confirmation and is
     * cleared; cancelling keeps the old city.
     */
    private void cityChange(final int witch) {
        listDialogUtil.stopListDialog();
        if (!cities[witch].equals(SharedPreferencesUtil.get(mContext, "city"))) {
            if (!Cart.getInstance().isEmpty()) {
                TextViewDialog textViewDialog = new TextViewDialog(mContext, "切换城市会清空您的购物车,是否继续切换城市?", true, null);
                textViewDialog.showDialog();
                textViewDialog.setDialogClickListener(new TextViewDialog.onDialogClickListener() {
                    @Override
                    public void onCancelClick() {
                    }

                    @Override
                    public void onSureClick() {
                        SharedPreferencesUtil.save(mContext, "city", cities[witch]);
                        tv_selectLocation.setText(cities[witch]);
                        Cart.getInstance().clear(mContext);
                        SanmiConfig.isMallNeedRefresh = true;
                        SanmiConfig.isJiajuNeedRedresh = true;
                        showLoadingDialog();
                        getTypes();
                    }
                });
            } else {
                SharedPreferencesUtil.save(mContext, "city", cities[witch]);
                tv_selectLocation.setText(cities[witch]);
                SanmiConfig.isMallNeedRefresh = true;
                SanmiConfig.isJiajuNeedRedresh = true;
                showLoadingDialog();
                getTypes();
            }
        }
    }

    /**
     * 第一张生活场景默认初始选择
     */
    private AtomicInteger what = new AtomicInteger(0);

    /**
     * 第一张生活场景是否循环轮播
     */
    private boolean isContinue = true;
    /**
     * 第一张生活场景要显示的图片
     */
    private List<View> liHeadCarouselFigureView = new ArrayList<View>();

    /**
     * One dot per carousel page; its length is also the wrap-around limit for what.
     */
    private ImageView[] imgViewDots = null;

    /**
     * 第一张生活场景
     */
    private void setViPgrCarouselFigure() {

        // 生活场景小圆点
        imgViewDots = new ImageView[liHeadCarouselFigureView.size()];

        for (int i = 0; i < liHeadCarouselFigureView.size(); i++) {
            ImageView imgViewTemp = new ImageView(mContext);

            LinearLayout.LayoutParams params_blur = new LinearLayout.LayoutParams(
                    DensityUtil.dp2px(mContext, 8), DensityUtil.dp2px(mContext,
                    8));
            LinearLayout.LayoutParams params_focus = new LinearLayout.LayoutParams(
                    DensityUtil.dp2px(mContext, 12), DensityUtil.dp2px(mContext,
                    12));

            params_blur.setMargins(0, 0, DensityUtil.dp2px(mContext, 8), 0);

            params_focus.setMargins(0, 0, DensityUtil.dp2px(mContext, 8), 0);

            if (i == 0) {
                imgViewTemp.setLayoutParams(params_focus);
                imgViewTemp.setPadding(0, 0, 0, 0);
                imgViewDots[i] = imgViewTemp;
                imgViewDots[i]
                        .setBackgroundResource(R.drawable.banner_dian_focus);
            } else {
                imgViewTemp.setLayoutParams(params_blur);
                imgViewTemp.setPadding(0, 0, 0, 0);
                imgViewDots[i] = imgViewTemp;
                imgViewDots[i]
                        .setBackgroundResource(R.drawable.banner_dian_blur);
            }
            lLytCarouselFigureBottomDot.addView(imgViewDots[i]);
        }

        viPgrCarouselFigure.setPageTransformer(true, new DepthPageTransformer());
        viPgrCarouselFigure.setBackgroundColor(Color.WHITE);
        viPgrCarouselFigure.setAdapter(new CarouselFigureAdapter(
                liHeadCarouselFigureView));
        viPgrCarouselFigure
                .setOnPageChangeListener(new GuidePageChangeListener());
        viPgrCarouselFigure.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns false so the ViewPager still receives the touch and can swipe; only the
                // autoplay flag changes.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isContinue = false;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        isContinue = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        isContinue = true;
                        break;
                    default:
                        isContinue = true;
                }
                return false;
            }
        });

        // Any pending tick is removed first, so repeated rebuilds never run two autoplay loops at
        // once.
        if (viewHandler != null) {
            if (viewHandler.hasMessages(0)) {
                viewHandler.removeMessages(0);
            }
            what.set(0);
            viewHandler.sendEmptyMessageDelayed(0, 2000);
        }
    }

    /**
     * Shows page "what", then advances it with wrap-around and repeats every 5 s, except while the
     * user holds the carousel. Example with 3 pages: 0, 1, 2, 0, and so on.
     */
    private final WeakHandler viewHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (isContinue) {
                viPgrCarouselFigure.setCurrentItem(what.get());
                what.incrementAndGet();
                if (what.get() > imgViewDots.length - 1) {
                    what.getAndAdd(-imgViewDots.length);
                }
            }
            // The next tick is scheduled even while paused, so autoplay resumes within 5 s after
            // the finger lifts.
            viewHandler.sendEmptyMessageDelayed(0, 5000);
            return true;
        }
    });

    /**
     * 第一张场景页卡切换监听(更新当前展示图对应的小圆点)
     *
     */
    private final class GuidePageChangeListener implements
            ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int page, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int page) {
            what.getAndSet(page);

            LinearLayout.LayoutParams params_blur = new LinearLayout.LayoutParams(
                    DensityUtil.dp2px(mContext, 8), DensityUtil.dp2px(mContext,
                    8));
            LinearLayout.LayoutParams params_focus = new LinearLayout.LayoutParams(
                    DensityUtil.dp2px(mContext, 12), DensityUtil.dp2px(mContext,
                    12));

            params_blur.setMargins(0, 0, DensityUtil.dp2px(mContext, 8), 0);

            params_focus.setMargins(0, 0, DensityUtil.dp2px(mContext, 8), 0);

            // Each dot gets focus size, then every dot except the selected one goes back to blur
            // size and drawable; only dot "page" ends at 12 dp with the focus image.
            for (int i = 0; i < imgViewDots.length; i++) {
                imgViewDots[i].setLayoutParams(params_focus);
                imgViewDots[page].setBackgroundResource(R.drawable.banner_dian_focus);
                if (page != i) {
                    imgViewDots[i].setLayoutParams(params_blur);
                    imgViewDots[i].setBackgroundResource(R.drawable.banner_dian_blur);
                }
            }
        }

    }


    /**
     * Advances what with wrap-around like viewHandler, then sleeps 2 s on the calling thread.
     */
    private void whatOption() {
        what.incrementAndGet();
        if (what.get() > imgViewDots.length - 1) {
            what.getAndAdd(-imgViewDots.length);

        }
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {

        }
    }

    /**
     * 第一张生活场景适配器
     *
     */
    private final class CarouselFigureAdapter extends PagerAdapter {

        private List<View> views = null;

        public CarouselFigureAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        @Override
        public void finishUpdate(View container) {

        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position), 0);
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {

        }

    }


    /**
     * A null location dismisses the dialog, shows a failure toast and skips loading. Otherwise the
     * city derived from the fix and the coordinates (as strings) are saved, and types load for
     * that city.
     */
    private void setLocation(Location location) {
        if (location == null) {
            WaitingDialogControll.dismissLoadingDialog();
            ToastUtil.showToast(mContext, getString(R.string.location_fail));
        } else {
            mPosition = new Position();
            double lat = location.getLatitude();
            double lng = location.getLongitude();
            // Coordinates are stored longitude first, then latitude.
            mPosition.setLocation(new double[]{lng, lat});
            mPosition.setLocation(new double[]{lng, lat});

            SharedPreferencesUtil.save(mContext, "city", LocationUtils.getInstence().getCity(location));
            SharedPreferencesUtil.save(mContext, "latitude", String.valueOf(location.getLatitude()));
            SharedPreferencesUtil.save(mContext, "longitude", String.valueOf(location.getLongitude()));
            getTypes();

        }
    }
}
