package pl.alririx.hangman2.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Manages GCM registration. The registration ID is stored in private preferences together with the
 * app version code it was obtained under. The app registers again when the ID is missing or the
 * version has changed.
 */
public class GcmManager {
    /**
     * Tag used on log messages.
     */
    private static final String TAG = "pl.alririx.hangman2.gcm.GcmManager";

    /**
     * Called on the main thread after every background registration attempt. On an IOException the
     * ID it receives is whatever registrationId held before, which is empty when registration was
     * triggered by checkPlayServices.
     */
    public interface GcmManagerListener {
        public void onRegistrationReceived(String regId);
    }

    // GCM shared preferences.
    private static final String GCM_SHARED_PREFERENCES = "GCM_sharedPreferences";
    private static final String APPLICATION_VERSION = "applicationVersion";
    private static final String REGISTRATION_ID = "registrationId";

    private final Context context;
    private final String senderId;
    private final GcmManagerListener listener;

    private GoogleCloudMessaging gcm;
    private String registrationId;

    public GcmManager(Context context, String senderId,
            GcmManagerListener listener) {
        this.context = context;
        this.senderId = senderId;
        this.listener = listener;
    }

    /**
     * Checks the device to make sure it has Google Play Services available.
     * If it has, loads the stored registration ID or registers in background.
     *
     * @return true if Google Play Services are available
     */
    public boolean checkPlayServices() {
        final Context context = getContext();
        int resultCode = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(context);
        if (resultCode == ConnectionResult.SUCCESS) {
            // If there is Google Play services, GCM is supported and the app
            // can proceed to register with GCM
            gcm = GoogleCloudMessaging.getInstance(context);
            registrationId = getRegistrationId(context);

            // An empty ID means none was stored or it belongs to another app version. The method
            // still returns true while registration runs in the background.
            if (registrationId.length() == 0) {
                registerInBackground();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Gets the current registration ID for application on GCM service.
     * <p>
     * If result is empty, the registration ID is not found or is not valid
     * anymore.
     */
    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        // Get registration ID from shared preferences.
        String registrationId = prefs
                .getString(REGISTRATION_ID, "");
        // If there is no registration ID, the app isn't registered.
        // Return "" and the app's registerInBackground() method will be called.
        if (registrationId.length() == 0) {
            Log.i(TAG, "Registration not found.");
            return "";
        }
        // Check if app was updated, if so it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs
                .getInt(APPLICATION_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * Registers the application with GCM servers asynchronously.
     * <p>
     * Stores the registration ID and the app versionCode in the application's
     * shared preferences.
     */
    private void registerInBackground() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg;
                final Context context = getContext();
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    // A blocking network call, which is why it runs in doInBackground.
                    registrationId = gcm.register(senderId);
                    msg = "Device registered, registration ID=" + registrationId;
                    sendRegistrationIdToBackend();
                    // Stored only after register succeeds. An IOException leaves the preferences
                    // untouched, so the next checkPlayServices call tries again.
                    storeRegistrationId(context, registrationId);
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                Log.i(TAG, "registerInBackground().onPostExecute(), msg: " + msg);
                // Invoked even when registration failed.
                listener.onRegistrationReceived(registrationId);
            }
        }.execute(null, null, null);
    }

    /**
     * @return Application's {@code SharedPreferences}.
     */
    private SharedPreferences getGCMPreferences(Context context) {
        // The registration ID is persisted in shared preferences.
        return getContext().getSharedPreferences(
                GCM_SHARED_PREFERENCES,
                Context.MODE_PRIVATE);
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            // This value is saved with the ID and compared on later reads, so any versionCode
            // change forces re-registration.
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Hook for sending the registration ID to a server; currently does
     * nothing.
     */
    private void sendRegistrationIdToBackend() {
    }

    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     * 
     * @param context
     *            application's context.
     * @param regId
     *            registration ID
     */
    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        Log.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(REGISTRATION_ID, regId);
        editor.putInt(APPLICATION_VERSION, appVersion);
        // commit writes synchronously, which is acceptable here because it runs on the background
        // thread.
        editor.commit();
    }

    /**
     * @return the context
     */
    public Context getContext() {
        return context;
    }

    /**
     * @return the registrationId
     */
    public String getRegistrationId() {
        return registrationId;
    }

}
