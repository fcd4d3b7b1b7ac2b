package pl.alririx.hangman2.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

/**
 * Hands every received intent to the service class that a subclass returns from
 * getGcmIntentServiceClass(). The wake lock taken here is held until the service calls
 * completeWakefulIntent.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
    /**
     * Tag used on log messages.
     */
    private static final String TAG = "pl.alririx.hangman2.gcm.GcmBroadcastReceiver";
    
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive(), intent: " + intent);
        // Explicitly specify the service class that will handle the intent.
        ComponentName comp = new ComponentName(context.getPackageName(),
                getGcmIntentServiceClass().getName());
        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, (intent.setComponent(comp)));
        // Marks the broadcast as handled for ordered-broadcast senders.
        setResultCode(Activity.RESULT_OK);
    }

    /**
     * Class that corresponds to GcmIntentService subclass that is - obviously
     * - subclass of GcmIntentService and gets launched by
     * GcmBroadcastReceiver's onReceive() method.
     * 
     * @return The service class
     */
    public Class getGcmIntentServiceClass() {
        // This should get overridden by subclass.
        return null;
    }

}
