/* Part of the backend stand-in: an answer other than success, with its result code. */
package com.dorremex.fanlemeapp.server;

public class Answer extends Exception {
	public static final String EXPIRED = "10014";
	final String code;

	public Answer(String code, String desc) {
		super(desc);
		this.code = code;
	}

	/** A refusal the screens show as a toast of resultDesc. */
	public Answer(String desc) {
		this("10001", desc);
	}
}
