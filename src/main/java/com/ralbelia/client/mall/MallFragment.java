/*
 * Shows the mall menu as a category list beside a product list, backed by the cart inherited from
 * BaseFragment, with a bottom bar that shows the cart's count and total. getProducts posts one
 * request built from the stored location and user ids. When no longitude is stored, it first
 * starts a location lookup whose result is saved and triggers getProducts again. The response
 * keeps only the categories under the "diancan" top-level type that have matching products.
 * showContent then builds both adapters and routes their add and remove callbacks into editCart.
 * initProductAdapter, ShowNumAndPrice, showProductsList and the order button treat the cart as the
 * mall cart only when its type is "dshopmall" and its eat type is 2.
 */
package com.ralbelia.client.mall;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ralbelia.client.R;
import com.ralbelia.client.base.application.HclzApplication;
import com.ralbelia.client.base.async.SanmiAsyncTask;
import com.ralbelia.client.base.bean.Position;
import com.ralbelia.client.base.bean.Product;
import com.ralbelia.client.base.config.SanmiConfig;
import com.ralbelia.client.base.constant.ServerUrlConstant;
import com.ralbelia.client.base.handler.WeakHandler;
import com.ralbelia.client.base.location.LocationListener;
import com.ralbelia.client.base.location.LocationUtils;
import com.ralbelia.client.base.ui.BaseFragment;
import com.ralbelia.client.base.util.CommonUtil;
import com.ralbelia.client.base.util.JsonUtility;
import com.ralbelia.client.base.util.PostHttpUtil;
import com.ralbelia.client.base.util.SharedPreferencesUtil;
import com.ralbelia.client.base.util.ToastUtil;
import com.ralbelia.client.base.util.WindowSizeUtil;
import com.ralbelia.client.base.view.Anim;
import com.ralbelia.client.base.view.BadgeView;
import com.ralbelia.client.base.view.CartsListViewDialog;
import com.ralbelia.client.base.view.WaitingDialogControll;
import com.ralbelia.client.kitchen.KitchenSelectActivity;
import com.ralbelia.client.kitchen.adapter.CartsAdapter;
import com.ralbelia.client.kitchen.adapter.ProductAdapter;
import com.ralbelia.client.kitchen.adapter.TypeAdapter;
import com.ralbelia.client.laidian.ProductDetailActivity;
import com.ralbelia.client.login.LoginActivity;
import com.ralbelia.client.mall.bean.MallType;
import com.ralbelia.client.order.confirmorder.ConfirmOrder2Activity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商城首页FRAGMENT
 */
public class MallFragment extends BaseFragment {
	private ListView lvTypes;// 分类列表
	private ListView lvProducts;// 菜品列表
	private LinearLayout llProducts;// 菜品整体布局
	private TextView tvEmpty;// 无数据提示信息
	private BadgeView cartBadge;// 购物车上的数量提示
	private ImageView shopCart;// 购物车布局里的购物车图标
	private LinearLayout llShoworder;// 布局数量价格及购物车布局
	private LinearLayout llShopCart;// 显示购物车布局
	private TextView tvMakeOrder;// 立即点菜按钮
	private TextView tvCart;// 购物车上的价格提示
	private TypeAdapter mTypeAdapter;// 分类ADAPTER
	private ProductAdapter mProductAdapter;// 菜品ADAPTER
	private ArrayList<MallType.Type1Entity.Type2Entity> mTypeList;// 分类集合
	private String mDid;// 商家ID
	private ArrayList<Product> mallProducts;// 商城菜品集合
	private View viWholeView;// 整体布局
	private ViewGroup anim_mask_layout;// 动画层
	private Anim anim;// 动画类
	private Product mProduct;// 要添加购物车的菜品
	private int mType;// 此次购物车操作 删除或者增加  0/1
	private CartsListViewDialog mDialog;
	private TextView tvCommHeadTitle, tvCommHeadRight;
	private Position mPosition;
	/**
	 * Values returned by getItemViewType: TYPE_CATEGORY_ITEM marks a row at a category boundary,
	 * and TYPE_ITEM is any other row.
	 */
	private static final int TYPE_CATEGORY_ITEM = 0;
	private static final int TYPE_ITEM = 1;
	/**
	 * Category index written by getItemViewType as a side effect and read by the scroll listener
	 * to move the left-hand highlight.
	 */
	private int mCurrentSelected;
	private String  mTid;

	/**
	 * Drives closing of the loading dialog. Message 7777 is scheduled 1 s after content is shown,
	 * or 20 s after a load starts; message 8888 is scheduled only from the 7777 branch below.
	 */
	WeakHandler mHandler = new WeakHandler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 7777:
					// With SanmiConfig.isFirstLoad set, the dialog plays its animation and is
					// dismissed 3.5 s later by 8888; otherwise it is dismissed at once.
					if (SanmiConfig.isFirstLoad){
						WaitingDialogControll.playAnim();
						mHandler.sendEmptyMessageDelayed(8888, 3500);
					}else{
						WaitingDialogControll.dismissLoadingDialog();
					}
					break;
				case 8888:
					WaitingDialogControll.dismissLoadingDialog();
					break;
				default:
					break;
			}
			return true;
		}
	});
	/**
	 * 判断点击分类改变adapter数据  fals不改变 true改变
	 */
	private boolean isChangeType = false;
	/**
	 * Index into each product's price array, chosen by user type in showContent. editCart uses it
	 * for cart totals, and it is also passed to both adapters, CartsAdapter and the order screen.
	 */
	private int priceNum = 3;
	/**
	 * This handler is passed to Anim. Anim.ANIM_END is ignored. 11 empties the cart, re-tags it
	 * as the mall cart and re-applies the pending mProduct/mType edit. 257 re-syncs the adapter
	 * counts with the cart.
	 */
	WeakHandler handler = new WeakHandler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what != Anim.ANIM_END) {
				if (msg.what == 11) {
					// 清空购物车后重新加入当前菜品
					cart.clear();
					cart.setCartType("dshopmall");
					cart.setEatType(2);
					editCart(mProduct, mType);
				} else if (msg.what == 257) {
					initProductAdapter();
				}
			}
			return true;
		}
	});
	/**
	 * Lv Menu Scroll监听
	 */
	private int mListViewFirstItem = 0;
	private boolean mIsScrollToUp = false;
	/**
	 * Set on any scroll state change and cleared by a category click. As a result, the onScroll
	 * calls caused by the click's setSelection do not move the highlight until the user scrolls by
	 * hand.
	 */
	private boolean mIsScroll = false;
	AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			mIsScroll = true;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
		                     int visibleItemCount, int totalItemCount) {
			// Does nothing before categories are loaded, or while the list is moving because of a
			// category click.
			if (mIsScroll && null != mTypeList && mTypeList.size() != 0) {
				if (firstVisibleItem != mListViewFirstItem) {
					if (firstVisibleItem > mListViewFirstItem) {
						mIsScrollToUp = true;
					} else {
						mIsScrollToUp = false;
					}
					mListViewFirstItem = firstVisibleItem;
				}

				// getItemViewType updates mCurrentSelected itself; the highlight only changes when
				// the first visible row is reported as a category boundary.
				int curState = getItemViewType(firstVisibleItem);
				if (curState == TYPE_CATEGORY_ITEM) {
					mTypeAdapter.setSelected(mCurrentSelected);
				}
			}
		}
	};

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
	                         @Nullable Bundle savedInstanceState) {
		// Inflated without attaching, because the fragment framework adds the returned view to the
		// container.
		viWholeView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_mall, container, false);
		return viWholeView;
	}


	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// The cart may have changed while the fragment was hidden, so the product counts and the
		// bottom bar are re-read from it.
		if (!hidden) {
			initProductAdapter();
			ShowNumAndPrice();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A global flag requests a full reload. It is cleared once the reload starts, so later
		// resumes only re-sync counts from the cart.
		if (SanmiConfig.isMallNeedRefresh){
			showLoadingDialog();
			getProducts();
			SanmiConfig.isMallNeedRefresh = false;
		}else{
			initProductAdapter();
			ShowNumAndPrice();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stops any location lookup started by getProducts when the fragment leaves the screen.
		LocationUtils.getInstence().stop();
	}

	private void dissmissDialog() {
		// Defers the 7777 handling by 1 s after the content is shown.
		mHandler.sendEmptyMessageDelayed(7777,1000);
	}

	private void showLoadingDialog(){
		WaitingDialogControll.showLoadingDialog(mContext);
		// The 20 s fallback closes the dialog even when the response never arrives or yields no
		// categories. showContent only schedules its own close on the non-empty path. A fallback
		// left from an earlier load is dropped so it cannot close this one early.
		mHandler.removeMessages(7777);
		mHandler.sendEmptyMessageDelayed(7777,20000);
	}

	@Override
	protected void initView() {
		viWholeView.findViewById(R.id.iv_comm_head_left).setVisibility(View.GONE);
		tvCommHeadTitle = (TextView) viWholeView.findViewById(R.id.tv_comm_head_title);
		tvCommHeadRight = (TextView) viWholeView.findViewById(R.id.txt_comm_head_rght);
		tvCommHeadRight.setVisibility(View.GONE);
		lvTypes = (ListView) viWholeView.
				findViewById(R.id.lv_types);
		lvProducts = (ListView) viWholeView
				.findViewById(R.id.lv_products);
		llProducts = (LinearLayout) viWholeView
				.findViewById(R.id.ll_products);
		tvEmpty = (TextView) viWholeView
				.findViewById(R.id.tv_empty);
		llShoworder = (LinearLayout) viWholeView
				.findViewById(R.id.ll_showorder);
		llShopCart = (LinearLayout) viWholeView
				.findViewById(R.id.ll_shop_cart);
		tvMakeOrder = (TextView) viWholeView
				.findViewById(R.id.tv_make_order);
		tvCart = (TextView) viWholeView
				.findViewById(R.id.tv_cart);
		shopCart = (ImageView) viWholeView
				.findViewById(R.id.iv_add_cart);
		// The badge sits on the cart icon and starts at "0" until ShowNumAndPrice sets the real
		// count.
		cartBadge = new BadgeView(getActivity(), shopCart);
		cartBadge.setText("0");
		cartBadge.show();
	}

	@Override
	protected void initInstance() {
		configMap = HclzApplication.getData();
		// Anim posts its messages to the handler above, which is how message codes 11 and 257
		// reach editCart and initProductAdapter.
		anim = new Anim(mContext, anim_mask_layout, handler);
	}

	@Override
	protected void initData() {
		showLoadingDialog();
		getProducts();
	}

	@Override
	protected void setViewData() {
		tvCommHeadTitle.setText(getActivity().getResources().getString(R.string.mall));
		tvCommHeadRight.setTextColor(ContextCompat.getColor(mContext, R.color.white));
		tvCommHeadRight.setText("选择合伙人");
	}

	@Override
	protected void setListener() {
		tvCommHeadRight.setOnClickListener(new View.OnClickListener() {
			//选择合伙人
			@Override
			public void onClick(View arg0) {
				SanmiConfig.isHaiwai = false;
				KitchenSelectActivity.startMe(mContext);
			}
		});

		llShopCart.setOnClickListener(new View.OnClickListener() {
			//显示购物车列表
			@Override
			public void onClick(View v) {
				showProductsList(v);
			}
		});

		tvMakeOrder.setOnClickListener(new View.OnClickListener() {
			//下单
			@Override
			public void onClick(View v) {

				// An empty stored mid opens LoginActivity. Otherwise an order needs a non-empty
				// mall cart, and the price index and shop id go with it to ConfirmOrder2Activity.
				String mid = SharedPreferencesUtil.get(mContext, "mid");
				if (!TextUtils.isEmpty(mid)) {
					if (cart.getCartType() != null && cart.getCartType().equals("dshopmall") && cart.getEatType() == 2 && !cart.getList().isEmpty()) {
						Intent intent = new Intent(new Intent(getActivity(), ConfirmOrder2Activity.class));
						Bundle b = new Bundle();
						b.putInt("orderType", 1);
						b.putInt("priceNum", priceNum);
						b.putString("did", mDid);
						intent.putExtras(b);
						startActivity(intent);
					} else {
						ToastUtil.showToast(mContext, getString(R.string.select_product));
					}
				} else {
					LoginActivity.startMe(mContext);
				}
			}
		});
		lvTypes.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			                        long arg3) {
				mIsScroll = false;
				mTypeAdapter.setSelected(position);
				// ProductAdapter maps the category name to its row in the product list, and the
				// list jumps to that row.
				int pos = mProductAdapter.getPosition(mTypeList.get(position).getName());
				lvProducts.setSelection(pos);
			}
		});

	}

	private void getProducts() {
		// A stored longitude selects the request path. setLocation saves latitude together with
		// it.
		if (!TextUtils.isEmpty(SharedPreferencesUtil.get(mContext, "longitude"))) {
			requestParams = new HashMap<String, Object>();

			double longitude = Double.parseDouble(SharedPreferencesUtil.get(mContext, "longitude"));
			double latitude = Double.parseDouble(SharedPreferencesUtil.get(mContext, "latitude"));
			try {
				JSONObject contentObj = PostHttpUtil.prepareContents(configMap, mContext);
				JSONObject posObj = new JSONObject();
				JSONArray locationArray = new JSONArray();
				// Longitude comes before latitude, the same order setLocation uses for Position.
				locationArray.put(longitude).put(latitude);
				posObj.put("location", locationArray);
				posObj.put("province", SharedPreferencesUtil.get(mContext, "province"));
				posObj.put("city", SharedPreferencesUtil.get(mContext, "city"));
				posObj.put("district", SharedPreferencesUtil.get(mContext, "district"));
				contentObj.put("position", posObj);
				contentObj.put("form_appid", "201");
				String mid = SharedPreferencesUtil.get(mContext, "mid");
				String sessionid = SharedPreferencesUtil.get(mContext, "sessionid");
				// mid and sessionid are sent only when non-empty, so a user who is not logged in
				// still gets the menu.
				if (!TextUtils.isEmpty(mid)) {
					contentObj.put("mid", mid);
				}
				if (!TextUtils.isEmpty(sessionid)) {
					contentObj.put("sessionid", sessionid);
				}
				PostHttpUtil.prepareParams(requestParams, contentObj.toString());
				sanmiAsyncTask.excutePosetRequest(ServerUrlConstant.DSHOPMALL_V1_ALL.getShopMethod(), requestParams, new SanmiAsyncTask.ResultHandler() {
					@Override
					public void callBackForServerSuccess(String result) {
						JsonObject obj = JsonUtility.parse(result);
						// A missing "dshop" object leaves mDid as it was, while a dshop without
						// "did" sets it to null.
						if (obj.get("dshop")!=null) {
							JsonObject objDshop = obj.get("dshop").getAsJsonObject();
							if (objDshop != null) {
								mDid = objDshop.get("did") != null ? objDshop.get("did").getAsString() : null;
							}
						}
						MallType mallTypes = JsonUtility.fromJson(obj.get("types"), MallType.class);
						mTypeList = new ArrayList<MallType.Type1Entity.Type2Entity>();
						mallProducts = new ArrayList<Product>();
						ArrayList<Product> sourceProducts = JsonUtility.fromJson(obj.get("products"), new TypeToken<ArrayList<Product>>(){
						});
						ArrayList<MallType.Type1Entity.Type2Entity> type2EntityArrayList = new ArrayList<MallType.Type1Entity.Type2Entity>();
						// Takes the second-level list of the last top-level type named "diancan".
						// With none, the list stays empty, no category is added and showContent
						// shows the empty text.
						for (MallType.Type1Entity type1Entity : mallTypes.getType1()) {
							if (type1Entity.getName().equals("diancan")) {
								type2EntityArrayList = (ArrayList<MallType.Type1Entity.Type2Entity>) type1Entity.getType2();
							}
						}
						mTypeList = new ArrayList<MallType.Type1Entity.Type2Entity>();
						mallProducts = new ArrayList<Product>();
						// A product joins a category when its type1 array contains "diancan" and
						// one of its tags equals the category name. For example, tags ["A","B"]
						// place it under both A and B, so it appears twice in mallProducts.
						// Categories with no products are dropped.
						for (MallType.Type1Entity.Type2Entity type2Entity : type2EntityArrayList) {
							ArrayList<Product> listMall = new ArrayList<Product>();
							for (Product product : sourceProducts) {
								for (int i = 0; i <product.getType1().length; i++) {
									if (product.getType1()[i].equals("diancan")) {
										for (String tag : product.getTags()) {
											if (type2Entity.getName().equals(tag)) {
												listMall.add(product);
												break;
											}
										}
									}
								}
							}
							if (listMall != null && listMall.size() > 0) {
								type2Entity.setProducts(listMall);
								mTypeList.add(type2Entity);
								mallProducts.addAll(listMall);
							}
						}
						showContent();
					}
				});
			} catch (JSONException e) {
				// A JSON build error is rethrown unchecked, so no request is sent.
				throw new RuntimeException(e);
			}
		}else{
			// The located position is saved by setLocation, which then calls getProducts again,
			// this time on the request path.
			LocationUtils.getInstence().start(mContext, new LocationListener() {
				@Override
				public void onResultLocation(Location location) {
					setLocation(location);
				}
			});
		}
	}

	private void showContent() {
		if (null != mTypeList && !mTypeList.isEmpty()) {
			tvEmpty.setVisibility(View.GONE);
			llProducts.setVisibility(View.VISIBLE);
			mTypeAdapter = new TypeAdapter(getActivity(), mTypeList);
			mTypeAdapter.setEmptyString("");
			lvTypes.setAdapter(mTypeAdapter);
			//判断是合伙人、厨房还是普通用户
			if ("dshop".equals(SharedPreferencesUtil.get(mContext, "user_type"))) {
				priceNum = 1;
			} else if ("cshop".equals(SharedPreferencesUtil.get(mContext, "user_type"))) {
				priceNum = 2;
			} else if ("normal".equals(SharedPreferencesUtil.get(mContext, "user_type"))) {
				priceNum = 3;
			} else {
				priceNum = 3;
			}

			mProductAdapter = new ProductAdapter(getActivity(), mTypeList, priceNum, mTypeAdapter);
			mProductAdapter.setEmptyString(R.string.product_empty);
			mProductAdapter.setmListView(lvProducts);
			// Uses the same cart type "dshopmall" and eat type 2 that the checks in this class
			// test for.
			mProductAdapter.initCart("dshopmall", null, 2);
			mProductAdapter.setmOnAddToCartListener(new ProductAdapter.OnAddToCartListener() {
				@Override
				public void onAddToCart(int[] position, Product product) {
					// The cart and bar are updated before the animation starts, so the count does
					// not wait for the animation.
					editCart(product, 1);
					llShoworder.setVisibility(View.VISIBLE);
					ImageView goods = new ImageView(mContext);
					goods.setImageResource(R.drawable.btn_add_pre);

					int[] end = new int[2];
					shopCart.getLocationInWindow(end);
					// A cart-icon y under 100 is replaced by the window height, so the flying
					// image heads to the bottom edge instead.
					if (end[1] < 100) {
						end[1] = WindowSizeUtil.getHeight(mContext);
					}
					anim.setAnim(goods, position, end);
				}

				@Override
				public void onDelFromCart(Product product) {
					editCart(product, 0);
				}

				/**
				 * 跳转菜品详情界面
				 */
				@Override
				public void gotoProductDetail(Product product) {
					Intent intent = new Intent(mContext,
							ProductDetailActivity.class);
					intent.putExtra("product_name", product.getName());
					// The album is copied into an ArrayList so it can travel as an intent extra; a
					// null album sends an empty list.
					ArrayList<String> pics = new ArrayList<String>();
					if (null != product.getAlbum()) {
						for (String al : product.getAlbum()) {
							pics.add(al);
						}
					}
					intent.putExtra("product_pics", pics);
					mContext.startActivity(intent);
				}
			});
			mProductAdapter.setEmptyString(R.string.product_empty);
			lvProducts.setAdapter(mProductAdapter);
			lvProducts.setOnScrollListener(mOnScrollListener);
			// Re-applies the counts of items already in the cart to the freshly built adapter.
			initProductAdapter();
			ShowNumAndPrice();
			dissmissDialog();
		} else {
			tvEmpty.setVisibility(View.VISIBLE);
			llProducts.setVisibility(View.GONE);
		}
	}
	/**
	 * 显示购物车列表
	 */
	private void showProductsList(View v) {

		ArrayList<Product> cartProducts = null;
		// When the cart is not the mall cart, CartsAdapter receives a null list.
		if (cart.getCartType() != null && cart.getCartType().equals("dshopmall") && cart.getEatType() == 2) {
			cartProducts = cart.getList();
		}
		CartsAdapter cartsAdapter = new CartsAdapter(mContext, cartProducts, priceNum);
		cartsAdapter.setmListener(new CartsAdapter.onCartsItemClickListener() {
			@Override
			public void delClick(Product product) {
				// The product list row gets the count held by the cart row's product before
				// editCart changes the cart.
				mProductAdapter.setProductCount(product.getPid(),
						product.getCount());
				editCart(product, 0);
				// Closes the popup once the last item is removed.
				if (cart.getList() == null || cart.getList().size() == 0) {
					mDialog.dismiss();
				}
			}

			@Override
			public void addClick(Product product) {
				mProductAdapter.setProductCount(product.getPid(),
						product.getCount());
				editCart(product, 1);
			}
		});
		mDialog = new CartsListViewDialog(mContext, cartsAdapter);
		mDialog.showAsDropDown(v);
	}

	/**
	 * 点击添加或减少购物车的菜品
	 *
	 * @param product 此菜品
	 * @param type    此操作的类型 0减少1添加
	 */
	private void editCart(Product product, int type) {
		// Type 0 removes one unit. For example, a stored count of 2 becomes 1, while a count of 1
		// removes the product from the list and leaves its map entry. Either way the total count
		// drops by 1 and the price drops by the product's price at index priceNum.
		if (type == 0) {// 删除菜品
			if (cart.getProductNum().get(product.getPid()) - 1 == 0) {
				cart.getList().remove(product);
			} else {
				cart.getProductNum().put(product.getPid(), cart.getProductNum().get(product.getPid()) - 1);
			}
			cart.setNum(cart.getNum() - 1);
			cart.setPrice(cart.getPrice() - product.getPrice()[priceNum]);
		} else {//添加菜品
			// A product already in the list gets its count raised by one. A new product is
			// appended with count 1, and the list is created on first use. For example, adding a
			// product priced 5 twice gives num 2 and price 10.
			if (null != cart.getList()
					&& cart.getList().contains(product)) {
				cart.getProductNum().put(product.getPid(), cart.getProductNum().get(product.getPid()) + 1);
			} else {
				if (null == cart.getList()) {
					cart.setList(new ArrayList<Product>());
				}
				cart.getList().add(product);
				cart.getProductNum().put(product.getPid(), 1);
			}
			cart.setNum(cart.getNum() + 1);
			cart.setPrice(cart.getPrice() + product.getPrice()[priceNum]);
		}
		// Every edit refreshes the badge and total at once.
		ShowNumAndPrice();
	}

	/**
	 * FRAGMENT重新进入时用于重新刷新菜品的添加数量
	 */
	private void initProductAdapter() {

		if (null != mProductAdapter) {
			// Counts are cleared first, so products no longer in the cart show zero.
			mProductAdapter.clearProductCount();
			if (cart.getCartType() != null && cart.getCartType().equals("dshopmall") && cart.getEatType() == 2) {
				if (!cart.getList().isEmpty()) {
					for (Product pro : cart.getList()) {
						mProductAdapter.setProductCount(pro.getPid(), cart.getProductNum().get(pro.getPid()));
					}
				}
			} else {
				mProductAdapter.clearProductCount();
			}
		}
	}

	/**
	 * 刷新数量和价格显示
	 */
	private void ShowNumAndPrice() {
		llShoworder.setVisibility(View.VISIBLE);
		//判断购物车是否为商城购物车且有菜品
		if (cart.getCartType() != null && cart.getCartType().equals("dshopmall") && cart.getEatType() == 2 && cart.getNum() > 0) {
			llShoworder.setVisibility(View.VISIBLE);
			cartBadge.setText(cart.getNum()+"");
			tvCart.setText(CommonUtil.getMoney(cart.getPrice()));
		} else {
			llShoworder.setVisibility(View.GONE);
			cartBadge.setText("0");
			tvCart.setText("");

		}
	}

	/**
	 * 用于处理分类被选中时的背景变化
	 */
	private void selectType(int firstVisibleItem, int visibleItemCount) {
		// Highlights the last category whose start row is at or before firstVisibleItem. With
		// category sizes 3 and 4, row 5 passes starts 0 and 3, so index 1 is selected.
		int sum = 0;
		int categoryCount = mTypeList.size();
		for (int i = 0; i < categoryCount; i++) {
			if (firstVisibleItem >= sum) {
				mTypeAdapter.setSelected(i);
			}
			sum += mTypeList.get(i).getItemCount();
		}
	}

	/**
	 * Walks the categories while keeping each one's start row. When mIsScrollToUp is set, a row at
	 * or one after a start marks that category. Otherwise the row just before a start marks the
	 * previous category. With sizes 3 and 4, row 3 gives category 1 in the first case, and row 2
	 * gives category 0 in the second.
	 */
	public int getItemViewType(int position) {
		int type = TYPE_ITEM;
		if (mTypeList != null && position >= 0 && position <= getCount()) {
			int sumCount = 0;
			int category = 0;
			for (MallType.Type1Entity.Type2Entity entity : mTypeList) {
				int categorySize = entity.getItemCount();
				int gap = position - sumCount;
				if (mIsScrollToUp) {
					if (gap == 0) {
						type = TYPE_CATEGORY_ITEM;
						mCurrentSelected = category;
						break;
					} else if (gap == 1) {
						type = TYPE_CATEGORY_ITEM;
						mCurrentSelected = category;
						break;
					}
				} else {
					if (gap == -1) {
						type = TYPE_CATEGORY_ITEM;
						mCurrentSelected = category - 1;
						break;
					}
				}
				sumCount += categorySize;
				category++;
			}
		}
		return type;
	}

	/**
	 * Total row count, as the sum of each category's getItemCount.
	 */
	public int getCount() {
		int count = 0;
		if (mTypeList.size() > 0) {
			for (MallType.Type1Entity.Type2Entity entity : mTypeList) {
				count += entity.getItemCount();
			}
		}
		return count;
	}
	/**
	 * A null location closes the loading dialog and shows a failure toast, with no further
	 * request.
	 */
	private void setLocation(Location location) {
		if (location != null) {
			mPosition = new Position();
			double locationLatitude = location.getLatitude();
			double locationLongitude = location.getLongitude();

			/**
			 * 经纬度
			 */
			mPosition.setLocation(new double[]{locationLongitude, locationLatitude});
			// Both coordinates are stored as strings, which getProducts parses back with
			// Double.parseDouble.
			SharedPreferencesUtil.save(mContext, "latitude", String.valueOf(location.getLatitude()));
			SharedPreferencesUtil.save(mContext, "longitude", String.valueOf(location.getLongitude()));
			getProducts();
		} else {
			WaitingDialogControll.dismissLoadingDialog();
			ToastUtil.showToast(mContext, getString(R.string.location_fail));
		}
	}

}
