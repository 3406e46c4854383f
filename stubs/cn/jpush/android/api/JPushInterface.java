package cn.jpush.android.api;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.jpush.android.data.JPushLocalNotification;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Replacement for JPush's local notifications: one alarm an id on Android's AlarmManager, and the
 * Alarm receiver shows its message through NotificationManager when it goes off.
 */
public class JPushInterface {
	private static final String PREFS = "jpush_local";
	private static final String IDS = "ids";

	public static void addLocalNotification(Context context, JPushLocalNotification notification) {
		long id = notification.getNotificationId();
		Intent intent = new Intent(context, Alarm.class).putExtra("id", id).putExtra("content", notification.getContent());
		context.getSystemService(AlarmManager.class).set(AlarmManager.RTC_WAKEUP, notification.getBroadcastTime(), pending(context, id, intent));
		keep(context, id, true);
		Log.i("JPushInterface", "add " + id + " at " + new Date(notification.getBroadcastTime()) + " " + notification.getContent());
	}

	public static void removeLocalNotification(Context context, long id) {
		context.getSystemService(AlarmManager.class).cancel(pending(context, id, new Intent(context, Alarm.class)));
		keep(context, id, false);
		Log.i("JPushInterface", "remove " + id);
	}

	public static void clearLocalNotifications(Context context) {
		for (String id : ids(context)) {
			removeLocalNotification(context, Long.parseLong(id));
		}
	}

	private static Set<String> ids(Context context) {
		return new HashSet<>(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getStringSet(IDS, new HashSet<>()));
	}

	/** Keeps the ids added, so that clear can cancel each. */
	private static void keep(Context context, long id, boolean added) {
		Set<String> ids = ids(context);
		if (added) {
			ids.add(String.valueOf(id));
		} else {
			ids.remove(String.valueOf(id));
		}
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putStringSet(IDS, ids).commit();
	}

	private static PendingIntent pending(Context context, long id, Intent intent) {
		return PendingIntent.getBroadcast(context, (int) id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	/** Shows an alarm's message as a notification. */
	public static class Alarm extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			NotificationManager manager = context.getSystemService(NotificationManager.class);
			manager.createNotificationChannel(new NotificationChannel(PREFS, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
			Notification notification = new Notification.Builder(context, PREFS)
					.setSmallIcon(android.R.drawable.ic_dialog_info)
					.setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
					.setContentText(intent.getStringExtra("content"))
					.setAutoCancel(true)
					.build();
			manager.notify((int) intent.getLongExtra("id", 0), notification);
		}
	}
}
