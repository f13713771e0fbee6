/*
 * Shows one download notification with a progress bar and updates it in place under a fixed id.
 * createNotification must come first, because it makes the builder that the other methods reuse.
 * completed and failed remove the bar and clear the ongoing flag, so the notice can be dismissed.
 */
package lanvotix.audio.ency.Helpers.data;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import lanvotix.audio.ency.R;

public class NotificationHelper {
	// PlayerActivity's notice has id 1
	private static final int NOTIFICATION_ID = 2;
	private Context mContext;
	private NotificationManager mNotificationManager;
	private Notification.Builder mBuilder;
	/**
	 * -1 matches no real percentage, so the progressUpdate(0) inside createNotification always
	 * posts.
	 */
	private int mPercent = -1;

	public NotificationHelper(Context context) {
		mContext = context;
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void createNotification() {
		mPercent = -1;
		mBuilder = new Notification.Builder(mContext)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle("تحميل المادة الصوتية")
				.setOngoing(true);
		progressUpdate(0);
	}

	public void progressUpdate(int percent) {
		// the task reports every kilobyte; notify only when the percentage changes
		if (percent == mPercent) return;
		mPercent = percent;
		mBuilder.setContentText("جاري التحميل..." + percent + "%").setProgress(100, percent, false);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}

	public void completed() {
		// setProgress(0, 0, false) removes the progress bar from the notice.
		mBuilder.setContentText("تم التحميل").setProgress(0, 0, false).setOngoing(false);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}

	public void failed() {
		mBuilder.setContentText("فشل التحميل").setProgress(0, 0, false).setOngoing(false);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}
}
