package com.mirivan.gamesdk.api.callback;

/**
 * Login outcome handed to the caller: user id, token, status code and error message.
 */
public interface LoginResult {
	/**
	 * 用户id
	 * @return
	 */
	public String getUserId(); 

	/**
	 * session id
	 * @return
	 */
	public String getToken(); 
	/**
	 * 状态码
	 * @return
	 */
	public int getCode();   //状态码
	/**
	 * 异常
	 * @return
	 */
    public String getErrorMsg(); //异常
}
