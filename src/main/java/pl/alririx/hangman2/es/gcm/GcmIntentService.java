/*
 * Ties the inherited service to MainActivityES and releases wakeful intents through the static
 * method reached via this package's receiver subclass.
 */
package pl.alririx.hangman2.es.gcm;

import android.content.Intent;

import pl.alririx.hangman2.es.MainActivityES;

public class GcmIntentService extends pl.alririx.hangman2.gcm.GcmIntentService {

    @Override
    protected Class getMainActivityClass() {
        return MainActivityES.class;
    }

    @Override
    protected void completeWakefulIntent(Intent intent) {
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
}
