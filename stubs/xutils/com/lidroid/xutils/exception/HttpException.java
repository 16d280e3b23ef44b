/* Stand-in for xUtils 2's HttpException: a failed request's status code and reason. */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	public HttpException(int exceptionCode, String detailMessage) {
		// Unlike xUtils, the code is only folded into the message.
		super(exceptionCode + " " + detailMessage);
	}
}
