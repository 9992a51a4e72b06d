package com.britenex.starnote.util;

import android.app.Activity;

import com.britenex.starnote.R;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Saves the stack trace of an uncaught exception in the app's files, then hands the exception on
 * to the handler that was there before. run() offers a saved report to the developer and removes
 * it.
 */
public class PostMortemReportExceptionHandler implements Thread.UncaughtExceptionHandler, Runnable {
	private static final String TAG = "PostMortemReportExceptionHandler";
	private static final String REPORT_FILE = "stack.trace";
	private final Activity mActivity;
	private final Thread.UncaughtExceptionHandler mDefaultHandler;

	public PostMortemReportExceptionHandler(Activity activity) {
		mActivity = activity;
		Thread.UncaughtExceptionHandler h = Thread.getDefaultUncaughtExceptionHandler();
		// A handler left by an earlier start is skipped, so reports are not chained.
		if (h instanceof PostMortemReportExceptionHandler) {
			h = ((PostMortemReportExceptionHandler) h).mDefaultHandler;
		}
		mDefaultHandler = h;
	}

	public void uncaughtException(Thread t, Throwable e) {
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		IOUtils.stringIntoFile(getReportFile(), sw.toString(), false);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(t, e);
		}
	}

	public void run() {
		File f = getReportFile();
		if (f.isFile()) {
			String report = IOUtils.stringFromFile(f);
			IOUtils.rm(f.getPath());
			Util.writeToDeveloper(mActivity,
					mActivity.getString(R.string.oth_PostMortemReportExceptionHandler_msg) + "\n\n" + report);
		}
	}

	private File getReportFile() {
		return new File(mActivity.getFilesDir(), REPORT_FILE);
	}
}
