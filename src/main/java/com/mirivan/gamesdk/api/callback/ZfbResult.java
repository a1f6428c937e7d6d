/*
 * Splits a raw result on semicolons and keeps the values of the resultStatus and result pieces;
 * any other piece is dropped.
 */
package com.mirivan.gamesdk.api.callback;

/**
 * 支付宝同步返回结果: resultStatus={9000};memo={...};result={...}
 */
public class ZfbResult {
	private String resultStatus;
	private String result;

	public ZfbResult(String rawResult) {
		// A null input leaves both fields null.
		if (rawResult == null) {
			return;
		}
		for (String resultParam : rawResult.split(";")) {
			// resultStatus is tested first because it also starts with "result" and would
			// otherwise end up in the result field.
			if (resultParam.startsWith("resultStatus")) {
				resultStatus = getValue(resultParam, "resultStatus");
			} else if (resultParam.startsWith("result")) {
				result = getValue(resultParam, "result");
			}
		}
	}

	private String getValue(String content, String key) {
		String prefix = key + "={";
		// Takes the text between key={ and the piece's last closing brace, so resultStatus={9000}
		// gives 9000.
		return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
