/*
 * Looks up a contact's display name for a phone number by querying the Android contacts phone
 * table for an exact number match.
 */
package com.norravo.wangluodianhua.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

public class ContactUtil {

	/**
	 * Returns null when the query gives no cursor or no row's NUMBER equals address exactly, so a
	 * number stored with other spacing or a prefix finds nothing.
	 */
	public static String getContactNameByPhoneNumber(Context context,
			String address) {
		String contactPeople = null;
		String[] projection = { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER };// 这里使用最原始的人名和号码数据
		Cursor cursor = context.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, // Which
				// columns
				// to
				// return
				ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?", // WHERE clause--添加上要搜索的限定条件
				new String[] { String.valueOf(address) }, // WHERE clause value substitution
				null); // Sort order

		if (cursor != null) {
			// Only one row is read because the break ends the loop after the first pass, so with
			// several matches the first row's name wins.
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				// 取得联系人名字
				int nameFieldColumnIndex = cursor
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
				contactPeople = cursor.getString(nameFieldColumnIndex);
				break;
			}
			cursor.close();
		}
		return contactPeople;
	}
}
