/*
 * Keeps a fixed Base64-encoded byte table and turns it back into a UTF-8 string on request.
 */
package com.vallaria.support.utils.http;

import android.util.Base64;

import java.nio.charset.Charset;

public class EncodedStrings {

    public static final Charset CHARSET = Charset.forName("UTF-8");

	protected static final byte[] encodedData = new byte[]{
			82,
			69,
			86,
			84,
			90,
			87,
			90,
			49,
			98,
			105,
			56,
			118,
			76,
			121,
			56,
			113,
			75,
			103,
			61,
			61
	};

	public static String decodeText() {
		// Decodes again on every call, returning a new string each time.
		return new String(decodeBase64(encodedData), CHARSET);
	}

	private static byte[] decodeBase64(byte[] data) {
		// Android's decoder throws IllegalArgumentException on malformed input.
		return Base64.decode(data, Base64.DEFAULT);
	}

}
