package com.belvedor.common;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Logs an uncaught exception, appends its stack trace to crash.log in the app's files dir and hands it
 * to the handler that was in place before.
 */
public class MyCustomExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "MyCustomExceptionHandler";
	private final Context context;
	private final Thread.UncaughtExceptionHandler previous;

	public MyCustomExceptionHandler(Context context) {
		// Application context, so a handler installed globally holds no activity.
		this.context = context.getApplicationContext();
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		// Every activity installs one; skip earlier ones so a crash is written once.
		previous = old instanceof MyCustomExceptionHandler ? ((MyCustomExceptionHandler) old).previous : old;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaught exception in " + thread.getName(), ex);
		// Append mode keeps earlier crashes; try-with-resources closes the file before the crash
		// is passed on.
		try (PrintWriter out = new PrintWriter(new FileWriter(new File(context.getFilesDir(), "crash.log"), true))) {
			out.println(new Date() + " " + thread.getName());
			ex.printStackTrace(out);
		} catch (IOException e) {
			Log.e(TAG, "could not write crash.log", e);
		}
		// previous is null when no default handler was set; then only the log and the file record
		// the crash.
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}
}
