// Stand-in for the device: Robolectric is the app's host. This starts the app as Android would
// (the real GroupinApplication, the LAUNCHER activity, install-time permissions for targetSdk 22)
// and then does what the app asks of the host: it launches the activities and services the app
// starts, hands results back to the activity that asked for them, and runs the main looper until
// the screen settles. The start (AppStart) and the tests drive the app through it.
package sk.ixrenex.android.groupin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public final class AppHost {

    /** How long the screen must stay unchanged, with no work done, to count as settled. */
    private static final long QUIET_MILLIS = 400;
    private static final long MAX_SETTLE_MILLIS = 20000;
    private static final long STEP_MILLIS = 20;

    private final Application app;
    private final Deque<Launched> stack = new ArrayDeque<>();
    private final List<Service> services = new ArrayList<>();
    private final List<Intent> outside = new ArrayList<>();
    private long downloadsDone;
    private final java.util.Map<Class<?>, org.robolectric.android.controller.ServiceController<? extends Service>> runningServices = new java.util.HashMap<>();
    private int startIds;

    private static final class Launched {
        final ActivityController<? extends Activity> controller;
        final Integer requestCode;
        final Intent intent;

        Launched(ActivityController<? extends Activity> controller, Intent intent, Integer requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    private AppHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A display draws a frame every 16 ms.
        org.robolectric.shadows.ShadowChoreographer.setFrameDelay(java.time.Duration.ofMillis(16));
        // targetSdk 22: every permission of the manifest is granted at install.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null) {
            shadowOf(app).grantPermissions(info.requestedPermissions);
        }
        bindBilling(new BillingStandIn());
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(AppHost::mediaInfo);
    }

    /**
     * The device's media framework: a source is read to know how long it plays (a WAV file's
     * header tells); a source that can't be read fails with the IOException the platform's
     * setDataSource declares.
     */
    private static org.robolectric.shadows.ShadowMediaPlayer.MediaInfo mediaInfo(org.robolectric.shadows.util.DataSource source) {
        try {
            java.lang.reflect.Field field = source.getClass().getDeclaredField("dataSource");
            field.setAccessible(true);
            byte[] wav;
            try (java.io.InputStream in = new java.net.URL((String) field.get(source)).openStream()) {
                wav = in.readAllBytes();
            }
            java.nio.ByteBuffer header = java.nio.ByteBuffer.wrap(wav).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            int byteRate = header.getInt(28);
            return new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo((int) ((wav.length - 44) * 1000L / byteRate), 0);
        } catch (java.io.IOException e) {
            return AppHost.<RuntimeException>rethrow(e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Throws a checked exception through a callback that declares none. */
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> org.robolectric.shadows.ShadowMediaPlayer.MediaInfo rethrow(Throwable e) throws E {
        throw (E) e;
    }

    /** Puts a billing service where Google Play's would be: found by its intent, and bound. */
    public static void bindBilling(android.os.IBinder billing) {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        android.content.pm.ResolveInfo resolved = new android.content.pm.ResolveInfo();
        resolved.serviceInfo = new android.content.pm.ServiceInfo();
        resolved.serviceInfo.packageName = "com.android.vending";
        resolved.serviceInfo.name = "com.android.vending.billing.InAppBillingService";
        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(bind, "com.android.vending");
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, resolved);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new android.content.ComponentName(resolved.serviceInfo.packageName, resolved.serviceInfo.name), billing);
    }

    private static AppHost running;

    /**
     * Starts the app from its launcher and lets the screen settle. The screens of an earlier start
     * close first, as when the app's task is started anew.
     */
    public static AppHost start() throws Exception {
        if (running != null) {
            running.close();
        }
        AppHost host = new AppHost();
        running = host;
        Intent launch = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
        host.launch(launch, null);
        host.settle();
        return host;
    }

    /** Closes every screen of this start, and drops the events the app left for screens. */
    public void close() {
        while (!stack.isEmpty()) {
            ActivityController<? extends Activity> controller = stack.pop().controller;
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        de.greenrobot.event.EventBus.getDefault().removeAllStickyEvents();
    }

    /** The activity on screen. */
    public Activity current() {
        return stack.isEmpty() ? null : stack.peek().controller.get();
    }

    public List<Service> services() {
        return services;
    }

    /** What the app started that no activity of its own answers (a share chooser, a picker). */
    public List<Intent> outside() {
        return outside;
    }

    private void launch(Intent intent, Integer requestCode) throws ClassNotFoundException {
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : resolve(intent);
        if (name == null) {
            outside.add(intent);
            return;
        }
        Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                stack.pop().controller.pause().stop().destroy();
            }
        } else if (!stack.isEmpty()) {
            stack.peek().controller.pause();
        }
        // the build names the component on its intent; the request keeps the intent as it was started
        stack.push(new Launched(Robolectric.buildActivity(cls, new Intent(intent)).setup(), intent, requestCode));
    }

    private String resolve(Intent intent) {
        android.content.pm.ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        return info == null || info.activityInfo == null ? null : info.activityInfo.name;
    }

    /**
     * Runs the main looper and does what the app asked of the host until nothing changes for a
     * while. Background work (network replies, AsyncTasks) is waited for in that time.
     */
    public Activity settle() throws Exception {
        long deadline = System.currentTimeMillis() + MAX_SETTLE_MILLIS;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < deadline) {
            boolean worked = step();
            if (worked) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > QUIET_MILLIS) {
                break;
            } else {
                Thread.sleep(STEP_MILLIS);
            }
        }
        return current();
    }

    /** Background work of the app in flight: a Retrofit call or an AsyncTask. */
    private static boolean backgroundBusy() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Retrofit-") && !thread.getName().equals("Retrofit-Idle")) {
                return true;
            }
        }
        return ((java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0;
    }

    private boolean step() throws Exception {
        boolean worked = !shadowOf(Looper.getMainLooper()).isIdle() || backgroundBusy();
        // The device's clock runs on: animations and delayed work move forward.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(STEP_MILLIS));
        worked |= download();
        worked |= stopServices();
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            startService(service);
            worked = true;
        }
        Activity top = current();
        // Robolectric records each start twice: as a start and as a start for a result (-1 when none).
        Intent started = shadowOf(app).getNextStartedActivity();
        if (started != null) {
            ShadowActivity.IntentForResult forResult = shadowOf(app).getNextStartedActivityForResult();
            launch(started, forResult != null && forResult.requestCode >= 0 ? forResult.requestCode : null);
            return true;
        }
        if (top != null && top.isFinishing()) {
            finishTop(shadowOf(top));
            return true;
        }
        return worked;
    }

    private void finishTop(ShadowActivity shadow) throws Exception {
        Launched done = stack.pop();
        done.controller.pause().stop().destroy();
        if (!stack.isEmpty()) {
            Launched parent = stack.peek();
            if (done.requestCode != null) {
                shadowOf(parent.controller.get()).receiveResult(done.intent, shadow.getResultCode(), shadow.getResultIntent());
            }
            parent.controller.resume();
        }
    }

    private void startService(Intent intent) throws ClassNotFoundException {
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        if (name == null) {
            android.content.pm.ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
            if (info == null || info.serviceInfo == null || !app.getPackageName().equals(info.serviceInfo.packageName)) {
                // another app's service (Google Play's billing is bound by Robolectric's hook)
                return;
            }
            name = info.serviceInfo.name;
        }
        Class<? extends Service> cls = Class.forName(name).asSubclass(Service.class);
        org.robolectric.android.controller.ServiceController<? extends Service> controller = runningServices.get(cls);
        if (controller == null) {
            controller = Robolectric.buildService(cls, intent).create();
            runningServices.put(cls, controller);
            services.add(controller.get());
        }
        // a running service gets each further start in onStartCommand
        controller.withIntent(intent).startCommand(0, ++startIds);
    }

    /** A service that stopped itself is destroyed, as Android would. */
    private boolean stopServices() {
        boolean worked = false;
        for (java.util.Iterator<org.robolectric.android.controller.ServiceController<? extends Service>> i = runningServices.values().iterator(); i.hasNext(); ) {
            org.robolectric.android.controller.ServiceController<? extends Service> controller = i.next();
            if (shadowOf(controller.get()).isStoppedBySelf()) {
                controller.destroy();
                i.remove();
                worked = true;
            }
        }
        return worked;
    }

    /** A person's tap on a view of the screen on top (a dialog's, if one shows), then the screen settles. */
    public Activity click(int id) throws Exception {
        View view = find(id);
        if (view == null) {
            throw new AssertionError("no view " + app.getResources().getResourceEntryName(id) + " on " + current());
        }
        view.performClick();
        return settle();
    }

    /**
     * A person's pull on a SwipyRefreshLayout of the screen: from the top (newest) or the bottom
     * (older). As on a device, the layout shows its spinner, then tells its listener.
     */
    public Activity pull(int id, boolean fromTop) throws Exception {
        View layout = find(id);
        ((com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout) layout).setRefreshing(true);
        java.lang.reflect.Field listener = layout.getClass().getDeclaredField("mListener");
        listener.setAccessible(true);
        ((com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh(fromTop
                ? com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection.TOP
                : com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection.BOTTOM);
        return settle();
    }

    /** The item of the screen's toolbar menu, or null. */
    public android.view.MenuItem menuItem(int id) {
        android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) current().findViewById(R.id.toolbar);
        return toolbar.getMenu().findItem(id);
    }

    /** A person's tap on an item of the screen's toolbar menu. */
    public Activity clickMenu(int id) throws Exception {
        android.view.MenuItem item = menuItem(id);
        if (item == null || !item.isVisible()) {
            throw new AssertionError("menu item " + app.getResources().getResourceEntryName(id) + " not shown");
        }
        current().onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, item);
        return settle();
    }

    /**
     * What another app answers to the last request the app made of it for a result (a picked
     * image, say), as the person chose there.
     */
    public Activity answerOutside(int resultCode, Intent data) throws Exception {
        shadowOf(current()).receiveResult(outside.get(outside.size() - 1), resultCode, data);
        return settle();
    }

    /** Lets the screen settle until the condition holds (background work such as an upload). */
    public Activity settleUntil(java.util.function.BooleanSupplier condition) throws Exception {
        long deadline = System.currentTimeMillis() + MAX_SETTLE_MILLIS;
        settle();
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(STEP_MILLIS);
            settle();
        }
        return current();
    }

    /** A person's tap on the toolbar's Up arrow. */
    public Activity up() throws Exception {
        current().onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, new org.robolectric.fakes.RoboMenuItem(android.R.id.home));
        return settle();
    }

    /** A person's tap on a row of a list of the screen. */
    public Activity clickRow(int listId, int row) throws Exception {
        android.widget.ListView list = (android.widget.ListView) find(listId);
        int position = row + list.getHeaderViewsCount();
        // the row as the list binds it, wherever the list is scrolled
        list.getAdapter().getView(position, null, list).performClick();
        return settle();
    }

    /** A person's tap on a notification (or anything else that hands over a PendingIntent). */
    public Activity tap(android.app.PendingIntent pendingIntent) throws Exception {
        pendingIntent.send();
        return settle();
    }

    /** A person's typing into a text field of the screen on top. */
    public void type(int id, String text) {
        ((TextView) find(id)).setText(text);
    }

    private View find(int id) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.findViewById(id) != null) {
            return dialog.findViewById(id);
        }
        return current().findViewById(id);
    }

    /** The texts of the dialog on screen, or "" when none shows. */
    public static String dialogTexts() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? "" : visibleTexts(dialog.getWindow().getDecorView());
    }

    /**
     * The download service's part: fetches what the app enqueued to its destination and tells
     * the app that the download completed.
     */
    private boolean download() throws Exception {
        android.app.DownloadManager manager = (android.app.DownloadManager) app.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        org.robolectric.shadows.ShadowDownloadManager downloads = shadowOf(manager);
        if (downloads.getRequestCount() <= downloadsDone) {
            return false;
        }
        long id = downloadsDone++;
        org.robolectric.shadows.ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(id));
        java.io.File target = new java.io.File(request.getDestination().getPath());
        target.getParentFile().mkdirs();
        try (java.io.InputStream in = new java.net.URL(request.getUri().toString()).openStream()) {
            java.nio.file.Files.copy(in, target.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            request.setTotalSize(target.length());
            request.setBytesSoFar(target.length());
            request.setStatus(android.app.DownloadManager.STATUS_SUCCESSFUL);
        } catch (java.io.IOException e) {
            request.setStatus(android.app.DownloadManager.STATUS_FAILED);
        }
        app.sendBroadcast(new Intent(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, id));
        return true;
    }

    /** The visible texts of the screen, one per line, indented by depth. */
    public static String visibleTexts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, "", out);
        return out.toString();
    }

    private static void collect(View v, String indent, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(indent).append(v.getClass().getSimpleName()).append(": ").append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), indent + "  ", out);
            }
        }
    }
}
