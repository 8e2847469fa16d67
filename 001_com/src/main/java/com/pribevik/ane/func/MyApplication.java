/*
 * At process start, opens the "switch" preferences, syncs the feedback agent and installs Umeng
 * push handlers. Custom push messages are parsed as JSON on the main looper and filtered by a
 * per-category boolean in those preferences, where an absent key counts as enabled. Messages that
 * pass are shown as a status-bar notification that opens the app's launch activity. The static
 * editor writes to the same preferences, so changes made through it alter the filter; it is null
 * until onCreate runs. Clicking a notification that carries a custom action shows the raw payload
 * in a toast.
 */
package com.pribevik.ane.func;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.widget.Toast;

import com.umeng.fb.FeedbackAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends Application {

	private PushAgent mPushAgent;

	public static Boolean isLunchAndDinner = true;
	public static Boolean isSeries = true;
	public static Boolean isNew = true;
	private SharedPreferences sharedPreferences;
	public static SharedPreferences.Editor editor;

	public void onCreate() {

		super.onCreate();

		sharedPreferences = this.getSharedPreferences("switch",
				Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();

		FeedbackAgent fb = new FeedbackAgent(this);
		fb.sync();

		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.setDebugMode(false);

		UmengMessageHandler messageHandler = new UmengMessageHandler() {
			public void dealWithCustomMessage(final Context context,
					final UMessage msg) {
				// Processing is posted to the main looper, so it runs on the UI thread after
				// dealWithCustomMessage has returned.
				new Handler(getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						// 调用统计SDK
						UTrack.getInstance(getApplicationContext())
								.trackMsgClick(msg);

						// 获取json数据
						String text = null;
						String title = null;
						int senfId = 0;

						// A payload missing a key, or not JSON, posts no notification.
						try {
							JSONObject obj = new JSONObject(msg.custom);
							text = obj.getString("text");
							title = obj.getString("title");
							senfId = obj.getInt("sendType");

						} catch (JSONException e) {
							e.printStackTrace();
							return;
						}

						// The switch values are read again for each message, so turning a switch
						// off through the editor takes effect on the next push.
						sharedPreferences = getSharedPreferences("switch",
								Context.MODE_PRIVATE);

						// 推送开关控制，根据消息分类选择性推送
						switch (senfId) {
						// sendType 1 reads isLunchAndDinner, 2 reads isNew, 3 reads isSeries, 5
						// reads isUinonBattle, and 6 to 18 read custom1 to custom13 (customN where
						// N = sendType − 5). For example, sendType 9 reads custom4, and a stored
						// false drops the message. Any other sendType, such as 4 or 20, is always
						// shown.
						case 1:
							if (sharedPreferences.getBoolean("isLunchAndDinner",
									true) == false) {
								return;
							}
							break;
						case 2:
							if (sharedPreferences.getBoolean("isNew", true) == false) {
								return;
							}
							break;
						case 3:
							if (sharedPreferences
									.getBoolean("isSeries", true) == false) {
								return;
							}
							break;
						case 5:
							if (sharedPreferences.getBoolean("isUinonBattle",
									true) == false) {
								return;
							}
							break;
						case 6:
							if (sharedPreferences.getBoolean("custom1",
									true) == false) {
								return;
							}
							break;
						case 7:
							if (sharedPreferences.getBoolean("custom2",
									true) == false) {
								return;
							}
							break;
						case 8:
							if (sharedPreferences.getBoolean("custom3",
									true) == false) {
								return;
							}
							break;
						case 9:
							if (sharedPreferences.getBoolean("custom4",
									true) == false) {
								return;
							}
							break;
						case 10:
							if (sharedPreferences.getBoolean("custom5",
									true) == false) {
								return;
							}
							break;
						case 11:
							if (sharedPreferences.getBoolean("custom6",
									true) == false) {
								return;
							}
							break;
						case 12:
							if (sharedPreferences.getBoolean("custom7",
									true) == false) {
								return;
							}
							break;
						case 13:
							if (sharedPreferences.getBoolean("custom8",
									true) == false) {
								return;
							}
							break;
						case 14:
							if (sharedPreferences.getBoolean("custom9",
									true) == false) {
								return;
							}
							break;
						case 15:
							if (sharedPreferences.getBoolean("custom10",
									true) == false) {
								return;
							}
							break;
						case 16:
							if (sharedPreferences.getBoolean("custom11",
									true) == false) {
								return;
							}
							break;
						case 17:
							if (sharedPreferences.getBoolean("custom12",
									true) == false) {
								return;
							}
							break;
						case 18:
							if (sharedPreferences.getBoolean("custom13",
									true) == false) {
								return;
							}
							break;
						}

						// 在状态栏通知消息
						long when = System.currentTimeMillis();
						// The app's own icon is used as the small icon.
						int icon = context.getApplicationInfo().icon;
						// The ticker joins title and text with a colon. Both are present here
						// because getString throws on a missing key.
						Notification notification = new Notification(icon,
								title + ":" + text, when);
						// Tapping the notification starts the app's launch activity in a new task.
						Intent noticationIntent = context
								.getPackageManager()
								.getLaunchIntentForPackage(
										context.getPackageName());
						noticationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// Request code 0 and the same launch intent on every message mean all
						// these notifications share one PendingIntent.
						PendingIntent pIntent = PendingIntent.getActivity(
								context, 0, noticationIntent, 0);
						notification.contentIntent = pIntent;
						// The builder is rebuilt from the legacy notification so that title and
						// text appear as separate fields.
						notification = Notification.Builder.recoverBuilder(context, notification)
								.setContentTitle(title).setContentText(text)
								.setContentIntent(pIntent).build();
						// The flags are set after build so they land on the final object: the
						// notification disappears when tapped, and it uses the default vibration
						// and sound.
						notification.flags |= Notification.FLAG_AUTO_CANCEL;
						notification.defaults |= Notification.DEFAULT_VIBRATE;
						notification.defaults |= Notification.DEFAULT_SOUND;

						NotificationManager mNotificationManager = (NotificationManager) context
								.getSystemService(Context.NOTIFICATION_SERVICE);
						// The notification id is the sendType, so a second message of type 2
						// replaces a type-2 notification that is still showing.
						mNotificationManager.notify(senfId, notification);

					}
				});
			}
		};

		mPushAgent.setMessageHandler(messageHandler);

		UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
			@Override
			public void dealWithCustomAction(Context context, UMessage msg) {

				// The raw custom payload is shown unparsed for a long toast duration.
				Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
			}
		};

		mPushAgent.setNotificationClickHandler(notificationClickHandler);

	}
}
