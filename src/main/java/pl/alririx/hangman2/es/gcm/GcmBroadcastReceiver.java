/*
 * Points the inherited receiver at this package's GcmIntentService instead of the base service.
 */
package pl.alririx.hangman2.es.gcm;

public class GcmBroadcastReceiver extends pl.alririx.hangman2.gcm.GcmBroadcastReceiver {

    @Override
    public Class getGcmIntentServiceClass() {
        return GcmIntentService.class;
    }
}
