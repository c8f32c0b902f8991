/*
 * Static helpers for reading a stream fully into bytes, an ASCII digit check, heap housekeeping,
 * and a fixed character substitution applied to passwords.
 */
package com.zentalio.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Misc {


	/** Minimum amount of free bytes to be guaranteed on the heap */
	private static final long MINIMUM_HEAP_SIZE = 10 * 1024l;

	/**
	 * Reads in 4096-byte chunks until read returns -1; a null stream gives null and read errors
	 * reach the caller.
	 */
	public static byte[] getData(InputStream is, String charSet) throws IOException {
		if (is == null) {
			return null;
		}

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();

		try {
			byte buffer[] = new byte[4096];

			Gc1();

			int read;

			while ((read = is.read(buffer)) >= 0) {
				bytes.write(buffer, 0, read);
			}
		} catch (Exception e) {
			throw e;
		}

		byte[] ba = bytes.toByteArray();

		try {
			bytes.close();
		} catch (Exception e) {
		}

		return ba;
	}

	
	public static boolean isNum(String st){
		// Null or empty gives false, so does any char outside '0'..'9': "123" is true, "-1" false.
		boolean result = st != null && st.length() > 0;
		if(st != null){
			char ch[] = st.toCharArray(); 		
			for(int i=0;i<st.length();i++){
				if(ch[i]>'9'||ch[i]<'0'){
					result = false;
				}
			}
			
			return result;
		}else
			return result;
		
	}
	
	/** Tries to delete allocated memory */
	public static void Gc1() {
		// Collection is requested only when free heap is under 10 * 1024 = 10240 bytes.
		if (Runtime.getRuntime().freeMemory() < MINIMUM_HEAP_SIZE) {
			System.gc();
		}
	}

	/** Force freeing the garbage */
	public static void Gc() {
		System.gc();
	}

	/** Returns current free memory in KB */
	public static String getFreeMemory() {
		long freeMem = Runtime.getRuntime().freeMemory() / 1024;

		return "" + freeMem + "k";
	}

	/**
	 * 对明文的密码做字符替换加密（最多处理前512个字符）
	 */
	public static String cryptDataByPwd(String pwd) {
		if (pwd == null || pwd.length() == 0) {
			return null;
		}

		char[] tResultCharBuffer = new char[pwd.length()];
		int max = pwd.length();
		if (max > 512) {
			max = 512;
		}
		for (int i = 0; i < max; i++) {
			int c = (int) pwd.charAt(i);

			if (c > 96 && c < 123) // a-z
			{
				c -= 32;
				c = 90 - c;
				c += 65;
			} else if (c > 64 && c < 91) // A-Z
			{
				c += 32;
				c = 122 - c;
				c += 97;
			} else if (c >= 48 && c <= 52) {
				c += 5;
			} else if (c >= 53 && c <= 57) {
				c -= 5;
			}

			tResultCharBuffer[i] = (char) c;
		}
		return new String(tResultCharBuffer);
	}
}
