/*
 * Loads key-value pairs from a raw resource into one Properties object that callers then read.
 */
package cn.selnorex.pedometer.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads a java.util.Properties file kept in res/raw (R.raw.server: the cloud addresses).
 */
public class PropertiesUtil {

	/**
	 * Repeated loads add keys to this same object, and later values replace earlier ones.
	 */
	private Properties props = new Properties();

	public void initResRawPropFile(Context context, int resId) {
		try {
			InputStream in = context.getResources().openRawResource(resId);
			// On a read error the object keeps whatever it held before, and the error is only
			// printed.
			props.load(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public Properties getPropsObj() {
		return props;
	}
}
