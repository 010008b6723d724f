/*
 * Shows content as a short toast, using a fixed fallback message when content is null.
 */
package com.valtalio.terminal.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
	public static void show(Context context, String content) {
		Toast toast = Toast.makeText(context, content == null ? "未知消息" : content, Toast.LENGTH_SHORT);
		toast.show();
	}
}
