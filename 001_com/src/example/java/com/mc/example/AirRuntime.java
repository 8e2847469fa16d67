package com.mc.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.adobe.air.AndroidActivityWrapper;
import com.adobe.air.AndroidActivityWrapper.ActivityState;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;
import com.vallaria.stubs.SdkServer;
import com.vallaria.support.utils.ResourceUtil;

import java.io.IOException;
import java.io.PrintStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * Plays Adobe AIR's part for an extension under Robolectric: the activity the runtime runs in and
 * its state changes, the extension's context, function calls with ActionScript-typed arguments,
 * activity results, and the status events the context dispatches. The SDK is pointed at one
 * SdkServer stand-in per JVM through its base_url setting.
 */
public class AirRuntime implements FREContext.StatusEventListener {

    /**
     * There is one server per JVM, shared by every AirRuntime. It is made on the first server()
     * call and never replaced.
     */
    private static SdkServer server;

    /**
     * Copy-on-write, so level() and codes() can loop over it while events are still being added.
     * Each entry is {code, level}.
     */
    public final List<String[]> events = new CopyOnWriteArrayList<>();
    public final ActivityController<Activity> controller;
    public final Activity activity;
    public final FREContext context;
    private PrintStream out;

    public AirRuntime(FREExtension extension, PrintStream out) throws IOException {
        this.out = out;
        // The server comes first, so base_url already points at it when the extension is loaded
        // and started.
        server();
        AndroidActivityWrapper.reset();
        // The activity is only created here. Each later controller step is followed by its
        // matching state change, so the extension sees created, then started, then resumed.
        controller = Robolectric.buildActivity(Activity.class).create();
        activity = controller.get();
        AndroidActivityWrapper.GetAndroidActivityWrapper().setActivity(activity);
        context = load(extension);
        controller.start();
        state(ActivityState.STARTED);
        controller.resume();
        state(ActivityState.RESUMED);
    }

    /** The SdkServer stand-in of this JVM, started with the app's key; the SDK's base_url points at it. */
    public static SdkServer server() throws IOException {
        // This runs on every call. The server starts once, but base_url is written into the
        // current application's meta-data each time.
        Application app = RuntimeEnvironment.getApplication();
        if (server == null) {
            server = SdkServer.start(ResourceUtil.findStringByName(app, "mcAppKey"));
        }
        // the setting that points the SDK at this machine: manifest meta-data base_url
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("base_url", server.url());
        return server;
    }

    /** Loads another extension into this runtime and returns its context. */
    public FREContext load(FREExtension extension) {
        // initialize() comes before createContext(); the empty string is the context type passed
        // in.
        extension.initialize();
        FREContext loaded = extension.createContext("");
        // Every loaded context reports into the same events list, so codes from both extensions
        // mix there.
        loaded.setStatusEventListener(this);
        return loaded;
    }

    @Override
    public void onStatusEvent(String code, String level) {
        events.add(new String[]{code, level});
        // out may be null, which collects events without printing.
        if (out != null) {
            out.println("  event " + code + " : " + level);
        }
    }

    /** Calls the context's function; each argument as ActionScript passes an int, Number, Boolean or String. */
    public FREObject call(String function, Object... args) {
        return call(context, function, args);
    }

    public FREObject call(FREContext context, String function, Object... args) {
        FREObject[] objects = new FREObject[args.length];
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            // Integer, Double and Boolean map to int, Number and Boolean. Anything else is cast to
            // String, so a Long or Float throws ClassCastException.
            objects[i] = arg instanceof Integer ? FREObject.newObject((Integer) arg)
                    : arg instanceof Double ? FREObject.newObject((Double) arg)
                    : arg instanceof Boolean ? FREObject.newObject((Boolean) arg)
                    : FREObject.newObject((String) arg);
        }
        // An unknown function name gives null from the map, and so a NullPointerException here.
        return context.getFunctions().get(function).call(context, objects);
    }

    public void state(ActivityState state) {
        AndroidActivityWrapper.GetAndroidActivityWrapper().onActivityStateChanged(state);
    }

    public void result(int requestCode, int resultCode, Intent data) {
        AndroidActivityWrapper.GetAndroidActivityWrapper().onActivityResult(requestCode, resultCode, data);
    }

    /** Calls initSDK ("en-US") and logs in as a visitor; returns login_done's level. */
    public String initAndLogin() throws Exception {
        call("initSDK", "en-US");
        waitFor("init_done");
        call("login", 1);
        return waitFor("login_done");
    }

    /** Runs the main looper until the condition holds (30 s at most). */
    public void until(Callable<Boolean> condition) throws Exception {
        // 3000 rounds of idle(10) make the 30 s cap. The condition is checked before each round,
        // so one that already holds costs nothing.
        for (int i = 0; i < 3000 && !condition.call(); i++) {
            idle(10);
        }
    }

    /** Runs the main looper until the runtime's activity starts another for a result (30 s at most). */
    public IntentForResult startedForResult() throws Exception {
        final IntentForResult[] started = new IntentForResult[1];
        // The array lets the lambda hand back the intent. getNextStartedActivityForResult removes
        // it from the queue, so the one returned must be kept.
        until(() -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        if (started[0] == null) {
            throw new AssertionError("no activity started for a result");
        }
        return started[0];
    }

    /** Runs the main looper until the event arrives (30 s at most); returns its level. */
    public String waitFor(String code) throws Exception {
        // Only the first event with this code counts, so one from earlier in the run satisfies the
        // wait at once.
        until(() -> level(code) != null);
        String level = level(code);
        if (level == null) {
            throw new AssertionError("no event " + code + " in " + codes());
        }
        return level;
    }

    /** The level of the first event of that code, or null. */
    public String level(String code) {
        for (String[] event : events) {
            if (event[0].equals(code)) {
                return event[1];
            }
        }
        return null;
    }

    public String codes() {
        StringBuilder sb = new StringBuilder();
        for (String[] event : events) {
            sb.append(event[0]).append(' ');
        }
        return sb.toString();
    }

    /** Lets the main looper run for about the given time, its clock going on as the real one does. */
    public void idle(long millis) throws InterruptedException {
        // The looper's clock advances 5 ms and the thread sleeps 5 ms in turn, so posted delays
        // and real threads move at about the same pace. At least one step runs, even for 0 ms.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
            Thread.sleep(5);
        } while (System.currentTimeMillis() < end);
    }

    public void finish() {
        // Teardown reverses start-up: pause, stop and destroy, each followed by its state change.
        controller.pause();
        state(ActivityState.PAUSED);
        controller.stop();
        state(ActivityState.STOPPED);
        controller.destroy();
        state(ActivityState.DESTROYED);
    }
}
