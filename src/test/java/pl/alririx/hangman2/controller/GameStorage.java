package pl.alririx.hangman2.controller;

import android.content.Context;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidPreferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.I18NBundle;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;

import pl.alririx.hangman2.controller.net.AndroidDataBaseFacade;
import pl.alririx.hangman2.facade.ScreenSizeHelper;
import pl.alririx.hangman2.util.GameConfiguration;

/**
 * The game's storage joined as the loading screen joins it (the ES build's configuration, the
 * app's preferences and its hangman.db), without the game view. Gdx.app only hands out the
 * preferences.
 */
public class GameStorage {
    public final GameConfiguration configuration = configuration();
    public final LocalStorageFacade localStorage;
    public final AndroidDataBaseFacade dataBase;

    public GameStorage() {
        final Context context = RuntimeEnvironment.getApplication();
        Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class<?>[]{Application.class},
                (proxy, method, args) -> method.getName().equals("getPreferences")
                        ? new AndroidPreferences(context.getSharedPreferences((String) args[0], Context.MODE_PRIVATE)) : null);
        localStorage = new LocalStorageFacade(configuration, ScreenSizeHelper.ScreenSize.LONG_640);
        dataBase = new AndroidDataBaseFacade(context);
        dataBase.initialize(localStorage, configuration);
        localStorage.initialize(dataBase);
    }

    /** MainActivityES's values: 5 bomb letters, 8 errors, database version 2. */
    public static GameConfiguration configuration() {
        return new GameConfiguration(5, 8, 2, I18NBundle.createBundle(new FileHandle("src/main/assets/data/locales/configuration")));
    }
}
