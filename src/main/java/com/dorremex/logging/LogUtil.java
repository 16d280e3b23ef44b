/*
 * Logs through static methods that tag each message with the caller's class, method and line. Each
 * method first checks its level flag, then builds the tag from StackTraceUtil.getCallerElement. It
 * then sends the message to the printer if one is set, or to android.util.Log otherwise. All
 * settings are public static fields, shared across the process.
 */
package com.dorremex.logging;

import android.text.TextUtils;
import android.util.Log;

public class LogUtil
{

	/**
	 * These flags are read on every call. errorEnabled gates both error and errorMessage.
	 */
	public static boolean errorEnabled = true;
	public static boolean wtfEnabled = true;
	public static boolean debugEnabled = true;
	public static boolean warnEnabled = true;
	public static boolean infoEnabled = true;
	public static boolean traceEnabled = true;

	/**
	 * When this is non-empty, it is put in front of every generated tag, followed by a colon.
	 */
	public static String tag = "";
	/**
	 * While null, output goes to android.util.Log. Once set, it takes all output from the four
	 * methods.
	 */
	public static LogPrinter printer;

	private static String buildTag(StackTraceElement trace){
		String className = trace.getClassName();
		// Keeps only the part after the last dot, so "a.b.Foo" becomes "Foo". A name with no dot
		// gives index -1 + 1 = 0 and stays whole.
		String classNameInfo = className.substring(className.lastIndexOf(".")+1);
		String methodName = trace.getMethodName();
		int lineNumber = trace.getLineNumber();
		String tagString = String.format("%s.%s(L:%d)", classNameInfo, methodName, lineNumber);
		if(!TextUtils.isEmpty(tag))
			tagString = tag + ":" + tagString;
		return tagString;
		 
	}

	public static void debug(String msg) {
		if (debugEnabled) {
			// The tag is built only after the flag check, so a disabled level skips buildTag
			// entirely.
			String tag = buildTag(StackTraceUtil.getCallerElement());
			if (printer != null) {
				printer.print(tag, msg);
			}else{
				android.util.Log.d(tag, msg);
			}
		}
	}

	public static void error(String msg, Throwable tr) {
		if (errorEnabled) {
			String tag = buildTag(StackTraceUtil.getCallerElement());
			if (printer != null) {
				printer.printErrorWithThrowable(tag, msg, tr);
			}else{
				Log.e(tag, msg, tr);
			}
		}
	}

	/**
	 * warn takes only a throwable, with no message; a printer receives it through printThrowable.
	 */
	public static void warn(Throwable tr) {
		if(warnEnabled){
			String tag = buildTag(StackTraceUtil.getCallerElement());
			if (printer != null) {
				printer.printThrowable(tag, tr);
			}else{
				Log.w(tag, tr);
			}
		}
	}
	public static void errorMessage(String msg) {
		if(errorEnabled){
			String tag = buildTag(StackTraceUtil.getCallerElement());
			if (printer != null) {
				printer.printError(tag, msg);
			}else{
				Log.e(tag, msg);
			}
		}
	}

	/**
	 * Each method stands in for one LogUtil entry point and receives the tag LogUtil has already
	 * built.
	 */
	public static interface LogPrinter {
		void print(String tag, String msg);
		void printErrorWithThrowable(String tag, String msg, Throwable tr);
		void printThrowable(String tag, Throwable tr);
		void printError(String tag, String msg);
	}
}
