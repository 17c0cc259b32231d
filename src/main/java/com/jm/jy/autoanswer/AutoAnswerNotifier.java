/*
 * Keeps the system NotificationManager taken from the given context and can cancel this app's
 * notification posted under the fixed id.
 */
package com.jm.jy.autoanswer;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

public class AutoAnswerNotifier {

	/**
	 * A cancel call removes only a notification this app posted under this same id.
	 */
	private static final int NOTIFICATION_ID = 1;

	private NotificationManager	mNotificationManager;
	private Context mContext;
	private SharedPreferences mSharedPreferences;

	public AutoAnswerNotifier(Context context) {
		this.mContext = context;
		this.mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void updateNotification() {
	}

	private void disableNotification() {
		mNotificationManager.cancel(NOTIFICATION_ID);
	}
}
