/*
 * Loads one kitchen's product categories and products from the server and shows them in two linked
 * lists: categories on one side and products grouped under them on the other. The shared
 * application cart is edited from here. The cart counts as this screen's cart only while its type
 * is "cshopmall", its kitchen id equals mCid and its eat type equals eatType. Adding, removing,
 * resuming and becoming visible all recompute the per-product counts and the bottom total bar from
 * that cart. A scroll listener and getItemViewType keep the highlighted category in step with the
 * product list.
 */
package com.ralbelia.client.kitchen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.ralbelia.client.base.bean.Cart;
import com.ralbelia.client.base.bean.Product;
import com.ralbelia.client.base.bean.Type;
import com.ralbelia.client.base.constant.ServerUrlConstant;
import com.ralbelia.client.base.handler.WeakHandler;
import com.ralbelia.client.base.ui.BaseVFragment;
import com.ralbelia.client.base.util.CommonUtil;
import com.ralbelia.client.base.util.JsonUtility;
import com.ralbelia.client.base.util.PostHttpUtil;
import com.ralbelia.client.base.util.SharedPreferencesUtil;
import com.ralbelia.client.base.util.ToastUtil;
import com.ralbelia.client.base.util.WindowSizeUtil;
import com.ralbelia.client.base.view.Anim;
import com.ralbelia.client.base.view.BadgeView;
import com.ralbelia.client.base.view.CartsListViewDialog;
import com.ralbelia.client.kitchen.adapter.CartsAdapter;
import com.ralbelia.client.kitchen.adapter.ProductAdapter;
import com.ralbelia.client.kitchen.adapter.TypeAdapter;
import com.ralbelia.client.laidian.ProductDetailActivity;
import com.ralbelia.client.login.LoginActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class GoHomeFragment extends BaseVFragment {
	private TextView tvEmpty;

	private LinearLayout llProducts;
	private ListView lvTypes;
	private ListView lvProducts;
	private TextView tvMakeOrder;
	private TextView tvCart;
	private ImageView shopCart;

	private TypeAdapter mTypeAdapter;
	private ProductAdapter mProductAdapter;

	private ArrayList<Type> mTypeList;
	/**
	 * Kitchen id taken from the "cid" argument; it is sent with the product request, compared
	 * against the cart's kitchen id and passed on to the order screen.
	 */
	private String mCid;
	private View convertView;
	private LinearLayout llShoworder;
	private LinearLayout llShopCart;
	private Context mContext;
	/**
	 * Cart shared through HclzApplication, so changes made here are seen by other screens; it is
	 * null until initData runs.
	 */
	private Cart cart;
	protected Map<String, String> configMap;
	/**
	 * Fixed eat type used in every cart ownership check, in ProductAdapter.initCart and in the
	 * order extras.
	 */
	private int eatType = 2;
	/**
	 * Index into each product's price array: 3 selects the fourth price, used for all cart totals
	 * here and passed to the adapters.
	 */
	private int priceNum = 3;

	/** 标题 */
	private static final int TYPE_CATEGORY_ITEM = 0;
	/** 商品 */
	private static final int TYPE_ITEM = 1;

	private Anim anim;
	private ViewGroup animMaskLayout;
	/**
	 * Product and edit type (0 remove, otherwise add) replayed by the DELETE_PRODUCT_ITEM message
	 * after the cart has been reset.
	 */
	private Product mProduct;
	private int mType;
	private BadgeView cartBadge;
	/**
	 * Most recent cart popup, kept so delClick can dismiss it once the cart becomes empty.
	 */
	private CartsListViewDialog mDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Not attached to the container here; the fragment system adds the returned view itself.
		convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_kitchen_gohome, container, false);
		sanmiAsyncTask = new SanmiAsyncTask(getActivity());
		return convertView;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// The cart null check skips calls that arrive before initData; otherwise counts are
		// reloaded because another page may have changed the shared cart.
		if (isVisibleToUser&&cart!=null) {
			initProductAdapter();
			ShowNumAndPrice();
		}
	}

	@Override
	protected void initView() {
		lvTypes = (ListView) convertView.findViewById(R.id.lv_types);
		lvProducts = (ListView) convertView.findViewById(R.id.lv_products);
		llProducts = (LinearLayout) convertView.findViewById(R.id.ll_products);
		tvEmpty = (TextView) convertView.findViewById(R.id.tv_empty);
		llShoworder = (LinearLayout) convertView.findViewById(R.id.ll_showorder);
		llShopCart = (LinearLayout) convertView.findViewById(R.id.ll_shop_cart);
		tvMakeOrder = (TextView) convertView.findViewById(R.id.tv_make_order);
		tvCart = (TextView) convertView.findViewById(R.id.tv_cart);
		shopCart = (ImageView) convertView.findViewById(R.id.iv_add_cart);
		// The badge is created only once and shows "0" until ShowNumAndPrice writes the real
		// count.
		if (cartBadge == null) {
			cartBadge = new BadgeView(getActivity(), shopCart);
			cartBadge.setText("0");
			cartBadge.show();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Rereads the shared cart on return, since another activity may have changed or emptied
		// it.
		initProductAdapter();
		ShowNumAndPrice();
	}

	@Override
	protected void initInstance() {
		anim=new Anim(getActivity(), animMaskLayout,handler);
	}

	@Override
	protected void initData() {
		cart = HclzApplication.getCart();
		configMap = HclzApplication.getData();
		// Needs arguments carrying "cid"; without arguments this throws NullPointerException.
		mCid = this.getArguments().getString("cid");
		// Asynchronous; the lists are built later in the request callback, not here.
		getProducts();
	}

	@Override
	protected void setViewData() {
	}

	@Override
	protected void setListener() {
		llShopCart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					showProductsList(v);
			}
		});
		tvMakeOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String mid = SharedPreferencesUtil.get(mContext, "mid");
				if (!TextUtils.isEmpty(mid)) {
					// An order is only started when the cart belongs to this kitchen and eat type
					// and holds at least one product; otherwise a "select product" toast is shown.
					if (cart.getCartType() != null
							&& cart.getCartType().equals(
									"cshopmall")
							&& cart.getKitchenId().equals(mCid)
							&& cart.getEatType() == eatType
							&& !cart.getList().isEmpty()) {
						Intent intent = new Intent(new Intent(mContext, ConfirmOrderActivity.class));
						Bundle extras = new Bundle();
						// The extras tell the order screen the order type (0), eat type, price
						// index and kitchen id to use.
						extras.putInt("orderType",
								0);
						extras.putInt(
								"eatType",
								eatType);
						extras.putInt("priceNum", priceNum);
						extras.putString("cid", mCid);
						intent.putExtras(extras);
						startActivity(intent);
					} else {
						ToastUtil.showToast(mContext,
								getString(R.string.select_product));
					}
				} else {
					// No stored "mid" is treated as not logged in, so the login screen opens
					// instead.
					startActivity(new Intent(mContext, LoginActivity.class));
				}
			}
		});
		lvTypes.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Clearing the flag stops onScroll from overriding the tapped category while
				// setSelection moves the list; the next scroll state change sets it again.
				mIsScroll = false;							
				mTypeAdapter.setSelected(position);
				// The product adapter maps the category name to that category's row, and the
				// product list jumps there.
				int pos = mProductAdapter.getPosition(mTypeList.get(position).getName());
				lvProducts.setSelection(pos);
			}

		});
	}

	/**
	 * 获取商品信息中间方法
	 */
	private void getProducts() {
		try {
			// Base request JSON from the config map; mid and sessionid are added only when stored.
			JSONObject contentObj = PostHttpUtil.prepareContents(configMap, mContext);
			contentObj.put("cid", mCid);
			String mid = SharedPreferencesUtil.get(mContext, "mid");
			String sessionid = SharedPreferencesUtil.get(mContext, "sessionid");
			if (!TextUtils.isEmpty(mid)) {
				contentObj.put("mid", mid);
			}
			if (!TextUtils.isEmpty(sessionid)) {
				contentObj.put("sessionid", sessionid);
			}
			PostHttpUtil.prepareParams(requestParams, contentObj.toString());
			sanmiAsyncTask.excutePosetRequest(ServerUrlConstant.CSHOPMALL_ALL.getShopMethod(), requestParams,
					new SanmiAsyncTask.ResultHandler() {

						@Override
						public void callBackForServerSuccess(String result) {
							JsonObject obj = JsonUtility.parse(result);
							// The response holds a "types" array and a "products" object keyed by
							// type id.
							ArrayList<Type> types = JsonUtility.fromJson(obj.get("types"), new TypeToken<ArrayList<Type>>() {
							});
							mTypeList = new ArrayList<Type>();
							for (Type type : types) {
								// Only types whose id starts with "hwjp" are kept; every other
								// category is dropped.
								if (type.getTid().startsWith("hwjp")) {
									mTypeList.add(type);
								}
							}
							HashMap<String, ArrayList<Product>> map = JsonUtility.fromJson(obj.get("products"),
									new TypeToken<HashMap<String, ArrayList<Product>>>() {
									});
							for (Type type : mTypeList) {
								// A type with no entry in the products map gets null products.
								ArrayList<Product> products = map.get(type.getTid());
								type.setProducts(products);
							}
							showContent();

						}
					});
		} catch (JSONException e) {
			// A JSONException from building the request is rethrown unchecked.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Message codes dispatched by handler below.
	 */
	private static final int ANIM_END = 0x0123;
	private static final int DELETE_PRODUCT_ITEM = 11;
	private static final int  INIT_PRODUCT_ADAPTER = 0x0101;
	
	private void showContent() {
		// With no categories left after filtering, only the empty text is shown.
		if (mTypeList != null && !mTypeList.isEmpty()) {
			tvEmpty.setVisibility(View.GONE);
			llProducts.setVisibility(View.VISIBLE);
			mTypeAdapter = new TypeAdapter(getActivity(), mTypeList);
			mTypeAdapter.setEmptyString("");
			lvTypes.setAdapter(mTypeAdapter);
			mProductAdapter = new ProductAdapter(getActivity(), mTypeList, priceNum, mTypeAdapter);
			mProductAdapter.setEmptyString(R.string.product_empty);
			mProductAdapter.setmListView(lvProducts);
			// Same "cshopmall"/kitchen/eat type key that the ownership checks in this fragment
			// use.
			mProductAdapter.initCart("cshopmall", mCid, eatType);
			mProductAdapter.setmOnAddToCartListener(new ProductAdapter.OnAddToCartListener() {

				@Override
				public void gotoProductDetail(Product product) {
					Intent intent = new Intent(mContext, ProductDetailActivity.class);
					intent.putExtra("product_name", product.getName());
					ArrayList<String> pics = new ArrayList<String>();
					// A null album is passed on as an empty picture list.
					if (product.getAlbum() != null) {
						for (String al : product.getAlbum()) {
							pics.add(al);
						}
					}
					intent.putExtra("product_pics", pics);
					mContext.startActivity(intent);
				}

				@Override
				public void onAddToCart(int[] startLocation, Product product) {
					// The cart is updated first, then a ball image is animated from the tapped
					// button to the cart icon.
					editCart(product, 1);
					llShoworder.setVisibility(View.VISIBLE);
					ImageView ball = new ImageView(mContext);
					ball.setImageResource(R.drawable.btn_add_pre);// 设置buyImg的图片
					int[] endLocation = new int[2];
					shopCart.getLocationInWindow(endLocation);
					// 计算位移
					if (endLocation[1] < 500) {
						endLocation[1] = WindowSizeUtil.getHeight(mContext);
					}
					anim.setAnim(ball, startLocation, endLocation);
				}

				@Override
				public void onDelFromCart(Product product) {
					editCart(product, 0);
				}

			});
			lvProducts.setAdapter(mProductAdapter);
			lvProducts.setOnScrollListener(mOnScrollListener);
			initProductAdapter();
			ShowNumAndPrice();
		} else {
			tvEmpty.setVisibility(View.VISIBLE);
			llProducts.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Type 0 removes one unit, any other value adds one. Removal at count 1 drops the product from
	 * the list but leaves its count entry; a later add sees it missing and resets the count to 1.
	 * Example: price[3] = 12.5, cart num 3, price 30; adding gives num 4, price 42.5. Removal
	 * assumes the product has a count entry, or unboxing null throws.
	 */
	private void editCart(Product product, int type) {
		if (type == 0) {// 减少
			if (cart.getProductNum().get(product.getPid()) - 1 == 0) {
				cart.getList().remove(product);
			}else {
				cart.getProductNum().put(product.getPid(), cart.getProductNum().get(product.getPid()) - 1);
			}
			cart.setNum(cart.getNum() - 1);
			cart.setPrice(cart.getPrice() - product.getPrice()[priceNum]);
		} else {
			if (cart.getList()!=null&&cart.getList().contains(product)) {
				cart.getProductNum().put(product.getPid(), cart.getProductNum().get(product.getPid()) + 1);
			} else {
				if (cart.getList() == null) {
					cart.setList(new ArrayList<Product>());
				}
				cart.getList().add(product);
				cart.getProductNum().put(product.getPid(), 1);
			}
			cart.setNum(cart.getNum() + 1);
			cart.setPrice(cart.getPrice() + product.getPrice()[priceNum]);
		}
		ShowNumAndPrice();
	}

	/**
	 * 商品列表弹窗
	 * 
	 * @param v
	 */
	private void showProductsList(View v) {
		// For a cart owned by another kitchen or eat type the popup gets a null list.
		ArrayList<Product> list = null;
		if (cart.getCartType() != null
				&& cart.getCartType().equals(
						"cshopmall")
				&& cart.getKitchenId().equals(mCid)
				&& cart.getEatType() == eatType) {
			list = cart.getList();
		}
		CartsAdapter cartsAdapter = new CartsAdapter(mContext, list, priceNum);
		cartsAdapter.setmListener(new CartsAdapter.onCartsItemClickListener() {

			@Override
			public void delClick(Product product) {
				// The popup item's count is copied into the product list so both lists agree, then
				// the cart totals are changed.
				mProductAdapter.setProductCount(product.getPid(), product.getCount());
				editCart(product, 0);
				// Closes the popup once the last product is removed.
				if (cart.getList() == null || cart.getList().size() == 0) {
					mDialog.dismiss();
				}
			}

			@Override
			public void addClick(Product product) {
				mProductAdapter.setProductCount(product.getPid(), product.getCount());
				editCart(product, 1);
			}

		});
		mDialog = new CartsListViewDialog(mContext, cartsAdapter);
		mDialog.showAsDropDown(v);
	}

	/** 计算数量和价格 */
	private void ShowNumAndPrice() {
		// The bar and total show only for this screen's own, non-empty cart; otherwise it is
		// hidden and the badge reset to "0".
		if (cart.getCartType() != null
				&& cart.getCartType().equals("cshopmall")
				&& cart.getKitchenId().equals(mCid)
				&& cart.getEatType() == eatType && cart.getNum() > 0) {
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
	 * 更新商品adapter显示的商品数量
	 */
	private void initProductAdapter() {
		if (mProductAdapter != null) {
			// Clearing first removes counts of products that are no longer in the cart.
			mProductAdapter.clearProductCount();
			if (cart.getCartType() != null
					&& cart.getCartType().equals(
							"cshopmall")
					&& cart.getKitchenId().equals(mCid)
					&& cart.getEatType() == eatType) {
				// Assumes the list is non-null whenever the cart type is set.
				if (!cart.getList().isEmpty()) {
					for (Product pro : cart.getList()) {
						mProductAdapter.setProductCount(pro.getPid(), cart.getProductNum().get(pro.getPid()));
					}
				}
			}else {
				mProductAdapter.clearProductCount();
			}
		}
	}
	
	
	/**
	 * Row index last seen as first visible, used to tell scroll direction.
	 */
	private int mListViewFirstItem = 0;
	/**
	 * True when the first visible row index grew since the last change, i.e. the list moved toward
	 * later rows.
	 */
	private boolean mIsScrollToUp = false;
	private boolean mIsScroll = false;
	/**
	 * Category index written by getItemViewType and read right after it by onScroll.
	 */
	private int mCurrentSelected;
	
	WeakHandler handler = new WeakHandler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == ANIM_END) {
				ShowNumAndPrice();
			}else if(msg.what == DELETE_PRODUCT_ITEM){
				// Resets the cart and binds it to this kitchen and eat type, discarding other
				// contents, before applying the pending edit.
				cart.clear();
				cart.setCartType("cshopmall");
				cart.setKitchenId(mCid);
				cart.setEatType(eatType);
				editCart(mProduct, mType);
			}
			else if (msg.what == INIT_PRODUCT_ADAPTER) {
				initProductAdapter();
			}
			return true;
		}
	});
	
	AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Any scroll state change counts as user scrolling and re-enables the category sync.
			mIsScroll = true;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (!mIsScroll || mTypeList == null || mTypeList.size() == 0) {
				return;
			}
			if (firstVisibleItem != mListViewFirstItem) {
				if (firstVisibleItem > mListViewFirstItem) {
					mIsScrollToUp = true;
				} else {
					mIsScrollToUp = false;
				}
				mListViewFirstItem = firstVisibleItem;
			}
			// getItemViewType also sets mCurrentSelected, so it must run before that field is used
			// below.
			int type = getItemViewType(firstVisibleItem);
			switch (type) {
			case TYPE_CATEGORY_ITEM:
				mTypeAdapter.setSelected(mCurrentSelected);
				break;
			case TYPE_ITEM:
				break;
			default:
				break;
			}
		}
	};
	
	
	/**
	 * 获取类型
	 * 
	 * @param position
	 *            商品列表中的位置
	 * @return 类型 0:标题，1:商品
	 */
	public int getItemViewType(int position) {
		// Positions outside 0..getCount() are treated as plain products.
		if (mTypeList == null || position < 0 || position > getCount()) {
			return TYPE_ITEM;
		}

		// Walks the categories, keeping the first row of each as a running sum of item counts.
		// Example with sizes 3 and 4 (starts 0 and 3): moving toward later rows, position 3 or 4
		// selects category 1. Moving back, position 2 is one row before category 1's start, so
		// category 0 is selected.
		int categroyFirstIndex = 0;

		int count = 0;
		for (Type type : mTypeList) {
			int size = type.getItemCount();
			// 在当前分类中的索引值
			int categoryIndex = position - categroyFirstIndex;

			if(mIsScrollToUp) {
				if (categoryIndex == 0) {
					mCurrentSelected = count;
					return TYPE_CATEGORY_ITEM;
				}else if(categoryIndex == 1){
					mCurrentSelected = count;
					return TYPE_CATEGORY_ITEM;
				}
		} else {
			if (categoryIndex == -1) {
				mCurrentSelected = count - 1;
				return TYPE_CATEGORY_ITEM;
			}
		}

		categroyFirstIndex += size;
		count++;
		}

		return TYPE_ITEM;
	}

	/**
	 * Sums every category's item count; needs mTypeList to be non-null.
	 */
	public int getCount() {
		int itemCount = 0;
		if (mTypeList.size() > 0) {
			for (Type type : mTypeList) {
				itemCount += type.getItemCount();
			}
		}
		return itemCount;
	}
	
}
