/*
 * Sends a business request result to the activity on top of the KJActivityStack if it implements
 * IAsyncOptResult; otherwise it only writes a debug line. Success passes the request type and
 * result string, and failure passes the type, an error number and a message.
 */
package com.h3c.shome.app.common;

import com.h3c.shome.app.business.BusinessRequestType;
import com.h3c.shome.app.business.device.IAsyncOptResult;

import org.kymjs.kjframe.ui.KJActivityStack;
import org.kymjs.kjframe.utils.KJLoger;

public class BusinessUtils {
	
	public static void notifyUiSuccess(BusinessRequestType brt, String t) {
		// The top activity is fetched again for each check, the log and the call, so each read
		// sees the stack's current top.
		if (KJActivityStack.create().topActivity() != null
				&& KJActivityStack.create().topActivity() instanceof IAsyncOptResult) {
			KJLoger.debug("--------notifyUiSuccess " + KJActivityStack.create().topActivity());
			((IAsyncOptResult) KJActivityStack.create().topActivity()).success(
					brt, t);
		} else {
			KJLoger.debug("--------notifyUiSuccess failed : top is null or is not IAsyncOptResult");
		}
	}
	
	public static void notifyUiFailed(BusinessRequestType brt, int errorNo, String strMsg) {
		if (KJActivityStack.create().topActivity() != null
				&& KJActivityStack.create().topActivity() instanceof IAsyncOptResult) {
			KJLoger.debug("--------notifyUiFailed " + KJActivityStack.create().topActivity());
			((IAsyncOptResult) KJActivityStack.create().topActivity()).failed(
					brt, errorNo, strMsg);
		} else {
			KJLoger.debug("--------notifyUiFailed failed : top is null or is not IAsyncOptResult");
		}
	}
}
