/*
 * Shows the ordering section of the main screen: a swipe-to-refresh list of second-level product
 * types for "diancan", under a header carousel of promotion posters, with a city picker and a
 * search entry. Every load starts in initData. Without a saved city it first fetches a city list
 * and asks the user to pick one. With a city it posts that city, form_appid and any saved mid and
 * sessionid to the server, stores the parsed types, promotions and products in the ProductIns
 * singleton, and draws the screen from there. showContent fills the list and passes the carousel
 * rebuild to dataHandler, which restarts the viewHandler auto-scroll loop. Another screen can
 * request a reload through the static SanmiConfig.isMallNeedRefresh flag; the reload runs only
 * when MainActivity reports fragment id 1 as visible.
 */
package com.ralbelia.client.diancan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.ralbelia.client.base.cart.Cart;
import com.ralbelia.client.base.config.SanmiConfig;
import com.ralbelia.client.base.constant.ServerUrlConstant;
import com.ralbelia.client.base.handler.WeakHandler;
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
import com.ralbelia.client.diancan.adapter.DiancanTypeAdapter;
import com.ralbelia.client.laidian.LaidianProductActivity;
import com.ralbelia.client.laidian.ProductSearchActivity;
import com.ralbelia.client.laidian.bean.Product;
import com.ralbelia.client.laidian.bean.Type;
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
 * The lifecycle hooks initView, initInstance, initData and setListener are BaseFragment overrides.
 * initView must run before the others, because they read the views it finds.
 */
public class DiancanFragment extends BaseFragment {

    private View viWholeView;//本fragment的view对象
    /**
     * Set when the view is inflated and cleared by the next onResume, so the resume that directly
     * follows creation skips the refresh check.
     */
    private boolean isFromCreate=false;
    private DiancanTypeAdapter mAdapter;
    LinearLayoutManager mLayoutManager;
    private TextView tvSelectLocation;
    private SwipeRefreshLayout mSwipe;
    private RecyclerView rvTypes;
    private TextView mSearchEdt, tvSearch;

    /**
     * 城市数组
     */
    private String[] cities;
    /**
     * Created once in initInstance; both city pickers and cityChange use this instance to show and
     * close the list dialog.
     */
    private ListDialogUtil listDialogUtil;

    //用来管理轮播图的属性
    private WrapContentHeightViewPager viPgrCarouselFigure;//轮播图父控件
    /**
     * Holds one page view per promotion, in promotion order. dataHandler replaces it on each
     * rebuild, and setViPgrCarouselFigure makes one dot per entry.
     */
    private List<View> liHeadCarouselFigureView = new ArrayList<>();//保存轮播图所有的view
    private LinearLayout lLytCarouselFigureBottomDot;//轮播图滚动的小圆点父控件
    /**
     * Holds one dot per carousel page, in page order. Its length is the point where the
     * auto-scroll counter wraps.
     */
    private ImageView[] imgViewDots = null;//滚动的小圆点图片的view
    /**
     * Index of the page the next auto-scroll tick shows. onPageSelected also sets it to the page
     * the user swiped to, so auto-scrolling continues from that page.
     */
    private AtomicInteger what = new AtomicInteger(0);//轮播到哪个界面了。
    /**
     * Set to false by the carousel touch listener while a finger is down or moving. viewHandler
     * moves no page while it is false.
     */
    private boolean isContinue = true;//是否能滚动

    private Product mProducts;
    private Type mTypes;
    /**
     * Second-level types of the "diancan" section, read from ProductIns in showContent and given
     * to the list adapter.
     */
    private List<Type.Type1Entity.Type2Entity> type2Entities;

    View mPromotionHeader, mTypeXuantingHeader;

    RelativeLayout rl_default;
    private TextView tvEmpty;

    public DiancanFragment() {
    }

    /**
     * Checks the mall radio button on the hosting MainActivity. The cast throws ClassCastException
     * for any other kind of context.
     */
    public static void startMeFromSelfActivity(Context from){
        ((MainActivity) from).rdoMall.setChecked(true);
    }
    public static void startMe(Context from) {
        // The flag is set before MainActivity starts, so this fragment reloads the next time
        // onResume or onHiddenChanged finds it visible.
        SanmiConfig.isMallNeedRefresh = true;
        Intent intent = new Intent(from, MainActivity.class);
        // CLEAR_TOP brings an existing MainActivity to the front and finishes the activities above
        // it in the task, instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("fragment", "DiancanFragment");
        from.startActivity(intent);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        viWholeView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_diancan, container,false);
        // Marks that the next onResume comes straight after inflation; the refresh check is
        // skipped for that one call.
        isFromCreate=true;
        return viWholeView;

    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (SanmiConfig.isMallNeedRefresh) {
            int curid = ((MainActivity) mContext).getCurrentVisibleFragment();
            if (curid == 1) {
                SanmiConfig.isMallNeedRefresh = false;
                initData();
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onStop, so the analytics page time covers the span from resume
        // to stop.
        MobclickAgent.onPageStart("DianCanFragment");
        if(isFromCreate){
            isFromCreate=false;
        }
        else {
            // Does the same check as onHiddenChanged, for a return to this screen after the first
            // resume.
            if (SanmiConfig.isMallNeedRefresh) {
                int curid = ((MainActivity) mContext).getCurrentVisibleFragment();
                if (curid == 1) {
                    SanmiConfig.isMallNeedRefresh = false;
                    initData();
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        MobclickAgent.onPageEnd("DianCanFragment");
    }

    private void search(){
        ProductSearchActivity.startMe(mContext);
    }

    @Override
    protected void initView() {
        tvSelectLocation = (TextView) viWholeView.findViewById(R.id.tv_select_location);

        mSwipe = (SwipeRefreshLayout) viWholeView.findViewById(R.id.ll_swipfresh);
        mSwipe.setColorSchemeResources(R.color.main, R.color.yellow, R.color.main, R.color.yellow);

        mSearchEdt = (TextView) viWholeView.findViewById(R.id.et_search);
        tvSearch = (TextView) viWholeView.findViewById(R.id.tv_btnsearch);

        rvTypes = (RecyclerView) viWholeView.findViewById(R.id.ll_rlv);
        // Tells RecyclerView that its own size does not change with the adapter contents, so item
        // changes do not force it to lay itself out again.
        rvTypes.setHasFixedSize(true);

        rl_default = (RelativeLayout) viWholeView.findViewById(R.id.rl_default);
        rl_default.setVisibility(View.GONE);
        tvEmpty = (TextView) viWholeView.findViewById(R.id.tv_empty);
        // Starts blank; showContent makes tvEmpty visible only when no types come back.
        tvEmpty.setText("");

    }

    private void turnToLaidianMainActivity(ArrayList<Product.Product2sEntity> products, String name) {
        LaidianProductActivity.startMe(mContext, products, name);
    }

    @Override
    protected void initInstance() {
        listDialogUtil = new ListDialogUtil(mContext);
        mLayoutManager = new LinearLayoutManager(mContext);
        rvTypes.setLayoutManager(mLayoutManager);
        rvTypes.setItemAnimator(new DefaultItemAnimator());
        mAdapter = new DiancanTypeAdapter(mContext, new DiancanTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Type.Type1Entity.Type2Entity type2) {
                // A type named "X" gives tags ["X"] and, once the trailing comma is removed, the
                // title "X". A null type or an empty name gives no tags and an empty title.
                ArrayList<String> tags = new ArrayList<String>();
                StringBuilder sb = new StringBuilder();
                if (type2 != null) {
                    if (!TextUtils.isEmpty(type2.getName())) {
                        tags.add(type2.getName());
                        sb.append(type2.getName());
                        sb.append(",");
                    }
                }
                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                // The lookup goes through the ProductIns singleton, which the products responses
                // fill through setProducts.
                ArrayList<Product.Product2sEntity> products = (ArrayList<Product.Product2sEntity>) ProductIns.getInstance().getProductUsingTags(tags);
                turnToLaidianMainActivity(products, sb.toString());
            }
        });
        rvTypes.setAdapter(mAdapter);
        setHeader(rvTypes);
    }

    /**
     * Inflates the header that holds the carousel pager and its dot row, and keeps references to
     * both for setViPgrCarouselFigure and dataHandler to fill later.
     */
    private void setHeader(RecyclerView view) {
        mPromotionHeader = LayoutInflater.from(mContext).inflate(R.layout.widget_laidian_main, view, false);
        mTypeXuantingHeader = LayoutInflater.from(mContext).inflate(R.layout.xuanting_laidian_main, view, false);
        viPgrCarouselFigure = (WrapContentHeightViewPager) mPromotionHeader.findViewById(R.id.viPgr_carousel_figure);
        lLytCarouselFigureBottomDot = (LinearLayout) mPromotionHeader.findViewById(R.id.lLyt_Carousel_Figure_bottom_dot);
        mAdapter.setHeaderView(mPromotionHeader);
    }

    private void setViPgrCarouselFigure() {
        // Called from dataHandler once liHeadCarouselFigureView holds one image per promotion. It
        // builds the dots, binds the pager to the page list and restarts auto-scroll from page 0.
        imgViewDots = new ImageView[liHeadCarouselFigureView.size()];
        for (int i = 0; i < liHeadCarouselFigureView.size(); i++) {
            ImageView imgViewTemp = new ImageView(mContext);
            // Unselected dots are 8 dp and the selected dot is 12 dp, each with an 8 dp gap on its
            // right. Dot 0 starts selected to match page 0.
            LinearLayout.LayoutParams params_blur = new LinearLayout.LayoutParams(DensityUtil.dp2px(mContext, 8), DensityUtil.dp2px(mContext, 8));
            LinearLayout.LayoutParams params_focus = new LinearLayout.LayoutParams(DensityUtil.dp2px(mContext, 12), DensityUtil.dp2px(mContext, 12));
            params_blur.setMargins(0, 0, DensityUtil.dp2px(mContext, 8), 0);
            params_focus.setMargins(0, 0, DensityUtil.dp2px(mContext, 8), 0);
            if (i == 0) {
                imgViewTemp.setLayoutParams(params_focus);
                imgViewTemp.setPadding(0, 0, 0, 0);
                imgViewDots[i] = imgViewTemp;
                imgViewDots[i].setBackgroundResource(R.drawable.banner_dian_focus);
            } else {
                imgViewTemp.setLayoutParams(params_blur);
                imgViewTemp.setPadding(0, 0, 0, 0);
                imgViewDots[i] = imgViewTemp;
                imgViewDots[i].setBackgroundResource(R.drawable.banner_dian_blur);
            }

            lLytCarouselFigureBottomDot.addView(imgViewDots[i]);
        }

        viPgrCarouselFigure.setPageTransformer(true, new DepthPageTransformer());//添加轮播图动画效果
        viPgrCarouselFigure.setBackgroundColor(Color.WHITE);//设置轮播图背景颜色
        // The adapter keeps the same list object as liHeadCarouselFigureView; a rebuild starts a
        // new list, so setAdapter can still remove the old pages through the old adapter.
        viPgrCarouselFigure.setAdapter(new CarouselFigureAdapter(liHeadCarouselFigureView));
        viPgrCarouselFigure.setOnPageChangeListener(new GuidePageChangeListener());
        // Only toggles isContinue and returns false, so the pager still gets every event and
        // swipes as usual. Pressing and dragging sets the flag false and lifting sets it true, so
        // a tick during a drag leaves the page alone.
        viPgrCarouselFigure.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        isContinue = true;
                        break;

                    case MotionEvent.ACTION_DOWN:
                        isContinue = false;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        isContinue = false;
                        break;
                    default:
                        isContinue = true;
                        break;
                }

                return false;
            }
        });
        // Removes any pending tick before posting a new one, so a rebuild keeps a single loop
        // running. The first tick comes 2 s later and shows page 0 of the new list.
        if (viewHandler != null) {
            if (viewHandler.hasMessages(0)) {
                viewHandler.removeMessages(0);
            }
            what.set(0);
            viewHandler.sendEmptyMessageDelayed(0, 2000);
        }
    }

    /**
     * Keeps the dots and the auto-scroll counter in step with whichever page the pager shows,
     * whether a tick or a swipe changed it.
     */
    private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // After a swipe to page p, the next tick shows p again and then moves the counter to p
            // + 1, so the page after the user's choice comes one tick later.
            what.getAndSet(position);

            LinearLayout.LayoutParams params_blur = new LinearLayout.LayoutParams(DensityUtil.dp2px(mContext, 8), DensityUtil.dp2px(mContext, 8));
            LinearLayout.LayoutParams params_focus = new LinearLayout.LayoutParams(DensityUtil.dp2px(mContext, 12), DensityUtil.dp2px(mContext, 12));
            params_blur.setMargins(0, 0, DensityUtil.dp2px(mContext, 8), 0);
            params_focus.setMargins(0, 0, DensityUtil.dp2px(mContext, 8), 0);
            // Each dot first gets the large size, and the selected dot gets the focus image; every
            // other dot is then set back to small and blurred. With 3 dots and position 1, dot 1
            // ends at 12 dp focused and dots 0 and 2 at 8 dp blurred.
            for (int i = 0; i < imgViewDots.length; i++) {
                imgViewDots[i].setLayoutParams(params_focus);
                imgViewDots[position].setBackgroundResource(R.drawable.banner_dian_focus);
                if (position != i) {
                    imgViewDots[i].setLayoutParams(params_blur);
                    imgViewDots[i].setBackgroundResource(R.drawable.banner_dian_blur);
                }
            }
        }
    }

    /**
     * Uses each page View itself as its key object, so isViewFromObject is a reference check and
     * saveState keeps nothing.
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
        public boolean isViewFromObject(View view, Object object) {
            return view == (object);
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
     * Shows page `what`, then moves the counter forward and wraps it. With 3 dots the pages run 0,
     * 1, 2, then the counter goes from 3 to 0. After the first tick it repeats every 5 s; a tick
     * while the user holds the carousel moves nothing. It needs imgViewDots to be set, which
     * setViPgrCarouselFigure does before the first message is sent.
     */
    private final WeakHandler viewHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (isContinue) {
                // When the item changes, setCurrentItem leads to onPageSelected, which moves the
                // focused dot.
                viPgrCarouselFigure.setCurrentItem(what.get());
                what.incrementAndGet();
                if (what.get() > imgViewDots.length - 1) {
                    what.getAndAdd(-imgViewDots.length);
                }
            }
            // Posted again even while paused, so the loop never stops by itself; only
            // setViPgrCarouselFigure removes a pending tick, and it posts a fresh one at once.
            viewHandler.sendEmptyMessageDelayed(0, 5000);
            return true;
        }
    });


    /**
     * initData uses this when no city is saved. Picking a city saves it and calls initData again,
     * which now takes the loading path. If the dialog is dismissed while the saved city is still
     * empty, the default city is stored, the user is told, and types load directly.
     */
    private void showCitiesDialog() {
        requestParams = new HashMap<String, String>();
        configMap = HclzApplication.getData();
        sanmiAsyncTask = new SanmiAsyncTask(mContext);
        try {
            // prepareContents builds the base JSON from configMap. mid and sessionid are added
            // only when non-empty, so a request without saved values leaves both out.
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
            sanmiAsyncTask.excutePosetRequest(ServerUrlConstant.GET_CITYS.getShopMethod(), requestParams, new SanmiAsyncTask.ResultHandler() {
                @Override
                public void callBackForServerSuccess(String result) {
                    // An empty response shows no dialog, so the city stays unset until the next
                    // initData.
                    if (!TextUtils.isEmpty(result)) {
                        JsonObject obj = JsonUtility.parse(result);
                        // Parsed through JsonUtility from the "cities" field; showListDialog
                        // parses the same endpoint through the Cities class instead.
                        cities = JsonUtility.fromJson(obj.get("cities"), new TypeToken<String[]>() {
                        });
                        // A missing "cities" field falls back to a two-city list, which a tap
                        // then reads.
                        if (cities == null) {
                            cities = new String[]{"潍坊市", "济南市"};
                        }
                        listDialogUtil.showListDialog("请选择城市", cities == null ? new String[]{"潍坊市", "济南市"} : cities, new ListDialogUtil.OnListDialogItemClickListener() {
                            @Override
                            public void onListDialogItemClick(int witch) {
                                SharedPreferencesUtil.save(mContext, "city", cities == null ? "潍坊市" : cities[witch]);
                                initData();
                            }
                        },new ListDialogUtil.OnListDialogDismissListener() {
                            @Override
                            public void onListDialogDismiss() {
                                // Acts only when the saved city is still empty, so once a city has
                                // been saved, dismissing the dialog changes nothing.
                                if (TextUtils.isEmpty(SharedPreferencesUtil.get(mContext, "city"))) {
                                    SharedPreferencesUtil.save(mContext, "city", "潍坊市");
                                    tvSelectLocation.setText(SharedPreferencesUtil.get(mContext, "city"));
                                    ToastUtil.showToast(mContext, "您未选择城市,系统为您默认选择到潍坊");
                                    WaitingDialogControll.showLoadingDialog(mContext);
                                    getTypes();
                                }
                            }
                        }, true);
                    }
                }
            });

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void initData() {
        tvSelectLocation.setText(SharedPreferencesUtil.get(mContext, "city"));
        // For user_type "cshop" or "dshop" the city label is hidden, which also removes its tap
        // into the city picker.
        if ("cshop".equals(SharedPreferencesUtil.get(mContext, "user_type")) || "dshop".equals(SharedPreferencesUtil.get(mContext, "user_type"))) {
            tvSelectLocation.setVisibility(View.GONE);
        } else {
            tvSelectLocation.setVisibility(View.VISIBLE);
        }
        configMap = HclzApplication.getData();
        int curid = ((MainActivity) mContext).getCurrentVisibleFragment();
        // The loading dialog appears only when this fragment is the visible one, id 1 in
        // MainActivity.
        if (curid == 1) {
            showLoadingDialog();
        }
        // A data request needs a city for position.city, so without a saved city the loading
        // dialog is closed and the city list is fetched instead.
        if (TextUtils.isEmpty(SharedPreferencesUtil.get(mContext, "city"))) {
            WaitingDialogControll.dismissLoadingDialog();
            showCitiesDialog();
        } else {
            // While isFirstLoad is set, one DSHOPMALL_V1_ALL request brings types, promotions and
            // products together. Otherwise types are fetched first and getTypes then chains
            // getProducts.
            if (SanmiConfig.isFirstLoad) {
                getTypesAndProducts();
            } else {
                getTypes();
            }

        }
    }

    /**
     * Uses one request whose response holds promotions, types and products. Types and promotions
     * are stored and drawn before the products are stored, and all of this happens in the same
     * callback.
     */
    private void getTypesAndProducts() {
        requestParams = new HashMap<String, String>();
        try {
            JSONObject contentObj = PostHttpUtil.prepareContents(configMap, mContext);
            // The body nests the saved city as position.city and sets form_appid to "201";
            // getTypes and getProducts build the same body.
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
            sanmiAsyncTask.excutePosetRequest(ServerUrlConstant.DSHOPMALL_V1_ALL.getShopMethod(), requestParams, new SanmiAsyncTask.ResultHandler() {
                @Override
                public void callBackForServerSuccess(String result) {
                    JsonObject obj = JsonUtility.parse(result);
                    ArrayList<Type.PromotionEntity> promotions = JsonUtility.fromJson(obj.get("promotions"), new TypeToken<ArrayList<Type.PromotionEntity>>() {
                    });
                    mTypes = JsonUtility.fromJson(obj.get("types"), Type.class);
                    // The promotions arrive as a separate top-level array and are attached to the
                    // Type before it goes into ProductIns, where dataHandler reads them through
                    // getPromotions.
                    mTypes.setPromotions(promotions);
                    ProductIns.getInstance().setType(mTypes);
                    showContent();
                    ArrayList<Product.Product2sEntity> products = JsonUtility.fromJson(obj.get("products"), new TypeToken<ArrayList<Product.Product2sEntity>>() {
                    });
                    // A new Product wraps the parsed list and is handed to ProductIns, which
                    // serves the tag lookups for type and poster taps.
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
     * Sends the same body as getTypesAndProducts to the types endpoint. On success it draws the
     * types and promotions, then chains getProducts, so products load only after types.
     */
    private void getTypes() {
        requestParams = new HashMap<String, String>();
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
            sanmiAsyncTask.excutePosetRequest(ServerUrlConstant.PRODUCT_TYPES_QUERY2.getShopMethod(), requestParams, new SanmiAsyncTask.ResultHandler() {
                @Override
                public void callBackForServerSuccess(String result) {
                    JsonObject obj = JsonUtility.parse(result);
                    ArrayList<Type.PromotionEntity> promotions = JsonUtility.fromJson(obj.get("promotions"), new TypeToken<ArrayList<Type.PromotionEntity>>() {
                    });
                    mTypes = JsonUtility.fromJson(obj.get("types"), Type.class);
                    mTypes.setPromotions(promotions);
                    ProductIns.getInstance().setType(mTypes);
                    showContent();
                    // The list is already on screen when the products request starts, so its taps
                    // use whatever products ProductIns holds until this response arrives.
                    getProducts();
                }
            });
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Sends the same body as the first-load request to DSHOPMALL_V1_ALL but keeps only the
     * products array from the response.
     */
    private void getProducts() {
        requestParams = new HashMap<String, String>();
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
            sanmiAsyncTask.excutePosetRequest(ServerUrlConstant.DSHOPMALL_V1_ALL.getShopMethod(), requestParams, new SanmiAsyncTask.ResultHandler() {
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

    @Override
    protected void setViewData() {

    }

    /**
     * 弹出城市选择的dialog
     */
    private void showListDialog() {
        requestParams = new HashMap<String, String>();
        if (cities != null && cities.length > 0) {
            listDialogUtil.showListDialog("请选择城市", cities == null ? new String[]{"潍坊市", "济南市"} : cities, new ListDialogUtil.OnListDialogItemClickListener() {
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
                sanmiAsyncTask.excutePosetRequest(ServerUrlConstant.GET_CITYS.getShopMethod(), requestParams, new SanmiAsyncTask.ResultHandler() {
                    @Override
                    public void callBackForServerSuccess(String result) {
                        if (!TextUtils.isEmpty(result)) {
                            // Parsed through the Cities class, unlike showCitiesDialog. The result
                            // is cached in cities, so later taps skip the request.
                            cities = new Gson().fromJson(result, Cities.class).getCities();
                            if (cities == null) {
                                cities = new String[]{"潍坊市", "济南市"};
                            }
                            listDialogUtil.showListDialog("请选择城市", cities == null ? new String[]{"潍坊市", "济南市"} : cities, new ListDialogUtil.OnListDialogItemClickListener() {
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
     * Closes the picker and acts only when the picked city differs from the saved one; picking the
     * saved city again does nothing more. With a non-empty cart the switch needs confirmation and
     * clears the cart; with an empty cart it switches at once.
     */
    private void cityChange(final int witch) {
        listDialogUtil.stopListDialog();
        if (!cities[witch].equals(SharedPreferencesUtil.get(mContext, "city"))) {
            if (!Cart.getInstance().isEmpty()) {
                TextViewDialog textViewDialog = new TextViewDialog(mContext,
                        "切换城市会清空您的购物车,是否继续切换城市?", true, null);
                textViewDialog.showDialog();
                // Cancelling keeps both the old city and the cart. Only confirming saves the new
                // city and clears the cart.
                textViewDialog.setDialogClickListener(new TextViewDialog.onDialogClickListener() {
                    @Override
                    public void onCancelClick() {

                    }

                    @Override
                    public void onSureClick() {
                        SharedPreferencesUtil.save(mContext, "city", cities[witch]);
                        tvSelectLocation.setText(cities[witch]);
                        Cart.getInstance().clear(mContext);
                        // Sets isHaiwaiNeedRefresh and isJiajuNeedRedresh for the code that reads
                        // them, then reloads this fragment directly with getTypes.
                        SanmiConfig.isHaiwaiNeedRefresh = true;
                        SanmiConfig.isJiajuNeedRedresh = true;
                        showLoadingDialog();
                        getTypes();

                    }
                });
            } else {
                SharedPreferencesUtil.save(mContext, "city", cities[witch]);
                tvSelectLocation.setText(cities[witch]);
                SanmiConfig.isHaiwaiNeedRefresh = true;
                SanmiConfig.isJiajuNeedRedresh = true;
                showLoadingDialog();
                getTypes();

            }
        }
    }

    @Override
    protected void setListener() {
        // 选择城市
        tvSelectLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showListDialog();
            }
        });

        mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
            }
        });

        tvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        mSearchEdt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });

    }

    /**
     * Runs once a types response has been stored. It fills the list from ProductIns, hands the
     * carousel rebuild to dataHandler and ends both loading indicators.
     */
    private void showContent() {
        type2Entities = ProductIns.getInstance().getAllType2("diancan");

        // An empty result shows the empty text but leaves the adapter with the types from the
        // previous load.
        if (type2Entities != null && type2Entities.size() > 0) {
            tvEmpty.setVisibility(View.GONE);
            mAdapter.setData((ArrayList<Type.Type1Entity.Type2Entity>) type2Entities);
            mAdapter.notifyDataSetChanged();
            // Scrolls back to the top so that a reload starts at the carousel header.
            mLayoutManager.scrollToPosition(0);
        } else {
            tvEmpty.setVisibility(View.VISIBLE);
        }

        // The thread only posts message 0 to dataHandler; the carousel build runs in that
        // handler's callback.
        new DataThread().start();

        dissmissDialog();
        // Stops the pull-to-refresh spinner when the gesture started this load; showLoadingDialog
        // skipped the dialog in that case.
        if (mSwipe.isRefreshing()) {
            mSwipe.setRefreshing(false);
        }
    }

    /**
     * 消除dialog
     */
    private void dissmissDialog() {
        // Posts message 8888 to handler after 1 s; showLoadingDialog posts the same code with a 20
        // s delay. Clearing isMallNeedRefresh here means any completed types load also satisfies a
        // pending refresh request.
        handler.sendEmptyMessageDelayed(8888, 1000);
        SanmiConfig.isMallNeedRefresh = false;
    }

    /**
     * 显示dialog
     */
    private void showLoadingDialog() {
        // Skipped while the swipe spinner runs, since that already shows progress. The 8888
        // message posted after 20 s gives the same handling dissmissDialog triggers, even if no
        // response ever arrives.
        if (!mSwipe.isRefreshing()) {
            //  显示加载动画
            WaitingDialogControll.showLoadingDialog(mContext);
            handler.sendEmptyMessageDelayed(8888, 20000);
            if (SanmiConfig.isFirstLoad) {
                WaitingDialogControll.playAnim();
            }
        }

    }

    /**
     * showContent starts a new one each time; it ends as soon as its single message is posted.
     */
    class DataThread extends Thread {
        @Override
        public void run() {
            dataHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Rebuilds the carousel from the promotions in ProductIns. It clears the old dots, starts a
     * new page list, makes one clickable poster per promotion and then calls
     * setViPgrCarouselFigure. With null promotions the dots are removed and the pager keeps its
     * previous adapter.
     */
    WeakHandler dataHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (lLytCarouselFigureBottomDot != null) {
                lLytCarouselFigureBottomDot.removeAllViews();
            }
            if (liHeadCarouselFigureView != null) {
                liHeadCarouselFigureView = new ArrayList<>();
            }
            ArrayList<Type.PromotionEntity> promotions = null;
            if (ProductIns.getInstance() != null && ProductIns.getInstance().getPromotions() != null) {
                promotions = (ArrayList<Type.PromotionEntity>)ProductIns.getInstance().getPromotions();
            }
            if (promotions != null) {
                for (final Type.PromotionEntity poster : promotions) {
                    ImageView img = DisplayImageUtil.createImageView(mContext);
                    // Loads the promotion's poster value into the page image through ImageUtility.
                    ImageUtility.getInstance(mContext).showImage(poster.getPoster(), img);
                    img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A poster tap opens the products found for its tags, titled with the
                            // tags joined by commas; tags ["a", "b"] give the title "a,b".
                            ArrayList<Product.Product2sEntity> products = (ArrayList<Product.Product2sEntity>) ProductIns.getInstance().getProductUsingTags((ArrayList<String>) poster.getTags());
                            StringBuilder sb = new StringBuilder();
                            for (String tag : poster.getTags()) {
                                sb.append(tag);
                                sb.append(",");
                            }
                            if (sb.length() > 0) {
                                sb.deleteCharAt(sb.length() - 1);
                            }
                            turnToLaidianMainActivity(products, sb.toString());
                        }
                    });
                    liHeadCarouselFigureView.add(img);
                }
                // Runs whenever promotions is non-null. An empty list gives an adapter with no
                // pages and no dots.
                setViPgrCarouselFigure();
            }

            return true;
        }
    });
}
