/*
 * Shows a list of products passed in by the caller in a two-column staggered grid, with a cart bar
 * that totals the shared Cart and a dropdown listing its items. On every resume the activity
 * closes if ProductIns holds no product. Otherwise it reloads the intent's list, picks the price
 * tier from the stored user type and hands both to SanjiProductAdapter. The adapter reports add
 * and remove events through mCartChangeListener, which animates an icon between the item and the
 * cart and refreshes the totals. The cart dropdown's callbacks refresh single grid items by pid,
 * and placing an order requires a stored member id.
 */
package com.ralbelia.client.laidian;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbelia.client.R;
import com.ralbelia.client.base.application.HclzApplication;
import com.ralbelia.client.base.cart.Cart;
import com.ralbelia.client.base.cart.CartItem;
import com.ralbelia.client.base.ui.BaseActivity;
import com.ralbelia.client.base.util.CommonUtil;
import com.ralbelia.client.base.util.SharedPreferencesUtil;
import com.ralbelia.client.base.util.ToastUtil;
import com.ralbelia.client.base.util.WindowSizeUtil;
import com.ralbelia.client.base.view.Anim;
import com.ralbelia.client.base.view.BadgeView;
import com.ralbelia.client.base.view.CartsLaidianListViewDialog;
import com.ralbelia.client.laidian.adapter.CartsLaidianAdapter;
import com.ralbelia.client.laidian.adapter.SanjiProductAdapter;
import com.ralbelia.client.laidian.bean.Product;
import com.ralbelia.client.laidian.listener.LaidianErjiProductsSelectListener;
import com.ralbelia.client.laidian.products.ProductIns;
import com.ralbelia.client.login.LoginActivity;
import com.ralbelia.client.order.confirmorder.ConfirmOrder2Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 内容：LaidianProductActivity
 */
public class LaidianProductActivity extends BaseActivity {

    private ImageView iv_comm_head_left;
    private TextView tvCommHeadTitle;
    private TextView txt_comm_head_rght;

    private LinearLayoutManager mProductLayoutManager;
    StaggeredGridLayoutManager mStaggerdGridLayoutManager;

    private RecyclerView mProductRecyclerView;

    private SanjiProductAdapter mProductAdapter;

    /**
     * Products from the intent; an empty list rather than null when none were passed, so
     * showContent shows the empty message.
     */
    private List<Product.Product2sEntity> mProductList;

    private TextView tvEmpty;
    private TextView tvMakeOrder;
    private ImageView shopCart;
    private Anim anim;

    private LinearLayout llShoworder;
    private LinearLayout llShopCart;
    private ViewGroup anim_mask_layout;
    private TextView tvCart;
    private BadgeView cartBadge;
    private int priceNum = 3;//1:dshop 2:cshop 3:normal
    private CartsLaidianListViewDialog mDialog;
    private String mName;
    private int mType;

    /**
     * The list must be an ArrayList so it can go into the intent as a Serializable extra, which
     * initData casts back.
     */
    public static void startMe(Context mContext, ArrayList<Product.Product2sEntity> list, String name) {
        Intent i = new Intent(mContext, LaidianProductActivity.class);
        i.putExtra("products", list);
        i.putExtra("name", name);
        mContext.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_laidian_sanji);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // ProductIns acts as a guard: once it holds no product, returning to this screen closes
        // it. Otherwise the intent is read again, and the grid and footer are rebuilt on each
        // resume.
        if (ProductIns.getInstance().getmProduct() == null) {
            finish();
        } else {
            initData();
        }
        // Totals are refreshed on every resume, so the bar reflects the current Cart even if it
        // changed while this screen was hidden.
        showNumAndPrice();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initView() {
        iv_comm_head_left = (ImageView) findViewById(R.id.iv_comm_head_left);
        tvCommHeadTitle = (TextView) findViewById(R.id.tv_comm_head_title);
        txt_comm_head_rght = (TextView) findViewById(R.id.txt_comm_head_rght);
        mProductRecyclerView = (RecyclerView) findViewById(R.id.product_list);
        tvEmpty = (TextView) findViewById(R.id.tv_empty);
        tvEmpty.setText("");

        llShoworder = (LinearLayout) findViewById(R.id.ll_showorder);
        llShopCart = (LinearLayout) findViewById(R.id.ll_shop_cart);
        tvMakeOrder = (TextView) findViewById(R.id.tv_make_order);
        tvCart = (TextView) findViewById(R.id.tv_cart);
        shopCart = (ImageView) findViewById(R.id.iv_add_cart);
        // The badge is attached to the cart icon and shows 0 until showNumAndPrice sets the item
        // count.
        cartBadge = new BadgeView(mContext, shopCart);
        cartBadge.setText("0");
        cartBadge.show();

        initTitle();
    }

    private void initTitle() {
    }

    @Override
    protected void initInstance() {
        // Relies on initView having found the views, because the adapter setup and showNumAndPrice
        // use the RecyclerView, badge and cart bar.
        configMap = HclzApplication.getData();
        anim = new Anim(mContext, anim_mask_layout, handler);
        initProductInstances();
        showNumAndPrice();

    }

    /**
     * 获取屏幕宽
     */
    protected int getScreenWidth() {
        // Fills DisplayMetrics from the default display; widthPixels is the width in pixels for
        // the current orientation.
        DisplayMetrics dm = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * 初始化CartChangeListener等对象
     */
    private void initProductInstances() {
        // Both callbacks receive a window position from the adapter. Adding animates from that
        // position to the cart icon, and removing animates from the cart icon back to it.
        mCartChangeListener = new LaidianErjiProductsSelectListener.CartChangeListener() {
            @Override
            public void onAddtoCart(int[] start_location) {
                showNumAndPrice();
                ImageView goods = new ImageView(mContext);
                goods.setImageResource(R.drawable.btn_add_pre);

                int[] end_location = new int[2];
                shopCart.getLocationInWindow(end_location);

                // A cart icon reported within 100px of the top, for example before layout gives 0,
                // is treated as off-screen. Its y is then moved to the window height so the
                // animation ends at the bottom.
                if (end_location[1] < 100) {
                    end_location[1] = WindowSizeUtil.getHeight(mContext);
                }
                anim.setAnim(goods, start_location, end_location);

            }

            @Override
            public void onDelfromCart(int[] end_location) {
                ImageView goods = new ImageView(mContext);
                goods.setImageResource(R.drawable.list_reduce);

                int[] start_location = new int[2];
                shopCart.getLocationInWindow(start_location);

                // Same fallback as for adding: a cart y below 100px is replaced by the window
                // height.
                if (start_location[1] < 100) {
                    start_location[1] = WindowSizeUtil.getHeight(mContext);
                }
                anim.setAnim(goods, start_location, end_location);
                showNumAndPrice();
            }
        };
        // Two columns laid out vertically; the same manager object is passed to the adapter and
        // set on the RecyclerView.
        mStaggerdGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager
                .VERTICAL);
        mProductAdapter = new SanjiProductAdapter(mContext, mCartChangeListener, mProductRecyclerView, mStaggerdGridLayoutManager);
        mProductRecyclerView.setLayoutManager(mStaggerdGridLayoutManager);
        mProductRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mProductRecyclerView.setAdapter(mProductAdapter);
    }

    /**
     * 展示总价和总数
     */
    private void showNumAndPrice() {
        // The bar is made visible first and then set again by the branch below, so an empty cart
        // ends INVISIBLE, which keeps its space in the layout.
        llShoworder.setVisibility(View.VISIBLE);
        if (Cart.getInstance().mTotalNum>0) {
            llShoworder.setVisibility(View.VISIBLE);
            cartBadge.setText("" + Cart.getInstance().mTotalNum);
            int totalPrice=0;
            int priceDelta = 0;//差价
            // Each item adds price × num to the total and pricedelta × num to the difference, and
            // the amount shown is total minus difference. For example, two items at price 1500
            // with pricedelta 300 give 3000 − 600 = 2400, which CommonUtil.getMoney formats.
            for (CartItem cartItem : Cart.getInstance().get()) {
                totalPrice += (cartItem.price * cartItem.num);
                priceDelta +=(cartItem.pricedelta *cartItem.num);
            }
            tvCart.setText(CommonUtil.getMoney(totalPrice - priceDelta));
        } else {
            llShoworder.setVisibility(View.INVISIBLE);
            cartBadge.setText("0");
            tvCart.setText("");
        }
    }

    @Override
    protected void initData() {
        // mContext here is this activity, so this reads the launch intent built by startMe.
        mIntent = mContext.getIntent();
        if (mIntent != null) {
            ArrayList<Product.Product2sEntity> product2sList = (ArrayList<Product.Product2sEntity>) mIntent.getSerializableExtra("products");
            mName = mIntent.getStringExtra("name");
            // A missing or empty name falls back to a fixed title.
            setCommonTitle(TextUtils.isEmpty(mName) ? "好吃懒做" : mName);

            if (product2sList != null && product2sList.size() > 0) {
                mProductList = product2sList;
            } else {
                mProductList = new ArrayList<Product.Product2sEntity>();
            }
            showContent();
        }
    }

    private void showContent() {
        // Maps the stored user type to a price tier: dshop gives 1, cshop gives 2, and normal, a
        // missing value or any other value gives 3. The tier goes to the grid adapter here and to
        // the cart dropdown adapter in showProductsList.
        if ("dshop".equals(SharedPreferencesUtil.get(mContext, "user_type"))) {
            priceNum = 1;
        } else if ("cshop".equals(SharedPreferencesUtil.get(mContext, "user_type"))) {
            priceNum = 2;
        } else if ("normal".equals(SharedPreferencesUtil.get(mContext, "user_type"))) {
            priceNum = 3;
        } else {
            priceNum = 3;
        }
        mProductAdapter.setmPriceNum(priceNum);
        if (mProductList != null && mProductList.size() > 0) {
            tvEmpty.setVisibility(View.GONE);
            // setData, the refresh and a new footer run on every resume, since onResume calls
            // initData.
            mProductAdapter.setData((ArrayList) mProductList);
            mProductAdapter.notifyDataSetChanged();
            setFooter(mProductRecyclerView);
        } else {
            tvEmpty.setText("对不起,没有相关产品展示");
            tvEmpty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置列表底部
     *
     * @param view
     */
    private void setFooter(RecyclerView view) {
        // Inflating with the RecyclerView as parent but attachToRoot false gives the footer the
        // right layout params without adding it to the list; the adapter places it.
        View footer = LayoutInflater.from(mContext).inflate(R.layout.laidian_foot, view, false);
        mProductAdapter.setFooterView(footer);
    }

    @Override
    protected void initListener() {
        iv_comm_head_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        txt_comm_head_rght.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        llShopCart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showProductsList(v);
            }
        });

        tvMakeOrder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ordering needs a stored member id. Without one, the login screen opens and
                // nothing else happens, and the cart is checked only after this.
                String mid = SharedPreferencesUtil.get(mContext,"mid");
                if (TextUtils.isEmpty(mid)){
                    startActivity(new Intent(mContext, LoginActivity.class));
                    return;
                }
                if (!Cart.getInstance().isEmpty()) {
                    ConfirmOrder2Activity.startMe(mContext, 1);
                } else {
                    ToastUtil.showToast(mContext,
                            getString(R.string.select_product));
                }
            }
        });
        // Replaces the empty listener set on the same view above, because a view keeps only one
        // click listener. Clears the product state and the whole Cart, then opens the main Laidian
        // screen and closes this one.
        txt_comm_head_rght.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductIns.getInstance().clear();
                Cart.getInstance().clear(mContext);
                turnToLaidianFragement();
            }
        });
    }

    private void turnToLaidianFragement() {
        LaidianMainFragment.startMe(mContext);
        finish();
    }

    /**
     * Created in initProductInstances before the adapter, which receives it.
     */
    LaidianErjiProductsSelectListener.CartChangeListener mCartChangeListener;

    /**
     * 弹出购物车列表
     *
     * @param v
     */
    private void showProductsList(View v) {
        // A new adapter and dialog are built on each tap of the cart bar, using the current
        // priceNum. Each callback refreshes the grid (one item by pid, or all items on clear),
        // closes the dropdown once the cart is empty and updates the totals. mDialog is assigned
        // below before the dialog is shown, so it is set by the time any callback runs.
        CartsLaidianAdapter cartsAdapter = new CartsLaidianAdapter(
                mContext, new CartsLaidianAdapter.CartItemClickLisenter() {
            @Override
            public void addClick(String pid) {
                //点击刷新list
                mProductAdapter.changeAccurateItem(pid);
                if (Cart.getInstance() == null
                        || Cart.getInstance().isEmpty()) {
                    mDialog.dismiss();
                }
                showNumAndPrice();
            }

            @Override
            public void delClick(String pid) {
                mProductAdapter.changeAccurateItem(pid);
                if (Cart.getInstance() == null
                        || Cart.getInstance().isEmpty()) {
                    mDialog.dismiss();
                }
                showNumAndPrice();
            }

            @Override
            public void clear() {
                mProductAdapter.notifyDataSetChanged();
                if (Cart.getInstance() == null
                        || Cart.getInstance().isEmpty()) {
                    mDialog.dismiss();
                }
                showNumAndPrice();
            }
        }, priceNum);

        mDialog = new CartsLaidianListViewDialog(mContext, cartsAdapter);
        // The dropdown is anchored below the tapped cart bar view.
        mDialog.showAsDropDown(v);
    }

}
