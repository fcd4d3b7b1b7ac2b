/*
 * main runs this class as a JUnit test and exits with 1 when it fails. run keeps its Device
 * objects as an activity stack, with the newest last. After each command it reports, and when the
 * top device has closed while another lies below, it drops that device and resumes the one
 * beneath.
 */
package device;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Device stand-in: the start command. It starts the game server stand-in, launches the game on the
 * device stand-in and lets a person use it by typed commands, one a line on standard input:
 * tap X Y, type TEXT, back, home, launch, wait SECONDS, push key=value ..., open, screen, quit. After
 * each command it prints what the app did outside the game view. A notification opens another
 * activity on top of the app's own, as on a phone; when the top one closes, the one below comes back.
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
        List<Device> devices = new ArrayList<Device>();
        Device device = Device.start();
        devices.add(device);
        System.out.println("The game starts. Commands: tap X Y | type TEXT | back | home | launch | wait SECONDS"
                + " | push key=value ... | open | screen | quit");
        device.waitSeconds(0.5f);
        report(device, 0);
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
            } else if (words[0].equals("home")) {
                if (!device.isClosed() && !device.isInBackground()) {
                    device.pause();
                }
            } else if (words[0].equals("launch")) {
                if (device.isClosed()) {
                    devices.clear();
                    device = Device.start();
                    devices.add(device);
                } else if (device.isInBackground()) {
                    device.resume();
                }
            } else if (words[0].equals("open")) {
                Intent intent = device.openNotification();
                if (intent == null) {
                    System.out.println("no notification");
                } else {
                    if (device.isClosed()) {
                        devices.clear();
                    } else if (!device.isInBackground()) {
                        device.pause();
                    }
                    report(device, devices.size() - 1);
                    device = Device.start(intent);
                    devices.add(device);
                }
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
            report(device, devices.size() - 1);
            if (device.isClosed() && devices.size() > 1) {
                devices.remove(device);
                device = devices.get(devices.size() - 1);
                device.resume();
                report(device, devices.size() - 1);
            }
        }
    }

    private static void report(Device device, int activitiesBelow) {
        for (String line : device.outside()) {
            System.out.println(line);
        }
        if (device.isClosed()) {
            System.out.println(activitiesBelow > 0 ? "the activity closes; the one below comes back" : "the app is closed");
        } else if (device.isInBackground()) {
            System.out.println("the app is in the background");
        }
    }
}
