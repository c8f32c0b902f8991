/*
 * Drives the kitchen home screen. It gets a device position, either from LocationUtils or from
 * MainActivity's intent listener, and posts it to two server endpoints: one fills the recently
 * used and nearby kitchen lists, the other fills a grid of shortcut links. Both requests are built
 * the same way, from the config map, the saved mid and sessionid, and the position as coordinates
 * plus region names, and each re-sends itself on a session error. Separately, a background thread
 * hands the cached poster list to a main-thread handler that builds a banner with indicator dots,
 * and another thread keeps advancing that banner.
 */
package com.ralbelia.client.kitchen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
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
import com.ralbelia.client.base.bean.Poster;
import com.ralbelia.client.base.constant.ServerUrlConstant;
import com.ralbelia.client.base.location.LocationListener;
import com.ralbelia.client.base.location.LocationUtils;
import com.ralbelia.client.base.log.SanmiLogger;
import com.ralbelia.client.base.ui.BaseFragment;
import com.ralbelia.client.base.util.DepthPageTransformer;
import com.ralbelia.client.base.util.DisplayImageUtil;
import com.ralbelia.client.base.util.ImageUtility;
import com.ralbelia.client.base.util.JsonUtility;
import com.ralbelia.client.base.util.PostHttpUtil;
import com.ralbelia.client.base.util.SharedPreferencesUtil;
import com.ralbelia.client.base.util.ToastUtil;
import com.ralbelia.client.base.view.WaitingDialogControll;
import com.ralbelia.client.base.view.WrapContentHeightViewPager;
import com.ralbelia.client.kitchen.adapter.KitchenAdapter;
import com.ralbelia.client.kitchen.adapter.PermAdapter;
import com.ralbelia.client.kitchen.permlink.PermlinkItem;
import com.ralbelia.client.login.LoginActivity;
import com.ralbelia.client.mall.MallFragment;
import com.ralbelia.client.order.WebViewActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KitchenFragment extends BaseFragment{
	private View viWholeView;
	private MainActivity mActivity;
	private TextView tvCommHeadLeft;
	private ImageView ivCommHeadLeft;
	private SwipeRefreshLayout mPullScrollView;
	private WrapContentHeightViewPager viPgrCarouselFigure;
	private LinearLayout lLytCarouselFigureBottomDot;
	private LinearLayout llRecentlyUsed;
	private ListView lvRecentlyUsed;
	private KitchenAdapter mShopAdapter;
	private KitchenAdapter mRecentUsedShopAdapter;
	/**
	 * Filled from the "lbs" array of the recommend response; nearby list rows index straight into
	 * it, so it must stay in step with mShopAdapter.
	 */
	private ArrayList<Kitchen> lbsKitchens;
	/**
	 * Always rebuilt as a one-element list wrapping the single "recent_use" object, so the
	 * recently used list view can share KitchenAdapter with the nearby list.
	 */
	private ArrayList<Kitchen> recentUsedKitchens;
	/**
	 * Stays null until a location fix or an intent position arrives. onResume and pull-to-refresh
	 * use null as the signal to start locating again instead of reloading.
	 */
	private Position mPosition;
	private Kitchen recentlyUsedkitchen;
	private RelativeLayout rl_default;
	private LinearLayout llDshopPermlink;
	private LinearLayout llNearby;
	private ListView lvNearby;
	private GridView mPermlinkView;
	private ArrayList<PermlinkItem> mPermlinkItems;
	private BaseAdapter mPermAdapter;
	/**
	 * Runs on the thread that created the fragment and receives the page index to show as
	 * msg.what. This lets the background carousel thread move the pager without touching views
	 * itself.
	 */
	private final Handler viewHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			viPgrCarouselFigure.setCurrentItem(msg.what);
			super.handleMessage(msg);
		};
	};
	/**
	 * Banner image views, one per poster, in poster order. The pager adapter and the dot array are
	 * both sized from this list.
	 */
	private List<View>  liHeadCarouselFigureView = new ArrayList<View>();
	private ImageView[] imgViewDots = null;
	/**
	 * Cleared while a finger is down or moving on the banner, so the auto-advance thread pauses
	 * during a manual swipe.
	 */
	private boolean isContinue = true;
	/**
	 * Index of the next banner page to show. The advance thread increments it, and the page
	 * listener overwrites it, so it is atomic across the two threads.
	 */
	private AtomicInteger what = new AtomicInteger(0);
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		viWholeView=LayoutInflater.from(getActivity()).inflate(R.layout.fragment_kitchen, container,false);
		return viWholeView;
	}
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The cast requires the host to be MainActivity; attaching to any other activity throws
		// ClassCastException.
		mActivity = (MainActivity)context;
		// A position pushed by the activity replaces any located one and reloads both the kitchens
		// and the links. Index 0 is saved as longitude and index 1 as latitude, the same
		// [longitude, latitude] order that setLocation builds.
		mActivity.setOnIntentChangedListener(new MainActivity.OnIntentChangedListener(){
			@Override
			public void onChanged(Position position) {
				mPosition = position;
				SharedPreferencesUtil.save(mContext,"longitude",String.valueOf(position.getLocation()[0]) );
				SharedPreferencesUtil.save(mContext,"latitude", String.valueOf(position.getLocation()[1]));
				rl_default.setVisibility(View.GONE);
				getRecommend(position);
				getPermlinks(position);
			}
		});
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Location updates are stopped whenever the fragment is hidden, and also in onStop below,
		// so no fix arrives while the screen is not shown.
		if(hidden){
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
		// Locating restarts only if no position has been obtained yet. A screen that already has
		// data keeps it when it resumes.
		if(mPosition == null){
			start();
		}
	}
	@Override
	protected void initView(){
		tvCommHeadLeft=(TextView) viWholeView.findViewById(R.id.tv_comm_head_left1);
		tvCommHeadLeft.setVisibility(View.VISIBLE);
		ivCommHeadLeft=(ImageView) viWholeView.findViewById(R.id.iv_comm_head_left);
		ivCommHeadLeft.setVisibility(View.GONE);
		mPullScrollView = (SwipeRefreshLayout)viWholeView.findViewById(R.id.scrollview);
		mPullScrollView.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
		viPgrCarouselFigure=(WrapContentHeightViewPager) viWholeView.findViewById(R.id.viPgr_carousel_figure);
		lLytCarouselFigureBottomDot=(LinearLayout) viWholeView.findViewById(R.id.lLyt_Carousel_Figure_bottom_dot);
		llRecentlyUsed = (LinearLayout) viWholeView.findViewById(R.id.ll_recently_used);
		lvRecentlyUsed = (ListView) viWholeView.findViewById(R.id.lv_recentlyUsed);
		rl_default = (RelativeLayout)viWholeView.findViewById(R.id.rl_default);
		llDshopPermlink = (LinearLayout) viWholeView.findViewById(R.id.ll_dshoppermlink);
		llNearby = (LinearLayout) viWholeView.findViewById(R.id.ll_nearby);
		lvNearby = (ListView) viWholeView.findViewById(R.id.lv_nearby);
		mPermlinkView = (GridView) viWholeView.findViewById(R.id.gv_permlink);
	}
	@Override
	protected void initInstance() {
		
	}
	@Override
	protected void initData() {
		// configMap must be set before start(), because both requests it eventually triggers read
		// it in PostHttpUtil.prepareContents.
		configMap = HclzApplication.getData();
		showLoadingDialog();
		// Start time for the location timing that setLocation logs.
		startms = System.currentTimeMillis();
		/*获取坐标点*/
		start();
		 // The poster banner is built independently of the location request, so it can appear
		 // before any kitchens load.
		 new DataThread().start();
	}
	@Override
	protected void setViewData(){
		Drawable drawable = mContext.getResources().getDrawable(
				R.drawable.btn_2address);
		Drawable backdrawable = mContext.getResources().getDrawable(
				R.drawable.list_back);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		backdrawable.setBounds(0, 0, backdrawable.getMinimumWidth(), backdrawable.getMinimumHeight());
		tvCommHeadLeft.setCompoundDrawables(drawable, null, backdrawable, null);
		// Header text stays in its locating state; the overlay is hidden until a response reports
		// an area that is not serviced.
		tvCommHeadLeft.setText("正在定位");
		rl_default.setVisibility(View.GONE);
	}
	@Override
	protected void setListener(){
		tvCommHeadLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext,SearchActivity.class));
            }
        });
		mPullScrollView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// With a known position only the recommend request is repeated; the link grid is
				// left as is. Without one, any running location request is stopped before a new
				// one starts, so only one listener is active.
				if(mPosition != null){
					getRecommend(mPosition);
				}else{
					LocationUtils.getInstence().stop();
					start();
				}
			}
		});
		lvRecentlyUsed.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext,KitchenActivity.class);
				Bundle bundle = new Bundle();
				// The list holds exactly one kitchen, so position is always 0 here.
				bundle.putString("cid",recentUsedKitchens.get(position).getCid());
				bundle.putString("title",recentUsedKitchens.get(position).getTitle());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		lvNearby.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A row opens a kitchen only when the adapter returns an item for it. The cid and
				// title are then read from lbsKitchens at the same index, so the adapter's rows
				// must match that list.
				if(mShopAdapter.getItem(position) != null){
				Intent intent = new Intent(mContext,KitchenActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("cid",lbsKitchens.get(position).getCid());
				bundle.putString("title",lbsKitchens.get(position).getTitle());
				intent.putExtras(bundle);
				startActivity(intent);}
			}
		});
		rl_default.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch on the overlay, so while it is visible, taps
				// do not fall through to the content beneath it.
				return true;
			}
		});
		
	}
	/**
	 * Fetches the shortcut links for a position. The request body is assembled exactly as in
	 * getRecommend; only the endpoint and the success handling differ.
	 */
	private void getPermlinks(final Position position){
		try{
		JSONObject contentObj = PostHttpUtil.prepareContents(
				configMap, mContext);
		String mid = SharedPreferencesUtil.get(mContext, "mid");
		String sessionid = SharedPreferencesUtil.get(mContext, "sessionid");
		// mid and sessionid are added only when saved, so an anonymous user sends neither key.
		if(!TextUtils.isEmpty(mid))
			contentObj.put("mid", mid);
		if(!TextUtils.isEmpty(sessionid))
			contentObj.put("sessionid",	sessionid);
		JSONObject positionObj = new JSONObject();
		JSONArray locationArray = new JSONArray();
		// The location array is sent as [longitude, latitude], in the order Position stores it.
		locationArray.put(position.getLocation()[0]).put(
				position.getLocation()[1]);
		positionObj.put("location", locationArray);
		positionObj.put("province", position.getProvince());
		positionObj.put("city", position.getCity());
		positionObj.put("district", position.getDistrict());
		contentObj.put("position", positionObj);
		PostHttpUtil.prepareParams(requestParams, contentObj.toString());
		sanmiAsyncTask.excutePosetRequest(
                ServerUrlConstant.DSHOPMALL_PERMLINK.getShopMethod(), requestParams, new SanmiAsyncTask.ResultHandler(){
                    @Override
                    public void callBackForServerFailed(String result) {
                        super.callBackForServerFailed(result);
                    }

                    @Override
                    protected void callBackForGetDataFailed(String result) {
                        super.callBackForGetDataFailed(result);
                    }

                    @Override
                    public void callBackForServerSuccess(String result) {
                        // A successful link response hides the not-serviced overlay before the
                        // grid is rebuilt from the "permlinks" array.
                        rl_default.setVisibility(View.GONE);
                        JsonObject obj = JsonUtility.parse(result);
                        mPermlinkItems = JsonUtility.fromJson(obj.get("permlinks"), new TypeToken<ArrayList<PermlinkItem>>() {});
                        showPermlinkView();
                    }

                    @Override
                    public boolean callBackSessionError() {
                        // Re-sends the same request for the same position. The body is rebuilt, so
                        // mid and sessionid are read from preferences again.
                        getPermlinks(position);
                        return true;
                    }
                });}
		catch (JSONException e) {
			// A JSONException while building the body is rethrown unchecked, so it is not
			// swallowed.
			throw new RuntimeException(e);
		}
	}
	/**
	 * A new adapter is built on every response, replacing the old grid contents and the click
	 * listener together.
	 */
	private void showPermlinkView() {
		mPermAdapter = new PermAdapter(mContext,mPermlinkItems);
		int pageCount=(mPermlinkItems.size() - 1) / 5 + 1;
		mPermlinkView.setAdapter(mPermAdapter);
		mPermlinkView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Click routing: a null or disabled item shows the stay-tuned toast. Otherwise tid
				// wins over webview_url. An item with neither also shows the toast.
				PermlinkItem permlinkitem = mPermlinkItems.get(position);
                if(permlinkitem==null){
                ToastUtil.showToast(mContext, "敬请期待");
                }else{
                    if(!permlinkitem.enabled){
                        ToastUtil.showToast(mContext, "敬请期待");
                    }else{
                        if(permlinkitem.tid != null){
                            turnToShoppingMall(permlinkitem.tid);
                        }else if(permlinkitem.webview_url != null){
                            turnToWebView(permlinkitem.webview_url,permlinkitem.hint);
                        }else{
                            ToastUtil.showToast(mContext, "敬请期待");
                        }
                    }
                }
			}
		});
	}
	/**
	 * Switches the host MainActivity to MallFragment; mContext must be that activity for the cast
	 * to succeed.
	 */
	private void turnToShoppingMall(String tid){
		((MainActivity) mContext).toggleFragment(MallFragment.class);
	}
	private void turnToWebView(String web_url,String title){
		// Without a saved mid, the user is sent to login, tagged with this fragment as the source,
		// instead of to the page.
		if(TextUtils.isEmpty(SharedPreferencesUtil.get(mContext, "mid"))){
			Intent intent = new Intent(getActivity(),LoginActivity.class);
			intent.putExtra("from","KitchenFragment");
			startActivity(intent);
		}else {
			String basicUrl = PostHttpUtil.getBasicUrl(mContext, configMap, true);

			Intent intent = new Intent(getActivity(), WebViewActivity.class);
			intent.putExtra("title",title);
			// The target URL gets "?" plus the query string from getBasicUrl. For example, page
			// URL u and query q become u?q.
			intent.putExtra("web_url",web_url+"?"+basicUrl);
			startActivity(intent);
		}
	}
	/**
	 * Fetches the recently used kitchen and the nearby kitchens for a position. It shows the
	 * loading dialog, which showContent or an empty parse dismisses.
	 */
	private void getRecommend(final Position position) {
        showLoadingDialog();
        try {
            JSONObject contentObj = PostHttpUtil.prepareContents(configMap,
                    mContext);
            String mid = SharedPreferencesUtil.get(mContext, "mid");
            String sessionid = SharedPreferencesUtil.get(mContext,"sessionid");
            if(!TextUtils.isEmpty(mid))
                contentObj.put("mid", mid);
            if(!TextUtils.isEmpty(sessionid))
                contentObj.put("sessionid",	sessionid);
            JSONObject positionObj = new JSONObject();
            JSONArray locationArray = new JSONArray();
            locationArray.put(position.getLocation()[0]).put(
                    position.getLocation()[1]);
            positionObj.put("location", locationArray);
            positionObj.put("province", position.getProvince());
            positionObj.put("city", position.getCity());
            positionObj.put("district", position.getDistrict());
            contentObj.put("position", positionObj);
            PostHttpUtil.prepareParams(requestParams, contentObj.toString());
            sanmiAsyncTask
                    .excutePosetRequest(
                            ServerUrlConstant.CSHOP_RECOMMEND.getShopMethod(),
                            requestParams, new SanmiAsyncTask.ResultHandler() {
                                @Override
                                public void callBackForServerFailed(String result) {
                                    super.callBackForServerFailed(result);
                                    mPullScrollView.setRefreshing(false);
                                }

                                @Override
                                protected void callBackForGetDataFailed(
                                        String result) {
                                    super.callBackForGetDataFailed(result);
                                    mPullScrollView.setRefreshing(false);
                                }

                                @Override
                                public void callBackForServerSuccess(
                                        String result) {
                                    // The swipe spinner is stopped on every outcome, because this
                                    // request backs pull-to-refresh.
                                    mPullScrollView.setRefreshing(false);
                                    JsonObject obj = JsonUtility.parse(result);
                                    if (obj == null) {
                                        dissmissDialog();
                                        return;
                                    }
                                    // recent_use is a single object, and lbs is an array of
                                    // kitchens.
                                    recentlyUsedkitchen = JsonUtility.fromJson(obj.get("recent_use"), Kitchen.class);
                                    recentUsedKitchens = new ArrayList<>();
                                    recentUsedKitchens.add(recentlyUsedkitchen);
                                    lbsKitchens = JsonUtility.fromJson(obj.get("lbs"), new TypeToken<ArrayList<Kitchen>>() {
                                    });
                                    showContent();
                                }

                                @Override
                                public void callBackForNotServicedArea() {
                                    // The overlay blocks the screen when the server reports that
                                    // the position is outside its service area.
                                    rl_default.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public boolean callBackSessionError() {
                                    // Retries with the same position after a session error, just
                                    // as getPermlinks does.
                                    getRecommend(position);
                                    return true;
                                }
                            });
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

	/**
	 * Reveals all three sections and binds fresh adapters. Both lists share the same empty-text
	 * resource.
	 */
	private void showContent(){
		llRecentlyUsed.setVisibility(View.VISIBLE);
		llNearby.setVisibility(View.VISIBLE);
		llDshopPermlink.setVisibility(View.VISIBLE);
		mShopAdapter = new KitchenAdapter(mContext,lbsKitchens, R.string.kitchen_empty);
		lvNearby.setAdapter(mShopAdapter);
		mRecentUsedShopAdapter=new KitchenAdapter(mContext,recentUsedKitchens,R.string.kitchen_empty);
		lvRecentlyUsed.setAdapter(mRecentUsedShopAdapter);
		dissmissDialog();
	}
	private void dissmissDialog(){
		WaitingDialogControll.dismissLoadingDialog();
	}
	private void showLoadingDialog(){
		WaitingDialogControll.showLoadingDialog(mContext);
		// Also queues message 8888 on the base class handler 30 seconds later, each time the
		// dialog is shown.
		handler.sendEmptyMessageDelayed(8888,30*1000);
	}
	/**
	 * Builds one dot per banner view, with the first one focused. It wires the pager adapter, the
	 * page listener and the touch pause, then starts the auto-advance thread. It must run after
	 * liHeadCarouselFigureView is filled, since every array size comes from it.
	 */
	private void setViPgrCarouselFigure(){
		imgViewDots = new ImageView[liHeadCarouselFigureView.size()];
		for (int i = 0; i < liHeadCarouselFigureView.size(); i++) {
			ImageView imgViewTemp = new ImageView(mContext);
			LinearLayout.LayoutParams params =
					new LinearLayout.LayoutParams(8, 8);
			// Each dot is 8 by 8 pixels with an 8-pixel gap on its right.
			params.setMargins(0, 0, 8, 0);
			imgViewTemp.setLayoutParams(params);
			imgViewTemp.setPadding(0, 0, 0, 0);
			imgViewDots[i]=imgViewTemp;
			if(0==i){
				imgViewDots[i].setBackgroundResource(R.drawable.banner_dian_focus);
			}else{
				imgViewDots[i].setBackgroundResource(R.drawable.banner_dian_blur);
			}
			lLytCarouselFigureBottomDot.addView(imgViewDots[i]);
		}
		viPgrCarouselFigure.setPageTransformer(true, new DepthPageTransformer());
		viPgrCarouselFigure.setBackgroundColor(Color.WHITE);
		viPgrCarouselFigure.setAdapter(new CarouselFigureAdapter(liHeadCarouselFigureView));
		viPgrCarouselFigure.setOnPageChangeListener(new GuidePageChangeListener());
		viPgrCarouselFigure.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Down and move pause auto-advance; up and every other action resume it.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:isContinue = false;
				break;
				case MotionEvent.ACTION_MOVE:isContinue = false;
				break;
				case MotionEvent.ACTION_UP:isContinue = true;
				break;
				default:isContinue = true;
				break;
				}
				// Returning false leaves the event unconsumed, so the ViewPager still performs the
				// swipe itself.
				return false;
			}
		});
		// advances the carousel every two seconds while it is not being touched, until the
		// fragment leaves its activity
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The loop ends once the fragment is detached and getActivity returns null. While
				// isContinue is true, each pass shows page what and then waits in whatOption.
				while (getActivity() != null) {
					if (isContinue) {
						viewHandler.sendEmptyMessage(what.get());
						whatOption();
					}
				}
			}
		}).start();
	}
	/**
	 * Moves the index to the next page, wrapping past the last one, then sleeps two seconds. For
	 * example, with 3 dots, what goes from 2 to 3, which exceeds 2, so 3 is subtracted and the
	 * next page shown is 0.
	 */
	private void whatOption(){
		what.incrementAndGet();
		if(what.get()>imgViewDots.length-1){
			what.getAndAdd(-imgViewDots.length);
		}
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
		}
	}
	private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener{
		@Override
		public void onPageScrollStateChanged(int state) {}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}
		@Override
		public void onPageSelected(int position) {
			// Syncing what with the selected page means the auto-advance continues from the page
			// the user swiped to, not from its own count.
			what.getAndSet(position);
			for(int i=0;i<imgViewDots.length;i++){
				imgViewDots[position].setBackgroundResource(R.drawable.banner_dian_focus);
				if(position!=i){
					imgViewDots[i].setBackgroundResource(R.drawable.banner_dian_blur);
				}
			}
		}
	}
	/**
	 * Serves the fixed banner views. It keeps the list it is given rather than a copy, and saves
	 * no state.
	 */
	private final class CarouselFigureAdapter extends PagerAdapter{
		private List<View>  views = null;
		public CarouselFigureAdapter(List<View>  views){
			this.views = views;
		}
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView(views.get(position));
		}
		@Override
		public void finishUpdate(View container) {}
		@Override
		public int getCount() {
			return views.size();
		}
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager)container).addView(views.get(position),0);
			return views.get(position);
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {}
		@Override
		public Parcelable saveState() {
			return null;
		}
		@Override
		public void startUpdate(View container) {}
}
	/**
	 * Requests a location fix; the result, which may be null on failure, goes to setLocation.
	 */
	private void start() {
        LocationUtils.getInstence()
                .start(mContext, new LocationListener() {

                    @Override
                    public void onResultLocation(Location location) {
                        setLocation(location);
                    }
                });
    }
    /**
     * 设置定位地址
     * @param location
     *      定位回调
     */
	long startms,startms1;
    private void setLocation(Location location) {
        // On failure the dialog is dismissed and a toast is shown. mPosition keeps its previous
        // value, so onResume and refresh will try again while it is still null.
        if (location == null) {
        	WaitingDialogControll.dismissLoadingDialog();
            ToastUtil.showToast(mContext, getString(R.string.location_fail));
            return;
        }
        mPosition = new Position();
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        // Stored as [longitude, latitude]; both request bodies and the intent listener rely on
        // this order.
        mPosition.setLocation(new double[] {longitude, latitude});
        SharedPreferencesUtil.save(mContext,"latitude", String.valueOf(location.getLatitude()));
        SharedPreferencesUtil.save(mContext,"longitude", String.valueOf(location.getLongitude()));
        // Logs the milliseconds from initData (or the previous fix) to this fix, then resets the
        // clock.
        SanmiLogger.e("location", "" + (System.currentTimeMillis() - startms));
        startms = System.currentTimeMillis();
        startms1 = System.currentTimeMillis();
        getPermlinks(mPosition);
        getRecommend(mPosition);
    }
	Handler dataHandler = new Handler(){
		public void handleMessage(
				android.os.Message msg) {
			ArrayList<Poster> posters = null;
			// Posters come from the application data map under "posters"; when it is absent, no
			// banner views are built and the carousel is never set up.
			if(HclzApplication.getData() != null && HclzApplication.getData().get("posters") != null){
				posters = JsonUtility.fromJson(HclzApplication.getData().get("posters"),new TypeToken<ArrayList<Poster>>(){});
			}
			if(posters != null){
				for (final Poster poster : posters) {
					ImageView img= DisplayImageUtil.createImageView(mContext);
					ImageUtility.getInstance(mContext).showImage(poster.getImg(), img);
					img.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Each banner opens its poster's page through turnToWebView, so the
							// login check applies there as well.
							turnToWebView(poster.getWebview_url(),"卡券");
						}
					});
					liHeadCarouselFigureView.add(img);
				}
				setViPgrCarouselFigure();
			}
		};
	};
	 /**
	  * Only posts an empty message, so the banner is actually built by dataHandler on the thread
	  * that created it.
	  */
	 class DataThread extends Thread{
		public void run() {
			dataHandler.sendMessage(dataHandler.obtainMessage());
		}
	}
}
