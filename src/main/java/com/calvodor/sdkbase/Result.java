package com.calvodor.sdkbase;

/**
 * The result of one Request: the result code (0 success; 1 no connection, 2 protocol error, 3 bad
 * answer, 4 not found, 5 timeout, else the server's own code) and the answer's JSON text.
 */
public class Result {
	public int type;
	public String requesterId;
	public int arg0;
	public int arg1;
	public Object obj;

	private int resultCode;
	private String jsonResult;

	public Result(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public String getJsonResult() {
		return jsonResult;
	}

	public void setJsonResult(String jsonResult) {
		this.jsonResult = jsonResult;
	}
}
