/*
 * Returns the lowercase hex MD5 digest of a string's UTF-8 bytes, falling back to the input itself
 * when it is null, empty, or hashing fails.
 */
package com.telsano.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HashUtils {
public static final Boolean isNullOrEmpty(final String value) {
	return value==null || TextUtils.isEmpty(value);
}

public static final String md5(final String src){
  if(!isNullOrEmpty(src)) {
	  MessageDigest digest;
	  try{
	    digest = java.security.MessageDigest.getInstance("MD5");
	  } catch (NoSuchAlgorithmException e) {
		e.printStackTrace();
		return src;
	  }
      try {
        digest.update(src.getBytes("UTF-8"));
      } catch (UnsupportedEncodingException e) {
		e.printStackTrace();
		return src;
      }
      final byte messageDigest[] = digest.digest();
	  
	  StringBuilder hexStr = new StringBuilder(32);
	  // Each signed byte is shifted into 0..255 and padded to two hex digits, e.g. -1 gives ff and
	  // 10 gives 0a, so 16 digest bytes yield 32 characters.
	  for (int i = 0; i < messageDigest.length; i++) {
	    int b=messageDigest[i];
	    if (b< 0)
	  	  b += 256;
	    if (b < 16)
		  hexStr.append("0");
	    hexStr.append(Integer.toHexString(b));
	  }
	  return hexStr.toString();
  }
  return src;
}  
}
