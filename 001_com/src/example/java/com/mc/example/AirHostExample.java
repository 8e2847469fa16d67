package com.mc.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.mc.ane.SDKExtension;
import com.talvotia.ane.ZipExtension;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The AIR host example: plays Adobe AIR's runtime for the two extensions, under Robolectric.
 * Reads calls from a file (-Dcalls=..., default src/example/calls.txt), one a line:
 * extension (sdk or zip), function name, then the arguments as ActionScript literals: 1 is an int,
 * 0.99 a Number, true a Boolean, 'text' or "text" a String. Prints every status event as it
 * arrives, the activities the extensions start, and at the end what the SDK server recorded.
 * It plays no user: no sign-in screen and no purchase is answered.
 */
@RunWith(RobolectricTestRunner.class)
public class AirHostExample {

    /**
     * Each token is a single-quoted string, a double-quoted string or a bare run of non-spaces.
     * Only bare tokens go through literal(), so 'true' and "1" stay Strings.
     */
    private static final Pattern ARG = Pattern.compile("'([^']*)'|\"([^\"]*)\"|(\\S+)");

    @Test
    public void run() throws Exception {
        File calls = new File(System.getProperty("calls", "src/example/calls.txt"));
        AirRuntime runtime = null;
        FREContext zip = null;
        for (String line : Files.readAllLines(calls.toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped, so they neither create the
            // runtime nor wait in settle.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            List<Object> args = new ArrayList<>();
            Matcher m = ARG.matcher(line);
            while (m.find()) {
                args.add(m.group(3) == null ? (m.group(1) != null ? m.group(1) : m.group(2)) : literal(m.group(3)));
            }
            // The runtime and its SDK context are made on the first call line only. A file with no
            // call lines still prints the server summary.
            if (runtime == null) {
                runtime = new AirRuntime(new SDKExtension(), System.out);
            }
            // The zip extension joins the same runtime the first time a zip line appears. Every
            // line not naming zip goes to the SDK context.
            if (zip == null && "zip".equals(args.get(0))) {
                zip = runtime.load(new ZipExtension());
            }
            System.out.println("> " + line);
            FREObject result = runtime.call("zip".equals(args.get(0)) ? zip : runtime.context,
                    (String) args.get(1), args.subList(2, args.size()).toArray());
            if (result != null) {
                System.out.println("  returned " + result);
            }
            // Each call gets time for its asynchronous work before the next line, so printed
            // events follow the call that caused them.
            settle(runtime);
        }
        if (runtime != null) {
            runtime.finish();
        }
        System.out.println("SDK server recorded:");
        System.out.println(AirRuntime.server().summary());
    }

    private static Object literal(String token) {
        if (token.equals("true") || token.equals("false")) {
            return Boolean.valueOf(token);
        }
        // Whole numbers become int and numbers with a point become Number: 5 gives 5, .5 and -0.99
        // give Doubles, and 1. or 1e3 stay Strings.
        if (token.matches("-?\\d+")) {
            return Integer.valueOf(token);
        }
        if (token.matches("-?\\d*\\.\\d+")) {
            return Double.valueOf(token);
        }
        return token;
    }

    /** Lets the runtime run until nothing new happened for 2 s (30 s at most). */
    private static void settle(AirRuntime runtime) throws InterruptedException {
        // Each round idles 100 ms. quiet counts rounds in a row with no new event and no started
        // activity, so 20 quiet rounds make 2 s and 300 rounds make the 30 s cap.
        int quiet = 0;
        for (int i = 0; i < 300 && quiet < 20; i++) {
            int before = runtime.events.size();
            runtime.idle(100);
            Intent started;
            boolean any = false;
            // Started activities are taken off the application's queue, so each one prints once
            // and counts as activity.
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                System.out.println("  started activity " + started);
                any = true;
            }
            quiet = any || runtime.events.size() != before ? 0 : quiet + 1;
        }
    }
}
