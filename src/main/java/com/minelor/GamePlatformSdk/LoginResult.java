/*
 * Holds a login's session id, user id, channel tag and extra data, and serializes them to JSON.
 */
package com.minelor.GamePlatformSdk;

import org.json.JSONObject;

public class LoginResult 
{
	private String _sid;				// Session Id
	private String _uid;				// user UId
	private String _channel;			// Channel Tag
	private String _expansion = "";		// Expansion
	
	public LoginResult() {}
	/**
	 * Leaves _uid null, so ToJson drops the uid key.
	 */
	public LoginResult(String sid, String channel, String expansion)
	{
		_sid = sid;
		_channel = channel;
		_expansion = expansion;
	}
	public LoginResult(String sid, String uid, String channel, String expansion)
	{
		_sid = sid;
		_uid = uid;
		_channel = channel;
		_expansion = expansion;
	}
	
	// session id
	public String GetSid(){ return _sid; }
	public void	SetSid(String sid) { _sid = sid; }
		
	// user id
	public String GetUid() { return _uid; }
	public void	SetUid(String uid) { _uid = uid; }
		
	// Channel Tag
	public String GetChanel() {	return _channel; }
	public void	SetChanel(String channel) { _channel = channel;	}
		
	// Expansion
	public String GetExpansion() { return _expansion; }
	public void	SetExpansion(String exp) { _expansion = exp; }
	
	/*
	 * json keys:
	 * 		channel - Channel Tag
	 * 		sid		- Session Id
	 * 		uid		- User Id
	 * 		expansion
	 */
 	public String ToJson()
 	{
 		// JSONObject.put with a null value removes the key, so unset fields are missing from the
 		// output rather than written as null. _expansion starts as "" and so is kept unless set to
 		// null.
 		JSONObject json=new JSONObject();
 		try
 		{
 			json.put("channel", this._channel);
 			json.put("sid", this._sid);
 			json.put("uid", this._uid);
 			json.put("expansion", this._expansion);
         }
 		catch (Exception e)
 		{
 			e.printStackTrace();
 		}
 		return json.toString();
 	}
}
