/*
 * Plays the game end to end under Robolectric from a calls file named by the first program
 * argument. For each line, play either sends a channel SDK event or calls every public
 * DPSLuaHelper method that matches by name and argument count. After each line it runs the main
 * looper, so that answers posted from the background thread arrive before the next line is read.
 */
package com.misatra.uc.example;

import android.os.Looper;

import cn.uc.gamesdk.UCGameSdk;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.pelnolin.anysdk.DPSLuaHelper;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the Lua game under Robolectric: Android creates the application, the game's activity
 * starts, then each line of the calls file (a DPSLuaHelper function and its arguments, or
 * "sdkEvent N arg" for the user acting in the channel SDK's own menu) is called, the main looper
 * runs until the answers are in, and what the call returned is printed; the engine stand-in prints
 * each Lua callback.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    public static void main(String[] args) {
        // JUnitCore builds the test class itself and passes it no arguments, so the path travels
        // through a system property.
        System.setProperty("example.calls", args[0]);
        JUnitCore.main(GameExample.class.getName());
    }

    @Test
    public void play() throws Exception {
        // setup drives the activity through create, start and resume, so GameActivity's onCreate
        // has initialised the Lua helper before the first call is read.
        Robolectric.buildActivity(GameActivity.class).setup();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("example.calls")))) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // The limit of 3 keeps everything after the second space in the last part, so
            // "sdkEvent 5 a b" sends the argument "a b"; a function line therefore passes at most
            // two arguments.
            String[] call = line.trim().split(" ", 3);
            if (call[0].equals("sdkEvent")) {
                UCGameSdk.defaultSdk().send(Integer.parseInt(call[1]), call[2]);
            } else {
                for (Method method : DPSLuaHelper.class.getMethods()) {
                    // Overloads are told apart only by argument count, and every match is invoked
                    // with no target object. Parameters declared int are parsed from the text, and
                    // all others get the string as it stands.
                    if (method.getName().equals(call[0]) && method.getParameterTypes().length == call.length - 1) {
                        Object[] args = new Object[call.length - 1];
                        for (int i = 0; i < args.length; i++) {
                            args[i] = method.getParameterTypes()[i] == int.class ? Integer.valueOf(call[i + 1]) : call[i + 1];
                        }
                        Object answer = method.invoke(null, args);
                        if (method.getReturnType() != void.class) {
                            System.out.println("  = " + answer);
                        }
                    }
                }
            }
            // The HJ server's answers come from another thread: let them in, a little at a time.
            for (int i = 0; i < 30; i++) {
                // The 30 rounds move the looper's clock 3 seconds in all, while the 10 ms sleeps
                // give the background thread about 300 ms of real time to post.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(10);
            }
        }
    }
}
