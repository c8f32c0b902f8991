/*
 * Shows products in a two-column staggered grid with pull-to-refresh, plus a two-level filter
 * drawer. initInstance builds the layout manager, the product adapter and the shared drawer row
 * list. initData fills 30 default-constructed NetJiajuProduct objects and five "风格" rows, and
 * showContent hands both lists to their adapters and ends the refresh spinner. initListener wires
 * refresh back to initData and toggles the first drawer from the filter icon. It also opens the
 * second drawer titled by the tapped row, and closes drawers on cancel, confirm, back and
 * second-level taps.
 */
package com.ralbelia.client.jiaju.jiajuactivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbelia.client.R;
import com.ralbelia.client.base.application.HclzApplication;
import com.ralbelia.client.base.ui.BaseActivity;
import com.ralbelia.client.jiaju.jiajuactivity.adapter.ProductAdapter;
import com.ralbelia.client.jiaju.jiajuactivity.bean.jiajuproduct.NetJiajuProduct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class JiajuActivity extends BaseActivity {

    private TextView tv_back;
    private EditText et_search;
    private TextView tv_btnsearch;
    private RelativeLayout ll_title;
    private RecyclerView rv_products;
    private SwipeRefreshLayout swipe;
    private ImageView iv_add_cart;
    private TextView tv_cart;
    private LinearLayout ll_shop_cart;
    private TextView tv_make_order;
    private LinearLayout ll_showorder;
    private ProductAdapter mAdapter;
    private DrawerLayout mDl_shaixuan;
    private ImageView iv_shaixuan;
    private TextView mDl_canncel;
    private TextView mDl_clear;
    private ListView mDl_lv;
    private ArrayList<Map<String, String>> data;
    private LinearLayout oneLayout;
    private LinearLayout twoLayout;
    private TextView mDl_sure;
    private ListView mDl_two_lv;
    private TextView mDl_title;
    private ImageView twoDrawerBack_iv;



    public static void startMe(Context mContext) {
        Intent mIntent = new Intent(mContext, JiajuActivity.class);
        mContext.startActivity(mIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_jiaju_erji);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        tv_back = (TextView) findViewById(R.id.tv_back);
        et_search = (EditText) findViewById(R.id.et_search);
        tv_btnsearch = (TextView) findViewById(R.id.tv_btnsearch);
        ll_title = (RelativeLayout) findViewById(R.id.ll_title);
        rv_products = (RecyclerView) findViewById(R.id.rv_products);
        swipe = (SwipeRefreshLayout) findViewById(R.id.swipe);
        swipe.setColorSchemeResources(R.color.main,R.color.yellow,R.color.main,R.color.yellow);
        iv_add_cart = (ImageView) findViewById(R.id.iv_add_cart);
        tv_cart = (TextView) findViewById(R.id.tv_cart);
        ll_shop_cart = (LinearLayout) findViewById(R.id.ll_shop_cart);
        tv_make_order = (TextView) findViewById(R.id.tv_make_order);
        ll_showorder = (LinearLayout) findViewById(R.id.ll_showorder);
        iv_shaixuan = (ImageView) findViewById(R.id.iv_shaixuan);
        mDl_shaixuan = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDl_canncel = (TextView) findViewById(R.id.drawer_canncel);
        mDl_sure = (TextView) findViewById(R.id.drawer_sure);
        mDl_clear = (TextView) findViewById(R.id.drawer_clear);
        mDl_lv = (ListView) findViewById(R.id.drawer_lv);
        twoDrawerBack_iv = (ImageView) findViewById(R.id.drawer_close);
        mDl_two_lv = (ListView) findViewById(R.id.drawer_twotype_lv);
        mDl_title = (TextView) findViewById(R.id.type_title);
        oneLayout = (LinearLayout) findViewById(R.id.drawer_one);
        twoLayout = (LinearLayout) findViewById(R.id.drawer_two);
    }

    private StaggeredGridLayoutManager mLayoutManager;
    /**
     * Rebuilt by each initData call and handed to the adapter by showContent.
     */
    ArrayList<NetJiajuProduct> mProducts;

    @Override
    protected void initInstance() {
        configMap = HclzApplication.getData();
        // Two columns laid out vertically, so items sit side by side and scroll top to bottom.
        mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mAdapter = new ProductAdapter(mContext, new ProductAdapter.ProductListener() {
            @Override
            public void onItemSelected(NetJiajuProduct p) {
            }
        });
        rv_products.setLayoutManager(mLayoutManager);
        rv_products.setAdapter(mAdapter);

        // The drawer list is created here once; initData refills it.
        data = new ArrayList<>();

    }


    @Override
    protected void initData() {
        // A fresh list on each call replaces the adapter's products instead of appending, so a
        // refresh still shows 30 items.
        mProducts = new ArrayList<>();
        int times = 30;
        for (int i = 0; i < times; i++) {
            NetJiajuProduct p = new NetJiajuProduct();
            mProducts.add(p);
        }

        // Each initData call, including each pull to refresh, refills the five "风格" rows.
        data.clear();
        for (int i = 0; i < 5; i++) {
            Map<String, String> map = new HashMap<>();
            map.put("name", "风格");
            data.add(map);
        }
        showContent();
    }

    private void showContent() {

        // The adapter receives the new list and is told everything changed, since the whole list
        // is replaced.
        mAdapter.setData(mProducts);
        mAdapter.notifyDataSetChanged();
        // Stops the spinner shown by a pull to refresh; on the first load it is already stopped.
        swipe.setRefreshing(false);
        // A new SimpleAdapter is built on each call, mapping every row's "name" value into
        // R.id.name_tv of item_drawer_lv.
        mDl_lv.setAdapter(new SimpleAdapter(mContext,data,R.layout.item_drawer_lv,new String[] { "name" },new int[]{
                R.id.name_tv}));
    }

    @Override
    protected void initListener() {
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulling reruns initData, which rebuilds both lists and calls showContent to end
                // the spinner.
                initData();
            }
        });

        iv_shaixuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon toggles the drawer: when the first drawer is open, closeDrawers shuts
                // every open drawer, including the second level; otherwise only the first opens.
                if (mDl_shaixuan.isDrawerOpen(oneLayout)) {
                    mDl_shaixuan.closeDrawers();
                }else{
                    mDl_shaixuan.openDrawer(oneLayout);
                }
            }
        });
        twoDrawerBack_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon closes only the second level and leaves the first drawer as it
                // was.
                mDl_shaixuan.closeDrawer(twoLayout);
            }
        });
        mDl_canncel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel and confirm both just close the first drawer; neither reads a selection.
                mDl_shaixuan.closeDrawer(oneLayout);
            }
        });
        mDl_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDl_shaixuan.closeDrawer(oneLayout);
            }
        });
        mDl_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing rebuilds the adapter from the same unchanged data, which redraws the
                // rows and drops any per-row view state.
                mDl_lv.setAdapter(new SimpleAdapter(mContext,data,R.layout.item_drawer_lv,new String[] { "name" },new int[]{
                        R.id.name_tv}));
            }
        });

        mDl_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row is cast to RelativeLayout and its first child is taken as the
                // label, so item_drawer_lv must keep that shape or this throws ClassCastException.
                openTwoDrawer((TextView) ((RelativeLayout)view).getChildAt(0));
            }
        });
        mDl_two_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a second-level entry only closes the second drawer.
                mDl_shaixuan.closeDrawer(twoLayout);
            }
        });
    }

    private void openTwoDrawer(TextView textView) {
        // The second drawer takes the tapped row's label as its title, for example "风格".
        mDl_shaixuan.openDrawer(twoLayout);
        mDl_title.setText(textView.getText().toString());
    }

    private void submit() {
        // validate
        String search = et_search.getText().toString().trim();
        // Only an empty query after trimming is handled, with a toast; a non-empty one passes
        // through with no further action.
        if (TextUtils.isEmpty(search)) {
            Toast.makeText(this, "请输入关键字", Toast.LENGTH_SHORT).show();
        }
    }
}
