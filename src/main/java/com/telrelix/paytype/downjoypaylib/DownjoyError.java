/*
 * Runtime exception for an error code reported by the account service. The one-argument
 * constructor leaves the numeric code at 0 and the detail message null.
 */
package com.telrelix.paytype.downjoypaylib;

public class DownjoyError extends RuntimeException{
    private static final long serialVersionUID = 1L;
	private int mErrorCode;
    private String mErrorMessage;

    public DownjoyError(String message) {
        super(message);
    }
    
    public DownjoyError(String message, int errorCode, String errorMessage){
    	super(message);
    	this.mErrorCode = errorCode;
    	this.mErrorMessage = errorMessage;
    }

	public int getMErrorCode() {
		return mErrorCode;
	}

	public String getMErrorMessage() {
		return mErrorMessage;
	}

}
