/*
 * Shows a two-column staggered grid of home-furnishing products passed in through the launching
 * Intent, and keeps a cart bar (badge count, price, order button) in step with the CartJiaju
 * singleton. Product rows report cart changes through a CartChangeListener that plays a
 * flying-ball animation and refreshes the totals. Tapping the cart bar opens a drop-down dialog
 * whose add, delete and clear callbacks refresh the grid item, close the dialog once the cart is
 * empty and refresh the totals. The adapter must exist before showContent runs, so
 * initProductInstances is called before showContent in initInstance.
 */
package com.ralbelia.client.jiaju.jiajuactivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbelia.client.R;
import com.ralbelia.client.base.application.HclzApplication;
import com.ralbelia.client.base.ui.BaseActivity;
import com.ralbelia.client.base.util.CommonUtil;
import com.ralbelia.client.base.util.SharedPreferencesUtil;
import com.ralbelia.client.base.util.ToastUtil;
import com.ralbelia.client.base.util.WindowSizeUtil;
import com.ralbelia.client.base.view.Anim;
import com.ralbelia.client.base.view.BadgeView;
import com.ralbelia.client.jiaju.jiajuactivity.adapter.JiajuProductAdapter;
import com.ralbelia.client.jiaju.jiajuactivity.bean.jiajuproduct.NetJiajuProduct;
import com.ralbelia.client.jiaju.jiajucart.CartJiaju;
import com.ralbelia.client.jiaju.jiajucart.CartsJiajuListViewDialog;
import com.ralbelia.client.jiaju.jiajucart.adapter.CartsJiajuAdapter;
import com.ralbelia.client.laidian.listener.LaidianErjiProductsSelectListener;
import com.ralbelia.client.login.LoginActivity;
import com.ralbelia.client.order.confirmorder.ConfirmOrder2Activity;

import java.util.ArrayList;

public class JiajuProductActivity extends BaseActivity implements View.OnClickListener{
    private ImageView mBackIV;
    private TextView mTitleTv;
    private TextView mEmptyTv;
    private RecyclerView mRecyclerView;

    private TextView mCartPriceTv;//总价格显示
    private ImageView mCartIv;//购物车图标
    private TextView mMakeOrderTv;

    private JiajuProductAdapter mProductAdapter;
    private LaidianErjiProductsSelectListener.CartChangeListener mCartChangeListener;
    private StaggeredGridLayoutManager mStaggerdGridLayoutManager;

    private BadgeView cartBadge;

    private Anim anim;// 动画类
    private ViewGroup anim_mask_layout;// 动画层

    private CartsJiajuListViewDialog mDialogShowCart;

    private LinearLayout mShowOrderLayout;

    private ArrayList<NetJiajuProduct> netJiajuProductsList;//产品list

    /**
     * Puts the title under "name" and the list under "product", the same keys initInstance reads
     * back; the list travels as a Serializable extra.
     */
    public static void startMe(Context from, String name, ArrayList<NetJiajuProduct> products) {
        Intent intent = new Intent(from, JiajuProductActivity.class);
        intent.putExtra("name",name);
        intent.putExtra("product",products);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the views are in place for anything the base
        // class runs during its own onCreate.
        setContentView(R.layout.activity_jiaju_product);
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void onResume() {
        // Runs on every return to the screen, so cart changes made on another screen (such as the
        // order confirmation) show up in the grid and totals here.
        super.onResume();
        //是否重新显示
        showContent();
        //刷新购物车数量和价格
        showNumAndPrice();
    }

    /**
     * 初始化view
     */
    @Override
    protected void initView() {
        mBackIV = (ImageView) findViewById(R.id.jiaju_product_back);
        mTitleTv = (TextView) findViewById(R.id.jiaju_procuct_title);
        mEmptyTv = (TextView) findViewById(R.id.jiaju_product_empty);
        mRecyclerView = (RecyclerView) findViewById(R.id.jiaju_product_ryv);
        mCartIv = (ImageView) findViewById(R.id.jiaju_product_add_cart);
        mCartPriceTv = (TextView) findViewById(R.id.jiaju_product_cart);
        mMakeOrderTv = (TextView) findViewById(R.id.jiaju_product_make_order);

        mShowOrderLayout = (LinearLayout) findViewById(R.id.jiaju_product_showorder);
    }

    @Override
    protected void initInstance() {
        // If there is no Intent, netJiajuProductsList stays null, and showContent then shows the
        // empty message instead of touching the list.
        mIntent = getIntent();
        if(mIntent!=null){
            String name = mIntent.getStringExtra("name");
            // A missing or empty name falls back to a fixed default title.
            mTitleTv.setText(TextUtils.isEmpty(name) ? "家居建材" : name);
            ArrayList<NetJiajuProduct> products = (ArrayList<NetJiajuProduct>) mIntent.getSerializableExtra("product");
            // A null or empty extra is replaced by a new empty list, so later code never sees a
            // null list once an Intent is present.
            if(products!=null && products.size()>0){
                netJiajuProductsList = products;
            }else{
                netJiajuProductsList = new ArrayList<NetJiajuProduct>();
            }
        }
        // The badge starts at "0" and is only changed by showNumAndPrice.
        cartBadge = new BadgeView(mContext, mCartIv);
        cartBadge.setText("0");
        cartBadge.show();

        configMap = HclzApplication.getData();

        // Uses the anim_mask_layout field as it stands when this line runs; nothing earlier in
        // this class assigns it.
        anim = new Anim(mContext, anim_mask_layout, handler);

        initProductInstances();

        showContent();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        mBackIV.setOnClickListener(this);
        mShowOrderLayout.setOnClickListener(this);
        mMakeOrderTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.jiaju_product_back:
                finish();
                break;
            case R.id.jiaju_product_showorder:
                showProductsList(v);
                break;
            case R.id.jiaju_product_make_order:
                // Order flow: with no stored "mid" the login screen opens; with a stored mid and a
                // non-empty cart the confirm screen opens with mode 2; otherwise a toast asks the
                // user to pick a product.
                String mid = SharedPreferencesUtil.get(mContext, "mid");
                if (TextUtils.isEmpty(mid)) {
                    LoginActivity.startMe(mContext);
                } else {
                    if (!CartJiaju.getInstance().isEmpty()) {
                        ConfirmOrder2Activity.startMe(mContext, 2);
                    } else {
                        ToastUtil.showToast(mContext, getString(R.string.select_product));
                    }
                }
                break;
        }
    }

    /**
     * 重新显示cart的价格，是否隐藏等
     */
    private void showNumAndPrice(){
        // The bar is shown only while the cart holds at least one item; for example, with 3 items,
        // mTotalPrice 120 and mTotalDeltaPrice 20 the badge reads "3" and the price text is
        // CommonUtil.getMoney(100).
        if(CartJiaju.getInstance().mTotalNum > 0){
            mShowOrderLayout.setVisibility(View.VISIBLE);
            cartBadge.setText(""+CartJiaju.getInstance().mTotalNum);
            mCartPriceTv.setText(CommonUtil.getMoney(CartJiaju.getInstance().mTotalPrice-CartJiaju.getInstance().mTotalDeltaPrice));
        }else{
            mShowOrderLayout.setVisibility(View.GONE);
            cartBadge.setText("0");
            mCartPriceTv.setText("");
        }
    }

    /**
     * 显示展示的view
     */
    private void showContent(){
        // Called from both initInstance and onResume, and each call hands the list to the adapter
        // again, redraws it and inflates and sets a new footer.
        if(netJiajuProductsList!=null && netJiajuProductsList.size()>0){
            mEmptyTv.setVisibility(View.GONE);
            mProductAdapter.setData(netJiajuProductsList);
            mProductAdapter.notifyDataSetChanged();
            setFooter(mRecyclerView);
        }else{
            mEmptyTv.setText("对不起,没有相关产品展示");
            mEmptyTv.setVisibility(View.VISIBLE);
        }
    }

    private void setFooter(RecyclerView view){
        // Inflated with the RecyclerView as parent but not attached (false), so the adapter
        // decides where the footer goes.
        View footer = LayoutInflater.from(mContext).inflate(R.layout.laidian_foot, view, false);
        mProductAdapter.setFooterView(footer);
    }

    /**
     * 初始化单个产品的一些实例化对象
     */
    private void initProductInstances(){
        //初始加入购物车的回掉
        mCartChangeListener = new LaidianErjiProductsSelectListener.CartChangeListener() {
            @Override
            public void onAddtoCart(int[] startLocation) {
                // Totals are refreshed before the animation starts, so the badge already shows the
                // new count while the ball is flying.
                showNumAndPrice();
                // 加入购物车的动画
                ImageView ball = new ImageView(JiajuProductActivity.this.mContext);
                ball.setImageResource(R.drawable.btn_add_pre);// 设置小球的图片
                int[] endLocation = new int[2];
                JiajuProductActivity.this.mCartIv.getLocationInWindow(endLocation);

                //终点Y坐标<100时，改用屏幕高度
                if (endLocation[1] < 100) {
                    endLocation[1] = WindowSizeUtil.getHeight(JiajuProductActivity.this.mContext);
                }

                JiajuProductActivity.this.anim.setAnim(ball, startLocation, endLocation);// 开始执行动画
            }

            @Override
            public void onDelfromCart(int[] endLocation) {
                // The removal animation runs the other way, from the cart icon back to the
                // product's position, using the same Y below 100 fallback for its start point.
                ImageView ball = new ImageView(JiajuProductActivity.this.mContext);
                ball.setImageResource(R.drawable.list_reduce);// 设置小球的图片
                int[] startLocation = new int[2];
                JiajuProductActivity.this.mCartIv.getLocationInWindow(startLocation);
                if (startLocation[1] < 100) {
                    startLocation[1] = WindowSizeUtil.getHeight(JiajuProductActivity.this.mContext);
                }
                JiajuProductActivity.this.anim.setAnim(ball, startLocation, endLocation);// 开始执行动画
                showNumAndPrice();
            }
        };

        // Two columns that scroll vertically; the same manager object is given to both the adapter
        // and the RecyclerView.
        mStaggerdGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

        mProductAdapter = new JiajuProductAdapter(mContext,mCartChangeListener, mRecyclerView, mStaggerdGridLayoutManager);

        mRecyclerView.setLayoutManager(mStaggerdGridLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(mProductAdapter);
    }

    private void showProductsList(View v) {
        // A new adapter and dialog are built on each tap, so the dialog always lists the cart as
        // it is at that moment.
        CartsJiajuAdapter cartsAdapterJiaju = new CartsJiajuAdapter(mContext, new CartsJiajuAdapter.CartItemClickLisenter() {
            @Override
            public void addClick(String pid) {
                //更新item显示
                mProductAdapter.changeAccurateItem(pid);

                // The dialog closes itself once the last item is removed, so an empty cart list is
                // never left showing.
                if(CartJiaju.getInstance()==null || CartJiaju.getInstance().isEmpty()) {
                    mDialogShowCart.dismiss();
                }
                showNumAndPrice();
            }

            @Override
            public void delClick(String pid) {
                //更新item
                mProductAdapter.changeAccurateItem(pid);

                if(CartJiaju.getInstance()==null || CartJiaju.getInstance().isEmpty()) {
                    mDialogShowCart.dismiss();
                }
                showNumAndPrice();
            }

            @Override
            public void clear() {
                //更新
                mProductAdapter.notifyDataSetChanged();
                if(CartJiaju.getInstance()==null || CartJiaju.getInstance().isEmpty()) {
                    mDialogShowCart.dismiss();
                }
                showNumAndPrice();
            }
        });

        mDialogShowCart = new CartsJiajuListViewDialog(mContext, cartsAdapterJiaju);
        // The dialog is anchored under the cart bar view that was tapped.
        mDialogShowCart.showAsDropDown(v);
    }
}
