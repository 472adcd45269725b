/*
 * Reads and writes single typed values in named SharedPreferences files. On writes it picks the
 * typed editor call from the value's runtime class, and on reads it picks the getter from one of
 * the DATA_ constants. Writes commit synchronously. The Common variants run the same steps as
 * their plain counterparts, so either pair reads what the other writes for the same file and key.
 */
package cn.selnorex.pedometer.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigHelper{
	private static final String TAG = "NMGConfigHelper";

	/**
	 * Type selectors for the getters; each maps to one SharedPreferences getter and its default.
	 */
	public static final int DATA_STRING=1;
	public static final int DATA_INT=2;
	public static final int DATA_LONG=3;
	public static final int DATA_BOOLEAN=4;
	public static final int DATA_FLOAT=5;


	/**
	 * Returns the stored bind id from the setting file. It is an empty string when the id is
	 * absent or the context is null, and null when the stored value is not a string.
	 */
	public static String GetBind_DN(Context context)
	{
		String CurrentBindId=(String) ConfigHelper.getSharePref(context,"setting",
				"CURRENT_BIND_ID_ITEM",DATA_STRING);
		return CurrentBindId;
	}

	/**
	 * Dispatches on the exact runtime class: String, Integer, Boolean, Long and Float are written,
	 * while any other type, such as Double, returns false without writing. obj must not be null,
	 * since its class is read before any check.
	 */
	public static boolean setSharePref(Context context,String fileName,String key,Object obj)
	{
		SharedPreferences sp=context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=sp.edit();
		Logger.i(TAG, "configValue.getClass() = "+obj.getClass());
		if (obj.getClass()==String.class)
		{
			Logger.i(TAG, "String.class");
			String value=(String)obj;
			editor.putString(key, value);
		}else if(obj.getClass()==Integer.class)
		{
			int value=(Integer)obj;
			editor.putInt(key, value);
		}else if(obj.getClass()==Boolean.class)
		{
			boolean value=(Boolean)obj;
			editor.putBoolean(key, value);
		}else if(obj.getClass()==Long.class)
		{
			Logger.i(TAG, "Long.class");
			long value=(Long)obj;
			editor.putLong(key, value);
		}else if(obj.getClass()==Float.class)
		{
			float value=(Float)obj;
			editor.putFloat(key, value);
		}else
		{
			return false;
		}
		// commit writes to disk before returning; true here means the type was supported.
		editor.commit();
		return true;
	}

	/**
	 * Same dispatch and write as setSharePref.
	 */
	public static boolean setCommonSharePref(Context context,String fileName,String key,Object obj)
	{
		SharedPreferences sp=context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=sp.edit();
		Logger.i(TAG, "configValue.getClass() = "+obj.getClass());
		if (obj.getClass()==String.class)
		{
			Logger.i(TAG, "String.class");
			String value=(String)obj;
			editor.putString(key, value);
		}else if(obj.getClass()==Integer.class)
		{
			int value=(Integer)obj;
			editor.putInt(key, value);
		}else if(obj.getClass()==Boolean.class)
		{
			boolean value=(Boolean)obj;
			editor.putBoolean(key, value);
		}else if(obj.getClass()==Long.class)
		{
			Logger.i(TAG, "Long.class");
			long value=(Long)obj;
			editor.putLong(key, value);
		}else if(obj.getClass()==Float.class)
		{
			float value=(Float)obj;
			editor.putFloat(key, value);
		}else
		{
			return false;
		}
		editor.commit();
		return true;
	}

	/**
	 * Removes one key and returns commit's result; removing a key that is not there still commits.
	 */
	public static boolean delSharePref(Context context,String fileName,String key)
	{
		SharedPreferences sp=context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=sp.edit();
		editor.remove(key);
		return editor.commit();
	}

	/**
	 * Empties every key of the named file in a single commit.
	 */
	public static boolean delSharePref(Context context,String fileName)
	{
		SharedPreferences sp=context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=sp.edit();
		editor.clear();
		return editor.commit();
	}



	public static Object getSharePref(Context context,String fileName,String key,int type)
	{
		Object obj=null;
		// A null context yields the same defaults a missing key would: an empty string, -1, 0, 0.0
		// or false.
		if (context==null)
		{
			switch (type)
			{
				case DATA_STRING:
					obj="";
					break;
				case DATA_INT:
					obj=-1;
					break;
				case DATA_LONG:
					obj=0x0l;
					break;
				case DATA_FLOAT:
					obj=0.0F;
					break;
				case DATA_BOOLEAN:
					obj=false;
					break;
				default:
					break;
			}
		}else
		{

			try {
				SharedPreferences sp=context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
				// An unknown type code returns null. If the key holds a different type, the getter
				// throws, the exception is swallowed and null is returned, so callers casting the
				// result must allow for null.
				switch (type) {
					case DATA_STRING:
						obj=sp.getString(key, "");
						break;
					case DATA_INT:
						obj=sp.getInt(key, -1);
						break;
					case DATA_LONG:
						obj=sp.getLong(key, 0x0l);
						break;
					case DATA_FLOAT:
						obj=sp.getFloat(key, 0.0F);
						break;
					case DATA_BOOLEAN:
						obj=sp.getBoolean(key, false);
						break;
					default:
						break;
				}
			}catch (Exception e)
			{
			}
		}
		return obj;
	}

	/**
	 * Same lookup as getSharePref; the early return in its catch gives the same null result.
	 */
	public static Object getCommonSharePref(Context context,String fileName,String key,int type)
	{
		Object obj=null;
		if (context==null)
		{
			switch (type)
			{
				case DATA_STRING:
					obj="";
					break;
				case DATA_INT:
					obj=-1;
					break;
				case DATA_LONG:
					obj=0x0l;
					break;
				case DATA_FLOAT:
					obj=0.0F;
					break;
				case DATA_BOOLEAN:
					obj=false;
					break;
				default:
					break;
			}
		}else
		{

			try {
				SharedPreferences sp=context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
				switch (type) {
					case DATA_STRING:
						obj=sp.getString(key, "");
						break;
					case DATA_INT:
						obj=sp.getInt(key, -1);
						break;
					case DATA_LONG:
						obj=sp.getLong(key, 0x0l);
						break;
					case DATA_FLOAT:
						obj=sp.getFloat(key, 0.0F);
						break;
					case DATA_BOOLEAN:
						obj=sp.getBoolean(key, false);
						break;
					default:
						break;
				}
			}catch (Exception e)
			{
				return obj;
			}
		}
		return obj;
	}
}
