/*
 * Parses a semicolon-separated payment result into its result, memo and resultStatus parts, then
 * decides the outcome in isPayOK. Only a status of RST_CODE_OK leads to checkSign, which re-parses
 * the result text on ampersands and verifies its RSA signature with an embedded public key. Any
 * other status is returned unchanged. Call isPayOK once per instance, since checkSign rewrites the
 * stored result.
 */
package com.telrelix.paytype.alipaylib;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultChecker {

	public static final int RST_CODE_OK = 9000;
	public static final int RST_CODE_CHECKSIGN_FAILED = 0;
	public static final int RST_CODE_CHECKSIGN_INVALID_PARAM = 1;
	public static final int RST_CODE_SYS_EXCEPTION = 4000;
	public static final int RST_CODE_DATA_FORMAT_ERR = 4001;
	public static final int RST_CODE_ACCOUNT_FROZEN = 4003;
	public static final int RST_CODE_ACCOUNT_BIND_REMOVED = 4004;
	public static final int RST_CODE_ACCOUNT_UNBIND = 4005;
	public static final int RST_CODE_ORDER_PAY_FAILED = 4006;
	public static final int RST_CODE_ACCOUNT_REBIND = 4010;
	public static final int RST_CODE_SERVER_ON_UPDATE = 6000;
	public static final int RST_CODE_USER_CANCEL = 6001;
	public static final int RST_CODE_NETCONNECT_EXCEPTION = 6002;
	/**
	 * Internal success marker for checkSign; isPayOK maps it back to the status it already holds,
	 * so isPayOK never returns 2.
	 */
	private static final int CHECKSIGN_SUCCEED = 2;
	String result;
	String memo;
	int resultStatus;

	public ResultChecker(String result) {
		JSONObject contentJOSN = BaseHelper.string2JSON(result, ";");
		try {
			String status;
			this.result = contentJOSN.getString("result");
			// Each value drops its first and last character, so a value of x9000x becomes 9000; on
			// a JSONException, fields not yet assigned keep null or 0.
			this.result = this.result.substring(1, this.result.length() - 1);
			this.memo = contentJOSN.getString("memo");
			this.memo = this.memo.substring(1, this.memo.length() - 1);
			status = contentJOSN.getString("resultStatus");
			this.resultStatus = Integer.valueOf(status.substring(1,
					status.length() - 1));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getMessage() {
		return this.memo;
	}

	protected int getResultStatus() {
		return this.resultStatus;
	}

	protected int checkSign() {
		int retVal = CHECKSIGN_SUCCEED;
		JSONObject objResult;
		try {
			// If &sign_type= is absent, indexOf gives -1, substring throws, and the method returns
			// RST_CODE_CHECKSIGN_INVALID_PARAM.
			int iSignContentEnd = this.result.indexOf("&sign_type=");
			String signContent = this.result
					.substring(0, iSignContentEnd);

			// Quotes are stripped only after signContent is cut, so the verified text keeps them
			// while the parsed fields do not; this also changes the stored result for any later
			// call.
			this.result = this.result.replace("\"", "");

			objResult = BaseHelper.string2JSON(this.result, "&");
			// success must equal true ignoring case; otherwise, and for any sign_type other than
			// RSA, the result is RST_CODE_CHECKSIGN_FAILED.
			boolean successStatus = ((String) objResult.get("success"))
					.equalsIgnoreCase("true");

			if (successStatus) {
				String signType = objResult.getString("sign_type");
				String sign = objResult.getString("sign");

				if (signType.equalsIgnoreCase("RSA")) {
					if (!Rsa.doCheck(
							signContent,
							sign,
							"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCrtxZ7jw/qGCB5lw9V2XzlR46lOiaPfxtJDtresshHugn+L/CLCQIsz1cS4UtWrTah7/oJo8jN1EEMvriUGORiBVx8pSBDmYa2uFnwp0vJwKiRGeJGayPIt4DKUCm1wQG1M6rtOZl62GbNxXtyK8RP2xod0eqzQFV2vbWuwuRoKQIDAQAB")) {
						retVal = RST_CODE_CHECKSIGN_FAILED;
					}
				} else {
					retVal = RST_CODE_CHECKSIGN_FAILED;
				}
			} else {
				retVal = RST_CODE_CHECKSIGN_FAILED;
			}
		} catch (Exception e) {
			retVal = RST_CODE_CHECKSIGN_INVALID_PARAM;
			e.printStackTrace();
		}
		return retVal;
	}

	/**
	 * Example: status 9000 with a valid RSA sign gives 9000, with a bad sign gives 0, and status
	 * 6001 gives 6001 without any sign check.
	 */
	public int isPayOK() {
		int retVal = getResultStatus();
		if (retVal == RST_CODE_OK) {
			int retSign = checkSign();
			if (retSign != CHECKSIGN_SUCCEED) {
				retVal = retSign;
			}
		}
		return retVal;
	}
}
