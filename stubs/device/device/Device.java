package device;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.Disableable;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

import gameserver.GameServer;
import pl.alririx.hangman2.es.MainActivityES;
import pl.alririx.hangman2.es.gcm.GcmIntentService;
import pl.alririx.hangman2.view.component.NumericSymbolDrawable;
import pl.alririx.hangman2.view.component.ResizeWithNumberButton;
import pl.alririx.hangman2.view.popUp.PopUp;
import pl.alririx.hangman2.view.screen.Screen;

import static org.robolectric.Shadows.shadowOf;

/**
 * Device stand-in: plays the phone that runs the game under Robolectric. It launches
 * MainActivityES, gives libGDX a GL that draws nothing (textures still decode for real), drives the
 * frames that a GL thread would, turns taps, keys and text into Android input events, delivers
 * push messages, starts the game server stand-in, and reports what the app shows and what it does
 * outside the game view. The display's qualifiers come from the setting device.qualifiers (a
 * 640x1066 phone by default).
 */
public class Device {
    private static final float FRAME_TIME = 1 / 30f;
    private static GameServer server;
    private static Application serverApplication;
    // What has been reported in this run, kept across the activities that the app launches.
    private static int logsShown;
    private static final List<Object> seen = new ArrayList<Object>();

    private final ActivityController<MainActivityES> controller;
    private final AndroidGraphics graphics;
    private final GL10 gl10;
    private final Field lastFrameTime;
    private final Application application;
    private boolean closed;
    private boolean inBackground;

    private Device(Intent intent) throws Exception {
        // Each test gets a fresh game server stand-in, reached through the JVM's HTTP proxy; a
        // relaunch within the same test (as from a notification) finds the same server.
        if (server == null || serverApplication != RuntimeEnvironment.getApplication()) {
            if (server != null) {
                server.stop();
            }
            server = GameServer.start();
            serverApplication = RuntimeEnvironment.getApplication();
            logsShown = ShadowLog.getLogs().size();
            seen.clear();
        }
        server.pointClientAt();
        RuntimeEnvironment.setQualifiers(System.getProperty("device.qualifiers", "w320dp-h533dp-xhdpi"));
        application = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildActivity(MainActivityES.class, intent).setup();
        idle();
        AndroidFragmentApplication fragment = (AndroidFragmentApplication) controller.get()
                .getSupportFragmentManager().findFragmentById(android.R.id.content);
        graphics = (AndroidGraphics) fragment.getGraphics();
        lastFrameTime = AndroidGraphics.class.getDeclaredField("lastFrameTime");
        lastFrameTime.setAccessible(true);
        gl10 = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[]{GL10.class}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                return method.getName().equals("glGetString") ? ((Integer) args[0] == GL10.GL_VERSION ? "OpenGL ES 2.0" : "") : null;
            }
        });
        GL20 gl20 = newGL20();
        graphics.setGL20(gl20);
        Gdx.gl = gl20;
        Gdx.gl20 = gl20;
        graphics.onSurfaceCreated(gl10, null);
        graphics.onSurfaceChanged(gl10, getWidth(), getHeight());
    }

    /**
     * Launches the game as the launcher does.
     */
    public static Device start() throws Exception {
        return start(new Intent(Intent.ACTION_MAIN));
    }

    /**
     * Launches the game with the given intent, as a notification does.
     */
    public static Device start(Intent intent) throws Exception {
        intent.setClassName(RuntimeEnvironment.getApplication(), MainActivityES.class.getName());
        return new Device(intent);
    }

    /**
     * A GL that draws nothing: new ids from glGen and glCreate, shaders and programs that compile
     * and link, empty strings and zeros otherwise.
     */
    private static GL20 newGL20() {
        final int[] lastId = {0};
        return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class[]{GL20.class}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                String name = method.getName();
                Class<?> type = method.getReturnType();
                if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
                    ((IntBuffer) args[2]).put(0, 1);
                } else if (name.startsWith("glGen") || name.startsWith("glCreate")) {
                    if (type == int.class) {
                        return ++lastId[0];
                    }
                    IntBuffer ids = (IntBuffer) args[1];
                    for (int i = 0, n = (Integer) args[0]; i < n; i++) {
                        ids.put(ids.position() + i, ++lastId[0]);
                    }
                }
                return type == String.class ? "" : type == int.class ? 0 : type == float.class ? 0f : type == boolean.class ? false : null;
            }
        });
    }

    public GameServer getServer() {
        return server;
    }

    public MainActivityES getActivity() {
        return controller.get();
    }

    public int getWidth() {
        return application.getResources().getDisplayMetrics().widthPixels;
    }

    public int getHeight() {
        return application.getResources().getDisplayMetrics().heightPixels;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * One frame of 1/30 s of game time, with the main thread's posted work before and after it.
     */
    public void frame() {
        SystemClock.sleep((long) (FRAME_TIME * 1000));
        idle();
        if (!closed) {
            try {
                lastFrameTime.setLong(graphics, System.nanoTime() - (long) (FRAME_TIME * 1e9));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            graphics.onDrawFrame(gl10);
            idle();
        }
        if (!closed && getActivity().isFinishing()) {
            close();
        }
        if (!closed) {
            answerCoveringScreens();
        }
    }

    /**
     * Another app's screen started for a result (the account chooser) covers the game: the game
     * pauses, gets the answer that screen prepared (its extra "resultCode"; none means the user
     * backed out) and resumes.
     */
    private void answerCoveringScreens() {
        ShadowActivity.IntentForResult request;
        while ((request = shadowOf(getActivity()).getNextStartedActivityForResult()) != null) {
            ackRenderer("pause");
            controller.pause();
            shadowOf(getActivity()).receiveResult(request.intent,
                    request.intent.getIntExtra("resultCode", android.app.Activity.RESULT_CANCELED), null);
            controller.resume();
            idle();
        }
    }

    /**
     * Draws frames for the given game time; the other threads (network, loading) get real time too.
     */
    public void waitSeconds(float seconds) {
        for (int i = 0, n = Math.max(1, (int) (seconds / FRAME_TIME)); i < n; i++) {
            frame();
            sleep(5);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Draws frames until the screen shows the given text (or region name), for at most the given
     * real time. Returns whether it came.
     */
    public boolean waitFor(String text, float seconds) {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (System.currentTimeMillis() < end) {
            frame();
            if (find(text) != null) {
                return true;
            }
            sleep(10);
        }
        return false;
    }

    public void tap(float x, float y) {
        View view = graphics.getView();
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        waitSeconds(0.1f);
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, x, y, 0));
        waitSeconds(0.2f);
    }

    /**
     * Taps the middle of the first visible actor that shows the given text or region name.
     */
    public void tap(String text) {
        Item item = find(text);
        if (item == null) {
            throw new AssertionError("Not on the screen: " + text + "\n" + screen());
        }
        tap(item.left + item.width / 2, item.top + item.height / 2);
    }

    public void back() {
        key(KeyEvent.KEYCODE_BACK);
    }

    private void key(int keyCode) {
        View view = graphics.getView();
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        waitSeconds(0.1f);
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        waitSeconds(0.2f);
    }

    /**
     * Types the text into the focused text field, as a soft keyboard does.
     */
    public void type(String text) {
        graphics.getView().dispatchKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), text, KeyCharacterMap.VIRTUAL_KEYBOARD, 0));
        waitSeconds(0.2f);
    }

    /**
     * Delivers a GCM message with these extras to the app's receiver, then runs the service that
     * the receiver starts, as the push service would.
     */
    public void push(Map<String, String> extras) throws Exception {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
        message.addCategory(application.getPackageName());
        for (Map.Entry<String, String> extra : extras.entrySet()) {
            message.putExtra(extra.getKey(), extra.getValue());
        }
        application.sendOrderedBroadcast(message, null);
        idle();
        Intent service;
        while ((service = shadowOf(application).getNextStartedService()) != null) {
            GcmIntentService gcmIntentService = Robolectric.buildService(GcmIntentService.class, service).create().get();
            Method onHandleIntent = pl.alririx.hangman2.gcm.GcmIntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
            onHandleIntent.setAccessible(true);
            onHandleIntent.invoke(gcmIntentService, service);
            gcmIntentService.onDestroy();
        }
        waitSeconds(0.2f);
    }

    /**
     * Sends the app to the background (home key), so pushes come as notifications.
     */
    public void pause() {
        ackRenderer("pause");
        controller.pause().stop();
        inBackground = true;
        idle();
    }

    /**
     * Brings the app back to the foreground, as returning from another app does.
     */
    public void resume() {
        controller.restart().resume();
        inBackground = false;
        waitSeconds(0.2f);
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean isInBackground() {
        return inBackground;
    }

    /**
     * Taps the newest posted notification: it is removed (auto-cancel) and the intent that it
     * starts is returned, or null when none is posted.
     */
    public Intent openNotification() {
        NotificationManager notificationManager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        StatusBarNotification newest = null;
        for (StatusBarNotification posted : notificationManager.getActiveNotifications()) {
            if (newest == null || posted.getPostTime() >= newest.getPostTime()) {
                newest = posted;
            }
        }
        if (newest == null) {
            return null;
        }
        notificationManager.cancel(newest.getTag(), newest.getId());
        return new Intent(shadowOf(newest.getNotification().contentIntent).getSavedIntent());
    }

    /**
     * The app has finished itself (quit): the activity goes through pause, stop and destroy.
     */
    private void close() {
        closed = true;
        ackRenderer("pause");
        ackRenderer("destroy");
        controller.pause().stop().destroy();
        idle();
    }

    /**
     * libGDX waits on the main thread for its render thread to see a pause or destroy; this thread
     * plays that frame.
     */
    private void ackRenderer(final String flag) {
        final Thread main = Thread.currentThread();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Field field = AndroidGraphics.class.getDeclaredField(flag);
                    field.setAccessible(true);
                    long end = System.currentTimeMillis() + 3000;
                    while (!field.getBoolean(graphics) && System.currentTimeMillis() < end && main.isAlive()) {
                        Thread.sleep(1);
                    }
                    if (field.getBoolean(graphics)) {
                        graphics.onDrawFrame(gl10);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * What the app did outside the game view since the last call: activities started,
     * notifications posted, dialogs shown, and its log lines.
     */
    public List<String> outside() {
        List<String> lines = new ArrayList<String>();
        Intent intent;
        while ((intent = shadowOf(application).getNextStartedActivity()) != null) {
            lines.add("activity started: " + intent.getAction() + " " + (intent.getData() != null ? intent.getData() : intent.getComponent()));
        }
        NotificationManager notificationManager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(notificationManager).getAllNotifications()) {
            if (!seen.contains(notification)) {
                seen.add(notification);
                lines.add("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " - " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!seen.contains(dialog)) {
                seen.add(dialog);
                lines.add("dialog shown: " + dialog.getClass().getName() + " " + shadowOf(dialog).getTitle());
            }
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logsShown < logs.size(); logsShown++) {
            lines.add("log: " + logs.get(logsShown).tag + ": " + logs.get(logsShown).msg);
        }
        return lines;
    }

    /**
     * One visible thing on the game screen, with its bounds in screen pixels (origin top left).
     */
    public static class Item {
        public final Actor actor;
        public final String label;
        public final float left, top, width, height;

        Item(Actor actor, String label, float left, float top, float width, float height) {
            this.actor = actor;
            this.label = label;
            this.left = left;
            this.top = top;
            this.width = width;
            this.height = height;
        }

        @Override
        public String toString() {
            String text = String.format("%s \"%s\" [%.0f,%.0f %.0fx%.0f]", actor.getClass().getSimpleName(), label, left, top, width, height);
            if (actor instanceof Button && ((Button) actor).isChecked()) {
                text += " checked";
            }
            if (actor instanceof Disableable && ((Disableable) actor).isDisabled()) {
                text += " disabled";
            }
            int number = actor instanceof ResizeWithNumberButton ? shownNumber((ResizeWithNumberButton) actor) : 0;
            if (number > 0) {
                text += " number " + number;
            }
            return text;
        }

        /** The number that the button's badge draws (none when 0). */
        private static int shownNumber(ResizeWithNumberButton button) {
            try {
                Field number = NumericSymbolDrawable.class.getDeclaredField("number");
                number.setAccessible(true);
                return number.getInt(((ResizeWithNumberButton.ResizeWithNumberButtonStyle) button.getStyle()).numericSymbolDrawable);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public Stage getStage() {
        return (Stage) Gdx.input.getInputProcessor();
    }

    /**
     * The visible actors: buttons, text fields, labels and images, and any other leaf actor.
     */
    public List<Item> items() {
        List<Item> items = new ArrayList<Item>();
        if (!closed) {
            collect(getStage().getRoot(), items);
        }
        return items;
    }

    public Item find(String text) {
        for (Item item : items()) {
            if (item.label.equals(text)) {
                return item;
            }
        }
        return null;
    }

    private void collect(Actor actor, List<Item> items) {
        if (!actor.isVisible()) {
            return;
        }
        String label = label(actor);
        if (label != null || !(actor instanceof Group)) {
            Stage stage = actor.getStage();
            Vector2 corner1 = stage.stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(0, 0)));
            Vector2 corner2 = stage.stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(actor.getWidth(), actor.getHeight())));
            items.add(new Item(actor, label == null ? "" : label, Math.min(corner1.x, corner2.x), Math.min(corner1.y, corner2.y),
                    Math.abs(corner2.x - corner1.x), Math.abs(corner2.y - corner1.y)));
        }
        if (actor instanceof Group && !(actor instanceof Button)) {
            for (Actor child : ((Group) actor).getChildren()) {
                collect(child, items);
            }
        }
    }

    private static String label(Actor actor) {
        if (actor instanceof Label) {
            return ((Label) actor).getText().toString();
        } else if (actor instanceof TextField) {
            TextField textField = (TextField) actor;
            return textField.getText().length() > 0 ? textField.getText() : textField.getMessageText();
        } else if (actor instanceof TextButton && ((TextButton) actor).getText().length() > 0) {
            return ((TextButton) actor).getText().toString();
        } else if (actor instanceof ImageTextButton) {
            return ((ImageTextButton) actor).getText().toString();
        } else if (actor instanceof Button) {
            return region(((Button) actor).getStyle().up);
        } else if (actor instanceof Image) {
            return region(((Image) actor).getDrawable());
        }
        return null;
    }

    /** The atlas region's name, or "picture WxH" for a texture of its own (a loaded avatar). */
    private static String region(Drawable drawable) {
        if (drawable instanceof TextureRegionDrawable && ((TextureRegionDrawable) drawable).getRegion() instanceof TextureAtlas.AtlasRegion) {
            return ((TextureAtlas.AtlasRegion) ((TextureRegionDrawable) drawable).getRegion()).name;
        } else if (drawable instanceof TextureRegionDrawable) {
            TextureRegion region = ((TextureRegionDrawable) drawable).getRegion();
            return "picture " + region.getRegionWidth() + "x" + region.getRegionHeight();
        }
        return drawable == null ? "" : drawable.getClass().getSimpleName();
    }

    /**
     * The current screen, any pop-up, and each visible actor.
     */
    public String screen() {
        if (closed) {
            return "the app is closed\n";
        }
        StringBuilder out = new StringBuilder();
        for (Actor actor : getStage().getActors()) {
            if (actor instanceof Screen) {
                out.append("screen: ").append(actor.getClass().getSimpleName()).append('\n');
            }
        }
        List<Item> items = items();
        List<Actor> popUps = new ArrayList<Actor>();
        for (Item item : items) {
            for (Actor actor = item.actor; actor != null; actor = actor.getParent()) {
                if (actor instanceof PopUp && !popUps.contains(actor)) {
                    popUps.add(actor);
                    out.append("pop-up: ").append(actor.getClass().getSimpleName()).append('\n');
                }
            }
        }
        for (Item item : items) {
            out.append("  ").append(item).append('\n');
        }
        return out.toString();
    }
}
