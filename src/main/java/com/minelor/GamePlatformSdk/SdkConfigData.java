/*
 * Stores configuration as a string-to-string HashMap and offers typed getters that parse the
 * stored text on every read. A missing key gives null, not a default, and malformed numeric text
 * throws NumberFormatException; for example, GetInt on "4.2" throws.
 */
package com.minelor.GamePlatformSdk;

import java.util.HashMap;
import java.util.Map;

public class SdkConfigData {

	private Map<String, String> _configDic = new HashMap<String, String>();

	public SdkConfigData() {

	}
	/**
	 * A null Value throws NullPointerException when its keys are read.
	 */
	public SdkConfigData(Map<String, String> Value)
    {
		this();
        if (_configDic != null)
        {
            for (String kv : Value.keySet())
            {
            	Put(kv, Value.get(kv));
            }
        }
        
    }
	
	public boolean Contains(String key){
		return _configDic.containsKey(key);
	}
	
	public void Put(String key, String val) {
		_configDic.put(key, val);
	}

	/**
	 * Returns null both for an absent key and for a key stored with a null value; Contains tells
	 * the two apart.
	 */
	public String GetString(String key) {
		if (_configDic.containsKey(key)) {
			return _configDic.get(key);
		}
		return null;
	}

	public Integer GetInt(String key) {
		String val = GetString(key);
		return val == null ? null : Integer.parseInt(val);
	}

	public Float GetFloat(String key) {
		String val = GetString(key);
		return val == null ? null : Float.parseFloat(val);
	}

	public Double GetDouble(String key) {
		String val = GetString(key);
		return val == null ? null : Double.parseDouble(val);
	}
	
	public Long GetLong(String key) {
		String val = GetString(key);
		return val == null ? null : Long.parseLong(val);
	}

	/**
	 * Never throws: any text other than "true", in any letter case, gives false.
	 */
	public Boolean GetBoolean(String key) {
		String val = GetString(key);
		return val == null ? null : Boolean.parseBoolean(val);
	}

	public Short GetShort(String key) {
		String val = GetString(key);
		return val == null ? null : Short.parseShort(val);
	}

	public Byte GetByte(String key) {
		String val = GetString(key);
		return val == null ? null : Byte.parseByte(val);
	}
	
	/**
	 * Writes one "key=value" line per entry, each ending in a newline, in HashMap iteration order,
	 * which is unspecified; an empty map gives an empty string.
	 */
	public String ToString(){
		StringBuilder sb = new StringBuilder();
		for (String k : _configDic.keySet()) {
			sb.append(k).append("=").append(_configDic.get(k)).append("\n");
		}
		return sb.toString();
	}
}
