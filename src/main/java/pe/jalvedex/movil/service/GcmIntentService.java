/*
 * Handles incoming cloud messages on the IntentService worker thread. For messages whose goto
 * extra is tickets, it fetches the user's tickets and then posts a high-priority notification that
 * opens InitActivity. The intent arrives from GcmBroadcastReceiver holding a wake lock, and every
 * branch, errors included, ends by calling completeWakefulIntent to release it. Title and message
 * come from the message extras and are passed unchanged to sendNotification, which drops the
 * notification when either is blank.
 */
package pe.jalvedex.movil.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.brisalin.R;
import com.brisalin.manager.PreferencesManager;
import com.brisalin.user.UserController;
import com.brisalin.user.activity.InitActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONObject;

import pe.jalvedex.common.data.service.error.PapayaError;
import pe.jalvedex.movil.Configuracion;
import pe.jalvedex.movil.receiver.GcmBroadcastReceiver;

public class GcmIntentService extends IntentService {

	public static final int NOTIFICATION_ID = 1;
	public static final int GOTO_INIT = 0;
	public static final int GOTO_TICKETS = 1;
	public static final int GOTO_MOVIE_DETAIL = 2;
	static final String TAG = "PAPAYA";
	Configuracion config;
	private NotificationManager mNotificationManager;
	
	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		try {
			Bundle extras = intent.getExtras();
			GoogleCloudMessaging gcm = GoogleCloudMessaging
					.getInstance(this);
			// The application object is cast to Configuracion to reach the header bean sent with
			// the tickets request.
			config = (Configuracion) getApplicationContext();
			String messageType = gcm.getMessageType(intent);

			if (!extras.isEmpty()) { // has effect of unparcelling Bundle
				if(GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)){
					final String message = extras.getString("message");
					final String title = extras.getString("title");

					// A missing, null or all-whitespace goto extra ends processing with no
					// notification, and a goto other than tickets, in any letter case, ends the
					// same way below.
					if(extras.containsKey("goto") && extras.getString("goto")!=null && !extras.getString("goto").trim().equals("")){

						final String gotoDetail = extras.getString("goto");

						if(gotoDetail.equalsIgnoreCase("tickets")){
							Log.i(TAG, "En tickets!!!");
							String token = PreferencesManager.getToken();
							// With no saved token nothing is loaded or shown, and the wake lock
							// taken by the receiver is released.
							if(token == null){
								GcmBroadcastReceiver.completeWakefulIntent(intent);
								return;
							}
							// The notification is sent only once the tickets call succeeds; on
							// error nothing is shown and the wake lock is released.
							UserController.getInstance().getTickets(this, config.getHeaderBean(), token, new UserController.GetTicketsListener() {
								@Override
								public void startGetTickets() {
								}

								@Override
								public void onGetTicketsComplete(JSONObject json) {
									try{
										// The json response is not passed on, so the notification
										// carries only the title, message and goto value.
										sendNotification(title, message,NOTIFICATION_ID,null, gotoDetail);
										GcmBroadcastReceiver.completeWakefulIntent(intent);
									}catch (Exception e){
										Log.e(TAG,"ERROR--> "+e.getMessage());
										GcmBroadcastReceiver.completeWakefulIntent(intent);
									}
								}

								@Override
								public void onGetTicketsError(PapayaError error) {
									Log.e(TAG,"ERROR--> "+error.getMessage());
									GcmBroadcastReceiver.completeWakefulIntent(intent);
								}
							});
						}else{
							GcmBroadcastReceiver.completeWakefulIntent(intent);
						}

					}else{
						GcmBroadcastReceiver.completeWakefulIntent(intent);
					}
				}else{
					GcmBroadcastReceiver.completeWakefulIntent(intent);
				}
			}else{
				GcmBroadcastReceiver.completeWakefulIntent(intent);
			}
		} catch (Exception e){
			Log.e(TAG,"exc--> "+e.getMessage());
			GcmBroadcastReceiver.completeWakefulIntent(intent);
		}
	}

	private void sendNotification(String title, String mensaje, int code, JSONObject json, String gotoDetail) {

		Log.i(TAG, "Se enviará la notificación");
		// Blank checks trim first, so a title of three spaces counts as empty and nothing is
		// posted.
		if(title==null || title.trim().equals("")){
			return;
		}
		if(mensaje==null || mensaje.trim().equals("")){
			return;
		}


		mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);


        // The analytics event is sent before the notification is built, so it is recorded even if
        // building or posting fails afterwards.
        Tracker tracker = ((Configuracion)getApplicationContext()).getTracker();
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("ui_action")
                .setAction("button_press")
                .setLabel("Skip_banner")
                .build());

		Intent notificationIntent = new Intent(this, InitActivity.class);
		notificationIntent.putExtra("fromPush", true);
		notificationIntent.putExtra("gotoDetail",gotoDetail);

		// Adding InitActivity's parent stack gives the opened screen a back stack built from its
		// declared parents.
		stackBuilder.addParentStack(InitActivity.class);
		stackBuilder.addNextIntent(notificationIntent);

		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent, replacing its extras
		// with those of the latest push.
		PendingIntent contentIntent = stackBuilder.getPendingIntent(
				0,
				PendingIntent.FLAG_UPDATE_CURRENT
				);
		
		Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		// The vibration pattern waits 300 ms, vibrates 500, pauses 300 and vibrates 800, and the
		// light blinks 3000 ms on and 3000 ms off.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this)
		.setSmallIcon(R.drawable.icons)
        .setContentTitle(title)
        .setStyle(new NotificationCompat.BigTextStyle()
        .bigText(mensaje))
        .setContentText(mensaje)
        .setContentIntent(contentIntent)
        .setPriority(Notification.PRIORITY_HIGH)
        .setVibrate(new long[] {300, 500, 300, 800 })
        .setLights(this.getResources().getColor(R.color.papaya), 3000, 3000)
        .setSound(sound)
        .setAutoCancel(true)
        .setContentText(mensaje);
		// The fixed NOTIFICATION_ID makes each new push replace the previous notification instead
		// of stacking.
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}
}
