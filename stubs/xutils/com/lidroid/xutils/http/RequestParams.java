/* Stand-in for xUtils 2's RequestParams: a request body entity and its content type. */
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;

public class RequestParams {
	private HttpEntity bodyEntity;
	private String contentType;

	public RequestParams() {
	}

	/** The charset of xUtils' form parameters; the app sends only body entities. */
	public RequestParams(String charset) {
	}

	public void setBodyEntity(HttpEntity bodyEntity) {
		this.bodyEntity = bodyEntity;
	}

	public HttpEntity getBodyEntity() {
		return bodyEntity;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getContentType() {
		return contentType;
	}
}
