/*
 * Accepts broadcasts and ignores them, since onReceive has an empty body.
 */
package com.brivivan.wzldth.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MmsReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
