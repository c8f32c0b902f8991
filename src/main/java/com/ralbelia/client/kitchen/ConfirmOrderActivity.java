/*
 * Shows a cart's items and totals, applies a coupon and a freight fee, and submits the order.
 * initData picks the cart from the launch extras and fills the list and price lines, then
 * applyOrder asks the server for an order id and a freight rule. Its success handler chains
 * getAllCoupon, which chains getAllAddress, which for normal users chains getYibangding. The chain
 * fills the fields that commitorder later sends: orderId, couponids, defaultAddress, cid and
 * bindState. Commit needs an address and, for normal users, bind state 1; on success it routes to
 * payment or the order list and clears the cart.
 */
package com.ralbelia.client.kitchen;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ralbelia.client.MainActivity;
import com.ralbelia.client.R;
import com.ralbelia.client.base.application.HclzApplication;
import com.ralbelia.client.base.async.SanmiAsyncTask;
import com.ralbelia.client.base.bean.Address;
import com.ralbelia.client.base.bean.Coupon;
import com.ralbelia.client.base.bean.Kitchen;
import com.ralbelia.client.base.bean.Product;
import com.ralbelia.client.base.bean.Position;
import com.ralbelia.client.base.cart.Cart;
import com.ralbelia.client.base.cart.CartItem;
import com.ralbelia.client.base.config.SanmiConfig;
import com.ralbelia.client.base.constant.ServerUrlConstant;
import com.ralbelia.client.base.ui.BaseActivity;
import com.ralbelia.client.base.util.CommonUtil;
import com.ralbelia.client.base.util.ImageUtility;
import com.ralbelia.client.base.util.JsonUtility;
import com.ralbelia.client.base.util.PostHttpUtil;
import com.ralbelia.client.base.util.SharedPreferencesUtil;
import com.ralbelia.client.base.util.ToastUtil;
import com.ralbelia.client.base.view.ListViewDialog;
import com.ralbelia.client.base.view.MyListView;
import com.ralbelia.client.base.view.OutStockDialog;
import com.ralbelia.client.jiaju.jiajucart.CartJiaju;
import com.ralbelia.client.kitchen.adapter.CouponAdapter;
import com.ralbelia.client.laidian.products.ProductIns;
import com.ralbelia.client.me.BindHehuorenActivity;
import com.ralbelia.client.me.MyAddressActivity;
import com.ralbelia.client.order.adapter.OrderComfirmDetailAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单确认
 *
 */
public class ConfirmOrderActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Read from the extras in initData before pickCart runs, because pickCart uses it to choose
	 * the cart when no priceNum extra is present.
	 */
	private int mOrderType;

	/**
	 * Puts "orderType" into the intent as a String, while initData reads that key with
	 * Bundle.getInt.
	 */
	public static void startMe(Context cxt, String orderType){
		Intent intent = new Intent(cxt, ConfirmOrderActivity.class);
		intent.putExtra("orderType", orderType);
		cxt.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView looks up every view with findViewById, which needs this layout to be set first.
		setContentView(R.layout.activity_confirm_order);
		
		super.onCreate(savedInstanceState);
	}

	private OrderComfirmDetailAdapter adapter;
	
	private MyListView lvProducts;
	private TextView tvTotalPrice,tvCouponCut,tvActualPay,tvYunfei;
	private LinearLayout llSelectCoupon;
	
	private LinearLayout llAddress;
	private TextView tvName,tvPhone,tvAddress;
	
	private LinearLayout llKitchen;
	private TextView tv_kitchen_divider, tv_kitchen_divider2;
	private ImageView imgLogo;
	private TextView txtName,txtPhone,txtAddress,txtJuli;
	private TextView tv_zhifufangshi;
	
	private TextView tvCommitOrder;
	
	@Override
	protected void initView() {
		setCommonTitle(R.string.confirm_order);
		lvProducts = (MyListView)findViewById(R.id.lv_products);
		tvTotalPrice = (TextView)findViewById(R.id.tv_totalPrice);
		tvCouponCut = (TextView)findViewById(R.id.tv_coupon_cut);
		llSelectCoupon = (LinearLayout)findViewById(R.id.ll_select_coupon);
		tvActualPay = (TextView)findViewById(R.id.tv_actual_pay);
		tvYunfei = (TextView)findViewById(R.id.tv_yunfei);
		
		llAddress = (LinearLayout)findViewById(R.id.ll_address);
		tvName = (TextView)findViewById(R.id.tv_name);
		tvPhone = (TextView)findViewById(R.id.tv_phone);
		tvAddress = (TextView)findViewById(R.id.tv_address);
		
		llKitchen = (LinearLayout)findViewById(R.id.ll_kitchen);
		imgLogo = (ImageView)findViewById(R.id.img_logo);
		txtName = (TextView)findViewById(R.id.txt_name);
		txtPhone = (TextView)findViewById(R.id.txt_phone);
		txtAddress = (TextView)findViewById(R.id.txt_address);
		txtJuli = (TextView)findViewById(R.id.txt_juli);
		
		tv_kitchen_divider = (TextView) findViewById(R.id.tv_kitchen_divider);
		tv_kitchen_divider2 = (TextView) findViewById(R.id.tv_kitchen_divider2);
		
		tv_zhifufangshi = (TextView) findViewById(R.id.tv_zhifufangshi);
		// The payment-method toggle is only visible to dshop users; it starts unselected, and
		// commitorder reads its selected state as the offline flag only for dshop.
		if("dshop".equals(SharedPreferencesUtil.get(mContext,"user_type"))){
			tv_zhifufangshi.setVisibility(View.VISIBLE);
			tv_zhifufangshi.setSelected(false);
		}else{
			tv_zhifufangshi.setVisibility(View.GONE);
			tv_zhifufangshi.setSelected(false);
		}
		
		tvCommitOrder = (TextView)findViewById(R.id.tv_commit_order);
	}

	@Override
	protected void initInstance() {
	}

	@Override
	protected void initData() {
		// configMap must be set here because applyOrder, called below, builds its request from it.
		configMap = HclzApplication.getData();
		if(null != mIntent){
			Bundle bundle = mIntent.getExtras();
			if(null != bundle){
				mOrderType = bundle.getInt("orderType");
				// mOrderType is assigned on the line above so that pickCart sees it.
				mCart = pickCart(bundle);
				cid = bundle.getString("cid");
				did = bundle.getString("did");
				showContent();
			}
		}
		// Runs even without extras; in that case the list and totals are never filled, and mCart
		// keeps its default instance.
		applyOrder();
	}

	private void showContent() {
		
		// The cart list is shown as-is; all price getters read the cart picked from the extras.
		ArrayList<CartItem> listDiancan = (ArrayList<CartItem>)mCart.get();
		
		// The adapter shares the cart's own list rather than a copy made here.
		adapter = new OrderComfirmDetailAdapter(mContext,listDiancan);
		lvProducts.setAdapter(adapter);
		// The shown total is the cart total minus its delta; for example, a total of 1000 with a
		// delta of 200 shows 800.
		tvTotalPrice.setText(getString(R.string.total_price2, ""+getTotalNum(), CommonUtil.getMoney(getOriginalTotalPrice()-getOriginalDeltaPrice())));
		// couponPrice is still 0 at this point, so this first shows the delta-reduced total;
		// applyOrder and showCouponInfo overwrite it later with the freight and coupon included.
		tvActualPay.setText(getString(R.string.total_price, CommonUtil.getMoney(getOriginalTotalPrice()-getOriginalDeltaPrice()- couponPrice)));
	}

	
	/**
	 * Default cart, used when initData finds no extras; pickCart replaces it otherwise.
	 */
	private Cart mCart = Cart.getInstance();

	/**
	 * 按 extras 选购物车: 带 priceNum 的是厨房(orderType 0)/商城(orderType 1)购物车
	 * HclzApplication.getCart(), 否则 orderType 1 来店 Cart, 2 家居 CartJiaju.
	 */
	private Cart pickCart(Bundle bundle) {
		// Without priceNum, orderType 2 picks the CartJiaju singleton and any other value picks
		// the Cart singleton.
		if(!bundle.containsKey("priceNum")){
			return mOrderType == 2 ? CartJiaju.getInstance() : Cart.getInstance();
		}
		// With priceNum, a new Cart is built from the application's kitchen cart; the two cart
		// types share a simple name but are different classes.
		final com.ralbelia.client.base.bean.Cart kitchenCart = HclzApplication.getCart();
		// clear is overridden so that clearing this cart after a successful commit empties the
		// kitchen cart it was copied from.
		Cart cart = new Cart(){
			@Override
			public void clear(Context context) { kitchenCart.clear(); }
		};
		for(Product product : kitchenCart.getList()){
			// The priceNum extra is an index into each product's price array, and the chosen price
			// is rounded to an int; for example, prices {12.4, 9.6} with priceNum 1 give 10.
			cart.put(new CartItem(product.getPid(), "", product.getName(), (int)Math.round(product.getPrice()[bundle.getInt("priceNum")]), 0, kitchenCart.getProductNum().get(product.getPid()), product.getCount()), mContext);
		}
		return cart;
	}

	@SuppressWarnings("unused")
	private Kitchen recentlyUsedkitchen1;
	private int getTotalNum(){
		// The count, total and delta getters read the cart fields directly, so they show the
		// cart's state at the moment they are called.
		return mCart.mTotalNum;
	}
	
	private int getOriginalTotalPrice() {
		return mCart.mTotalPrice;
	}
	
	private int getOriginalDeltaPrice() {
		return mCart.mTotalDeltaPrice;
	}
	
	
	/**
	 * Amount payable before freight, floored at 0; for example, a total of 1000, a delta of 200
	 * and a coupon of 300 give 500, while a coupon of 900 gives 0.
	 */
	private int getFinalPrice() {
		return getOriginalTotalPrice()-getOriginalDeltaPrice()- couponPrice < 0 ?0: getOriginalTotalPrice()-getOriginalDeltaPrice() - couponPrice;
	}
	
	/**
	 * Discount shown as the cut: delta plus coupon, or the whole original total once those would
	 * push the payable amount below 0.
	 */
	private int getCutPrice() {
		return getOriginalTotalPrice()-getOriginalDeltaPrice()- couponPrice < 0 ?getOriginalTotalPrice():getOriginalDeltaPrice() + couponPrice;
	}

	private Kitchen mKitchenYibangding;
	
	private Address defaultAddress;
	private String orderId;
	private String cid;
	private String did;
	
	/**
	 * Set to 1 by the bind query or by a bind result; commitorder blocks normal users while it is
	 * anything else.
	 */
	private int bindState = 0;
	
	/**
	 * Freight rule from the order-apply response: element 0 is the free-freight threshold and
	 * element 1 is the fee.
	 */
	private JsonArray yunfei_amount;
	private void getYibangding(){
		requestParams = new HashMap<String, String>();
		try {
			configMap = HclzApplication.getData();
			JSONObject content = PostHttpUtil.prepareContents(configMap, mContext);
			content.put("mid", SharedPreferencesUtil.get(mContext, "mid"));
			content.put("sessionid", SharedPreferencesUtil.get(mContext, "sessionid"));

			PostHttpUtil.prepareParams(requestParams, content.toString());
			// Asks the server whether the user is bound; only bind_state 1 with a non-null cshop
			// object updates cid and shows the kitchen panel.
			sanmiAsyncTask.excutePosetRequest(ServerUrlConstant.CSHOP_USER_BIND_QUERY.getShopMethod(), requestParams, new SanmiAsyncTask.ResultHandler() {
				@Override
				public void callBackForServerSuccess(String result) {
					JsonObject obj = JsonUtility.parse(result);
					bindState = JsonUtility.getAsInt(obj.get("bind_state"));
					mKitchenYibangding = JsonUtility.fromJson(obj.get("cshop"),Kitchen.class);
					if(bindState == 1){
						if(mKitchenYibangding != null){
							cid = mKitchenYibangding.getCid();
							showHuodongKitchen();
						}
					}
				}
			});
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * 计算运费
	 */
	private int getYunfei(){
		int yunfei = 0;
		// With no rule, or fewer than two elements, freight is 0.
		if(yunfei_amount == null || yunfei_amount.size() < 2){
			return yunfei;
		}
		int biaozhun = yunfei_amount.get(0).getAsInt();
		yunfei = yunfei_amount.get(1).getAsInt();
		// The threshold is compared with the delta-reduced total and is inclusive; with the rule
		// [3000, 500], a total of 2500 costs 500 and a total of 3000 costs 0.
		if(getOriginalTotalPrice() - getOriginalDeltaPrice() >= biaozhun){
			yunfei = 0;
		}
		return yunfei;
	}

	
	@Override
	protected void initListener() {

		llSelectCoupon.setOnClickListener(this);
		llAddress.setOnClickListener(this);
		tvCommitOrder.setOnClickListener(this);
		tv_zhifufangshi.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		
		// Address picker; its reply is matched in onActivityResult by request and result code 100.
		case R.id.ll_address:
			intent = new Intent(this,MyAddressActivity.class);
			intent.putExtra("from", ConfirmOrderActivity.class.getName());
			startActivityForResult(intent, 100);
			break;
			
		case R.id.ll_select_coupon:
			// The flag makes the coupon-list handler open the picker dialog instead of
			// auto-applying the first coupon, and it stays set for later coupon responses.
			isShowCouponDialog = true;
			getAllCouponForDialog();
			break;

		case R.id.ll_kitchen:
			intent = new Intent(this,KitchenSearchActivity.class);
			intent.putExtra("from", ConfirmOrderActivity.class.getName());
			Position position = new Position();
			position.setLocation(new double[] { 0, 0 });
			// The search position carries only the address text as district, with a location of
			// 0,0.
			position.setDistrict(defaultAddress.getAddress());
			intent.putExtra("position", position);
			startActivityForResult(intent, 300);
			break;
		
		case R.id.tv_zhifufangshi:
			// Flips the offline-payment selection; the flag only affects dshop users at commit.
			tv_zhifufangshi.setSelected(tv_zhifufangshi.isSelected()?false:true);
			break;
			
		case R.id.tv_commit_order:
			// An address is required; it is normally filled by getAllAddress or by the address
			// picker.
			if(defaultAddress == null){
				ToastUtil.showToast(mContext, getString(R.string.select_address));
				return;
			}
			// Normal users who are not bound get a dialog that opens the bind screen with request
			// code 400 instead of committing.
			if(bindState != 1 && "normal".equals(SharedPreferencesUtil.get(mContext,"user_type"))){
				new AlertDialog.Builder(mContext).setTitle("当前未绑定合伙人,请先绑定合伙人!").setIcon(R.drawable.ic_launcher)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(ConfirmOrderActivity.this, BindHehuorenActivity.class);
						startActivityForResult(intent, 400);
						
					}
				}).show();
				return;
			}
			commitorder();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must be 100; the chosen address replaces the one loaded by getAllAddress and
		// is sent at commit.
		if(requestCode==100 && resultCode==100){
			defaultAddress = (Address)data.getSerializableExtra("address");
			tvName.setText(defaultAddress.getName());
			tvPhone.setText(defaultAddress.getPhone());
			tvAddress.setText(defaultAddress.getAddress());
		}
		
		// A bind result of 400 marks the user as bound and shows the kitchen it returns, which
		// also sets cid.
		if(requestCode == 400 && resultCode == 400){
			mKitchenYibangding = (Kitchen) data.getSerializableExtra("kitchen");
			bindState = 1;
			showHuodongKitchen();
		}
	}

	private void applyOrder() {
		
		try {
			JSONObject contentObj = PostHttpUtil.prepareContents(configMap,mContext);
			contentObj.put("mid", SharedPreferencesUtil.get(mContext, "mid"));
			contentObj.put("sessionid", SharedPreferencesUtil.get(mContext, "sessionid"));
			
			PostHttpUtil.prepareParams(requestParams, contentObj.toString());
			// Starts the loading chain; the order id obtained here is sent back at commit, so
			// commitorder must not run before this succeeds.
			sanmiAsyncTask.excutePosetRequest(ServerUrlConstant.ORDER_APPLY.getOrderMethod(), requestParams, new SanmiAsyncTask.ResultHandler() {
				@Override
				public void callBackForServerSuccess(String result) {
					JsonObject obj = JsonUtility.parse(result);
					// The response must contain both orderid and yunfei_amount, since getAsString
					// and getAsJsonArray are called on them directly.
					orderId = obj.get("orderid").getAsString();
					yunfei_amount = obj.get("yunfei_amount").getAsJsonArray();
					// Freight is stored in the field so that later coupon changes and the commit
					// can add it to the payable amount.
					yunfei = getYunfei();
					tvActualPay.setText(getString(R.string.total_price, CommonUtil.getMoney(getFinalPrice()+yunfei)));
					if(yunfei > 0){
						tvYunfei.setText(getString(R.string.yunfei, CommonUtil.getMoney(yunfei)));
					}else{
						tvYunfei.setText("");
					}
					getAllCoupon();	//申请成功后获取可用优惠券
				}
			});
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Freight from the last getYunfei call; it is only recomputed when applyOrder succeeds, so
	 * coupon changes do not re-evaluate the threshold.
	 */
	private int yunfei;
	/**
	 * 提交订单
	 */
	@SuppressWarnings("deprecation")
	protected void commitorder() {
		String url = ServerUrlConstant.ORDER_DSHOP_COMMIT.getOrderMethod();
		try {
			if (url != null) {
				JSONObject contentObj = PostHttpUtil.prepareContents(configMap,mContext);
				contentObj.put("mid", SharedPreferencesUtil.get(mContext, "mid"));
				contentObj.put("sessionid", SharedPreferencesUtil.get(mContext, "sessionid"));

				contentObj.put("orderid", orderId);
				contentObj.put("cid", cid);
				contentObj.put("did", did);

				// 已选商品
				JSONArray productArray = new JSONArray();
				
				// Each cart item is sent as its pid and num; prices are not sent per item, only
				// the total payment_amount.
				for(CartItem itemChoose : mCart.get()){
					JSONObject productObj = new JSONObject();
					productObj.put("pid", itemChoose.pid);
					productObj.put("count", itemChoose.num);
					productArray.put(productObj);
				}
				
				contentObj.put("products", productArray);

				// Payment amount is the floored final price plus freight, for example 500 plus 100
				// freight gives 600.
				contentObj.put("payment_amount", getFinalPrice()+yunfei);
				contentObj.put("delivery_type", 3);

				
				contentObj.put("addressid", defaultAddress.getAddressid());
				
				// Holds at most the one coupon id set by showCouponInfo, or an empty array if none
				// was applied.
				contentObj.put("couponids", couponids);
				
				// is_offline is sent only for dshop users: 1 when the toggle is selected and 0
				// otherwise.
				if("dshop".equals(SharedPreferencesUtil.get(mContext,"user_type"))){
					if(tv_zhifufangshi.isSelected()){
						contentObj.put("is_offline", 1);
					}else{
						contentObj.put("is_offline", 0);
					}
				}
				
				// Drops entries left from earlier requests before the commit parameters are added.
				requestParams.clear();
				PostHttpUtil.prepareParams(requestParams, contentObj.toString());

				sanmiAsyncTask.excutePosetRequest(url, requestParams,
						new SanmiAsyncTask.ResultHandler() {

							@Override
							public void callBackForServerSuccess(String result) {
								ToastUtil.showToast(mContext, getString(R.string.order_commit_success)); 

								// Only a positive amount (price plus freight) with online payment goes
								// to the pay-method screen. A zero amount, or a dshop user with offline
								// selected, goes straight to the order list.
								if(getFinalPrice()+yunfei > 0){
									if(!("dshop".equals(SharedPreferencesUtil.get(mContext,"user_type")) && tv_zhifufangshi.isSelected())){
										Intent intent = new Intent(ConfirmOrderActivity.this, SelectPayMethodActivity.class);
										intent.putExtra("orderId", orderId);
										intent.putExtra("payment_amount", getFinalPrice()+yunfei);
										startActivity(intent);
										finish();
									}else{
										//跳转到订单界面
										turnToOrderFragment();
									}
								}else{
									//跳转到订单界面
									turnToOrderFragment();
								}

								// Runs after the navigation calls; finish does not stop this
								// method, so the cart, product instance and refresh flags are
								// still reset.
								mCart.clear(mContext);
								ProductIns.getInstance().clear();
								SanmiConfig.isHaiwaiNeedRefresh = true;
								SanmiConfig.isMallNeedRefresh = true;
							}
							
							@Override
							public void callBackLackError(Map<String, Integer> lackMap) {
								
								// A null or empty shortage map shows nothing.
								if(null == lackMap || lackMap.size()<=0)return;
								
								OutStockDialog.getInstence().showDialog(mContext,"缺货提醒",lackMap,1);
							}
						});

			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}

	}

	private void turnToOrderFragment() {
		Intent intent = new Intent(this,MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("fragment", "OrderFragment");
		startActivity(intent);
		finish();
	}

	/** can used Coupon */
	private List<Coupon> coupons;
	/**
	 * Holds at most one coupon, because showCouponInfo clears it before adding a new pick.
	 */
	private List<Coupon> usedCoupons = new ArrayList<Coupon>();
	
	/** 优惠金额 */
	private int couponPrice;
	
	/**
	 * Replaced with a new array on each coupon pick, so only the latest coupon id is committed.
	 */
	private JSONArray couponids = new JSONArray();
	/**
	 * False during the load chain, so the first coupon returned is applied automatically; set to
	 * true by the coupon row click.
	 */
	private boolean isShowCouponDialog = false;
	private void getAllCouponForDialog() {
		try {
			JSONObject contentObj = PostHttpUtil.prepareContents(configMap, mContext);
			contentObj.put("mid", SharedPreferencesUtil.get(mContext, "mid"));
			contentObj.put("sessionid", SharedPreferencesUtil.get(mContext, "sessionid"));

			JSONObject scopeObj = new JSONObject();
			contentObj.put("scope", scopeObj);
			contentObj.put("payment_amount", getOriginalTotalPrice()-getOriginalDeltaPrice());

			PostHttpUtil.prepareParams(requestParams, contentObj.toString());
			sanmiAsyncTask.excutePosetRequest(ServerUrlConstant.ASSETS_COUPON_LIST.getAssetsMethod(), requestParams, new SanmiAsyncTask.ResultHandler() {
				
				@Override
				public void callBackForServerSuccess(String result) {
					JsonObject obj = JsonUtility.parse(result);
					coupons = JsonUtility.fromJson(obj.get("coupons"), new TypeToken<List<Coupon>>(){});
					// With the dialog flag clear, the first coupon of a non-empty list is applied
					// at once.
					if(isShowCouponDialog){
						showCouponDialog();
					}else{
						if(coupons != null && coupons.size() > 0){
							showCouponInfo(coupons.get(0));
						}
					}
					
				}
			});
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
	
	
	private void getAllCoupon() {
		try {
			JSONObject contentObj = PostHttpUtil.prepareContents(configMap, mContext);
			contentObj.put("mid", SharedPreferencesUtil.get(mContext, "mid"));
			contentObj.put("sessionid", SharedPreferencesUtil.get(mContext, "sessionid"));

			JSONObject scopeObj = new JSONObject();
			contentObj.put("scope", scopeObj);
			// Coupon eligibility is queried with the delta-reduced total, as in getAllCouponForDialog.
			contentObj.put("payment_amount", getOriginalTotalPrice()-getOriginalDeltaPrice());

			PostHttpUtil.prepareParams(requestParams, contentObj.toString());
			sanmiAsyncTask.excutePosetRequest(ServerUrlConstant.ASSETS_COUPON_LIST.getAssetsMethod(), requestParams, new SanmiAsyncTask.ResultHandler() {
				
				@Override
				public void callBackForServerSuccess(String result) {
					JsonObject obj = JsonUtility.parse(result);
					// Same request and handling as getAllCouponForDialog, except that this one
					// continues the load chain.
					coupons = JsonUtility.fromJson(obj.get("coupons"), new TypeToken<List<Coupon>>(){});
					if(isShowCouponDialog){
						showCouponDialog();
					}else{
						if(coupons != null && coupons.size() > 0){
							showCouponInfo(coupons.get(0));
						}
					}
					

					// Called whether or not any coupons came back, so the address and bind queries
					// still run.
					getAllAddress();	//优惠券获取成功后获取地址列表
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	
	protected void showCouponDialog(){
		
		
		// No dialog is shown until a coupon list has been received.
		if(coupons != null){
			
			CouponAdapter adapter = new CouponAdapter(
					mContext, coupons,usedCoupons);
			adapter.setEmptyString(R.string.coupon_empty);
			ListViewDialog dialog = new ListViewDialog(mContext,getString(R.string.select_coupon),adapter);
			dialog.setmListener(new ListViewDialog.OnDialogListItemClickListener() {

				@Override
				public void onDialogListItemClick(Object object) {
					Coupon coupon = (Coupon)object;
					showCouponInfo(coupon);
					
				}
			});
			dialog.showDialog();
		}
	}

	private void showCouponInfo(Coupon coupon){
		// Picking the coupon already applied only shows a toast; whether two coupons match is
		// judged by List.contains.
		if(!usedCoupons.contains(coupon)){
			couponPrice = 0;
			usedCoupons.clear();
			couponids = new JSONArray();
			usedCoupons.add(coupon);
			couponids.put(coupon.getCouponid());
			
			int couponType = coupon.getCoupon_type();
			// Type 1 takes off a fixed value capped at the payable amount; for example, a value of
			// 500 on 300 payable takes off 300.
			if(couponType == 1){
				int totalPrice = getOriginalTotalPrice()-getOriginalDeltaPrice();
				if(totalPrice > coupon.getCoupon_value()){
					couponPrice+=coupon.getCoupon_value();
				}else{
					couponPrice+=totalPrice;
				}
				
			}else if(couponType == 2){
				int totalPrice = getOriginalTotalPrice()-getOriginalDeltaPrice();
				// Types 2 and 3 apply only when the delta-reduced total is strictly above
				// coupon_minpay; at exactly the minimum they take off nothing.
				if(totalPrice > coupon.getCoupon_minpay()){
					// Rate is a percent of the delta-reduced total, truncated and capped; for
					// example, 2000 at rate 10 gives 200, and a cap of 150 lowers it to 150.
					int maxcutpay = (int)((float)totalPrice*(float)(coupon.getCoupon_rate()*0.01));
					
					if(maxcutpay > coupon.getCoupon_maxcutpay()){
						maxcutpay = coupon.getCoupon_maxcutpay();
					}
					couponPrice+=maxcutpay;
				}
			}else if(couponType == 3){
				int totalPrice = getOriginalTotalPrice()-getOriginalDeltaPrice();
				// Type 3 takes off the flat coupon_cutpay once above the minimum; getFinalPrice
				// floors the result at 0.
				if(totalPrice > coupon.getCoupon_minpay()){
					couponPrice+=coupon.getCoupon_cutpay();
				}
			}
			
			tvActualPay.setText(getString(R.string.total_price, CommonUtil.getMoney(getFinalPrice()+yunfei)));
			// The shown cut combines the coupon amount with the cart's delta.
			tvCouponCut.setText(getString(R.string.coupon_price, CommonUtil.getMoney(couponPrice+getOriginalDeltaPrice())));
			
		}else{
			ToastUtil.showToast(mContext,
					getString(R.string.coupon_alread_user));
		}
	}

	private void getAllAddress() {
		try {
			JSONObject contentObj = PostHttpUtil.prepareContents(configMap, mContext);
			contentObj.put("mid", SharedPreferencesUtil.get(mContext, "mid"));
			contentObj.put("sessionid", SharedPreferencesUtil.get(mContext, "sessionid"));

			PostHttpUtil.prepareParams(requestParams, contentObj.toString());
			sanmiAsyncTask.excutePosetRequest(ServerUrlConstant.USER_ADDRESS_LIST.getUserMethod(), requestParams, new SanmiAsyncTask.ResultHandler() {
				
				@Override
				public void callBackForServerSuccess(String result) {
					JsonObject obj = JsonUtility.parse(result);
					defaultAddress = JsonUtility.fromJson(obj.get("default_address"),Address.class);
					
					// Without a default address, the loop below keeps the last entry that the
					// map's key iterator yields, if the map has any.
					if(defaultAddress == null){
						Map<String, Address> addressMap = JsonUtility.fromJson(obj.get("addresses"),new TypeToken<Map<String, Address>>(){});
						if(addressMap != null && addressMap.size() > 0){
							Set<String> keSet = addressMap.keySet();
							Iterator<String> iterator = keSet.iterator();
							while(iterator.hasNext()){
								String key = iterator.next();
								defaultAddress = addressMap.get(key);
							}
						}
						
					}
					
					if(defaultAddress!= null){
						if(defaultAddress != null){
							tvName.setText(defaultAddress.getName());
							tvPhone.setText(defaultAddress.getPhone());
							tvAddress.setText(defaultAddress.getAddress());
							
							Position position = new Position();
							position.setLocation(new double[] { 0, 0 });
						}else{
							tvName.setText(defaultAddress.getName());
							tvPhone.setText(defaultAddress.getPhone());
							tvAddress.setText(defaultAddress.getAddress());
						}
					}
					
					// 仅普通用户查询已绑定的合伙人
					if(!"dshop".equals(SharedPreferencesUtil.get(mContext,"user_type"))
							&& !"cshop".equals(SharedPreferencesUtil.get(mContext,"user_type"))
							&& "normal".equals(SharedPreferencesUtil.get(mContext,"user_type"))){
						getYibangding();
					}
					
				}
			});
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Sets cid from the bound kitchen, so commitorder sends that kitchen's id; the kitchen address
	 * text is filled but kept hidden.
	 */
	protected void showHuodongKitchen(){
		cid = mKitchenYibangding.getCid();
		llKitchen.setVisibility(View.VISIBLE);
		imgLogo.setVisibility(View.VISIBLE);
		txtName.setVisibility(View.VISIBLE);
		txtPhone.setVisibility(View.VISIBLE);
		txtAddress.setVisibility(View.GONE);
		txtJuli.setVisibility(View.VISIBLE);

		tv_kitchen_divider.setVisibility(View.VISIBLE);
		tv_kitchen_divider2.setVisibility(View.VISIBLE);

		// Only the first album thumbnail is shown; without one the default logo stays.
		String[] album = mKitchenYibangding.getAlbum_thumbnail();
		ImageUtility.getInstance(mContext).showImage(album != null && album.length > 0 ? album[0] : null, imgLogo, R.drawable.ic_dianpu);
		txtName.setText(mKitchenYibangding.getTitle());
		txtPhone.setText(mKitchenYibangding.getPhone());
		txtAddress.setText(mKitchenYibangding.getAddress());
	}
	
}
