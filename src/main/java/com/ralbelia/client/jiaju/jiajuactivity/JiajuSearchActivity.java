/*
 * Screen with a keyword box and a search button. A non-blank keyword is looked up in the products
 * JiajuIns already holds, and the matches, together with the keyword, are passed to
 * JiajuProductActivity. The back button just finishes the screen.
 */
package com.ralbelia.client.jiaju.jiajuactivity;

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
import com.ralbelia.client.jiaju.jiajuactivity.bean.jiajuproduct.NetJiajuProduct;
import com.ralbelia.client.jiaju.jiajufragment.bean.JiajuIns;

import java.util.ArrayList;

/**
 * 家居搜索：按关键字在已加载的家居产品中查找，结果交给 JiajuProductActivity 显示
 */
public class JiajuSearchActivity extends BaseActivity {
    private TextView tv_back;
    private EditText et_search;
    private TextView tv_btnsearch;

    /**
     * Needs only a Context that can start activities; no extras are passed.
     */
    public static void startMe(Context from) {
        from.startActivity(new Intent(from, JiajuSearchActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so it is already in place for anything the base
        // class does during onCreate.
        setContentView(R.layout.jiaju_activity_search);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        tv_back = (TextView) findViewById(R.id.jiaju_search_back);
        et_search = (EditText) findViewById(R.id.jiaju_search_key);
        tv_btnsearch = (TextView) findViewById(R.id.jiaju_search_btn);
    }

    @Override
    protected void initInstance() {
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListener() {
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_btnsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
    }

    /**
     * Surrounding spaces are trimmed, so input that is only spaces counts as empty. It shows a
     * toast and nothing opens.
     */
    private void search() {
        String key = et_search.getText().toString().trim();
        if (TextUtils.isEmpty(key)) {
            ToastUtil.showToast(mContext, "请输入关键字");
            return;
        }
        // The matches are copied into a new ArrayList, which is the type
        // JiajuProductActivity.startMe takes. An empty result still opens that screen.
        JiajuProductActivity.startMe(mContext, key,
                new ArrayList<NetJiajuProduct>(JiajuIns.getInstance().getProductUsingKey(key)));
    }
}
