/*
 * Drives the app in Robolectric as a scripted user session: it launches the launcher activity,
 * then for each step acts on the top screen, settles the main looper and reports. The controllers
 * in stack mirror the system's back stack; open, settle and hold keep the stack and the screen
 * orientation in step, and every input and report reads the top of the stack plus any showing
 * dialog. Time moves through pass and ring, which also fire due alarms through deliver, so alarm
 * and broadcast receivers run as they would on a device. Runner swaps in the BluetoothLink shadows
 * when a radio address is given.
 */
package br.com.zenlato.smartTruco;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBroadcastPendingResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

/**
 * The host that starts the app as a phone would (README, "Start"): Robolectric creates the
 * application from the manifest and this starts the launcher activity with ACTION_MAIN, then plays
 * the steps given in -Dsteps (a file, or steps separated by ';'):
 *   tap id:NAME | tap text:TEXT | press id:NAME | type id:NAME TEXT | back | grant | wait MILLIS |
 *   start CLASS [key=value ...] | broadcast ACTION [key=value ...] | view URI
 * After each step it writes a PNG of the screen to the build's screens/ folder and prints the
 * visible texts.
 * Activities that the app starts are started in turn, and finished ones closed.
 */
@RunWith(AppStart.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// The phone's wall clock, which the app reads in util.DeviceClock, follows the host's clock.
@Config(qualifiers = AppStart.UPRIGHT, instrumentedPackages = "br.com.zenlato.smartTruco.util")
public class AppStart {

    /** The phone: 411 x 731 dp, held upright, or sideways for a screen whose manifest entry asks it. */
    static final String UPRIGHT = "w411dp-h731dp-port";
    /**
     * Used by hold for screens whose manifest orientation is landscape or sensor landscape.
     */
    private static final String SIDEWAYS = "w731dp-h411dp-land";

    /**
     * The head of the deque, reached by push and peek, is the shown activity; the entries below it
     * have been paused and stopped.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private Application app;
    /**
     * Running number of the PNG files; it gives each name a two-digit prefix, so the files sort in
     * step order.
     */
    private int shot;

    @Test
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The host's media: every sound and song the app opens plays for a second. A looping song
        // starts again at its end; Robolectric's player posts that restart twice (doubling the
        // pending restarts every second), so the second one is dropped.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // Each source is 1000 ms long and is ready with no preparation delay.
            ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(1000, 0);
            media.scheduleEventAtOffset(1000, (player, shadow) -> {
                if (player.isLooping()) {
                    shadow.getHandler().removeMessages(ShadowMediaPlayer.MEDIA_EVENT);
                }
            });
            return media;
        });
        // An empty address leaves the radio as Robolectric's default, and Runner then keeps the
        // plain shadows.
        String address = System.getProperty("bluetooth.address", "");
        if (!address.isEmpty()) {
            // The phone's radio, on and discoverable, with its address and name (README, "Two phones").
            ShadowBluetoothAdapter radio = shadowOf(BluetoothAdapter.getDefaultAdapter());
            radio.setEnabled(true);
            radio.setAddress(address);
            radio.setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
            BluetoothAdapter.getDefaultAdapter().setName(System.getProperty("bluetooth.name"));
        }
        System.out.println("[start] application: " + app.getClass().getName());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) {
            throw new IllegalStateException("the manifest names no launcher activity");
        }
        // The intent from the package manager is set to ACTION_MAIN with the launcher category, so
        // the activity receives the same intent as a home-screen tap.
        launch.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        open(launch);
        settle();
        report("launch");
        // Each step is followed by settle and then report, so the screenshot shows the state after
        // any activity that the step started or finished.
        for (String step : steps()) {
            System.out.println("[step] " + step);
            play(step.trim());
            settle();
            report(step);
        }
    }

    private List<String> steps() throws Exception {
        String steps = System.getProperty("steps", "");
        if (steps.isEmpty()) {
            return new ArrayList<>();
        }
        // The property is first tried as a path; if no such file exists, the text itself is the
        // step list, so "tap id:start;wait 500;back" gives three steps.
        File file = new File(steps);
        List<String> lines = file.isFile() ? Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)
                : Arrays.asList(steps.split(";"));
        List<String> result = new ArrayList<>();
        for (String line : lines) {
            // Blank lines and lines starting with # after trimming are skipped; the kept lines
            // still carry their whitespace until play trims them.
            if (!line.isBlank() && !line.trim().startsWith("#")) {
                result.add(line);
            }
        }
        return result;
    }

    private void play(String step) throws Exception {
        // The split gives at most three words, so type keeps the spaces in its text: "type id:name
        // John Doe" gives id:name and "John Doe".
        String[] words = step.split("\\s+", 3);
        switch (words[0]) {
            case "tap":
                // As a finger does: the touch goes to the view, or up to the first one that takes
                // clicks (a disabled one takes it and does nothing); a row of a list is clicked as
                // that item of the list.
                View view = find(step.substring(4));
                // Climbs to the nearest clickable ancestor, but stops below a list, so a list row
                // is handled as an item rather than by the list itself.
                while (view != null && !view.isClickable() && view.getParent() instanceof View
                        && !(view.getParent() instanceof AdapterView)) {
                    view = (View) view.getParent();
                }
                // The item click is used only when nothing clickable was found below the list; a
                // clickable row goes through performClick instead.
                if (view != null && !view.isClickable() && view.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) view.getParent();
                    int position = list.getPositionForView(view);
                    list.performItemClick(view, position, list.getItemIdAtPosition(position));
                } else if (view != null && view.isEnabled()) {
                    view.performClick();
                }
                break;
            case "press":
                // A long press, as a finger held on the view.
                View held = find(step.substring(6));
                if (held != null) {
                    held.performLongClick();
                }
                break;
            case "type":
                // The cast throws ClassCastException if the id names a view that is not a
                // TextView.
                TextView field = (TextView) find(words[1]);
                if (field != null) {
                    field.setText(words.length > 2 ? words[2] : "");
                }
                break;
            case "grant":
                // The system's permission dialog, answered yes: grants what the screen asked last.
                Activity top = stack.peek().get();
                // Needs an open screen that has requested permissions; on an empty stack, peek
                // returns null and this step throws.
                ShadowActivity.PermissionsRequest asked = shadowOf(top).getLastRequestedPermission();
                shadowOf(app).grantPermissions(asked.requestedPermissions);
                // A new int array is all zeros, and zero is PERMISSION_GRANTED, so every requested
                // permission is reported as granted.
                int[] granted = new int[asked.requestedPermissions.length];
                top.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
                break;
            case "back":
                // A showing dialog takes the back press first, as it would on a phone.
                if (showingDialog() != null) {
                    showingDialog().onBackPressed();
                } else if (!stack.isEmpty()) {
                    stack.peek().get().onBackPressed();
                } else {
                    System.out.println("[none] no screen shown for back");
                }
                break;
            case "wait":
                // words[1] is the time in milliseconds.
                pass(Long.parseLong(words[1]));
                break;
            case "start":
                // Frames come with the clock, so a screen's endless animation (the older Bluetooth
                // screens' blink) leaves the looper idle between them.
                org.robolectric.shadows.ShadowChoreographer.setPaused(true);
                // words[1] may start with "." to be prefixed with the package name; the key=value
                // words from the third word on become extras.
                open(extras(new Intent().setComponent(new ComponentName(app, qualify(words[1]))), step, 2));
                break;
            case "broadcast":
                // setPackage limits the broadcast to this app's receivers.
                deliver(extras(new Intent(words[1]).setPackage(app.getPackageName()), step, 2));
                break;
            case "view":
                // A link opened as the system opens it: the activity the manifest resolves it to.
                Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(words[1])).addCategory(Intent.CATEGORY_BROWSABLE);
                ResolveInfo target = app.getPackageManager().resolveActivity(link, 0);
                if (target == null) {
                    throw new IllegalStateException("no activity opens " + words[1]);
                }
                // The explicit component lets open build the activity that the link resolved to.
                open(link.setComponent(new ComponentName(app, target.activityInfo.name)));
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + step);
        }
    }

    /**
     * Lets the time pass as on a phone: the clock goes on in small slices while as much real time
     * passes, so the app's own threads, which sleep in real time and post to the main thread, run
     * meanwhile. Past a minute the phone is taken as left alone, and the rest passes on the
     * clock at once (the alarms that fall due fire), so a wait of a day doesn't take one.
     */
    private void pass(long millis) throws Exception {
        long start = System.nanoTime();
        // For example, a wait of 90 000 ms passes 30 000 ms on the clock at once, then 60 000 ms
        // in step with real time.
        long alone = Math.max(0, millis - 60_000);
        millis -= alone;
        // Each ring moves at most to the next alarm, so this loop stops at every alarm that falls
        // due in the span and fires it.
        for (long passed = 0; passed < alone; passed += ring(alone - passed)) {
        }
        for (long passed = 0; passed < millis; ) {
            // The clock moves in slices of at most 10 ms, and the sleep then waits until real time
            // has caught up with the clock time moved; it never sleeps when real time is already
            // ahead.
            passed += ring(Math.min(10, millis - passed));
            Thread.sleep(Math.max(0, passed - (System.nanoTime() - start) / 1_000_000));
        }
    }

    /**
     * Moves the clock on by up to the given time, to the next alarm if it falls due sooner, and
     * fires that alarm as the system does (its wall-clock time is the one the app reads, which
     * follows the clock: see instrumentedPackages above). Returns the time moved.
     */
    private long ring(long most) throws Exception {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        // Alarm types up to RTC are wall-clock alarms, measured against DeviceClock; the others
        // are measured against elapsed real time. due is negative for an alarm that is already
        // late, and the max below turns that into no move.
        long due = next == null ? most : next.triggerAtTime - (next.type <= AlarmManager.RTC
                ? br.com.zenlato.smartTruco.util.DeviceClock.INSTANCE.getDateTime() : android.os.SystemClock.elapsedRealtime());
        // For example, with most at 10 and an alarm due in 4 ms, the step is 4; with no alarm, it
        // is 10.
        long step = Math.max(0, Math.min(most, due));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
        // The alarm fires only if it falls within this slice; otherwise it stays scheduled for a
        // later call.
        if (next != null && due <= most) {
            // Removes the alarm just peeked before firing it, so it cannot fire twice.
            alarms.getNextScheduledAlarm();
            if (next.interval > 0) {
                // A repeating alarm is scheduled again one interval after its trigger time, before
                // it fires.
                app.getSystemService(AlarmManager.class).setRepeating(next.type, next.triggerAtTime + next.interval, next.interval, next.operation);
            }
            // Broadcast pending intents go through deliver, so manifest receivers get them too;
            // other pending intents are sent directly.
            if (shadowOf(next.operation).isBroadcast()) {
                deliver(shadowOf(next.operation).getSavedIntent());
            } else {
                next.operation.send();
            }
        }
        return step;
    }

    /**
     * A broadcast as the system delivers it: to the receivers the manifest declares (a new
     * instance each, with its pending result) and to those registered in code.
     */
    private void deliver(Intent broadcast) throws Exception {
        // Robolectric's pending-result factory is private, so it is reached by reflection; this
        // gives each manifest receiver a pending result, as it would have on a device.
        Method result = ShadowBroadcastPendingResult.class.getDeclaredMethod("create",
                int.class, String.class, Bundle.class, boolean.class);
        result.setAccessible(true);
        for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(broadcast, 0)) {
            // Each manifest receiver needs a public no-argument constructor here, and a fresh
            // instance is made for every delivery.
            BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(info.activityInfo.name)
                    .getDeclaredConstructor().newInstance();
            receiver.setPendingResult((BroadcastReceiver.PendingResult) result.invoke(null, 0, null, null, true));
            receiver.onReceive(app, broadcast);
        }
        app.sendBroadcast(broadcast);
    }

    /**
     * Draws a view as the phone shows it now, without stepping its animations: Robolectric's clock
     * steps them, but no longer one that a draw stepped, whose end then never comes. An animation
     * still running is set aside meanwhile; one that has ended is drawn where it ended.
     */
    private static void drawNow(View root, Canvas canvas) {
        java.util.Map<View, android.view.animation.Animation> aside = new java.util.HashMap<>();
        // Walks the whole tree with an explicit deque instead of recursion.
        Deque<View> views = new ArrayDeque<>(List.of(root));
        while (!views.isEmpty()) {
            View view = views.pop();
            if (view.getAnimation() != null && !view.getAnimation().hasEnded()) {
                aside.put(view, view.getAnimation());
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                views.push(((ViewGroup) view).getChildAt(i));
            }
        }
        Object attachInfo = org.robolectric.util.ReflectionHelpers.getField(root, "mAttachInfo");
        if (attachInfo != null) {
            org.robolectric.util.ReflectionHelpers.setField(attachInfo, "mDrawingTime", android.os.SystemClock.uptimeMillis());
        }
        // Running animations are detached only for the duration of root.draw and are reattached
        // right after it.
        aside.keySet().forEach(view -> org.robolectric.util.ReflectionHelpers.setField(view, "mCurrentAnimation", null));
        root.draw(canvas);
        aside.forEach((view, animation) -> org.robolectric.util.ReflectionHelpers.setField(view, "mCurrentAnimation", animation));
    }

    private String qualify(String name) {
        // For example, ".MainActivity" becomes the package name followed by ".MainActivity"; a
        // full class name is kept as it is.
        return name.startsWith(".") ? app.getPackageName() + name : name;
    }

    private static Intent extras(Intent intent, String step, int from) {
        // The step is split again without a limit, so every key=value word from index from onward
        // is seen.
        String[] words = step.split("\\s+");
        for (int i = from; i < words.length; i++) {
            String[] pair = words[i].split("=", 2);
            String value = pair.length > 1 ? pair[1] : "";
            // true and false become booleans, and up to nine digits with an optional minus become
            // ints, which keeps Integer.parseInt from overflowing; anything else becomes a string,
            // and a word without = gives an empty string.
            if (value.equals("true") || value.equals("false")) {
                intent.putExtra(pair[0], Boolean.parseBoolean(value));
            } else if (value.matches("-?\\d{1,9}")) {
                intent.putExtra(pair[0], Integer.parseInt(value));
            } else {
                intent.putExtra(pair[0], value);
            }
        }
        return intent;
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws Exception {
        // Needs an explicit component; settle and the view step make sure one is set before
        // calling open.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (!stack.isEmpty()) {
            // The old top is paused and stopped before the new activity is created, in the order
            // the system uses.
            stack.peek().pause().stop();
        }
        System.out.println("[start] activity: " + type.getName());
        // The orientation is set before setup, so the new activity is created with the
        // configuration it asks for.
        hold(intent.getComponent());
        stack.push(Robolectric.buildActivity(type, intent).setup());
    }

    /** Holds the phone the way the screen's manifest entry asks: sideways, or else upright. */
    private void hold(ComponentName screen) throws Exception {
        int asked = app.getPackageManager().getActivityInfo(screen, 0).screenOrientation;
        boolean sideways = asked == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || asked == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        // Any other orientation value, including unspecified, gives upright.
        RuntimeEnvironment.setQualifiers(sideways ? SIDEWAYS : UPRIGHT);
    }

    /** Runs what is due, starts the activities the app asked for and closes the finished ones. */
    private void settle() throws Exception {
        // At most 20 rounds, so an app that keeps starting activities cannot hold a step forever;
        // each round handles one start or one finish, then idles again.
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Intents without a component, or aimed at another package, are only logged and never
            // opened.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                if (next.getComponent() == null || !next.getComponent().getPackageName().equals(app.getPackageName())) {
                    System.out.println("[outside] " + next);
                } else {
                    open(next);
                }
                continue;
            }
            // A screen that finished under the top one is closed too, as the system does.
            ActivityController<? extends Activity> finished = stack.stream().filter(screen -> screen.get().isFinishing()).findFirst().orElse(null);
            // An ArrayDeque streams from its head, so the search runs from the top screen down.
            if (finished != null) {
                // Only the top screen is still resumed, so only it is paused and stopped before
                // destroy; the screens below are already stopped.
                boolean top = finished == stack.peek();
                stack.remove(finished);
                (top ? finished.pause().stop() : finished).destroy();
                System.out.println("[finish] " + finished.get().getClass().getSimpleName() + (top ? ", back to " + (stack.isEmpty() ? "the launcher" : stack.peek().get().getClass().getName()) : ""));
                if (top && !stack.isEmpty()) {
                    // The screen below is restored in its own orientation before it restarts and
                    // resumes.
                    hold(stack.peek().get().getComponentName());
                    stack.peek().restart().resume();
                }
                continue;
            }
            // Nothing was started or finished, so the step has settled.
            return;
        }
    }

    private Dialog showingDialog() {
        // Only the latest dialog is checked, so an earlier dialog still showing beneath it is not
        // seen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        if (showingDialog() != null) {
            // The dialog window comes first, so find searches the dialog before the screen beneath
            // it.
            roots.add(showingDialog().getWindow().getDecorView());
        }
        if (!stack.isEmpty()) {
            roots.add(stack.peek().get().getWindow().getDecorView());
        }
        return roots;
    }

    private View find(String target) {
        // For example, "text:New game" splits into text and "New game", while "id:name John" uses
        // only name as the id.
        String[] parts = target.trim().split(":", 2);
        for (View root : roots()) {
            // As a finger does: only a view that is shown, of those that share the id or text.
            int id = parts[0].equals("id") ? app.getResources().getIdentifier(parts[1].split("\\s+")[0], "id", app.getPackageName()) : -1;
            // id is -1 for a text target, which selects matching by text; getIdentifier gives 0
            // for an unknown id name.
            View view = findShown(root, id, parts[1]);
            if (view != null) {
                return view;
            }
        }
        System.out.println("[none] no view shown for " + target);
        return null;
    }

    private static View findShown(View view, int id, String text) {
        // The search is depth-first, parent before children, and the first shown match wins; text
        // matching ignores case and treats line breaks as spaces.
        if (view.isShown() && (id != -1 ? view.getId() == id
                : view instanceof TextView && text.equalsIgnoreCase(String.valueOf(((TextView) view).getText()).replace('\n', ' ').trim()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findShown(((ViewGroup) view).getChildAt(i), id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void texts(View view, List<String> out) {
        // A view that is not shown hides its whole subtree, so its children are skipped as well.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private void report(String step) throws Exception {
        File dir = new File(System.getProperty("screens", "target/screens"));
        dir.mkdirs();
        // For example, shot 3 and the step "tap id:ok" give "03-tap_id_ok"; %.60s cuts the step
        // part to 60 characters.
        String name = String.format("%02d-%.60s", shot++, step.replaceAll("[^A-Za-z0-9]+", "_"));
        String screen = stack.isEmpty() ? "(no activity)" : stack.peek().get().getClass().getSimpleName();
        System.out.println("[screen] " + screen + (showingDialog() != null ? " + dialog" : "") + " -> " + dir + "/" + name + ".png");
        List<View> roots = roots();
        // The roots are printed from last to first, so the screen's texts come before the
        // dialog's.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View root = roots.get(i);
            List<String> out = new ArrayList<>();
            texts(root, out);
            System.out.println("[texts] " + String.join(" | ", out));
        }
        if (!roots.isEmpty()) {
            // The last root is the activity when one is open; otherwise it is the dialog alone.
            View root = roots.get(roots.size() - 1);
            if (root.getWidth() == 0) {
                // A screen just started has had no frame yet: it is laid out as its first frame would.
                android.util.DisplayMetrics display = app.getResources().getDisplayMetrics();
                root.measure(View.MeasureSpec.makeMeasureSpec(display.widthPixels, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(display.heightPixels, View.MeasureSpec.EXACTLY));
                root.layout(0, 0, display.widthPixels, display.heightPixels);
            }
            if (root.getWidth() > 0 && root.getHeight() > 0) {
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                drawNow(root, canvas);
                if (roots.size() > 1) {
                    View dialog = roots.get(0);
                    // The dialog is drawn centred over the screen's bitmap.
                    canvas.translate((root.getWidth() - dialog.getWidth()) / 2f, (root.getHeight() - dialog.getHeight()) / 2f);
                    drawNow(dialog, canvas);
                }
                try (FileOutputStream png = new FileOutputStream(new File(dir, name + ".png"))) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
                }
            }
        }
    }

    /** Runs the start; with -Dbluetooth.address the phone's radio is BluetoothLink, to other copies of the app. */
    public static class Runner extends RobolectricTestRunner {

        public Runner(Class<?> test) throws InitializationError {
            super(test);
        }

        @Override
        protected Class<?>[] getExtraShadows(FrameworkMethod method) {
            // The property is read by the runner before the test runs, so the extra shadows are in
            // place for the whole of start.
            return System.getProperty("bluetooth.address", "").isEmpty() ? super.getExtraShadows(method)
                    : new Class<?>[]{BluetoothLink.Adapter.class, BluetoothLink.Device.class, BluetoothLink.Server.class, BluetoothLink.Link.class};
        }
    }
}
