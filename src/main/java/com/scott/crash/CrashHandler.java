package com.scott.crash;

/**
 * Takes every uncaught exception of the process and hands it to the registered callback, which
 * recovers the app.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final CrashHandler instance = new CrashHandler();
	private ERRORCallBack callBack;

	public interface ERRORCallBack {
		public void error();
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(ERRORCallBack callBack) {
		this.callBack = callBack;
		// Replaces any earlier default handler, which is no longer called.
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		ex.printStackTrace();
		// Without a callback the exception is only printed, and the thread ends.
		if (callBack != null) {
			callBack.error();
		}
	}
}
