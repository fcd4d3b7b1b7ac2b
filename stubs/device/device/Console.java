package device;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Device stand-in: the start command. It starts the game server stand-in, launches the game on the
 * device stand-in and lets a person use it by typed commands, one a line on standard input:
 * tap X Y, type TEXT, back, wait SECONDS, push key=value ..., screen, quit. After each command it
 * prints what the app did outside the game view.
 */
@RunWith(RobolectricTestRunner.class)
public class Console {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Console.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Device device = Device.start();
        System.out.println("The game starts. Commands: tap X Y | type TEXT | back | wait SECONDS | push key=value ... | screen | quit");
        device.waitSeconds(0.5f);
        report(device);
        System.out.print(device.screen());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while ((line = in.readLine()) != null) {
            String[] words = line.trim().split("\\s+", 2);
            String argument = words.length > 1 ? words[1] : "";
            if (words[0].equals("quit")) {
                return;
            } else if (words[0].equals("screen")) {
                System.out.print(device.screen());
            } else if (words[0].equals("tap")) {
                String[] position = argument.split("\\s+");
                device.tap(Float.parseFloat(position[0]), Float.parseFloat(position[1]));
            } else if (words[0].equals("type")) {
                device.type(argument);
            } else if (words[0].equals("back")) {
                device.back();
            } else if (words[0].equals("wait")) {
                device.waitSeconds(Float.parseFloat(argument));
            } else if (words[0].equals("push")) {
                Map<String, String> extras = new LinkedHashMap<String, String>();
                for (String pair : argument.split("\\s+")) {
                    String[] keyValue = pair.split("=", 2);
                    extras.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
                }
                device.push(extras);
            } else if (words[0].length() > 0) {
                System.out.println("unknown command: " + words[0]);
            }
            report(device);
        }
    }

    private static void report(Device device) {
        for (String line : device.outside()) {
            System.out.println(line);
        }
        if (device.isClosed()) {
            System.out.println("the app is closed");
        }
    }
}
