package cn.selnorex.pedometer.utils;

import android.util.Log;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) with a key given as hex text; results as upper-case hex.
 */
public class AESEncrypty {

	private String keyHex;

	public AESEncrypty(String keyHex) {
		this.keyHex = keyHex;
	}

	/** the hex of the encrypted UTF-8 text, or null when the key is not a valid AES key */
	public String encrypt(String text) {
		try {
			byte[] key = new byte[keyHex.length() / 2];
			for (int i = 0; i < key.length; i++) {
				key[i] = (byte) Integer.parseInt(keyHex.substring(2 * i, 2 * i + 2), 16);
			}
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
			return NumberUtils.bytes2HexString(cipher.doFinal(text.getBytes("UTF-8")));
		} catch (Exception e) {
			Log.e("AESEncrypty", "encrypt failed: " + e);
			return null;
		}
	}
}
