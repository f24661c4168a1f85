/*
 * Builds a dialog from a layout resource: centred, four fifths of the screen wide, height wrapping
 * its content, with no padding on the decor view. Flags decide whether the title bar is dropped,
 * whether an outside touch cancels, and whether it can be cancelled at all.
 */
package com.h3c.shome.app.common;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import com.h3c.shome.app.ui.AppContext;

public class CommonDialog extends Dialog {

	public Context context;
	public final int dialogWidth;

	public CommonDialog(Context cn, boolean hasTitle, int whichLayout,
			boolean outCancel, boolean canCancel) {
		super(cn);
		// Multiplying first keeps precision: a screenWidth of 1080 gives 864.
		dialogWidth = AppContext.screenWidth * 4 / 5;
		context = cn;
		if (!hasTitle) {
			// This must run before setContentView, as Android requires.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		setContentView(whichLayout);
		final LayoutParams params = getWindow().getAttributes();
		params.gravity = Gravity.CENTER;
		params.width = dialogWidth;
		params.height = LayoutParams.WRAP_CONTENT;
		getWindow().getDecorView().setPadding(0, 0, 0, 0);
		getWindow().setAttributes(params);
		if (outCancel) {
			setCanceledOnTouchOutside(true);
		} else {
			setCanceledOnTouchOutside(false);
		}
		if (!canCancel) {
			setCancelable(false);
		}
	}

}
