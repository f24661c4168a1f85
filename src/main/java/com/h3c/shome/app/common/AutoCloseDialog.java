package com.h3c.shome.app.common;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 延时显示指定Dialog
 *
 */
public class AutoCloseDialog {

	private ScheduledExecutorService executor = Executors
			.newSingleThreadScheduledExecutor();
	private Dialog dialog;

	public AutoCloseDialog(Dialog dialog) {
		this.dialog = dialog;
	}

	public void show(long duration) {

		// Runs on the executor thread after the delay. The handler is bound to the main Looper so
		// the dialog is shown on the UI thread. The dialog field is read at that moment, so calling setDialog
		// before then takes effect.
		Runnable runner = new Runnable() {
			@Override
			public void run() {
				Looper looper = Looper.getMainLooper();
				MyHandler handler = new MyHandler(dialog, looper);
				Message message = new Message();
				handler.sendMessage(message);
			}
		};
		// dismiss leaves executor null, so it is rebuilt here to let show work again.
		if (executor == null
				|| (executor.isShutdown() && executor.isTerminated())) {
			executor = Executors.newSingleThreadScheduledExecutor();
		}
		executor.schedule(runner, duration, TimeUnit.MILLISECONDS);
	}

	public void dismiss() {
		if (executor != null) {
			executor.shutdownNow();
			this.dialog = null;
			executor = null;
		}
	}

	public void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}

	private static class MyHandler extends Handler {

		private Dialog dg;

		public MyHandler(Dialog dg, Looper looper) {
			super(looper);
			this.dg = dg;
		}

		@Override
		public void handleMessage(Message msg) {
			dg.show();
		}

	}

}
