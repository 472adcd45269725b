package cn.selnorex.pedometer.utils;

/**
 * Byte helpers for the band frames (numbers go little-endian on the wire).
 */
public class NumberUtils {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/** 4 bytes, most significant first: [3] is the low byte */
	public static byte[] intToByteArray(int value) {
		return new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value };
	}

	/** unsigned value of bytes given most significant first */
	public static int byteToInt(byte[] b) {
		int value = 0;
		for (int i = 0; i < b.length; i++) {
			value = (value << 8) | (b[i] & 0xFF);
		}
		return value;
	}

	/** value of bytes given least significant first (as the band sends them) */
	public static int byteReverseToInt(byte[] b) {
		int value = 0;
		for (int i = b.length - 1; i >= 0; i--) {
			value = (value << 8) | (b[i] & 0xFF);
		}
		return value;
	}

	/** "6E0115..." */
	public static String bytes2HexString(byte[] b) {
		if (b == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(HEX[(x >> 4) & 0x0F]).append(HEX[x & 0x0F]);
		}
		return sb.toString();
	}

	/** "6E 01 15 ..." */
	public static String binaryToHexString(byte[] b) {
		if (b == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(HEX[(x >> 4) & 0x0F]).append(HEX[x & 0x0F]).append(' ');
		}
		return sb.toString().trim();
	}

	/** "0101011" -> bytes, 8 bits each, the first bit is the highest */
	public static byte[] binaryStr2Bytes(String bits) {
		int n = (bits.length() + 7) / 8;
		while (bits.length() < n * 8) {
			bits = "0" + bits;
		}
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++) {
			b[i] = (byte) Integer.parseInt(bits.substring(i * 8, i * 8 + 8), 2);
		}
		return b;
	}
}
