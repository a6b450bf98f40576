package pe.jalvedex.movil.receiver;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import pe.jalvedex.movil.service.GcmIntentService;

/**
 * Receives each push message and hands it to GcmIntentService, holding a wake lock until the
 * service calls completeWakefulIntent.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// An explicit component sends the intent, with its extras unchanged, only to
		// GcmIntentService in this package.
		ComponentName comp = new ComponentName(context.getPackageName(),
				GcmIntentService.class.getName());
		// Takes a wake lock that stays held until the service calls completeWakefulIntent with
		// this intent.
		startWakefulService(context, intent.setComponent(comp));
	}
}
