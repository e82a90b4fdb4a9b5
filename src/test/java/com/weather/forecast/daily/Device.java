/*
 * Emulates one device session around Robolectric. A stack of ActivityControllers stands for the
 * back stack, and run() repeatedly idles the main looper, sleeps briefly so network threads can
 * answer, and calls host() to start whatever the app asked for. host() is the hub: it starts
 * in-app activities, recording request codes so finish() can deliver onActivityResult, runs
 * started services and pending jobs, and tears down finishing screens while resuming the one
 * beneath. Each user action (tap, type, enter, back, answerPermissions) ends with run(300), so its
 * effects settle before the next call. screen(), find() and screenText() all look at the same
 * window: the showing dialog if there is one, else the top activity.
 */
package com.weather.forecast.daily;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.JobIntentService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.plugins.RxJavaPlugins;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.weatherserver.WeatherServer;

/**
 * The test host: plays the parts of Android that Robolectric leaves to the test (starting the
 * activities, services and jobs the app asks for, returning results, firing alarms) and the user's
 * part (taps, typing, Back). The weather API is answered by the stand-in server on this machine.
 */
public class Device {
    /**
     * Shared by every Device in the JVM; server() creates it lazily, and nothing here stops it.
     */
    private static WeatherServer server;
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Ordered bottom to top: the last entry is the foreground activity, and an empty list means
     * the app is closed.
     */
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * The request code each activity started for a result was launched with, keyed by that
     * activity instance; finish() removes the entry when the activity finishes.
     */
    private final Map<Activity, Integer> requestCodes = new java.util.HashMap<>();
    /** Screens the app asked other apps for (browser, mail, store, chooser), in order. */
    public final List<Intent> otherApps = new ArrayList<>();

    /** Starts the stand-in server once per JVM and points the app's HTTP(S) traffic at it. */
    public static synchronized WeatherServer server() throws Exception {
        if (server == null) {
            server = WeatherServer.start(0, System.getProperty("ip.place", "London"));
            // Runs only on the first call, so later Device instances reuse both the server and
            // these properties.
            System.getProperties().putAll(server.jvmProperties());
        }
        return server;
    }

    public Device() throws Exception {
        server();
        // Clears the app's static fields before anything runs, so an earlier Device in the same
        // JVM leaves none of its values behind.
        newProcess();
        // Wraps only the receivers registered at this moment; receivers registered later keep
        // Robolectric's delivery.
        explicitBroadcasts();
        // RxJava's timers (debounce) run on the device's clock, as the main looper's do.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> AndroidSchedulers.mainThread());
    }

    /**
     * A broadcast that names its receiver goes to that receiver only, as on Android (Robolectric
     * also hands it to every manifest receiver whose filter takes its action).
     */
    private void explicitBroadcasts() throws Exception {
        // Class names from the manifest; only registered receivers of these classes are wrapped,
        // and dynamically registered receivers of other classes are left as they are.
        List<String> declared = new ArrayList<>();
        for (ActivityInfo receiver : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_RECEIVERS).receivers) {
            declared.add(receiver.name);
        }
        for (ShadowApplication.Wrapper wrapper : Shadows.shadowOf(app).getRegisteredReceivers()) {
            BroadcastReceiver receiver = wrapper.broadcastReceiver;
            if (declared.contains(receiver.getClass().getName())) {
                // Swaps the receiver inside its existing wrapper, so the registration and its
                // filter stay and only delivery changes.
                wrapper.broadcastReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        ComponentName to = intent.getComponent();
                        // A broadcast with no component is implicit and reaches the receiver as
                        // before; one that names another class is dropped.
                        if (to == null || to.getClassName().equals(receiver.getClass().getName())) {
                            receiver.onReceive(context, intent);
                        }
                    }
                };
            }
        }
    }

    /**
     * A new app process: the app's static caches start empty, as when Android starts the app again
     * (on this host they would outlive a test).
     */
    public static void newProcess() throws ReflectiveOperationException {
        reset(com.weather.forecast.daily.data.AppModule.class, "listAddress", "mListAddress", "currentAddress");
        reset(com.weather.forecast.daily.ads.AdManager.class, "lastCheckTime", "adAllowed", "cachedEmulator",
                "installChecked", "installedFromPlayStore", "cachedVpn");
        com.weather.forecast.daily.core.ui.AdCache.nativeAds.clear();
        com.weather.util.rating.RatingHelper.setEnabled(true);
    }

    /**
     * Sets each named static field to its type's zero: 0L for long, false for boolean, null
     * otherwise. A field of int or another primitive type would make set throw
     * IllegalArgumentException.
     */
    private static void reset(Class<?> cls, String... names) throws ReflectiveOperationException {
        for (String name : names) {
            // getDeclaredField sees only fields declared on that class itself and throws
            // NoSuchFieldException for a misspelt or renamed name.
            java.lang.reflect.Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            Class<?> type = field.getType();
            field.set(null, type == long.class ? (Object) 0L : type == boolean.class ? (Object) false : null);
        }
    }

    /** Saves a place the way the place search stores the one picked, flagged for the list's rebuild. */
    public Device savePlace(String name, double lat, double lng) {
        com.weather.forecast.daily.model.loc.Address place = new com.weather.forecast.daily.model.loc.Address(name, false);
        place.setGeometry(new com.weather.forecast.daily.model.loc.Geometry(new com.weather.forecast.daily.model.loc.Position(lat, lng)));
        com.weather.forecast.daily.data.Preference.addDataBase(app, place);
        com.weather.forecast.daily.data.PrefHelper.saveKeyWeatherDataCurAllChange(app, 3);
        return this;
    }

    /** Starts the app the way the launcher does. */
    public Device launch() {
        // The launch intent names the main activity as its component, which start() needs; with no
        // parent and code -1, no request code is recorded.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(launch, null, -1);
    }

    /**
     * Builds the activity named by the intent's component and brings it fully up, pausing the
     * current top first. A parent and request code are recorded so that finish() can later call
     * the parent's onActivityResult. An intent with no component fails with NullPointerException,
     * so implicit intents must not reach here.
     */
    public Device start(Intent intent, Activity parent, int requestCode) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            // A finishing top is not paused here because finish() pauses it when host() removes
            // it.
            if (!stack.isEmpty() && !top().isFinishing()) {
                stack.get(stack.size() - 1).pause();
            }
            stack.add(controller);
            if (parent != null) {
                // Keyed by the new activity, because finish() looks the code up by the activity
                // that finishes.
                requestCodes.put(controller.get(), requestCode);
            }
            // setup() runs create, start, post-create, resume and visible, so the new screen is in
            // the foreground when start returns.
            controller.setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    /**
     * Throws IndexOutOfBoundsException on an empty stack, so callers check stack.isEmpty() once
     * the app may have closed.
     */
    public Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** Runs the device for about ms: the main looper, the network, and what the app starts. */
    public Device run(long ms) {
        // The deadline is in looper time, which idleFor advances by 50 ms a pass while
        // Thread.sleep does not; run(1000) therefore makes about 20 passes, and run(0) still makes
        // one.
        long end = SystemClock.uptimeMillis() + ms;
        do {
            // Advances the main looper's clock by 50 ms and runs whatever falls due, which is how
            // posted delays and RxJava timers move forward.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                // Real time in which background threads, such as HTTP calls and runJob's worker,
                // can post their results to the main looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            host();
        } while (SystemClock.uptimeMillis() < end);
        // A final idle runs what is due now without advancing the clock, so work posted during the
        // last host() pass also runs.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return this;
    }

    /** Starts the activities, services and jobs the app asked for, and ends finished screens. */
    private void host() {
        Intent next;
        // Drains every activity start the app requested since the last pass, in request order.
        while ((next = Shadows.shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() == null || !next.getComponent().getPackageName().equals(app.getPackageName())) {
                otherApps.add(next);
                continue; // another app's screen (browser, mail, store): recorded, not run here
            }
            Activity parent = stack.isEmpty() ? null : top();
            start(next, parent, requestCodeOf(next));
        }
        Intent service;
        while ((service = Shadows.shadowOf(app).getNextStartedService()) != null) {
            runService(service);
        }
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Each pending job is cancelled before it runs, so the next pass does not find it again; a
        // periodic job runs once until it is scheduled again.
        for (JobInfo job : jobs.getAllPendingJobs()) {
            jobs.cancel(job.getId());
            // Only the job's service component is passed, so the work Intent carries no extras.
            runJob(new Intent().setComponent(job.getService()));
        }
        // Walks from the top down so that removing an entry doesn't shift those still to visit,
        // and each finished screen's result goes to the entry that is below it at that moment.
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing()) {
                stack.remove(i);
                // The activity now directly below receives the result; at i = 0 there is none, so
                // no result is delivered and nothing is resumed.
                finish(c, i > 0 ? stack.get(i - 1).get() : null);
            }
        }
    }

    /**
     * Finds the stacked activity whose startActivityForResult intent is equal by filterEquals,
     * which compares action, data, type, class and categories but not extras. It consumes that
     * record so it cannot match twice and returns its request code, or -1 when none matches, which
     * later means no result is delivered.
     */
    private int requestCodeOf(Intent intent) {
        for (ActivityController<? extends Activity> c : stack) {
            org.robolectric.shadows.ShadowActivity.IntentForResult r = Shadows.shadowOf(c.get()).peekNextStartedActivityForResult();
            if (r != null && r.intent.filterEquals(intent)) {
                Shadows.shadowOf(c.get()).getNextStartedActivityForResult();
                return r.requestCode;
            }
        }
        return -1;
    }

    private void finish(ActivityController<? extends Activity> c, Activity under) {
        Activity done = c.get();
        Integer code = requestCodes.remove(done);
        c.pause().stop().destroy();
        if (under != null && !under.isFinishing()) {
            // A null code or -1 (a plain start) delivers nothing; codes of 0 and above deliver the
            // finished activity's result code and Intent.
            if (code != null && code >= 0) {
                Shadows.shadowOf(under).callOnActivityResult(code,
                        Shadows.shadowOf(done).getResultCode(), Shadows.shadowOf(done).getResultIntent());
            }
            // Resumes the stack's current last entry, which after host()'s removal is the activity
            // the user now sees.
            stack.get(stack.size() - 1).resume();
        }
    }

    /** Runs a started service the way Android does: created, then given the start command. */
    public Service runService(Intent intent) {
        try {
            Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            Service service = Robolectric.buildService(cls, intent).create().get();
            // Called with flags 0 and start id 1. Each call builds a fresh instance that is never
            // destroyed here, so two starts of one service give two separate objects.
            service.onStartCommand(intent, 0, 1);
            return service;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs a JobIntentService's work on a background thread, as its job engine does, then destroys it. */
    public void runJob(Intent intent) {
        try {
            Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            ServiceController<? extends Service> controller = Robolectric.buildService(cls, intent).create();
            JobIntentService service = (JobIntentService) controller.get();
            // onHandleWork is protected on JobIntentService, hence the reflective lookup on that
            // class; invoking it still dispatches to the subclass's override.
            Method work = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
            work.setAccessible(true);
            // The thread is never joined; run()'s sleeps give it time. If the work throws, this
            // thread dies with an IllegalStateException and the service is never destroyed.
            Thread thread = new Thread(() -> {
                try {
                    work.invoke(service, intent);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                // The destroy is posted back to the main looper, so it happens on the main thread
                // at the next looper idle.
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (RuntimeEnvironment.getApplication() == app) { // not a later test's
                        controller.destroy();
                    }
                });
            });
            thread.start();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Fires the next scheduled alarm: sends its PendingIntent (service, activity or broadcast) and
     * starts what it asks for; a repeating alarm stays scheduled for its next time.
     */
    public boolean fireAlarm() {
        ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Fires only the earliest alarm per call; callers loop to fire several.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        if (alarm == null) {
            return false;
        }
        alarms.fireAlarm(alarm);
        // host() runs at once so that an activity or service the PendingIntent started is begun
        // before this returns.
        host();
        return true;
    }

    /** The window the user sees: the open dialog on top, else the top activity's. */
    public View screen() {
        // The latest dialog may already be dismissed, hence the isShowing check.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        // Throws if the stack is empty, that is, once the app is closed.
        return top().getWindow().getDecorView();
    }

    /** Finds a view by its id name, else by its text, in the window the user sees. */
    public View find(String name) {
        // getIdentifier gives 0 for an unknown name, which is then tried among the framework's
        // ids, so names such as "button1" or "message" reach system dialog views.
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        if (id == 0) {
            id = app.getResources().getIdentifier(name, "id", "android");
        }
        List<View> shown = new ArrayList<>();
        // Collects, in drawing order, the views that are shown and have some visible area on
        // screen.
        visible(screen(), shown, new ArrayList<>());
        for (View view : shown) {
            if (id != 0 && view.getId() == id) {
                return view; // the one on screen, not a pager's neighbouring page
            }
        }
        // Falls back to a view with that id that is in the tree but not on screen, such as one
        // scrolled or clipped out.
        View view = id != 0 ? screen().findViewById(id) : null;
        // A text match is tried only when no view has that id; it must equal the whole text
        // exactly, case included.
        return view != null ? view : findText(screen(), name);
    }

    /**
     * Depth-first with children in index order, so the first match in the tree wins; a hidden
     * view's children also fail isShown, so nothing in a hidden subtree matches.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public Device tap(String name) {
        runUntil(() -> find(name) != null, 5000); // a page still loading shows its content when its reply arrives
        View view = find(name);
        if (view == null) {
            // The message carries the screen's text, so a failing script shows what was on screen
            // instead.
            throw new AssertionError("no view " + name + " on " + top().getClass().getSimpleName() + ":\n" + screenText());
        }
        if (!view.isClickable() || !view.performClick()) { // a view set unclickable takes no tap
            View parent = (View) view.getParent();
            // Climbs until some ancestor accepts the click, so a tap on a label inside a clickable
            // row clicks the row; it stops at the root, whose parent is not a View.
            while (parent != null && !parent.performClick() && parent.getParent() instanceof View) {
                parent = (View) parent.getParent();
            }
        }
        return run(300);
    }

    /** Draws the screen once, as the device does each frame: a slide or scroll (a drawer) moves to where its time has brought it. */
    public Device frame() {
        View view = top().getWindow().getDecorView();
        // Math.max(1, ...) because createBitmap rejects a zero width or height, as with a window
        // not yet laid out.
        view.draw(new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888)));
        // The 50 ms run lets whatever the draw posted or scheduled take place.
        return run(50);
    }

    /**
     * Fails with NullPointerException if no view matches and with ClassCastException if the match
     * is not an EditText; unlike tap, it does not wait for the view to appear.
     */
    public Device type(String name, String text) {
        ((EditText) find(name)).setText(text);
        return run(300);
    }

    /** Puts the device at lat,lng: GPS and network location on, and a fix there. */
    public Device locate(double lat, double lng) {
        ShadowLocationManager lm = Shadows.shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // Both providers are enabled, so the app finds them on whichever provider it checks.
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        // The time is set to now so that code checking a fix's age does not treat it as old.
        fix.setTime(System.currentTimeMillis());
        lm.simulateLocation(fix);
        return this;
    }

    /** Runs the device until the condition holds, for at most ms. */
    public Device runUntil(java.util.function.BooleanSupplier condition, long ms) {
        long end = SystemClock.uptimeMillis() + ms;
        // Checks the condition before each 100 ms run, so a condition that is already true returns
        // at once. On timeout it returns quietly, and the caller must check again, as tap does.
        while (!condition.getAsBoolean() && SystemClock.uptimeMillis() < end) {
            run(100);
        }
        return this;
    }

    /** Presses the keyboard's action key (Search, Go, Done) in the field with that id name. */
    public Device enter(String name) {
        ((TextView) find(name)).onEditorAction(((TextView) find(name)).getImeOptions() & EditorInfo.IME_MASK_ACTION);
        // Sends the field's imeOptions masked to the action bits, such as IME_ACTION_SEARCH, as
        // the keyboard key would; find runs twice and must resolve to the same view both times.
        return run(300);
    }

    /** Answers the top screen's last permission request as the user does in the system dialog. */
    public Device answerPermissions(boolean grant) {
        // Null if the screen never asked, so calling this without a request throws
        // NullPointerException.
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(top()).getLastRequestedPermission();
        // A new int[] is all zeros, and 0 is PERMISSION_GRANTED, so the grant case needs no fill.
        int[] results = new int[request.requestedPermissions.length];
        if (grant) {
            Shadows.shadowOf(app).grantPermissions(request.requestedPermissions);
        } else {
            Shadows.shadowOf(app).denyPermissions(request.requestedPermissions);
            java.util.Arrays.fill(results, android.content.pm.PackageManager.PERMISSION_DENIED);
        }
        // The app's permission state is changed first, so checkSelfPermission inside the callback
        // agrees with the answer given.
        top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return run(300);
    }

    /** Presses the device's Back key. */
    public Device back() {
        View target = screen();
        // A full press, down then up, sent to the window the user sees, so an open dialog takes
        // Back before the activity does.
        target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        return run(300);
    }

    /**
     * The visible text of the window the user sees, one view a line: only what the screenshot shows
     * (a pager's other pages, what is scrolled or clipped out and what a later view's background
     * covers are not). The device lays out what has changed first, as it does before a frame.
     */
    public String screenText() {
        // Idling first lets posted layout and text updates land before anything is read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        List<View> views = new ArrayList<>(); // in drawing order
        List<Rect> areas = new ArrayList<>();
        visible(screen(), views, areas);
        StringBuilder out = new StringBuilder();
        next:
        for (int i = 0; i < views.size(); i++) {
            // Only TextViews with text count, which includes Buttons and EditTexts.
            if (!(views.get(i) instanceof TextView) || ((TextView) views.get(i)).getText().length() == 0) {
                continue;
            }
            for (int j = i + 1; j < views.size(); j++) {
                // A later view with a background whose on-screen area wholly contains this one
                // hides it; partial overlap keeps it. For example, a panel at 0,0-100,100 hides a
                // label at 10,10-50,30 drawn before it. Parents come before their children, so a
                // parent's background never hides its own text.
                if (views.get(j).getBackground() != null && areas.get(j).contains(areas.get(i))) {
                    continue next; // drawn over it
                }
            }
            out.append(((TextView) views.get(i)).getText()).append('\n');
        }
        return out.toString();
    }

    private static void visible(View view, List<View> views, List<Rect> areas) {
        Rect area = new Rect();
        // getGlobalVisibleRect returns false for a view that is wholly clipped or off screen, and
        // its children are then skipped too.
        if (!view.isShown() || !view.getGlobalVisibleRect(area)) {
            return;
        }
        // Pre-order: a parent is added before its children, matching the order in which they are
        // drawn.
        views.add(view);
        areas.add(area);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visible(((ViewGroup) view).getChildAt(i), views, areas);
            }
        }
    }

    /** Draws the window the user sees into a PNG file and returns it. */
    public File screenshot(String name) throws Exception {
        View view = screen();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Resolved against the working directory, so files land in target/screens there, and the
        // same name overwrites the earlier file.
        File file = new File("target/screens", name + ".png").getAbsoluteFile();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
