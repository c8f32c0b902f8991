/*
 * Lists one kitchen's products by category and lets the user add or remove them in the
 * application-wide cart, then hands the cart off to order confirmation. initData reads the shared
 * cart and the "cid" argument and requests the types and products. The success callback groups
 * products under their types, and showContent then builds the two linked lists. The shared cart
 * counts as this page's only while its type is "cshopmall", its kitchen id equals mCid and its eat
 * type equals eatType. ShowNumAndPrice, initProductAdapter, showProductsList and the order button
 * each test this before using it.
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
public class InKitchenFragment extends BaseVFragment {
    private View convertView;
    private ListView lvTypes;
    private ListView lvProducts;
    private LinearLayout llProducts;
    private TextView tvEmpty;
    private LinearLayout llShoworder;
    private LinearLayout llShopCart;
    private TextView tvMakeOrder;
    private TextView tvCart;
    private ImageView shopCart;
    private BadgeView cartBadge;
    private Anim anim;
    private ViewGroup animMaskLayout;

    /**
     * Results of getItemViewType: 0 marks a row at a category boundary, 1 any other row.
     */
    private static final int TYPE_CATEGORY_ITEM = 0;
    private static final int TYPE_ITEM = 1;
    /**
     * Index in mTypeList of the category found at the last boundary hit in getItemViewType; the
     * scroll listener highlights it.
     */
    private int mCurrentSelected;
    private Context mContext;
    /**
     * Eat type 1 is part of the cart identity checked throughout this page and is also sent to
     * ConfirmOrderActivity.
     */
    private int eatType = 1;
    private Cart cart;
    private Product mProduct;
    private int mType;
    private CartsListViewDialog mDialog;
    /**
     * Index into each product's price array: every price added to or taken from the cart uses
     * element 4, and the same index goes to both adapters and ConfirmOrderActivity.
     */
    private int priceNum = 4;
    private String mCid;
    private ArrayList<com.ralbelia.client.base.bean.Type> mTypeList;
    protected Map<String, String> configMap;
    private TypeAdapter mTypeAdapter;
    private KitchenActivity eActivity;
    private ProductAdapter mProductAdapter;
    /**
     * Message codes: Anim.ANIM_END refreshes the cart bar, 11 resets the shared cart to this
     * kitchen and then applies the pending edit, and 257 re-syncs the product counts.
     */
    WeakHandler handler = new WeakHandler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == Anim.ANIM_END) {
                ShowNumAndPrice();

            } else if (msg.what == 11) {
                // The cart is cleared and restamped with this page's type, kitchen and eat type
                // before mProduct and mType are applied, so the edit passes this page's identity
                // check.
                cart.clear();
                cart.setCartType("cshopmall");
                cart.setKitchenId(mCid);
                cart.setEatType(eatType);
                editCart(mProduct, mType);

            } else if (msg.what == 257) {
                initProductAdapter();
            }

            return true;
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_kitchen_inkitchen, container, false);
        // The async task is created here, so getProducts, called from initData, depends on
        // onCreateView having run first.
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
        // cart stays null until initData runs, so an earlier visibility change is ignored; after
        // that, per-product counts and the cart bar are re-read from the shared cart.
        if (isVisibleToUser && cart != null) {
            initProductAdapter();
            ShowNumAndPrice();
        }
    }

    // 初始化view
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

        // 初始化购物车的数目
        if (cartBadge == null) {
            cartBadge = new BadgeView(getActivity(), shopCart);
            cartBadge.setText("0");
            cartBadge.show();
        }
    }

    // 初始化实例
    @Override
    protected void initInstance() {
        // The handler passed here answers Anim.ANIM_END by refreshing the cart bar.
        anim = new Anim(getActivity(), animMaskLayout, handler);
    }

    @Override
    protected void initData() {
        cart = HclzApplication.getCart();
        configMap = HclzApplication.getData();
        // Needs arguments that hold "cid", which KitchenActivity sets; the value itself may be
        // null.
        mCid = getArguments().getString("cid");
        getProducts();
    }

    @Override
    protected void setViewData() {
    }

    // 设置监听事件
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
                // Ordering needs a stored mid (logged in) and a cart that belongs to this kitchen
                // and eat type and is not empty; without mid the login screen opens instead.
                if (!TextUtils.isEmpty(mid)) {
                    if(cart.getCartType() != null && cart.getCartType().equals("cshopmall") && cart.getKitchenId().equals(mCid) && cart.getEatType() == eatType && !cart.getList().isEmpty()){
                        // ConfirmOrderActivity receives orderType 0 plus the eat type, price index
                        // and kitchen id.
                        Intent intent = new Intent(new Intent(mContext,
                                ConfirmOrderActivity.class));
                        Bundle extras = new Bundle();
                        extras.putInt("orderType", 0);
                        extras.putInt("eatType", eatType);
                        extras.putInt("priceNum", priceNum);
                        extras.putString("cid", mCid);
                        intent.putExtras(extras);
                        startActivity(intent);
                    }else{
                        ToastUtil.showToast(mContext, getString
                                (R.string.select_product));
                    }
                } else {
                    startActivity(new Intent(mContext,
                            LoginActivity.class));
                }

            }
        });
        lvTypes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                // Cleared so that the onScroll calls caused by setSelection do not override the
                // tapped category; the next scroll-state change sets it again.
                mIsScroll = false;
                mTypeAdapter.setSelected(position);
                // The product adapter looks up the row where this category's name starts, and the
                // product list jumps to it.
                int pos = mProductAdapter.getPosition(mTypeList
                        .get(position)
                        .getName());
                lvProducts.setSelection(pos);
            }
        });
    }

    //获取信息
    private void getProducts() {
        try {
            // The body holds the common fields from configMap plus cid; mid and sessionid are
            // added only when stored, so a guest request omits them.
            JSONObject contentObj = PostHttpUtil.prepareContents(configMap,
                    mContext);
            contentObj.put("cid", mCid);
            String mid = SharedPreferencesUtil.get(mContext, "mid");
            String sessionid = SharedPreferencesUtil.get(mContext,
                    "sessionid");
            if (!TextUtils.isEmpty(mid))
                contentObj.put("mid", mid);
            if (!TextUtils.isEmpty(sessionid))
                contentObj.put("sessionid", sessionid);
            PostHttpUtil.prepareParams(requestParams, contentObj.toString());
            sanmiAsyncTask.excutePosetRequest(
                    ServerUrlConstant.CSHOPMALL_ALL.getShopMethod(),
                    requestParams,
                    new SanmiAsyncTask.ResultHandler() {
                        @Override
                        public void callBackForServerSuccess(String result) {
                            JsonObject obj = JsonUtility.parse(result);
                            // 获取栏目
                            ArrayList<Type> types = JsonUtility
                                    .fromJson(
                                            obj.get("types"),
                                            new TypeToken<ArrayList<Type>>() {
                                            }
                                    );
                            mTypeList = new ArrayList<Type>();
                            for (Type type : types) {
                                // Types whose tid starts with "hwjp" are dropped and never shown.
                                if(!type.getTid().startsWith("hwjp")) {
                                    mTypeList.add(type);
                                }
                            }
                            HashMap<String, ArrayList<Product>> map = JsonUtility
                                    .fromJson(
                                            obj.get("products"),
                                            new TypeToken<HashMap<String, ArrayList<Product>>>() {
                                            }
                                    );
                            // Products are keyed by tid, so a type with no entry in the map gets
                            // null products.
                            for (Type type : mTypeList) {
                                ArrayList<Product> products = map.get(type
                                        .getTid());
                                type.setProducts(products);
                            }

                            showContent();
                        }
                    });
        } catch (JSONException e) {
            // A JSONException while building the body propagates unchecked instead of being
            // swallowed.
            throw new RuntimeException(e);
        }
    }

    private void showContent() {
        // A null or empty type list, whether the response is still pending or every type was
        // filtered out, shows the empty text instead of the lists.
        if (mTypeList != null && !mTypeList.isEmpty()) {
            tvEmpty.setVisibility(View.GONE);
            llProducts.setVisibility(View.VISIBLE);
            mTypeAdapter = new TypeAdapter(getActivity(), mTypeList);
            mTypeAdapter.setEmptyString("");
            lvTypes.setAdapter(mTypeAdapter);
            // initCart gives the product adapter the same cart identity this page checks.
            mProductAdapter = new ProductAdapter(getActivity(), mTypeList, priceNum, mTypeAdapter);
            mProductAdapter.setEmptyString(R.string.product_empty);
            mProductAdapter.setmListView(lvProducts);
            mProductAdapter.initCart("cshopmall", mCid, eatType);
            mProductAdapter.setmOnAddToCartListener(new ProductAdapter.OnAddToCartListener() {
                @Override
                public void onAddToCart(int[] startLocation, Product product) {
                    editCart(product, 1);
                    ImageView ball = new ImageView(mContext);
                    ball.setImageResource(R.drawable.btn_add_pre);
                    int[] endLocation = new int[2];
                    shopCart.getLocationInWindow(endLocation);
                    // When the cart icon reports a y under 500 px, the ball lands at the window
                    // height instead; for example, a reported (40, 120) becomes (40, window
                    // height).
                    if (endLocation[1] < 500) {
                        endLocation[1] = WindowSizeUtil.getHeight(mContext);
                    }
                    anim.setAnim(ball, startLocation, endLocation);
                }

                @Override
                public void onDelFromCart(Product product) {
                    editCart(product, 0);
                }

                @Override
                public void gotoProductDetail(Product product) {
                    Intent intent = new Intent(mContext, ProductDetailActivity.class);
                    intent.putExtra("product_name", product.getName());
                    ArrayList<String> pics = new ArrayList<String>();
                    if (product.getAlbum() != null) {
                        pics.addAll(product.getAlbum());
                    }
                    intent.putExtra("product_pics", pics);
                    mContext.startActivity(intent);
                }
            });
            lvProducts.setAdapter(mProductAdapter);
            lvProducts.setOnScrollListener(mOnScrollListener);
            // Counts and the cart bar are synced right after the adapter is built, since the
            // shared cart may already hold items from this kitchen.
            initProductAdapter();
            ShowNumAndPrice();
        } else {
            tvEmpty.setVisibility(View.VISIBLE);
            llProducts.setVisibility(View.GONE);
        }
    }

    // 操作购物车
    private void editCart(Product product, int type) {
        // Type 0 removes one unit and any other value adds one; both change the cart's total count
        // and its price by the product's price at index priceNum.
        if (type == 0) { // 删除
            // On the last unit the product leaves the list, but its productNum entry stays at 1;
            // initProductAdapter reads counts only for listed products. For example, count 3
            // becomes 2, while count 1 removes the product.
            if (cart.getProductNum().get(product.getPid()) - 1 == 0) {
                cart.getList().remove(product);
            } else {
                cart.getProductNum().put(product.getPid(),
                        cart.getProductNum().get(product.getPid()) - 1);
            }
            cart.setNum(cart.getNum() - 1);
            cart.setPrice(cart.getPrice() - product.getPrice()[priceNum]);
        } else {// 添加
            // 便利购物车所有商品
            if (cart.getList() != null && cart.getList().contains(product)) {
                // 存在就将数量+1
                cart.getProductNum().put(product.getPid(),
                        cart.getProductNum().get(product.getPid()) + 1);
            } else {
                // 不存在就将商品加入集合
                if (cart.getList() == null)
                    cart.setList(new ArrayList<Product>());
                // A product not yet in the list is appended with count 1; a null list is created
                // first.
                cart.getList().add(product);
                cart.getProductNum().put(product.getPid(), 1);
            }
            cart.setNum(cart.getNum() + 1);
            // Example: with priceNum 4 and a product whose price element 4 is 12.5, an add raises
            // num by 1 and price by 12.5, and a removal lowers both by the same amounts.
            cart.setPrice(cart.getPrice() + product.getPrice()[priceNum]);
        }

        ShowNumAndPrice();
    }

    // 展示购物车中的商品
    private void showProductsList(View v) {
        // list stays null when the cart belongs to another kitchen, eat type or cart type, so the
        // dialog adapter receives null.
        ArrayList<Product> list = null;
        if(cart.getCartType() != null && cart.getCartType().equals("cshopmall") && cart.getKitchenId().equals(mCid) && cart.getEatType() == eatType)
            list = cart.getList();
        CartsAdapter cartsAdapter = new CartsAdapter(mContext, list, priceNum);
        cartsAdapter.setmListener(new CartsAdapter.onCartsItemClickListener() {
            @Override
            public void delClick(Product product) {
                // The product adapter's count is set from the item's own count before editCart
                // changes the cart.
                mProductAdapter.setProductCount(product.getPid(),
                        product.getCount());
                editCart(product, 0);
                // The dialog closes once the last item is gone.
                if (cart.getList() == null
                        || cart.getList().size() == 0) {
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
        // A new dialog replaces mDialog on each open, and delClick dismisses the most recent one.
        mDialog = new CartsListViewDialog(mContext, cartsAdapter);
        mDialog.showAsDropDown(v);
    }

    // 显示购物车选择数目及总价
    private void ShowNumAndPrice() {
        // The bar is visible only for a matching cart holding at least one item; otherwise it is
        // hidden, the badge reads 0 and the price is blank.
        if(cart.getCartType() != null && cart.getCartType().equals("cshopmall") && cart.getKitchenId().equals(mCid) && cart.getEatType() == eatType && cart.getNum()>0){
            llShoworder.setVisibility(View.VISIBLE);
            cartBadge.setText(cart.getNum() + "");
            tvCart.setText(CommonUtil.getMoney(cart.getPrice()));
        }else{
            llShoworder.setVisibility(View.GONE);
            cartBadge.setText("0");
            tvCart.setText("");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming re-syncs counts and the bar from the shared cart, for example after returning
        // from ConfirmOrderActivity.
        initProductAdapter();
        ShowNumAndPrice();
    }

    // product列表数据Adapter重新更新
    private void initProductAdapter() {
        // Does nothing until showContent has built the adapter. Counts are cleared, then copied
        // from productNum for each product listed in a matching cart; a matching cart must have a
        // non-null list.
        if (mProductAdapter != null) {
            mProductAdapter.clearProductCount();
            if(cart.getCartType() != null && cart.getCartType().equals("cshopmall") && cart.getKitchenId().equals(mCid) && cart.getEatType() == eatType){
                if(!cart.getList().isEmpty()){
                    for (Product pro : cart.getList()) {
                        mProductAdapter.setProductCount(pro.getPid(), cart.getProductNum().get(
                                pro.getPid()));
                    }
                }
            }else{
                mProductAdapter.clearProductCount();
            }
        }
    }

    /**
     * Last firstVisibleItem seen, used to tell the scroll direction.
     */
    private int mListViewFirstItem = 0;
    /**
     * True when firstVisibleItem grew, meaning the list is moving toward later rows.
     */
    private boolean mIsScrollToUp = false;
    /**
     * Set by any scroll-state change and cleared by a category tap; onScroll highlights categories
     * only while it is true.
     */
    private boolean mIsScroll = false;
    AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // 拖动
            mIsScroll = true;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (mIsScroll && mTypeList != null && mTypeList.size() != 0) {
                if (firstVisibleItem != mListViewFirstItem) {
                    // 判断向上或向下
                    if (firstVisibleItem > mListViewFirstItem) {
                        mIsScrollToUp = true;
                    } else {
                        mIsScrollToUp = false;
                    }
                    mListViewFirstItem = firstVisibleItem;
                }
                // Called for its side effect: a boundary hit sets mCurrentSelected, which is then
                // highlighted.
                int itemViewType = getItemViewType(firstVisibleItem);
                if (itemViewType == TYPE_CATEGORY_ITEM) {
                    mTypeAdapter.setSelected(mCurrentSelected);
                }
            }
        }
    };

    /**
     * Walks the types and keeps each one's first row in categroyFirstIndex by summing
     * getItemCount. Moving toward later rows, offset 0 or 1 from a type's start selects that type;
     * moving back, offset -1 selects the previous type. Example with counts 3 and 4 (starts at 0
     * and 3): going forward, row 3 or 4 selects type 1; going back, row 2 selects type 0. Any
     * other row returns TYPE_ITEM and leaves mCurrentSelected unchanged.
     */
    public int getItemViewType(int position) {
        if (mTypeList != null && 0 <= position
                && position <= getCount()) {
            int categroyFirstIndex = 0;

            int count = 0;
            for (Type type : mTypeList) {
                int size = type.getItemCount();
                int categoryIndex = position - categroyFirstIndex;
                if (mIsScrollToUp) {
                    if (categoryIndex == 0) {
                        // 记录当前选中的栏目
                        mCurrentSelected = count;
                        return TYPE_CATEGORY_ITEM;
                    } else if (categoryIndex == 1) {
                        mCurrentSelected = count;
                        return TYPE_CATEGORY_ITEM;
                    }
                } else if (categoryIndex == -1) {
                    mCurrentSelected = count - 1;
                    return TYPE_CATEGORY_ITEM;
                }
                categroyFirstIndex += size;
                count++;
            }
            return TYPE_ITEM;
        }
        return TYPE_ITEM;
    }

    /**
     * Total rows, summed from each type's getItemCount; mTypeList must be non-null, and an empty
     * list gives 0.
     */
    public int getCount() {
        if (mTypeList.size() > 0) {
            int itemCount = 0;
            for (Type type : mTypeList) {
                itemCount += type.getItemCount();
            }
            return itemCount;
        } else {
            return 0;
        }
    }

    public void setContextActivity(KitchenActivity eActivity) {
        this.eActivity = eActivity;
    }
}
