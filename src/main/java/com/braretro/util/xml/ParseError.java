package com.braretro.util.xml;

/**
 * One error that the parser reported, with the line it was found on.
 */
public class ParseError {

	private final String msg;
	private final int lineNo;

	public ParseError(String msg, int lineNo) {
		this.msg = msg;
		this.lineNo = lineNo;
	}

	public String getMsg() {
		return msg;
	}

	public int getLineNo() {
		return lineNo;
	}
}
