package com.jaltatra.mobile.amp.util;

/**
 * Helpers shared by the NFC tag utilities.
 */
public class NFCUtility {
	private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

	/**
	 * Two upper-case hex digits per byte, in array order, with no separator; e.g. {0x0A, (byte)0xF3}
	 * gives "0AF3".
	 */
	public static String ByteToHexString(byte[] data) {
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			// The mask drops the sign bits that the shift copies in for negative bytes; e.g. 0xF3
			// >> 4 is -1, and & 0x0F gives F.
			sb.append(HEX_DIGITS[(b >> 4) & 0x0F]);
			sb.append(HEX_DIGITS[b & 0x0F]);
		}
		return sb.toString();
	}
}
