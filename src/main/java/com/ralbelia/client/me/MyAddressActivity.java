/*
 * Loads the signed-in user's addresses from the server into a list and returns the tapped one to
 * the caller. initData posts the stored mid and sessionid, and the success callback refills two
 * collections in step: mAddresses gets the Address objects and mAdapter gets their display text,
 * so a row position indexes both. initListener reads mAddresses at the tapped position, puts that
 * object in the result Intent under "address" and finishes with result code 100.
 */
package com.ralbelia.client.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ralbelia.client.R;
import com.ralbelia.client.base.application.HclzApplication;
import com.ralbelia.client.base.async.SanmiAsyncTask;
import com.ralbelia.client.base.bean.Address;
import com.ralbelia.client.base.constant.ServerUrlConstant;
import com.ralbelia.client.base.ui.BaseActivity;
import com.ralbelia.client.base.util.JsonUtility;
import com.ralbelia.client.base.util.PostHttpUtil;
import com.ralbelia.client.base.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的地址: 列出用户的地址, 选中后以 result 100 返回 "address"
 */
public class MyAddressActivity extends BaseActivity {

	private ListView lvAddress;
	/**
	 * Kept parallel to mAdapter: entry i is the Address shown in row i, which onItemClick relies
	 * on.
	 */
	private ArrayList<Address> mAddresses = new ArrayList<Address>();
	private ArrayAdapter<String> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.me_activity_address);

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		setCommonTitle(R.string.order_address_title);
		lvAddress = (ListView) findViewById(R.id.me_lv_address);
	}

	@Override
	protected void initInstance() {
		mAdapter = new ArrayAdapter<String>(mContext, R.layout.me_item_address, R.id.me_tv_address_item);
		lvAddress.setAdapter(mAdapter);
	}

	@Override
	protected void initData() {
		configMap = HclzApplication.getData();
		requestParams = new HashMap<String, String>();
		try {
			JSONObject content = PostHttpUtil.prepareContents(configMap, mContext);
			// Adds the stored member id and session id to the common request content before it is
			// wrapped into requestParams.
			content.put("mid", SharedPreferencesUtil.get(mContext, "mid"));
			content.put("sessionid", SharedPreferencesUtil.get(mContext, "sessionid"));

			PostHttpUtil.prepareParams(requestParams, content.toString());
			sanmiAsyncTask.excutePosetRequest(ServerUrlConstant.USER_ADDRESS_LIST.getUserMethod(), requestParams, new SanmiAsyncTask.ResultHandler() {
				@Override
				public void callBackForServerSuccess(String result) {
					JsonObject obj = JsonUtility.parse(result);
					Map<String, Address> addressMap = JsonUtility.fromJson(obj.get("addresses"), new TypeToken<Map<String, Address>>(){});
					// Both collections are cleared before refilling, so a repeated load never
					// leaves stale rows or shifts positions between them.
					mAddresses.clear();
					mAdapter.clear();
					// When the map comes back null, both collections stay empty.
					if (addressMap != null) {
						for (Address address : addressMap.values()) {
							mAddresses.add(address);
							// Row text is the name, two spaces and the phone, then the address on
							// a second line.
							mAdapter.add(address.getName() + "  " + address.getPhone() + "\n" + address.getAddress());
						}
					}
				}
			});
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	protected void initListener() {
		lvAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("address", mAddresses.get(position));
				// Callers must check for result code 100 before reading the "address" extra.
				setResult(100, intent);
				finish();
			}
		});
	}
}
