package host;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ClipData;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's host part (README): runs the app in Robolectric as Android would, the manifest's
 * Application, then the launcher activity or the one named with its extras, then the steps given:
 * click:ID_OR_TEXT, click:LIST_ID#POSITION[@ID] (a row, or its view ID), type:ID=TEXT (TEXT @sms: the code a phone got last), back, open:ACTIVITY
 * [extra:KEY=VALUE ...], file:PATH (a file of this machine put on the device), position:LAT,LNG (where the device is), tap:ID (a touch put down and lifted), dtap:ID (a double tap),
 * link:WORDS (a touch on a link's words inside a text),
 * pull:ID (a finger drawn down the view from near its top: a pull-down), press:ID_OR_TEXT and release:ID_OR_TEXT (a finger held on a view over the steps between),
 * long:ID_OR_TEXT or long:LIST_ID#POSITION (a long press), drag:LIST_ID#FROM=TO[@GRIP_ID] (a row dragged over another), wheel:ID=TEXT (a wheel turned to its row TEXT),
 * go:URL and fail:URL (the page shown goes to URL by itself, through the app's web client, or fails to load it), js:NAME.METHOD(ARGUMENTS) (the page calls the JS interface NAME the app gave it),
 * page:NAME JSON (the call a web page's script makes to the app: androidjsbridge.postNotification(NAME, JSON) on the page the
 * current screen shows), answer:CALL TEXT (what the page shown answers, from then on, when the app asks it CALL: NAME.onResult(ID, TEXT); TEXT's
 * @NAME.METHOD: the first argument the app last handed that page's NAME.METHOD, a path it inserted), shake (the phone shaken by hand: its accelerometer's readings),
 * network:off and network:on (flight mode switched on, or off again: the device's network lost or back, and the system's broadcast). After each step it prints the current activity, the texts shown, the texts sent to phones,
 * what the app sent back to the page called and what it asked a page. It answers the app's permission requests as a user tapping
 * Allow, and the jobs it hands to the camera and the system's choosers as those apps do.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowActivityClient.class, ShadowDeviceStorage.class, ShadowServiceBinding.class, ShadowDescriptorClose.class, ShadowWorkerSleep.class, Start.ShadowPage.class, ShadowServiceBinding.SelfStop.class})
public class Start {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Set<ActivityController<? extends Activity>> pending = new HashSet<>();
    private final Map<ActivityController<? extends Activity>, Integer> forResult = new HashMap<>();  // -> its request code
    private final Set<Object> answered = Collections.newSetFromMap(new IdentityHashMap<>());
    private final List<String> allowed = new ArrayList<>(), answers = new ArrayList<>();
    private final Map<File, Uri> files = new LinkedHashMap<>();  // the files put on the device, oldest first -> their media Uri
    private MediaStoreProvider media;
    private int toasts, smsShown;
    private Intent opening;
    private final Set<Object> fired = Collections.newSetFromMap(new IdentityHashMap<>());  // the alarms gone off
    private long pressedAt;  // when the finger of a press: step went down
    private static android.net.Network mobile;  // the device's mobile network, which flight mode takes away (network:off)

    public static void main(String[] a) throws Exception {
        server.Backend.start();
        // the agent a device's runtime names (Android sets http.agent; the JVM doesn't, and the app's clients send it)
        if (System.getProperty("http.agent") == null) System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15; robolectric)");
        // the test runs in Robolectric's own class loader: the steps reach it as a property
        System.setProperty("start.args", String.join("\n", a));
        new Thread(() -> {
            Result result = JUnitCore.runClasses(Start.class);
            // a failure before the steps (run() reports its own)
            if (System.getProperty("start.exit") == null) result.getFailures().forEach(f -> System.out.println("FAILED: " + f.getTrace()));
            System.exit(result.wasSuccessful() ? 0 : 1);
        }, "start").start();
        // the run is over once run() has ended: Robolectric's clean-up after it waits for every thread that holds a looper,
        // and an app's thread that prepares one and never loops it (as UdpService's do) would keep it waiting for ever
        while (System.getProperty("start.exit") == null) Thread.sleep(100);
        System.exit(Integer.parseInt(System.getProperty("start.exit")));
    }

    @Test
    public void run() throws Exception {
        try {
            steps();
        } catch (Throwable e) {
            java.io.StringWriter trace = new java.io.StringWriter();
            e.printStackTrace(new java.io.PrintWriter(trace));
            System.out.println("FAILED: " + trace);
            System.setProperty("start.exit", "1");
            throw e;
        }
        System.setProperty("start.exit", "0");
    }

    private void steps() throws Exception {
        String all = System.getProperty("start.args", "");
        String[] args = all.isEmpty() ? new String[0] : all.split("\n");
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        // a device's system settings that Robolectric leaves unset
        android.provider.Settings.System.putInt(app.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, 128);
        android.provider.Settings.System.putInt(app.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
        // the app installed on it just before (Robolectric's package manager leaves its install times at 0)
        android.content.pm.PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        installed.firstInstallTime = installed.lastUpdateTime = System.currentTimeMillis();
        // and its storage: the disk the app's files are on (Robolectric's StatFs reports none)
        java.io.File disk = app.getFilesDir();
        ShadowStatFs.registerStats("/", (int) (disk.getTotalSpace() / ShadowStatFs.BLOCK_SIZE), (int) (disk.getFreeSpace() / ShadowStatFs.BLOCK_SIZE), (int) (disk.getUsableSpace() / ShadowStatFs.BLOCK_SIZE));
        // its camera, whose app takes the pictures put on the device (see answer)
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        // its accelerometer, which the shake step moves (Robolectric's device has no sensors)
        shadowOf(app.getSystemService(android.hardware.SensorManager.class)).addSensor(org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ACCELEROMETER));
        // its media store, which indexes the user's files
        media = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // and, as on a device, the content providers the manifest declares are made as the app's process starts
        for (android.content.pm.ProviderInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(android.content.ContentProvider.class)).create(info);
        }
        int i = 0;
        // files put on the device before the app starts
        for (; i < args.length && (args[i].startsWith("file:") || args[i].startsWith("position:") || args[i].startsWith("server:")); i++) {
            if (args[i].startsWith("file:")) put(args[i]); else if (args[i].startsWith("server:")) server(args[i]); else position(args[i]);
        }
        Intent intent;
        if (i < args.length && !args[i].contains(":") && !args[i].equals("back")) {
            intent = new Intent().setClassName(app, args[i++]);
            i = extras(args, i, intent);
        } else {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
            if (found.isEmpty()) throw new IllegalStateException("no launcher activity in the manifest");
            intent = main.setClassName(app, found.get(0).activityInfo.name);
        }
        launch(intent);
        show("start");
        for (; i < args.length; i++) {
            String s = args[i];
            if (s.startsWith("file:")) {
                put(s);
                continue;
            }
            if (s.startsWith("position:")) {
                position(s);
                continue;
            }
            if (s.startsWith("server:")) {
                server(s);
                continue;
            }
            if (s.startsWith("open:")) {
                // open:ACTIVITY and the extra: steps after it, as one step
                opening = new Intent().setClassName(app, s.substring(5)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                int next = extras(args, i + 1, opening);
                s = String.join(" ", Arrays.copyOfRange(args, i, next));
                i = next - 1;
            }
            step(s);
            show(s);
        }
        View root = screen();
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            String out = System.getProperty("start.png", "target/last-screen.png");
            try (FileOutputStream f = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, f);
            }
            System.out.println("screen: " + out);
        }
    }

    /** Puts the extra:KEY=VALUE arguments from args[i] on into the intent (as strings, as am start's --es); the index after them. */
    private static int extras(String[] args, int i, Intent intent) {
        for (; i < args.length && args[i].startsWith("extra:"); i++) {
            String[] kv = args[i].substring(6).split("=", 2);
            intent.putExtra(kv[0], kv[1]);
        }
        return i;
    }

    /** position:LAT,LNG: the device is there, as its GPS finds it (its location providers report it to the app's locators). */
    private void position(String step) {
        String[] at = step.substring(9).split(",", 2);
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(Double.parseDouble(at[0].trim()));
        fix.setLongitude(Double.parseDouble(at[1].trim()));
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.location.LocationManager.class)).simulateLocation(fix);
        System.out.println("[" + step + "] the device is at " + fix.getLatitude() + ", " + fix.getLongitude());
    }

    /**
     * network:off and network:on: the user switches flight mode on, or off again. As a device does, the connectivity manager
     * then has no network (the mobile network it had is lost, no active network), or the mobile network back, connected and
     * active; the app's network callbacks hear it lost or available, and the system broadcasts the change
     * (CONNECTIVITY_ACTION, sticky, as a device keeps it for receivers registered later).
     */
    public static void network(boolean on) {
        Application app = RuntimeEnvironment.getApplication();
        android.net.ConnectivityManager connectivity = app.getSystemService(android.net.ConnectivityManager.class);
        org.robolectric.shadows.ShadowConnectivityManager shadow = shadowOf(connectivity);
        if (mobile == null) mobile = connectivity.getActiveNetwork();
        android.net.NetworkInfo info = org.robolectric.shadows.ShadowNetworkInfo.newInstance(on ? android.net.NetworkInfo.DetailedState.CONNECTED
                : android.net.NetworkInfo.DetailedState.DISCONNECTED, android.net.ConnectivityManager.TYPE_MOBILE, 0, true, on);
        android.net.NetworkInfo wifi = connectivity.getNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI);
        // (Robolectric's manager forgets every type's network info when none is active: they are put back after it)
        shadow.setActiveNetworkInfo(on ? info : null);
        shadow.setNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE, info);
        if (wifi != null) shadow.setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, wifi);
        if (on) shadow.addNetwork(mobile, info); else shadow.removeNetwork(mobile);
        shadow.setDefaultNetworkActive(on);
        for (android.net.ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadow.getNetworkCallbacks())) {
            if (on) callback.onAvailable(mobile); else callback.onLost(mobile);
        }
        Intent change = new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION).putExtra(android.net.ConnectivityManager.EXTRA_NETWORK_INFO, info)
                .putExtra(android.net.ConnectivityManager.EXTRA_NETWORK_TYPE, info.getType()).putExtra(android.net.ConnectivityManager.EXTRA_NO_CONNECTIVITY, !on);
        app.sendStickyBroadcast(change);
    }

    /** file:PATH puts a file of this machine into the device's Download folder, where the user's files are kept, and the media store indexes it. */
    private void put(String step) throws IOException {
        File from = new File(step.substring(5));
        File to = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), from.getName());
        to.getParentFile().mkdirs();
        Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        files.put(to, media.add(to));
        System.out.println("[" + step + "] on the device: " + to);
    }

    /**
     * server:PATH?QUERY [@FILE]: the other side's part (an operator's console, a publisher's, a unit's or a library's
     * system), which asks the backend stand-in at backend.local as the tests do, FILE's bytes as the request's body; its answer is printed.
     */
    private static void server(String step) throws IOException {
        String[] ask = step.substring(7).split(" @", 2);
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new URL("http://backend.local/" + ask[0]).openConnection();
        if (ask.length > 1) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/octet-stream"); // the file's bytes, not a form
            try (OutputStream out = c.getOutputStream()) {
                out.write(Files.readAllBytes(new File(ask[1]).toPath()));
            }
        }
        try (InputStream in = c.getInputStream()) {
            System.out.println("[" + step + "] server: " + new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /**
     * The answer of the system app the app hands a job to (the camera, the system's picture or file chooser, its overlay settings, the screen capture consent): the newest
     * file put on the device of the type asked for, written to the camera's EXTRA_OUTPUT or handed back as its content
     * Uri; with none, the user cancels. Null for an intent no app of this device answers.
     */
    private Instrumentation.ActivityResult answer(Intent asked) throws IOException {
        if (android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(asked.getAction())) {
            // the settings page of "display over other apps": the user switches it on for the app and comes back
            org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
            answers.add("settings: display over other apps switched on");
            return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, null);
        }
        if (asked.getComponent() != null && "com.android.systemui".equals(asked.getComponent().getPackageName())) {
            // the system's screen capture consent (MediaProjectionManager.createScreenCaptureIntent): the user taps Start now
            answers.add("screen capture: Start now");
            return new Instrumentation.ActivityResult(Activity.RESULT_OK, new Intent());
        }
        Intent job = Intent.ACTION_CHOOSER.equals(asked.getAction()) ? asked.getParcelableExtra(Intent.EXTRA_INTENT) : asked;
        String action = job == null ? "" : String.valueOf(job.getAction());
        boolean photo = action.equals(MediaStore.ACTION_IMAGE_CAPTURE), video = action.equals(MediaStore.ACTION_VIDEO_CAPTURE);
        if (!photo && !video && !action.equals(Intent.ACTION_PICK) && !action.equals(Intent.ACTION_GET_CONTENT) && !action.equals(Intent.ACTION_OPEN_DOCUMENT)) return null;
        // a pick from another store than the media one (a contact ...) is no file chooser's job
        if (!photo && !video && job.getData() != null && !MediaStore.AUTHORITY.equals(job.getData().getAuthority())) return null;
        List<String> types = new ArrayList<>();
        if (photo || video) types.add(photo ? "image/*" : "video/*");
        else if (job.getStringArrayExtra(Intent.EXTRA_MIME_TYPES) != null) types.addAll(Arrays.asList(job.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)));
        else if (job.getType() != null) types.add(job.getType());
        else if (job.getData() != null && job.getData().getPathSegments().size() > 1 && !job.getData().getPathSegments().get(1).equals("file")) types.add(job.getData().getPathSegments().get(1).replaceFirst("s$", "") + "/*");
        else types.add("*/*");
        String app = (photo || video ? "camera" : types.get(0).startsWith("image/") ? "picture chooser" : "file chooser") + " (" + action + " " + types + ")";
        File file = null;
        for (File f : files.keySet()) {
            String mime = MediaStoreProvider.mimeOf(f.getName());
            for (String t : types) if (t.equals("*/*") || t.equals(mime) || t.endsWith("/*") && mime.startsWith(t.substring(0, t.length() - 1))) file = f;
        }
        if (file == null) {
            answers.add(app + ": cancelled, no such file on the device");
            return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, null);
        }
        Uri out = job.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Intent data;
        if ((photo || video) && out != null) {
            OutputStream o = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(out);
            Files.copy(file.toPath(), o);
            try {
                o.close();
            } catch (RuntimeException e) {
                // the bytes are written; Robolectric fails to release a provider's descriptor on this JDK (java.io not opened to it)
            }
            answers.add(app + ": " + file.getName() + " written to " + out);
            return new Instrumentation.ActivityResult(Activity.RESULT_OK, video ? new Intent().setData(out) : null);
        } else if (photo) {
            // with no EXTRA_OUTPUT the camera hands back a small picture
            Bitmap picture;
            try (InputStream in = Files.newInputStream(file.toPath())) {
                picture = BitmapFactory.decodeStream(in);
            }
            data = new Intent("inline-data").putExtra("data", Bitmap.createScaledBitmap(picture, 160, Math.max(1, 160 * picture.getHeight() / picture.getWidth()), true));
        } else {
            data = new Intent().setData(files.get(file)).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (job.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)) data.setClipData(ClipData.newRawUri(file.getName(), files.get(file)));
        }
        answers.add(app + ": " + file.getName() + (data.getData() != null ? " as " + data.getData() : ""));
        return new Instrumentation.ActivityResult(Activity.RESULT_OK, data);
    }

    private void launch(Intent intent) throws ClassNotFoundException {
        stack.push(build(intent).setup());
    }

    @SuppressWarnings("unchecked")
    private ActivityController<? extends Activity> build(Intent intent) throws ClassNotFoundException {
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), parceled(intent));
    }

    /** As on a device, an intent reaches another activity as a copy made through a parcel (its extras are not shared). */
    private static Intent parceled(Intent intent) {
        if (intent == null) return null;
        android.os.Parcel parcel = android.os.Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    private Activity current() {
        return stack.peek().get();
    }

    private PopupWindow popup() {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return p != null && p.isShowing() ? p : null;
    }

    private Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return null;
        // a dialog of an activity under the current one stays behind it, as on a device
        android.content.Context c = d.getContext();
        while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) c = ((android.content.ContextWrapper) c).getBaseContext();
        return c instanceof Activity && c != current() ? null : d;
    }

    private View screen() {
        PopupWindow p = popup();
        Dialog d = dialog();
        // a dialog stands above a pop-up of the activity under it, as on a device; a pop-up of the dialog above it
        if (p != null && (d == null || ((android.view.WindowManager.LayoutParams) p.getContentView().getRootView().getLayoutParams()).token
                == d.getWindow().getDecorView().getWindowToken())) return p.getContentView();
        return d != null ? d.getWindow().getDecorView() : current().getWindow().getDecorView();
    }

    /** As a device does, an alarm goes off once its time has come: RTC ones by the wall clock, the others by the time since boot. */
    private void fireDueAlarms() {
        ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            boolean rtc = alarm.getType() == AlarmManager.RTC || alarm.getType() == AlarmManager.RTC_WAKEUP;
            long now = rtc ? System.currentTimeMillis() : android.os.SystemClock.elapsedRealtime();
            if (alarm.getTriggerAtMs() <= now && fired.add(alarm)) alarms.fireAlarm(alarm);
        }
    }

    private void step(String s) throws Exception {
        if (s.startsWith("wait:")) {
            // the user waits that many seconds with the app open: its clock runs, and alarms that fall due go off
            for (int i = 0; i < Integer.parseInt(s.substring(5)) * 50 && !current().isFinishing(); i++) {
                idleMain(20);
                Thread.sleep(20);
                fireDueAlarms();
            }
        } else if (s.equals("back")) {
            Dialog d = dialog();
            PopupWindow p = popup();
            // a focusable pop-up takes the back key and closes, as on a device
            if (d != null) d.onBackPressed(); else if (p != null && p.isFocusable()) p.dismiss(); else current().onBackPressed();
        } else if (s.startsWith("click:") && s.contains("#")) {
            String[] kv = s.substring(6).split("#", 2);
            View group = find(kv[0]);
            int pos = Integer.parseInt(kv[1].split("@")[0]);
            if (kv[1].contains("@")) {
                // click:LIST#POS@ID: a view of that row (its own button), the row scrolled to first
                View row = row(group, pos), v = row.findViewById(row.getResources().getIdentifier(kv[1].split("@")[1], "id", row.getContext().getPackageName()));
                if (v == null) throw new IllegalArgumentException("click: the row has no view " + kv[1].split("@")[1]);
                v.performClick();
            } else if (group instanceof AdapterView) {
                // a list's item at that position, scrolled to first as a user scrolls the list to it
                AdapterView<?> list = (AdapterView<?>) group;
                list.performItemClick(row(list, pos), pos, list.getItemIdAtPosition(pos));
            } else if (group instanceof androidx.recyclerview.widget.RecyclerView) {
                row(group, pos).performClick();
            } else {
                // a view with neither id nor text (a bare check box): the view group's child at that position
                ((ViewGroup) group).getChildAt(pos).performClick();
            }
        } else if (s.startsWith("click:")) {
            View v = find(s.substring(6));
            ViewParent p = v.getParent();
            while (!v.isClickable() && p instanceof View && !(p instanceof AdapterView)) {
                v = (View) p;
                p = v.getParent();
            }
            if (!v.isClickable() && p instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) p;
                int pos = list.getPositionForView(v);
                list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
            } else if (!v.isEnabled()) {
                System.out.println("  not enabled: the tap does nothing"); // as on a device
            } else {
                v.performClick();
            }
        } else if (s.startsWith("long:")) {
            // a finger put down in the middle of the view (a list's row, scrolled to first), held past the long-press time and lifted
            String key = s.substring(5);
            View v = key.contains("#") ? row(find(key.substring(0, key.indexOf('#'))), Integer.parseInt(key.substring(key.indexOf('#') + 1))) : find(key);
            long t = android.os.SystemClock.uptimeMillis();
            touch(v, t, t, android.view.MotionEvent.ACTION_DOWN);
            idleMain(android.view.ViewConfiguration.getTapTimeout() + android.view.ViewConfiguration.getLongPressTimeout() + 100);
            touch(v, t, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP);
        } else if (s.startsWith("drag:")) {
            // drag:LIST#FROM=TO[@GRIP]: a finger put down on the row FROM (on its view GRIP, a drag handle), drawn slowly over the
            // row TO, past its middle, and lifted there
            Matcher d = Pattern.compile("(.+)#(\\d+)=(\\d+)(?:@(.+))?").matcher(s.substring(5));
            if (!d.matches()) throw new IllegalArgumentException("drag: LIST#FROM=TO[@GRIP] expected: " + s);
            View list = find(d.group(1)), from = row(list, Integer.parseInt(d.group(2)));
            View grip = d.group(4) == null ? from : from.findViewById(from.getResources().getIdentifier(d.group(4), "id", from.getContext().getPackageName()));
            if (grip == null) throw new IllegalArgumentException("drag: the row has no view " + d.group(4));
            int[] at = new int[2], over = new int[2];
            from.getLocationInWindow(at);
            row(list, Integer.parseInt(d.group(3))).getLocationInWindow(over);
            float x = grip.getWidth() / 2f, y = grip.getHeight() / 2f, length = over[1] - at[1] + Math.signum(over[1] - at[1]) * from.getHeight() / 4f;
            long t = android.os.SystemClock.uptimeMillis();
            touch(grip, t, t, android.view.MotionEvent.ACTION_DOWN, x, y);
            idleMain(100);
            for (int i = 1; i <= 20; i++) {
                touch(grip, t, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_MOVE, x, y + length * i / 20);
                idleMain(50);
            }
            touch(grip, t, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, x, y + length);
        } else if (s.startsWith("wheel:")) {
            // wheel:ID=TEXT: a finger turns the wheel slowly, row by row, until the row showing TEXT stands in its middle, and is lifted
            String[] kv = s.substring(6).split("=", 2);
            View wheel = find(kv[0]), item = findText(wheel, kv[1]);
            if (item == null) throw new IllegalArgumentException("wheel: " + kv[0] + " has no row " + kv[1]);
            int[] at = new int[2], middle = new int[2];
            item.getLocationInWindow(at);
            wheel.getLocationInWindow(middle);
            float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f, length = (middle[1] + y) - (at[1] + item.getHeight() / 2f);
            long t = android.os.SystemClock.uptimeMillis();
            int moves = Math.max(1, (int) Math.abs(length) / 8);
            touch(wheel, t, t, android.view.MotionEvent.ACTION_DOWN, x, y);
            for (int i = 1; i <= moves; i++) {
                touch(wheel, t, android.os.SystemClock.uptimeMillis() + 20, android.view.MotionEvent.ACTION_MOVE, x, y + length * i / moves);
                idleMain(20);
            }
            // held still a moment before it is lifted: the wheel comes to rest, no fling
            idleMain(200);
            touch(wheel, t, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_MOVE, x, y + length);
            touch(wheel, t, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, x, y + length);
        } else if (s.startsWith("go:") || s.startsWith("fail:")) {
            // the web page shown goes to an address (its script, or a tapped link): the app's web client is asked first, as a device
            // asks it, and where it lets the page go there, the page loads it; fail: its load fails, as with no network
            boolean fails = s.startsWith("fail:");
            String url = s.substring(s.indexOf(':') + 1);
            android.webkit.WebView web = findPage(screen(), null);
            if (web == null) throw new IllegalArgumentException(s + ": the screen shows no web page");
            ((ShadowPage) shadowOf(web)).navigate(url, fails);
        } else if (s.startsWith("js:")) {
            // js:NAME.METHOD(ARGUMENTS): the page's script calls a method of the JS interface NAME the app gave it, its arguments
            // written as the script writes them (strings quoted, numbers, true or false), on the bridge's own thread
            Matcher call = Pattern.compile("(\\w+)\\.(\\w+)\\((.*)\\)", Pattern.DOTALL).matcher(s.substring(3));
            if (!call.matches()) throw new IllegalArgumentException("js: NAME.METHOD(ARGUMENTS) expected: " + s);
            android.webkit.WebView web = findPage(screen(), call.group(1));
            if (web == null) throw new IllegalArgumentException("js: the screen shows no web page with the JS interface " + call.group(1));
            Object bridge = shadowOf(web).getJavascriptInterface(call.group(1));
            JsonArray given = JsonParser.parseString("[" + call.group(3) + "]").getAsJsonArray();
            java.lang.reflect.Method method = null;
            for (java.lang.reflect.Method m : bridge.getClass().getMethods()) {
                if (m.getName().equals(call.group(2)) && m.getParameterCount() == given.size() && m.isAnnotationPresent(android.webkit.JavascriptInterface.class)) method = m;
            }
            if (method == null) throw new IllegalArgumentException("js: " + call.group(1) + " has no @JavascriptInterface method " + call.group(2) + " of " + given.size() + " arguments");
            Object[] values = new Object[given.size()];
            for (int k = 0; k < values.length; k++) {
                Class<?> type = method.getParameterTypes()[k];
                com.google.gson.JsonElement value = given.get(k);
                // as a device's bridge converts a script's value to the parameter's type
                values[k] = value.isJsonNull() ? null : type == String.class ? (value.isJsonPrimitive() ? value.getAsString() : value.toString())
                        : type == int.class ? value.getAsInt() : type == long.class ? value.getAsLong() : type == boolean.class ? value.getAsBoolean()
                        : type == double.class ? value.getAsDouble() : type == float.class ? value.getAsFloat()
                        : type == String[].class ? new com.google.gson.Gson().fromJson(value, String[].class) : value.getAsString();
            }
            ShadowPage.called = (ShadowPage) shadowOf(web);
            fromPage(s, bridge, method, values);
        } else if (s.startsWith("tap:")) {
            // a finger put down and lifted in the middle of the view, for views that read touches rather than clicks
            View v = find(s.substring(4));
            long t = android.os.SystemClock.uptimeMillis();
            touch(v, t, t, android.view.MotionEvent.ACTION_DOWN);
            touch(v, t, t + 50, android.view.MotionEvent.ACTION_UP);
        } else if (s.startsWith("dtap:")) {
            // a finger tapped twice quickly in the middle of the view (a double tap); the screen is drawn while it is down
            View v = find(s.substring(5));
            for (long i = 0, down = 0; i < 4; i++) {
                long t = android.os.SystemClock.uptimeMillis();
                if (i % 2 == 0) down = t;
                touch(v, down, t, i % 2 == 0 ? android.view.MotionEvent.ACTION_DOWN : android.view.MotionEvent.ACTION_UP);
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            }
        } else if (s.startsWith("pull:")) {
            // a finger put down near the view's top, drawn down half its height and lifted there (a pull-down)
            View v = find(s.substring(5));
            long t = android.os.SystemClock.uptimeMillis();
            float x = v.getWidth() / 2f, y = v.getHeight() / 8f, length = v.getHeight() / 2f;
            touch(v, t, t, android.view.MotionEvent.ACTION_DOWN, x, y);
            for (int i = 1; i <= 10; i++) touch(v, t, t + 20 * i, android.view.MotionEvent.ACTION_MOVE, x, y + length * i / 10);
            touch(v, t, t + 220, android.view.MotionEvent.ACTION_UP, x, y + length);
        } else if (s.startsWith("link:")) {
            // a finger put down and lifted on the words of a link inside a text (a ClickableSpan), as a reader taps it
            String words = s.substring(5);
            TextView v = findLink(screen(), words);
            if (v == null) throw new IllegalArgumentException("no link " + words);
            int at = v.getText().toString().indexOf(words) + words.length() / 2, line = v.getLayout().getLineForOffset(at);
            float x = v.getTotalPaddingLeft() + v.getLayout().getPrimaryHorizontal(at) - v.getScrollX();
            float y = v.getTotalPaddingTop() + (v.getLayout().getLineTop(line) + v.getLayout().getLineBottom(line)) / 2f - v.getScrollY();
            long t = android.os.SystemClock.uptimeMillis();
            touch(v, t, t, android.view.MotionEvent.ACTION_DOWN, x, y);
            touch(v, t, t + 50, android.view.MotionEvent.ACTION_UP, x, y);
        } else if (s.startsWith("open:")) {
            // started by intent over the current screen, as am start does; a device starts no activity its manifest doesn't declare
            try {
                RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(opening.getComponent(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                throw new IllegalArgumentException("open: the manifest declares no activity " + opening.getComponent().getClassName());
            }
            stack.peek().pause().stop();
            launch(opening);
        } else if (s.startsWith("type:")) {
            String[] kv = s.substring(5).split("=", 2);
            // a user taps the field, then types
            TextView field = (TextView) find(kv[0]);
            field.requestFocus();
            // Robolectric's activity answers getCurrentFocus() from its shadow, not from the window: tell it too
            if (field.getRootView() == current().getWindow().getDecorView()) shadowOf(current()).setCurrentFocus(field);
            field.setText(kv[1].equals("@sms") ? smsCode() : kv[1]);
        } else if (s.startsWith("press:") || s.startsWith("release:")) {
            // a finger put down on the view's middle and kept there (the steps between pass with it held), then lifted over
            // the view release: names; the touches go through the window, as a device's screen hands them in
            boolean down = s.startsWith("press:");
            View v = find(s.substring(s.indexOf(':') + 1));
            long now = android.os.SystemClock.uptimeMillis();
            if (down) pressedAt = now;
            touch(v, pressedAt, now, down ? android.view.MotionEvent.ACTION_DOWN : android.view.MotionEvent.ACTION_UP);
        } else if (s.equals("shake")) {
            // a phone shaken by hand for a second: the accelerometer (a reading each 20 ms) swings about 2 g from side to
            // side four times a second, with some up and down, over the 1 g of gravity
            android.hardware.SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(android.hardware.SensorManager.class);
            android.hardware.Sensor accelerometer = sensors.getDefaultSensor(android.hardware.Sensor.TYPE_ACCELEROMETER);
            for (int i = 0; i < 50; i++) {
                double t = i / 50.0;
                float[] values = {(float) (22 * Math.sin(2 * Math.PI * 4 * t)), (float) (3 * Math.sin(2 * Math.PI * 8 * t)), (float) (9.81 + 4 * Math.cos(2 * Math.PI * 4 * t))};
                shadowOf(sensors).sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(values)
                        .setTimestamp(android.os.SystemClock.elapsedRealtimeNanos()).setAccuracy(android.hardware.SensorManager.SENSOR_STATUS_ACCURACY_HIGH).build(), accelerometer);
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            }
        } else if (s.equals("network:off") || s.equals("network:on")) {
            network(s.endsWith("on"));
            System.out.println("[" + s + "] flight mode " + (s.endsWith("on") ? "off: mobile data connected" : "on: no network"));
        } else if (s.startsWith("page:")) {
            // a page's script calls the app through the JS bridge the app gave its web view, on the web view's own thread
            // (a device runs a page's calls to the app on its JavaBridge thread)
            String[] call = s.substring(5).split(" ", 2);
            android.webkit.WebView web = findPage(current().getWindow().getDecorView(), JS_BRIDGE);
            if (web == null) throw new IllegalArgumentException("page: the screen shows no web page with the app's JS bridge");
            Object bridge = shadowOf(web).getJavascriptInterface(JS_BRIDGE);
            java.lang.reflect.Method post = bridge.getClass().getMethod("postNotification", String.class, String.class);
            ShadowPage.called = (ShadowPage) shadowOf(web);
            fromPage("page: " + call[0], bridge, post, call[0], call.length > 1 ? call[1] : "{}");
        } else if (s.startsWith("answer:")) {
            // what the page's script hands back when the app asks it CALL (as what the user typed in the page left it): the
            // questions asked already are answered now, later ones as they are asked
            String[] answer = s.substring(7).split(" ", 2);
            android.webkit.WebView web = findPage(current().getWindow().getDecorView(), null);
            if (web == null) throw new IllegalArgumentException("answer: the screen shows no web page");
            ShadowPage page = (ShadowPage) shadowOf(web);
            page.answers.put(answer[0], answer.length > 1 ? answer[1] : "");
            for (String q : new ArrayList<>(page.questions.getOrDefault(answer[0], new ArrayList<>()))) page.ask(q);
        } else if (s.startsWith("enter:")) {
            // the keyboard's action key (Search, Done, Go ...) pressed in that field
            TextView field = (TextView) find(s.substring(6));
            int action = field.getImeOptions() & android.view.inputmethod.EditorInfo.IME_MASK_ACTION;
            field.onEditorAction(action == 0 ? android.view.inputmethod.EditorInfo.IME_ACTION_DONE : action);
        } else {
            throw new IllegalArgumentException("unknown step " + s);
        }
        // after an activity finishes, the one it comes back to gets its time too (its loads, a user's pause)
        for (boolean cameBack = true; cameBack; ) {
            // a step may wait for the backend: answers from worker threads land on the main looper within three seconds,
            // while the app's clock runs with them (delayed posts such as the splash's wait)
            for (int i = 0; i < 150 && !current().isFinishing(); i++) {
                idleMain(20);
                scrolled(current().getWindow().getDecorView());
                Thread.sleep(20);
                fireDueAlarms();
            }
            idleMain(0);
            cameBack = false;
            // the activities started, oldest first (startActivities starts a stack of them)
            List<ShadowActivity.IntentForResult> started = new ArrayList<>();
            List<ShadowActivity.IntentForResult> system = new ArrayList<>();
            for (ShadowActivity.IntentForResult next; (next = shadowOf(current()).getNextStartedActivityForResult()) != null; ) {
                if (next.intent.getComponent() != null && !"com.android.systemui".equals(next.intent.getComponent().getPackageName())) started.add(0, next); else if (next.requestCode >= 0 || android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(next.intent.getAction())) system.add(next);
            }
            // a job handed to a system app: it covers the asker, and hands the asker its result before it resumes
            for (ShadowActivity.IntentForResult job : system) {
                Instrumentation.ActivityResult result = answer(job.intent);
                if (result == null) continue;
                stack.peek().pause().stop();
                stack.peek().restart();
                if (job.requestCode >= 0) shadowOf(current()).receiveResult(job.intent, result.getResultCode(), result.getResultData());
                stack.peek().resume();
                cameBack = true;
            }
            // as on a device, the activity covered stops; it starts again when the user comes back to it
            if (!started.isEmpty()) {
                stack.peek().pause().stop();
                // and the one opened gets the step's wait too (its loads)
                cameBack = true;
            }
            // as on a device, only the top one of a stack started at once (startActivities) is created now; those under it
            // are created when the user comes back to them
            for (int k = 0; k < started.size(); k++) {
                if (k == started.size() - 1) launch(started.get(k).intent); else {
                    stack.push(build(started.get(k).intent));
                    pending.add(stack.peek());
                }
                if (started.get(k).requestCode >= 0) forResult.put(stack.peek(), started.get(k).requestCode);
            }
            // finishActivity(requestCode): the activity the asker started for a result with that code finishes
            for (Object[] call : ShadowActivityClient.finished) {
                ActivityController<? extends Activity> below = null;
                for (Iterator<ActivityController<? extends Activity>> up = stack.descendingIterator(); up.hasNext(); ) {
                    ActivityController<? extends Activity> c = up.next();
                    if (below != null && call[1].equals(forResult.get(c))) c.get().finish();
                    below = ReflectionHelpers.getField(c.get(), "mToken") == call[0] ? c : null;
                }
            }
            ShadowActivityClient.finished.clear();
            while (stack.size() > 1 && current().isFinishing()) {
                ActivityController<? extends Activity> done = stack.pop().pause();
                if (pending.remove(stack.peek())) stack.peek().setup(); else {
                    stack.peek().restart();
                    // one started for a result hands it back to the activity that started it, before that one resumes (a copy made through a parcel, as on a device), under
                    // the code it was started with (Robolectric's receiveResult finds the code by the intent, which two pages of
                    // one container activity, alike but for their extras, share)
                    Integer code = forResult.remove(done);
                    if (code != null && !current().isFinishing()) shadowOf(current()).internalCallDispatchActivityResult(null, code, shadowOf(done.get()).getResultCode(), parceled(shadowOf(done.get()).getResultIntent()));
                    stack.peek().resume();
                }
                done.stop().destroy();
                cameBack = true;
            }
            // the system's permission request, answered as a device's user tapping Allow: it covers the asker, grants what
            // was asked and hands the result to the asker before it resumes
            ShadowActivity.PermissionsRequest asked = shadowOf(current()).getLastRequestedPermission();
            if (asked != null && answered.add(asked)) {
                // a device refuses, without asking, what the manifest doesn't declare
                Application app = RuntimeEnvironment.getApplication();
                List<String> declared = Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
                int[] results = new int[asked.requestedPermissions.length];
                for (int k = 0; k < results.length; k++) {
                    if (declared.contains(asked.requestedPermissions[k])) {
                        shadowOf(app).grantPermissions(asked.requestedPermissions[k]);
                        allowed.add(asked.requestedPermissions[k]);
                    } else results[k] = PackageManager.PERMISSION_DENIED;
                }
                stack.peek().pause();
                // as the system's answer does (Activity.dispatchRequestPermissionsResult): the request is over, so a later one
                // is asked and not cancelled as a second request at a time
                ReflectionHelpers.setField(current(), "mHasCurrentPermissionsRequest", false);
                current().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
                stack.peek().resume();
                cameBack = true;
            }
        }
    }

    /**
     * The row at that position of a list (a RecyclerView, or an AdapterView such as a ListView), scrolled to first as a user
     * scrolls the list to it.
     */
    private static View row(View group, int pos) {
        if (group instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) group;
            if (pos < list.getFirstVisiblePosition() || pos > list.getLastVisiblePosition() || !list.getChildAt(pos - list.getFirstVisiblePosition()).getLocalVisibleRect(new android.graphics.Rect())) {
                list.setSelection(pos);
                for (int i = 0; i < 10 && (pos < list.getFirstVisiblePosition() || pos > list.getLastVisiblePosition()); i++) idleMain(20);
            }
            View item = list.getChildAt(pos - list.getFirstVisiblePosition());
            if (item == null) throw new IllegalArgumentException("the list has no row " + pos);
            return item;
        }
        if (group instanceof androidx.recyclerview.widget.RecyclerView) {
            androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) group;
            list.scrollToPosition(pos);
            for (int i = 0; i < 10 && list.findViewHolderForAdapterPosition(pos) == null; i++) ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (list.findViewHolderForAdapterPosition(pos) == null) throw new IllegalArgumentException("the list has no row " + pos);
            return list.findViewHolderForAdapterPosition(pos).itemView;
        }
        throw new IllegalArgumentException("not a list: " + group);
    }

    /** a finger's touch in the middle of the view (the finger down at downAt), handed in through the window as a device's screen does */
    private static void touch(View v, long downAt, long at, int action) {
        touch(v, downAt, at, action, v.getWidth() / 2f, v.getHeight() / 2f);
    }

    /** a finger's touch at x, y of the view */
    private static void touch(View v, long downAt, long at, int action, float x, float y) {
        int[] where = new int[2];
        v.getLocationInWindow(where);
        android.view.MotionEvent touch = android.view.MotionEvent.obtain(downAt, at, action, where[0] + x, where[1] + y, 0);
        v.getRootView().dispatchTouchEvent(touch);
        touch.recycle();
    }

    private View find(String key) {
        View root = screen();
        int id = root.getResources().getIdentifier(key, "id", root.getContext().getPackageName());
        // the view a user sees: of several with the id (rows of a list, pages of a pager), the first one on the screen, else the first one shown
        View v = id != 0 ? findShown(root, id, true) : null;
        if (v == null && id != 0) v = findShown(root, id, false);
        if (v == null && id != 0) v = root.findViewById(id);
        if (v == null) v = findText(root, key);
        // then the app's windows over other apps (a floating button), as a finger reaches them over the screen
        for (Iterator<View> over = overlays().iterator(); v == null && over.hasNext(); ) {
            View window = over.next();
            v = id != 0 ? findShown(window, id, false) : null;
            if (v == null) v = findText(window, key);
        }
        if (v == null) throw new IllegalArgumentException("no view with id or text " + key);
        return v;
    }

    /**
     * The main thread runs the messages due within ms of the app's clock, as ShadowLooper.idleMainLooper does, but its
     * time passes as it works, as a device's does: a message that posts itself again at once (a fling's next step, a
     * cover flow's turn) runs again a millisecond later after a thousand runs at one moment, not for ever at that moment.
     */
    private static void idleMain(long ms) {
        ShadowLooper main = shadowOf(android.os.Looper.getMainLooper());
        long end = android.os.SystemClock.uptimeMillis() + ms, moment = -1;
        for (int runs = 0; ; ) {
            long now = android.os.SystemClock.uptimeMillis();
            if (main.isIdle()) {
                // nothing due now: the clock goes on to the next message within the span, or to its end
                long next = main.getNextScheduledTaskTime().toMillis();
                if (next > now && next <= end) {
                    org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(next - now));
                    continue;
                }
                if (end > now) org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(end - now));
                if (main.isIdle()) return;
                continue;
            }
            if (now > end) return;
            if (now != moment) {
                moment = now;
                runs = 0;
            } else if (++runs >= 1000) {
                org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(1));
                runs = 0;
            }
            main.runOneTask();
        }
    }

    /** As a device's frame does as it draws the screen: each view shown that scrolls by itself (a pager turning to a page) takes its scroll of the moment. */
    private static void scrolled(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        v.computeScroll();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) scrolled(((ViewGroup) v).getChildAt(i));
    }

    /** The name a web page's script calls the app by (androidjsbridge.postNotification). */
    private static final String JS_BRIDGE = "androidjsbridge";

    /** A call of the page's script to the app, on the web view's own thread (a device runs a page's calls on its JavaBridge thread). */
    private static void fromPage(String what, Object bridge, java.lang.reflect.Method m, Object... args) {
        m.setAccessible(true);
        Throwable[] failed = new Throwable[1];
        Thread script = new Thread(() -> {
            try {
                m.invoke(bridge, args);
            } catch (ReflectiveOperationException e) {
                failed[0] = e.getCause() != null ? e.getCause() : e;
            }
        }, "JavaBridge");
        script.start();
        try {
            script.join();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        if (failed[0] != null) throw new IllegalStateException(what, failed[0]);
    }

    /** A script the app runs in a page asking it for an answer to CALL: NAME.onResult('ID',CALL) (or onResults). */
    private static final Pattern QUESTION = Pattern.compile("^(\\w+)\\.(onResults?)\\('([^']*)',(.*)\\)$", Pattern.DOTALL);

    /** The web page shown that has the JS interface named (any, with none named). */
    private static android.webkit.WebView findPage(View v, String bridge) {
        if (v instanceof android.webkit.WebView && v.isShown() && (bridge == null || shadowOf((android.webkit.WebView) v).getJavascriptInterface(bridge) != null)) return (android.webkit.WebView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            android.webkit.WebView found = findPage(((ViewGroup) v).getChildAt(i), bridge);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * A web view, as Robolectric's, that also keeps the scripts the app runs in the page a page: step called (its answers to
     * the page) and the app's questions to any page; a page the app ships (a file: URL, on the device) loads as on a device.
     */
    @org.robolectric.annotation.Implements(android.webkit.WebView.class)
    public static class ShadowPage extends org.robolectric.shadows.ShadowWebView {
        static ShadowPage called;
        static final List<String> got = new ArrayList<>(), asked = new ArrayList<>();
        final Map<String, List<String>> questions = new HashMap<>();  // CALL -> the app's questions of it not yet answered
        final Map<String, String> answers = new HashMap<>();  // an answer: step's CALL -> TEXT
        final List<String> scripts = new ArrayList<>();  // every script the app ran in this page, oldest first
        final List<String> unseen = new ArrayList<>();  // those (not questions) it ran while another page was called, not yet printed
        @org.robolectric.annotation.RealObject android.webkit.WebView real;

        private void ran(String script) {
            if (script.startsWith("javascript:")) script = script.substring(11);
            scripts.add(script);
            if (QUESTION.matcher(script).find()) ask(script);
            else if (this == called) got.add(script);
            else unseen.add(script);
        }

        /** The page answers a question through the interface it names, as a device lets a page: a @JavascriptInterface method. */
        void ask(String question) {
            Matcher q = QUESTION.matcher(question);
            q.find();
            String text = answers.get(q.group(4));
            if (text != null) text = handed(text);
            List<String> waiting = questions.computeIfAbsent(q.group(4), k -> new ArrayList<>());
            if (text == null) {
                if (waiting.isEmpty()) asked.add(question);  // printed once a CALL
                if (!waiting.contains(question)) waiting.add(question);
                return;
            }
            waiting.remove(question);
            Object bridge = getJavascriptInterface(q.group(1));
            java.lang.reflect.Method answer = null;
            for (java.lang.reflect.Method m : bridge == null ? new java.lang.reflect.Method[0] : bridge.getClass().getMethods()) {
                if (m.getName().equals(q.group(2)) && m.isAnnotationPresent(android.webkit.JavascriptInterface.class)) answer = m;
            }
            if (answer == null) throw new IllegalStateException("answer: the page's " + q.group(1) + "." + q.group(2) + " reaches no @JavascriptInterface method of " + bridge);
            fromPage("answer: " + question, bridge, answer, q.group(3), answer.isVarArgs() ? new String[]{text} : text);
        }

        /** TEXT's @NAME.METHOD (as type:'s @sms): the first argument the app last handed this page's NAME.METHOD (a string, or a JSON object or array as written: an attachment); left as it is where it handed none. */
        String handed(String text) {
            Matcher m = Pattern.compile("@(\\w+\\.\\w+)").matcher(text);
            StringBuffer out = new StringBuffer();
            while (m.find()) {
                String argument = m.group();
                for (String script : scripts) {
                    Matcher a = Pattern.compile("^" + Pattern.quote(m.group(1)) + "\\(\\s*(?:['\"]([^'\"]*)['\"]|([{\\[].*[}\\]])\\s*[,)])").matcher(script);
                    if (a.find()) argument = a.group(1) != null ? a.group(1) : a.group(2);
                }
                m.appendReplacement(out, Matcher.quoteReplacement(argument));
            }
            m.appendTail(out);
            return out.toString();
        }

        @org.robolectric.annotation.Implementation
        @Override
        protected void evaluateJavascript(String script, android.webkit.ValueCallback<String> callback) {
            super.evaluateJavascript(script, callback);
            ran(script);
        }

        @org.robolectric.annotation.Implementation
        @Override
        protected void loadUrl(String url) {
            super.loadUrl(url);
            if (url.startsWith("javascript:")) ran(url);
            android.webkit.WebViewClient client = getWebViewClient();
            if (url.startsWith("file:") && client != null) new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
                client.onPageStarted(real, url, null);
                client.onPageFinished(real, url);
            });
        }

        /**
         * The page goes to url by itself (its script, a tapped link): the app's web client may take the address (shouldOverrideUrlLoading);
         * where it doesn't, the page loads it, as a device's web view does: it starts, joins the history and finishes, or fails.
         */
        void navigate(String url, boolean fails) {
            android.webkit.WebViewClient client = getWebViewClient();
            android.webkit.WebResourceRequest request = new android.webkit.WebResourceRequest() {
                public Uri getUrl() { return Uri.parse(url); }
                public boolean isForMainFrame() { return true; }
                public boolean isRedirect() { return false; }
                public boolean hasGesture() { return true; }
                public String getMethod() { return "GET"; }
                public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
            };
            if (client != null && !fails && client.shouldOverrideUrlLoading(real, request)) return;
            // the page shown so far is the history's first entry
            if (((List<?>) ReflectionHelpers.getField(this, "history")).isEmpty() && getLastLoadedUrl() != null) pushEntryToHistory(getLastLoadedUrl());
            if (!fails) pushEntryToHistory(url);
            if (client == null) return;
            client.onPageStarted(real, url, null);
            if (fails) client.onReceivedError(real, request, new android.webkit.WebResourceError() {
                public int getErrorCode() { return android.webkit.WebViewClient.ERROR_HOST_LOOKUP; }
                public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
            });
            else client.doUpdateVisitedHistory(real, url, false);
            client.onPageFinished(real, url);
        }

        /** The page takes the frame its parent lays it out in, as a device's web view provider hands it back to the view (super_setFrame). */
        @org.robolectric.annotation.Implementation
        protected boolean setFrame(int left, int top, int right, int bottom) {
            return real.new PrivateAccess().super_setFrame(left, top, right, bottom);
        }

        /** The page is focusable in touch mode, as a device's web view provider makes it. */
        @org.robolectric.annotation.Implementation
        @Override
        public void ensureProviderCreated() {
            super.ensureProviderCreated();
            real.setFocusableInTouchMode(true);
        }

        /** A finger put down on the page gives it the focus, as on a device. */
        @org.robolectric.annotation.Implementation(methodName = "onTouchEvent")
        protected boolean touched(android.view.MotionEvent event) {
            if (event.getActionMasked() == android.view.MotionEvent.ACTION_DOWN) real.requestFocus();
            return false;
        }

        /** The page takes the focus and reports it as a device's provider does, with the view's own (super_requestFocus, findFocus). */
        @org.robolectric.annotation.Implementation
        protected boolean requestFocus(int direction, android.graphics.Rect previouslyFocused) {
            return real.new PrivateAccess().super_requestFocus(direction, previouslyFocused);
        }

        @org.robolectric.annotation.Implementation
        protected View findFocus() {
            return org.robolectric.util.reflector.Reflector.reflector(GroupReflector.class, real).findFocus();
        }

        @org.robolectric.util.reflector.ForType(ViewGroup.class)
        interface GroupReflector {
            @org.robolectric.util.reflector.Direct
            View findFocus();
        }

        /** A page reloaded loads again as on a device: its web client hears it start and finish. */
        @org.robolectric.annotation.Implementation
        @Override
        protected void reload() {
            super.reload();
            android.webkit.WebViewClient client = getWebViewClient();
            String url = getUrl();
            if (client != null && url != null) new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
                client.onPageStarted(real, url, null);
                client.onPageFinished(real, url);
            });
        }

        /** A page the app hands in as its text loads as on a device too: its web client hears it start and finish. */
        @org.robolectric.annotation.Implementation
        @Override
        protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
            android.webkit.WebViewClient client = getWebViewClient();
            String url = baseUrl != null ? baseUrl : "about:blank";
            if (client != null) new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
                client.onPageStarted(real, url, null);
                client.onPageFinished(real, url);
            });
        }
    }

    /** The windows the app shows over other apps (display over other apps: TYPE_APPLICATION_OVERLAY), oldest first. */
    @SuppressWarnings("unchecked")
    private static List<View> overlays() {
        Object windows = ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(Start.class.getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance");
        List<View> views = ReflectionHelpers.getField(windows, "mViews"), shown = new ArrayList<>();
        for (View v : views) {
            if (v.getVisibility() == View.VISIBLE && v.getLayoutParams() instanceof android.view.WindowManager.LayoutParams
                    && ((android.view.WindowManager.LayoutParams) v.getLayoutParams()).type == android.view.WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) shown.add(v);
        }
        return shown;
    }

    private View findShown(View v, int id, boolean onScreen) {
        if (v.getId() == id && v.isShown() && (!onScreen || v.getGlobalVisibleRect(new android.graphics.Rect()))) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findShown(((ViewGroup) v).getChildAt(i), id, onScreen);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** the shown text holding a link (a ClickableSpan) over these words */
    private TextView findLink(View v, String words) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText() instanceof android.text.Spanned) {
            android.text.Spanned t = (android.text.Spanned) ((TextView) v).getText();
            int at = t.toString().indexOf(words);
            if (at >= 0 && t.getSpans(at, at + words.length(), android.text.style.ClickableSpan.class).length > 0) return (TextView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = findLink(((ViewGroup) v).getChildAt(i), words);
            if (found != null) return found;
        }
        return null;
    }

    private View findText(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void show(String step) throws Exception {
        List<String> texts = new ArrayList<>();
        collect(current().getWindow().getDecorView(), texts);
        Dialog d = dialog();
        if (d != null) collect(d.getWindow().getDecorView(), texts);
        PopupWindow p = popup();
        if (p != null) collect(p.getContentView(), texts);
        String finished = current().isFinishing() ? " (finished, result " + shadowOf(current()).getResultCode() + ")" : "";
        System.out.println("[" + step + "] " + current().getClass().getName() + finished + (d != null ? " + dialog" : "") + (p != null ? " + menu" : "") + ": " + texts);
        if (!allowed.isEmpty()) System.out.println("  allowed: " + allowed);
        allowed.clear();
        for (View over : overlays()) {
            List<String> shown = new ArrayList<>();
            collect(over, shown);
            System.out.println("  over the app: " + over.getClass().getName() + " " + shown);
        }
        for (String a : answers) System.out.println("  answered: " + a);
        answers.clear();
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            List<String> shown = new ArrayList<>();
            View toastView = ShadowToast.getLatestToast().getView();
            if (toastView != null) collect(toastView, shown);
            System.out.println("  toast: " + (toastView != null ? shown : ShadowToast.getTextOfLatestToast()));
        }
        for (String script : ShadowPage.got) System.out.println("  page got: " + script);
        ShadowPage.got.clear();
        // and what the app sent the page the screen shows now, as that page gets it on a device
        android.webkit.WebView shown = findPage(current().getWindow().getDecorView(), JS_BRIDGE);
        if (shown != null) {
            for (String script : ((ShadowPage) shadowOf(shown)).unseen) System.out.println("  page got: " + script);
            ((ShadowPage) shadowOf(shown)).unseen.clear();
        }
        for (String q : ShadowPage.asked) System.out.println("  page asked: " + q);
        ShadowPage.asked.clear();
        JsonArray sent = sms();
        for (; smsShown < sent.size(); smsShown++) {
            JsonObject text = sent.get(smsShown).getAsJsonObject();
            System.out.println("  sms: " + text.get("to").getAsString() + ": " + text.get("text").getAsString());
        }
    }

    /** The texts the backend stand-in sent to phones (its phone side, backend.local/sms), oldest first. */
    private static JsonArray sms() throws Exception {
        try (InputStream in = new URL("http://backend.local/sms").openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonArray();
        }
    }

    /** The code in the text sent last, as the user reads it off the phone. */
    private static String smsCode() throws Exception {
        JsonArray all = sms();
        if (all.isEmpty()) throw new IllegalStateException("@sms: no text was sent to a phone");
        Matcher code = Pattern.compile("\\d{4,8}").matcher(all.get(all.size() - 1).getAsJsonObject().get("text").getAsString());
        if (!code.find()) throw new IllegalStateException("@sms: the last text holds no code");
        return code.group();
    }

    private void collect(View v, List<String> texts) {
        // a toast's view is not in a window: its own visibility counts
        if (v.getWindowToken() != null ? !v.isShown() : v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) texts.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
        }
    }
}
