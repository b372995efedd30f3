/*
 * Checks a 24-character Base64 identifier by recomputing a 4-byte check value from its first 14
 * bytes and comparing it with the last 4. On a match it reports the identifier as valid, along
 * with its creation time and version byte; otherwise it returns an invalid result.
 */
package com.ta.audid.device;

import com.ta.audid.utils.ByteUtils;
import com.ta.utdid2.android.utils.Base64;
import com.ta.utdid2.android.utils.IntUtils;
import com.ta.utdid2.android.utils.StringUtils;
import com.ta.utdid2.device.UTUtdid;

import java.util.Arrays;

public class AppUtdidDecoder {
	public static UtdidObj decode(String utdid) {
		UtdidObj o = new UtdidObj();

		// 24 Base64 characters decode to 18 bytes, the only size accepted.
		if (utdid == null || utdid.length() != 24) {
			o.setValid(false);
			return o;
		}

		byte[] in = null;

		try {
			in = Base64.decode(utdid, 2);
		} catch (Exception e) {
			o.setValid(false);
			return o;
		}

		if (in.length != 18) {
			return o;
		}
		byte[] buf = new byte[14];
		byte[] createTime = new byte[4];
		byte[] hmac = new byte[4];
		System.arraycopy(in, 0, buf, 0, 14);
		System.arraycopy(in, 0, createTime, 0, 4);
		// The version is the single byte at offset 8 of the 14-byte body.
		byte type = in[8];

		System.arraycopy(in, 14, hmac, 0, 4);
		try {
			byte[] hmac1 = IntUtils.getBytes(StringUtils.hashCode(UTUtdid.calcHmac(buf)));

			if (Arrays.equals(hmac, hmac1)) {
				o.setValid(true);
				o.setTimestamp(ByteUtils.toLong(createTime));
				o.setVersion(type);
				return o;
			} else {
				return o;
			}
		} catch (Exception e) {

		}

		return o;
	}
}
