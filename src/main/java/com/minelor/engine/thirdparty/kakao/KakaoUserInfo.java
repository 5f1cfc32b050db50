/*
 * Copies one user record out of a JSON object into fields that only getters expose. The
 * constructor is the only place the fields are set.
 */
package com.minelor.engine.thirdparty.kakao;

import org.json.JSONObject;

public class KakaoUserInfo {
   private String userId = null;
   private boolean messageBlocked  = false;
   private boolean supportedDevice  = false;
   private String hashedTalkUserId = null;
   private String profileImageUrl = null;
   private String nickname = null;
   
   /**
    * Missing string keys become "" and missing boolean keys become false. Non-string values are
    * turned into their string form, so a numeric user_id of 42 becomes "42". A null userInfo
    * throws NullPointerException.
    */
   public KakaoUserInfo(JSONObject userInfo) {
	   this.userId = userInfo.optString("user_id", "");
	   this.messageBlocked = userInfo.optBoolean("message_blocked");
	   this.supportedDevice = userInfo.optBoolean("supported_device");
	   this.hashedTalkUserId = userInfo.optString("hashed_talk_user_id", "");
	   this.profileImageUrl = userInfo.optString("profile_image_url", "");
	   this.nickname = userInfo.optString("nickname", "");
	   
   }
   
   public String getUserId() {
       return this.userId;
   }

   public boolean isMessageBlocked() {
       return messageBlocked;
   }

   public boolean isSupportedDevice() {
       return supportedDevice;
   }
   
   public String getHashedTalkUserId() {
       return hashedTalkUserId;
   }

   public String getProfileImageUrl() {
       return profileImageUrl;
   }

   public String getNickname() {
       return nickname;
   }
   
   
}
