/*
 * Holds an operation's outcome as a status code, meant to be one of the four STATUS constants,
 * plus a JSON string.
 */
package com.iflytek.business.common;

public class Result
{
	public static final int STATUS_SUCCESS   = 4096;
	public static final int STATUS_WAITING   = 4097;
	public static final int STATUS_FAILED    = 4098;
	public static final int STATUS_EXCEPTION = 4099;
	
    /**
     * -1 means the state is not yet set and differs from every STATUS constant.
     */
    private int mState = -1; 
    private String mJsonResult = null;
    
    public Result()
    {
    	
    }
    
    public String getJsonResult()
    {
        return this.mJsonResult;
    };
    
    public int getState()
    {
        return this.mState;
    };
    
    public void setJsonResult(String jsonStr)
    {
        this.mJsonResult = jsonStr;
    };
    
    public void setState(int state)
    {
        this.mState = state;
    };
}
