/*
 * Shows a toast only when SystemConfig.ENABLE_DEBUG_TOAST is 1 and both context and msg are
 * non-null, so callers need not check either one.
 */
package com.zendavel.qsyncpro.common;

import android.content.Context;
import android.widget.Toast;

public class ConfigDebugToast {
	public static void show(Context context,String msg,int length)
	{
		if((SystemConfig.ENABLE_DEBUG_TOAST==1) && (context != null) && (msg != null))
			Toast.makeText(context, msg,length).show();
	}
}
