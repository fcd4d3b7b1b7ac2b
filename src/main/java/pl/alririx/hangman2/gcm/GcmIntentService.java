/*
 * Turns incoming cloud messages about open online games into either a direct refresh of the
 * visible main activity or a status-bar notification. onHandleIntent runs on the IntentService
 * worker thread, filters by message type, hands the extras to handleMessage and then releases the
 * wake lock taken when the service was started. handleMessage parses the open-game count and
 * target user id, reads the "settings" preferences, mutes the sound for notifications that arrive
 * close together and, for a single game, loads a profile picture from a cached file or the
 * network. sendNotification builds the notification under one fixed id, and its tap target comes
 * from getMainActivityClass.
 */
package pl.alririx.hangman2.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import pl.alririx.hangman2.HangmanApplication;
import pl.alririx.hangman2.MainActivity;
import pl.alririx.hangman2.R;
import pl.alririx.hangman2.controller.net.ProfileImageLoader;
import pl.alririx.hangman2.facade.ScreenSizeHelper;

/**
 * IntentService queues intents and handles them one at a time on a worker thread, so the blocking
 * file and network reads in handleMessage do not run on the main thread.
 */
public class GcmIntentService extends IntentService {
    /**
     * Tag used on log messages.
     */
    private static final String TAG = "pl.alririx.hangman2.gcm.GcmIntentService";

    /**
     * Every notify() call uses this id, so a new notification replaces the one still on screen
     * instead of stacking.
     */
    private static final int NOTIFICATION_ID = 1;
    /**
     * Reassigned on every sendNotification call and used only there.
     */
    private NotificationManager mNotificationManager;

    /**
     * The system creates the service through this no-argument constructor; the name passed up
     * names the worker thread.
     */
    public GcmIntentService() {
        super("GcmIntentService");
    }
    
    /**
     * Keys read from the message extras, except NOTIFICATION_TIME, which is a key in the
     * "settings" preferences.
     */
    private static final String NUM_OPEN_GAMES = "num_open_games";
    private static final String USER_ID = "user_id";
    private static final String NAMES = "names";
    private static final String GAME_ID = "game_id";
    private static final String FACEBOOK_ID = "facebook_id";
    private static final String NAME = "name";
    private static final String PLAY_ID = "play_id";
    private static final String NOTIFICATION_TIME = "notificationTime";

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you
        // received in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // An empty bundle skips all handling, but the wake lock is still released below.
        if (!extras.isEmpty()) { // has effect of unparcelling Bundle
            /**
             * Filter messages based on message type. Since it is likely that
             * GCM will be extended in the future with new message types, just
             * ignore any message types you're not interested in, or that you
             * don't recognize.
             **/
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
                    .equals(messageType)) {
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
                    .equals(messageType)) {
                // A deleted-messages notice normally lacks the game keys, so handleMessage sees
                // count 0 and user -1: a visible app gets onlineGamesUpdated(-1, 0), and a hidden
                // app shows nothing because -1 never matches a logged-in id.
                handleMessage(extras);
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
                    .equals(messageType)) {
                handleMessage(extras);
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        completeWakefulIntent(intent);
    }

    /**
     * Protected so a subclass can route the release elsewhere; the static call ends the wake lock
     * that startWakefulService acquired for this intent.
     */
    protected void completeWakefulIntent(Intent intent) {
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Handles received messages: extracts and handles incoming data. Shows
     * notification to user after doing all processing if the app is in
     * background. If the app is visible then sends update request to main
     * Activity.
     * 
     * @param bundle
     *            extras of the received message
     */
    private void handleMessage(Bundle bundle) {
        Log.i(TAG, "Received: " + bundle.toString());
        // Stays 0 when the key is absent, empty or the literal text "null"; for example "3" gives
        // 3.
        int numOpenGames = 0;
        // Load number of open games.
        if (bundle.containsKey(NUM_OPEN_GAMES)) {
            String numOpenGamesString = bundle.getString(NUM_OPEN_GAMES);
            if (numOpenGamesString != null
                    && numOpenGamesString.length() > 0
                    && !numOpenGamesString.equals("null")) {
                numOpenGames = Integer.valueOf(numOpenGamesString);
            }
        }
        // -1 means no target user; it can never pass the check below, which also requires the
        // stored id to be at least 0.
        int notificationUserId = -1;
        String userIdString = bundle.getString(USER_ID);
        if (userIdString != null && userIdString.length() > 0
                && !userIdString.equals("null")) {
            notificationUserId = Integer.valueOf(userIdString);
        }

        // In the visible case no preferences are read and no notification is built; the activity
        // gets the raw user id and count.
        if (HangmanApplication.isActivityVisible()) {
            // The app is visible - request update in main Activity.
            final MainActivity mainActivity = HangmanApplication
                    .getMainActivity();
            mainActivity.onlineGamesUpdated(notificationUserId, numOpenGames);
        } else {
            // The app is NOT visible, show notification with support to
            // numOpenGames (1 or more)
            SharedPreferences settings = getSharedPreferences("settings",
                    MainActivity.MODE_PRIVATE);
            // Both switches default to true when the user never changed them.
            boolean notificationEnabled = settings.getBoolean(
                    "notificationEnabled", true);
            boolean notificationSoundEnabled = settings.getBoolean(
                    "notificationSoundEnabled", true);
            // -1 when nobody is stored as logged in, which blocks every notification at the check
            // below.
            int userId = settings.getInt("loggedInUserId", -1);
            String screenSizeString = settings.getString(
                    "screenSize", "");
            // Default used when no size is stored; only the play-id branch reads it, since the
            // Facebook branch overwrites it.
            ScreenSizeHelper.ScreenSize screenSize = ScreenSizeHelper.ScreenSize.LONG_1280;
            if (screenSizeString != null && screenSizeString.length() > 0) {
                screenSize = ScreenSizeHelper
                        .deserializeScreenSize(screenSizeString);
            }
            // Messages for another user, or arriving while logged out, are dropped silently.
            if (userId >= 0 && userId == notificationUserId) {
                // The notification is meant for the logged in user.
                // If another notification has been shown just recently,
                // the notification sound is skipped.
                long currentTime = new Date().getTime();
                long lastNotificationTime = settings.getLong(
                        NOTIFICATION_TIME, 0);
                // Within 4000 ms of the previous notification the sound is muted. Example: last at
                // 10000, now 12500, difference 2500, silent. With no stored time the default 0
                // makes the difference large, so the first one sounds.
                if ((currentTime - lastNotificationTime) < 4 * 1000) {
                    // Skip notification sound!
                    notificationSoundEnabled = false;
                }
                // Save last notification time.
                SharedPreferences.Editor settingsEditor = settings.edit();
                // The time is saved before the notificationEnabled check, so a message that shows
                // nothing still mutes sound for one arriving within 4 s.
                settingsEditor.putLong(NOTIFICATION_TIME, currentTime);
                // apply() updates the in-memory preferences at once and writes to disk
                // asynchronously.
                settingsEditor.apply();
                Log.i(TAG, "handleMessage(), notificationEnabled: "
                        + notificationEnabled + ", notificationSoundEnabled: "
                        + notificationSoundEnabled);
                if (notificationEnabled) {
                    Bundle intentBundle = new Bundle();
                    // Passed to the activity opened from the notification.
                    intentBundle.putInt("numOpenGames", numOpenGames);
                    Log.i(TAG, "handleMessage(), numOpenGames: " + numOpenGames);
                    // One game shows that player's name and picture, more than one shows the first
                    // name and a count, and 0 shows nothing.
                    if (numOpenGames == 1) {
                        String name = bundle.getString(NAME);
                        String gameId = bundle.getString(GAME_ID);
                        String facebookId = bundle.getString(FACEBOOK_ID);
                        String playId = bundle.getString(PLAY_ID);
                        intentBundle.putInt("gameId", Integer.valueOf(gameId));
                        Bitmap bitmap = null;
                        // A Facebook id takes precedence; the play id is tried only when the
                        // Facebook id is null or empty.
                        if (facebookId != null && facebookId.length() > 0) {
                            // Try the cached file first, otherwise download
                            // the image without caching it.
                            boolean loadSuccess = false;
                            // The Facebook picture always uses this fixed size for both the cache
                            // path and the download URL, whatever size is stored.
                            screenSize = ScreenSizeHelper.ScreenSize.LONG_1280;
                            String cacheFilePath = ProfileImageLoader
                                    .getCacheFilePath(facebookId, screenSize);
                            // Cached pictures live under the app's internal files directory, at
                            // the relative path the loader computes.
                            String filename = getApplicationContext()
                                    .getFilesDir().getAbsolutePath()
                                    + "/" + cacheFilePath;
                            // The image is read whole, from the file or the network. Until then
                            // the array holds 30 * 1024 = 30720 zero bytes, which decode to null.
                            byte[] byteArray = new byte[30 * 1024];
                            File file = new File(filename);
                            FileInputStream fis = null;
                            try {
                                // A missing cache file only logs, leaving fis null so the download
                                // below is tried.
                                fis = new FileInputStream(file);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                            if (fis != null) {
                                try {
                                    byteArray = readAll(fis);
                                    fis.close();
                                    // Set only after the whole file was read and closed, so a read
                                    // error also falls through to the download.
                                    loadSuccess = true;
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            URL url = null;
                            if (!loadSuccess) {
                                HttpURLConnection connection = null;
                                try {
                                    try {
                                        url = new URL(ProfileImageLoader
                                                .getFacebookURL(facebookId,
                                                        screenSize));
                                        connection = (HttpURLConnection) url
                                                .openConnection();
                                        InputStream in = new BufferedInputStream(
                                                connection.getInputStream());
                                        // If the connection or read throws, byteArray keeps its
                                        // previous content and the decode below yields no picture.
                                        byteArray = readAll(in);
                                        in.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                } finally {
                                    // Runs even after an IOException, releasing the connection on
                                    // every path.
                                    if (connection != null) {
                                        connection.disconnect();
                                    }
                                }
                            }
                            // decodeByteArray returns null for data it cannot decode, and
                            // sendNotification then leaves out the large icon.
                            bitmap = BitmapFactory.decodeByteArray(byteArray,
                                    0, byteArray.length);
                        } else if (playId != null && playId.length() > 0) {
                            // The play-id picture comes only from the cache; with no readable file
                            // the bitmap stays null.
                            boolean loadSuccess = false;
                            String cacheFilePath = ProfileImageLoader
                                    .getCacheFilePath(playId, screenSize);
                            String filename = getApplicationContext()
                                    .getFilesDir().getAbsolutePath()
                                    + "/" + cacheFilePath;
                            byte[] byteArray = new byte[30 * 1024];
                            File file = new File(filename);
                            FileInputStream fis = null;
                            try {
                                fis = new FileInputStream(file);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                            if (fis != null) {
                                try {
                                    byteArray = readAll(fis);
                                    fis.close();
                                    loadSuccess = true;
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (loadSuccess) {
                                bitmap = BitmapFactory.decodeByteArray(
                                        byteArray, 0, byteArray.length);
                            }
                        }
                        Log.i(TAG, "loadImage().onSuccess(), bitmap: " + bitmap);
                        // Title is the app name; the one-user string gets the sender's name; no
                        // content info is passed.
                        sendNotification(getApplicationContext().getString(
                                R.string.app_name), String.format(
                                getResources().getString(
                                R.string.notification_one_user), name), null,
                                bitmap, intentBundle, notificationSoundEnabled);
                    } else if (numOpenGames > 1) {
                        String namesString = bundle.getString(NAMES);
                        Log.i(TAG, "namesString: " + namesString);
                        // Only the first comma-separated name is shown. Example: "A,B,C" with
                        // count 3 gives name "A" and numOthers 2.
                        String[] namesArr = namesString.split(",");
                        String name = namesArr[0];
                        Log.i(TAG, "name: " + name);
                        // numOthers picks the plural form and fills the second format argument
                        // next to the name.
                        int numOthers = numOpenGames - 1;
                        // The total count goes in as content info and no large icon is set.
                        sendNotification(getApplicationContext().getString(
                                R.string.app_name),
                                String.format(
                                        getResources().getQuantityString(
                                                R.plurals.notification_multiple_users, numOthers),
                                        name, numOthers),
                                String.valueOf(numOpenGames), null, intentBundle,
                                notificationSoundEnabled);
                    }
                }
            }
        }
    }

    private void sendNotification(String title, String msg, String contentInfo,
            Bitmap largeIcon, Bundle intentBundle,
            boolean enableSound) {
        // Looked up on every call rather than cached across messages.
        mNotificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // The target class comes from getMainActivityClass, so the tap opens whatever activity
        // that method returns.
        Intent intent = new Intent(this, getMainActivityClass());
        // With request code 0 and FLAG_UPDATE_CURRENT, every notification shares one
        // PendingIntent, and its extras are replaced with the newest bundle.
        intent.putExtras(intentBundle);
        // Update the extras of an already existing pending intent.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // BigTextStyle lets a long message expand; DEFAULT_LIGHTS covers only the light, so sound
        // is decided separately below.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                this).setSmallIcon(R.drawable.notifications_icon)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setContentText(msg).setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_LIGHTS);
        Uri defaultSoundUri = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Sound is added only when allowed by settings and throttling and when the device reports
        // a default notification sound.
        if (enableSound && defaultSoundUri != null) {
            mBuilder.setSound(defaultSoundUri);
        }
        // Set only on the multi-game path, where it holds the total count.
        if (contentInfo != null && contentInfo.length() > 0) {
            mBuilder.setContentInfo(contentInfo);
        }
        if (largeIcon != null) {
            mBuilder.setLargeIcon(largeIcon);
        }
        mBuilder.setContentIntent(contentIntent);
        // Make sure notification is canceled after opening it!
        mBuilder.setAutoCancel(true);

        // Replaces any notification already shown under the same id.
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    /**
     * Returns class of main activity, should be overriden by subclass,
     *
     * @return The class
     */
    protected Class getMainActivityClass() {
        // This should get overriden!
        return null;
    }

    /**
     * Reads the stream to its end: one read call may return only a part of it.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        // Collects chunks of at most 4096 bytes until read() returns -1; an empty stream gives an
        // empty array. The caller closes the stream.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int count; (count = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, count);
        }
        return bytes.toByteArray();
    }
}
