/*
 * Mutable holder for one login result: account id, nickname, token, game, SDK, merchant and
 * channel ids, plus login state, login type and a new-user flag, all set and read through plain
 * accessors. toParams exports part of it as a string-keyed map and toString prints a short form.
 */
package soltetec.anysdk.api.account.bean;

import java.util.HashMap;

public class AccountBean {

	/**
	 * uid : string	uid,各个渠道账户id
	 * username : string	昵称
	 * token : string	登陆返回的token，用于请求订单的token。
	 * app_id : string	游戏id
	 * sdk_id : string	sdk_id
	 * merchant_id : string	商户id
	 * channel : string	渠道号
	 * packageChannel : string	分包渠道
	 * ua : string	可选参数，用户登陆的手机型号
	 */

	private String uid;
	private String username;
	private String token;
    /**
     * loginType defaults to 0 and loginState to false until a setter runs.
     */
    private int loginType=0;
	private boolean loginState;
	private String app_id;
	private String sdk_id;
	private String merchant_id;
	private String channel;
	private String packageChannel;
	private String ua;
	private String extension_info;
	private String client_app_id;
	/**
	 * An int flag rather than a boolean; it stays 0 unless setIsNewUser is called.
	 */
	private int isNewUser;


	public int getIsNewUser() {
		return isNewUser;
	}

	public void setIsNewUser(int isNewUser) {
		this.isNewUser = isNewUser;
	}
	public boolean isLoginState() {
		return loginState;
	}

	public void setLoginState(boolean loginState) {
		this.loginState = loginState;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getLoginType() {
		return loginType;
	}

	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}

	public String getApp_id() {
		return app_id;
	}

	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}

	public String getSdk_id() {
		return sdk_id;
	}

	public void setSdk_id(String sdk_id) {
		this.sdk_id = sdk_id;
	}

	public String getMerchant_id() {
		return merchant_id;
	}

	public void setMerchant_id(String merchant_id) {
		this.merchant_id = merchant_id;
	}

	public String getUa() {
		return ua;
	}

	public void setUa(String ua) {
		this.ua = ua;
	}

	public String getClient_app_id() {
		return client_app_id;
	}

	public void setClient_app_id(String client_app_id) {
		this.client_app_id = client_app_id;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getPackageChannel() {
		return packageChannel;
	}

	public void setPackageChannel(String packageChannel) {
		this.packageChannel = packageChannel;
	}

	public String getExtension_info() {
		return extension_info;
	}

	public void setExtension_info(String extension_info) {
		this.extension_info = extension_info;
	}

	/**
	 * Builds a new map on each call with eight keys; ua, extension_info, client_app_id, login
	 * state, login type and isNewUser are left out. Unset fields go in as null values, which
	 * HashMap accepts, so callers find the key present with null rather than missing.
	 */
	public HashMap<String,Object> toParams() {
		HashMap<String,Object> params = new HashMap<>();
		params.put("uid",uid);
		params.put("username",username);
		params.put("token",token);
		params.put("app_id",app_id);
		params.put("sdk_id",sdk_id);
		params.put("merchant_id",merchant_id);
		params.put("channel",channel);
		params.put("packageChannel",packageChannel);
		return params;
	}
	@Override
	public String toString() {
		// Prints only uid, username and token under the labels userID, userName and userToken, for
		// example AccountBean {userID=42, userName=null, userToken=abc}.
		return "AccountBean {" +
				"userID=" + uid +
				", userName=" + username +
				", userToken=" + token +
				'}';
	}
}
