/*
 * Wraps a map from strings to lists of SleepTime so it travels as one Serializable object. The
 * fixed serialVersionUID keeps its stream form stable.
 */
package cn.selnorex.pedometer.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class SerializableMap implements Serializable
{
	private static final long serialVersionUID = 101L;
	private Map<String, List<SleepTime>> map;
	
	public Map<String, List<SleepTime>> getMap() 
	{
		return map;
	}
	
	public void setMap(Map<String, List<SleepTime>> map) 
	{
		this.map = map;
	}
}
