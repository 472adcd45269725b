/*
 * Extends Properties so that values of the keys listed at construction are passed through ct's
 * getEncString when stored and getDecString when read, while other keys stay as given.
 */
package cn.selnorex.pedometer.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class PropertiesWithCrypto extends Properties {

	private static final long serialVersionUID = 6288999730127047929L;
	private static final String spublickey = "wisesource";
	/**
	 * Lookups use List.indexOf, so a key matches only when it equals a listed name exactly.
	 */
	private List<String> cryptoFields = new ArrayList<String>();
	private CryptoTool ct;
	
	public PropertiesWithCrypto(List<String> cryptofields) {
		ct = new CryptoTool();
		cryptoFields.addAll(cryptofields);
	}
	
	@Override
	public String getProperty(String name, String defaultvalue) {
		// When a listed key is absent, the default value is also passed through decoding.
		String value = super.getProperty(name, defaultvalue);;
		Log.d("PropertiesWithCrypto", "name:" + name + " value:" + value);
		try {
			Log.d("PropertiesWithCrypto", "cryptoFields.indexOf(name):"+ cryptoFields.indexOf(name));
			if (cryptoFields.indexOf(name) != -1) {
				value = ct.getDecString(value);
			}
		} catch (Exception e) {
			// If decoding throws, the stored value or the default is returned as it is.
			e.printStackTrace();
		}
		return value;
	}

	@Override
	public Object setProperty(String name, String value) {
		try {
			if (cryptoFields.indexOf(name) != -1) {
				value = ct.getEncString(value);
			}
		} catch (Exception e) {
			// If encoding throws, the value is stored as given.
			e.printStackTrace();
		}
		return super.setProperty(name, value);
	}	
}
