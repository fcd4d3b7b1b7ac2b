package pl.alririx.hangman2.controller.net;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

import java.lang.reflect.Proxy;

/**
 * Gdx.app for tests that run the services without a libGDX backend: posted runnables run at
 * once, log lines are printed.
 */
final class ImmediateApplication {

    static void install() {
        Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class<?>[]{Application.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("postRunnable"))
                        ((Runnable) args[0]).run();
                    else if (method.getName().equals("log"))
                        System.out.println(args[0] + ": " + args[1]);
                    return null;
                });
    }
}
