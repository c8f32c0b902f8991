/*
 * Dial-pad screen that builds a number string from digit buttons and hands it to CallActivity to
 * request a call-back. onCreate sets a title-less layout found by name, then initWidget resolves
 * view ids by name through MResource and wires the click listeners. Each digit button appends one
 * character to mNum and calls setNumber to show it in the number view. The delete button trims the
 * last character, the call button opens CallActivity with the current number, and the back button
 * finishes the screen.
 */
package com.zentalio;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.zentalio.utils.MResource;
import com.zentalio.utils.ZentaLioInfo;
import com.zentalio.widget.ImageButtonEx;

public class BackDialActivity extends Activity {
	
	/**
	 * Starts empty rather than null, so the first append gives a plain digit string and the delete
	 * guard sees an empty string.
	 */
	private String mNum = "";
	private int btnId0;
	private int btnId1;
	private int btnId2;
	private int btnId3;
	private int btnId4;
	private int btnId5;
	private int btnId6;
	private int btnId7;
	private int btnId8;
	private int btnId9;
	private int callBtnId;
	private int delBtnId;
	private int jinBtnId;
	private int xinBtnId;
	private int numberViewId;
	private ImageButtonEx ibJin;
	private ImageButtonEx ibXin;
	private TextView mNumber;
	private Context mContext;
	private int backBtnId;

	
	/**
	 * Ids are looked up from resource names at run time; this must run before any findViewById in
	 * initWidget, since every id field stays 0 until then.
	 */
	private void getID(){ 
		btnId0 = MResource.getIdByName(getApplication(), "id", "cpt_number_ib0");
		btnId1 = MResource.getIdByName(getApplication(), "id", "cpt_number_ib1");
		btnId2 = MResource.getIdByName(getApplication(), "id", "cpt_number_ib2");
		btnId3 = MResource.getIdByName(getApplication(), "id", "cpt_number_ib3");
		btnId4 = MResource.getIdByName(getApplication(), "id", "cpt_number_ib4");
		btnId5 = MResource.getIdByName(getApplication(), "id", "cpt_number_ib5");
		btnId6 = MResource.getIdByName(getApplication(), "id", "cpt_number_ib6");
		btnId7 = MResource.getIdByName(getApplication(), "id", "cpt_number_ib7");
		btnId8 = MResource.getIdByName(getApplication(), "id", "cpt_number_ib8");
		btnId9 = MResource.getIdByName(getApplication(), "id", "cpt_number_ib9");
		callBtnId = MResource.getIdByName(getApplication(), "id", "cpt_number_ibCall");
		delBtnId  = MResource.getIdByName(getApplication(), "id", "cpt_number_ibDel");
		jinBtnId =  MResource.getIdByName(getApplication(), "id", "cpt_number_ibJin");
		xinBtnId = MResource.getIdByName(getApplication(), "id", "cpt_number_ibDel");
		numberViewId = MResource.getIdByName(getApplication(), "id", "tv_number");
		backBtnId = MResource.getIdByName(getApplication(), "id", "left_btn");
	}
	
	/**
	 * Each resolved id must match a view in the layout set in onCreate, because setOnClickListener
	 * is called directly on the findViewById result.
	 */
	private void initWidget() {
		getID();
		findViewById(btnId0).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Example: with mNum "12", tapping this button makes it "120" and the number view
				// then shows 120.
				mNum += "0";
				setNumber();
			}
		});
		findViewById(btnId1).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mNum += "1";
				setNumber();
			}
		});
		
		findViewById(btnId2).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mNum += "2";
				setNumber();
			}
		});
		findViewById(btnId3).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mNum += "3";
				setNumber();
			}
		});
		findViewById(btnId4).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mNum += "4";
				setNumber();
			}
		});
		findViewById(btnId5).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mNum += "5";
				setNumber();
			}
		});
		findViewById(btnId6).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mNum += "6";
				setNumber();
			}
		});
		findViewById(btnId7).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mNum += "7";
				setNumber();
			}
		});
		
		findViewById(btnId8).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mNum += "8";
				setNumber();
			}
		});
		
		findViewById(btnId9).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mNum += "9";
				setNumber();
			}
		});
		
		findViewById(callBtnId).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The contact name is passed as empty; the credentials come from the static fields
				// of ZentaLioInfo at tap time, and mNum may be empty.
				CallActivity.startActivity(mContext, "", mNum, ZentaLioInfo.callUrl, ZentaLioInfo.uid, ZentaLioInfo.pwd);
			}
		});
		
		findViewById(delBtnId).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// With nothing typed the tap is ignored; without this guard substring would get an
				// end index of -1 and throw.
				if(mNum == null || mNum.equals("") || mNum.length() <= 0){
					return;
				}
				// Drops the last digit, e.g. "123" becomes "12", and the view is refreshed.
				mNum = mNum.substring(0, mNum.length()-1);
				setNumber();
			}
		});
		
		// Looked up after the listeners are attached, but listeners only fire after onCreate
		// returns, so setNumber finds it set by then.
		mNumber = (TextView)findViewById(numberViewId);
		
		findViewById(backBtnId).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				BackDialActivity.this.finish();
			}
		});
		
	}

	/**
	 * Copies mNum into the number view; skipped while mNumber is null so a digit tap never fails
	 * on a missing view.
	 */
	private void setNumber(){
		if(mNumber != null){
			mNumber.setText(mNum);
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android does not allow window features to be
		// requested once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(MResource.getIdByName(getApplication(), "layout", "activity_back_dial"));
		
		// Set before any tap can happen, since the call button passes mContext to
		// CallActivity.startActivity.
		mContext = this;
		
		initWidget();
	}

}
