/*
 * Takes a search term and opens LaidianProductActivity with the matching products and the term.
 * Matching is delegated to getProductUsingKey on the ProductIns singleton, so the search covers
 * whatever that instance holds. This class makes no request of its own.
 */
package com.ralbelia.client.laidian;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralbelia.client.R;
import com.ralbelia.client.base.ui.BaseActivity;
import com.ralbelia.client.base.util.ToastUtil;
import com.ralbelia.client.laidian.bean.Product;
import com.ralbelia.client.laidian.products.ProductIns;

import java.util.ArrayList;

/**
 * 产品搜索：按分类名、tag 和产品名查找已加载的产品，在 LaidianProductActivity 中展示
 */
public class ProductSearchActivity extends BaseActivity {
    private EditText etSearch;
    private TextView tvSearch;

    /**
     * Entry point for other screens; it needs no extras.
     */
    public static void startMe(Context from) {
        from.startActivity(new Intent(from, ProductSearchActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.laidian_activity_search);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        etSearch = (EditText) findViewById(R.id.laidian_et_search);
        tvSearch = (TextView) findViewById(R.id.laidian_tv_search);
        setCommonTitle(getString(R.string.laidian_search));
    }

    @Override
    protected void initInstance() {
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListener() {
        // A search runs only when this button is tapped.
        tvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
    }

    private void search() {
        // The term is trimmed, so a term of only spaces counts as empty.
        String key = etSearch.getText().toString().trim();
        if (TextUtils.isEmpty(key)) {
            // No screen is opened for an empty term.
            ToastUtil.showToast(mContext, getString(R.string.laidian_search_empty));
            return;
        }
        ArrayList<Product.Product2sEntity> products = (ArrayList<Product.Product2sEntity>) ProductIns.getInstance().getProductUsingKey(key);
        // The term travels with the results, since LaidianProductActivity.startMe takes both.
        LaidianProductActivity.startMe(mContext, products, key);
    }
}
