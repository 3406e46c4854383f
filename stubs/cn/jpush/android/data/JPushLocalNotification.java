package cn.jpush.android.data;

import java.util.Calendar;

/** Replacement for JPush's local notification: a message, an id and a local time (month 1 to 12). */
public class JPushLocalNotification {
	private long broadcastTime;
	private String content;
	private long notificationId;

	public void setBroadcastTime(int year, int month, int day, int hour, int minute, int second) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month - 1, day, hour, minute, second);
		broadcastTime = calendar.getTimeInMillis();
	}

	public long getBroadcastTime() {
		return broadcastTime;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public void setNotificationId(long notificationId) {
		this.notificationId = notificationId;
	}

	public long getNotificationId() {
		return notificationId;
	}
}
