/*
 * Converts lock-pattern cells on a 3×3 grid to and from a text form, and stores that form in the
 * default SharedPreferences under lock_pwd. Each cell becomes the index row*3+column, and a
 * pattern is written as Arrays.toString of those bytes, for example "[0, 4, 8]". stringToPattern
 * reverses this, and patternToSha1 hashes the text form to lowercase hex. checkPattern compares a
 * stored string against that hash. The constructor sets static fields, so one instance must be
 * created before saveLockPattern or getLockPaternString is used, and the most recent construction
 * decides which context is used.
 */
package com.minevex.qiwei.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.minevex.qiwei.widget.LockPatternView.Cell;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class LockPatternUtils {

	private static Context mContext;
	private static SharedPreferences preference;
	private static final String TAG = LockPatternUtils.class.getSimpleName();

	private static final String KEY_LOCK_PWD = "lock_pwd";
	public static final String _Utf8 = "utf-8";
	public static final String _Sha1 = "sha-1";

	public LockPatternUtils(Context context) {
		mContext = context;
		preference = PreferenceManager.getDefaultSharedPreferences(mContext);
	}

	public static List<Cell> stringToPattern(String string) {
		List<Cell> result = new ArrayList<Cell>();

		// Strips brackets and whitespace, then splits on commas. "[0, 4, 8]" gives "0", "4" and
		// "8", which become cells (0,0), (1,1) and (2,2). Empty parts are skipped, so "[]" gives
		// an empty list.
		final String[] parts = string.replaceAll("[\\[\\]\\s]", "").split(",");
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].isEmpty()) {
				continue;
			}
			byte b = Byte.parseByte(parts[i]);
			// Division and remainder by 3 undo the row*3+column encoding. For example, 7 gives row
			// 2, column 1.
			result.add(Cell.of(b / 3, b % 3));
		}
		return result;
	}

	public static String patternToString(List<Cell> pattern) {
		if (pattern == null) {
			return "";
		}
		final int patternSize = pattern.size();

		byte[] res = new byte[patternSize];
		for (int i = 0; i < patternSize; i++) {
			Cell cell = pattern.get(i);
			// Row 2, column 1 encodes as 2*3+1 = 7.
			res[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
		}
		return Arrays.toString(res);
	}

	public static String patternToSha1(List<Cell> pattern) {

		String key = "";
		try {
			MessageDigest messageDigest = MessageDigest.getInstance(_Sha1);

			messageDigest.update(patternToString(pattern).getBytes(_Utf8));
			byte[] digestData = messageDigest.digest();
			BigInteger bi = new BigInteger(1, digestData);
			// The width is twice the digest length, which is 40 for SHA-1. Zero-padding restores
			// the leading zeros that BigInteger drops.
			String sha1 = String.format((Locale) null, "%0" + (digestData.length * 2) + "x", bi);

			key = sha1.toLowerCase();
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
		}
		// If the digest or the encoding is unavailable, the method returns the initial empty key.
		return key;
	}
	
	public void saveLockPattern(List<Cell> pattern){
		String lockEncode = patternToString(pattern);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString(KEY_LOCK_PWD, lockEncode);
		editor.commit();
	}

	public String getLockPaternString(){
		return preference.getString(KEY_LOCK_PWD, "");
	}
	
	/**
	 * Returns -1 when nothing is stored, 1 when the stored string equals the pattern's SHA-1 hex,
	 * and 0 otherwise.
	 */
	public static int checkPattern(List<Cell> pattern,String storedString) {
			if(TextUtils.isEmpty(storedString)){
				return -1;
			}
		if(storedString.equals(patternToSha1(pattern))){
			return 1;
		}else{
			return 0;
		}
	}
	
	public void clearLock() {
		// A null pattern encodes as an empty string, so afterwards getLockPaternString returns
		// empty and checkPattern gives -1 for it.
		saveLockPattern(null);
	}
}
