package com.ralbelia.client.base.ui;

/**
 * Base of the activities that host support fragments: BaseActivity is a FragmentActivity with the
 * shared fields and init hooks (the layout is set before super.onCreate, which then runs
 * initView, initInstance, initData and initListener).
 */
public abstract class BaseFragmentActivity extends BaseActivity {
}
