/*
 * Converts between an int and four little-endian bytes, lowest byte first.
 */
package com.telsano.util;

import org.apache.http.util.Args;

public final class ByteUtils {
  public static byte[] intToBytes(final int value) {
    // E.g. 0x01020304 gives {0x04, 0x03, 0x02, 0x01}.
    return
      new byte[] {
          (byte)(value & 0x000000FF),
          (byte)((value & 0x0000FF00) >> 8),
          (byte)((value & 0x00FF0000) >> 16),
          (byte)((value & 0xFF000000) >> 24)
      };
  }
  public static int bytesToInt(final byte[] value,final int start) {
	Args.notNull(value, "data");
	Args.notNegative(start, "startIndex");
	// Needs four bytes from start: start 0 on a 4-byte array passes since 3 < 4. Masking each byte
	// with 0xff stops sign extension.
	Args.check(start + 3 < value.length, "Invalid byte array.");
	  
	return
	  (value[start] & 0xff) + 
	  ((value[start + 1] & 0xff) << 8) +
	  ((value[start +2] & 0xff) << 16 )+ 
	  ((value[start +3] & 0xff) << 24);
  }
}
