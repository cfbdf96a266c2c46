/*
 * Runs the app inside one Robolectric test as a device host would: it finds the launcher activity
 * through the package manager, keeps its own back stack of activity controllers, and after every
 * step runs the main looper and acts on what the app asked for. settle calls follow, which starts
 * queued services, runs a requested sync, pushes activities started from the stack, removes
 * finished ones and repeats until nothing changes. An intent that leaves the package is printed,
 * and one started for a result waits until a "result" step answers it. Each line of the steps file
 * goes to step, and show then prints the top screen's labelled views, any showing dialog and any
 * new toast.
 */
package com.cyvivan.calling;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: plays the host's part under Robolectric. Starts the backend stand-in, launches the manifest's
 * MAIN/LAUNCHER activity, follows the activities the app starts (results go back), starts the app's own
 * services, and plays the steps of -Dsteps=FILE, printing the screen after each step.
 * Not run by the default test run; see the README.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    /**
     * The back stack, bottom first; every push and finish goes through push and finish so the
     * stack and the request codes stay in step.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Parallel to stack, one entry per activity: the request code it was started with, or -1 for a
     * plain start.
     */
    private final List<Integer> requestCodes = new ArrayList<>();
    /**
     * Set with outsideCaller when an intent leaves the app for a result; only the latest such
     * request is kept.
     */
    private Intent outsideForResult;
    /** The launcher's intent, for the launch step (the app's icon tapped again). */
    private Intent launcher;
    private int outsideRequestCode = -1;
    /**
     * Cleared once a "result" step answers it, so a second result step without a new request
     * fails.
     */
    private Activity outsideCaller;
    /**
     * The last toast printed, so show prints each toast once rather than after every step while it
     * stays the latest.
     */
    private CharSequence lastToast;
    /** The other sides of chats (step "message"), by their JID. */
    private final java.util.Map<String, org.jivesoftware.smack.tcp.XMPPTCPConnection> otherSides = new java.util.HashMap<>();
    /** Services that run: a start request for one of them goes to the same instance, as on a device. */
    private final java.util.Map<String, org.robolectric.android.controller.ServiceController<? extends Service>> services = new java.util.HashMap<>();

    @Test
    public void launch() throws Exception {
        StartHelper.startHosts();
        Application app = RuntimeEnvironment.getApplication();
        // Limited to the app's own package; when several activities match, the first one is
        // launched.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) {
            System.out.println("no MAIN/LAUNCHER activity in the manifest");
            return;
        }
        String name = found.get(0).activityInfo.name;
        Class<? extends Activity> cls;
        try {
            // Any Throwable while loading, linkage errors included, ends the run with a message
            // instead of failing the test.
            cls = Class.forName(name).asSubclass(Activity.class);
        } catch (Throwable e) {
            System.out.println("could not load the launcher class " + name + ": " + e);
            return;
        }
        System.out.println("launching " + name);
        main.setComponent(new ComponentName(app, cls));
        launcher = main;
        // -1 as the request code: the launcher is not waiting for any result.
        push(cls, main, -1);
        // A full second lets the launcher's queued work and any screens it starts appear before
        // the first print.
        settle(1.0);
        show();
        String steps = System.getProperty("steps");
        // Without -Dsteps the run ends after printing the first screen.
        if (steps == null || steps.isEmpty()) {
            return;
        }
        for (String line : Files.readAllLines(new File(steps).toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            // Lines are trimmed first, so indented blank lines and comment lines are skipped too.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("\n> " + line);
            try {
                step(line);
            } catch (Throwable e) {
                System.out.println("step failed: " + e);
                e.printStackTrace(System.out);
            }
            // Every step gets 0.3 seconds of looper time before the screen is printed.
            settle(0.3);
            show();
        }
    }

    private void step(String line) throws Exception {
        // At most three parts, so the text of a type step keeps its spaces: "type ID some text"
        // gives parts[2] as "some text".
        String[] parts = line.split("\\s+", 3);
        String cmd = parts[0];
        if (cmd.equals("click")) {
            // "click" is five characters; the rest of the line is taken whole, so quoted text with
            // spaces stays intact.
            click(line.substring(5).trim());
        } else if (cmd.equals("type")) {
            View v = findById(parts[1]);
            if (!(v instanceof EditText)) {
                throw new IllegalArgumentException("no EditText with id " + parts[1]);
            }
            ((EditText) v).setText(parts.length > 2 ? parts[2] : "");
        } else if (cmd.equals("back")) {
            // A showing dialog takes the back press first; without one it goes to the top
            // activity.
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing()) {
                d.onBackPressed();
            } else {
                top().get().onBackPressed();
            }
        } else if (cmd.equals("wait")) {
            // wait SECONDS runs the looper for that long; fractions are allowed.
            settle(Double.parseDouble(parts[1]));
        } else if (cmd.equals("result")) {
            if (outsideCaller == null) {
                throw new IllegalStateException("no outside activity waits for a result");
            }
            Intent data = new Intent();
            if (parts.length > 2) {
                data.setData(Uri.parse(parts[2]));
            }
            // Any word other than "ok" counts as a cancel; the data URI is optional.
            int code = parts[1].equals("ok") ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
            // receiveResult matches the stored intent to the caller's earlier request, so the
            // caller's onActivityResult gets that request's code.
            shadowOf(outsideCaller).receiveResult(outsideForResult, code, data);
            outsideCaller = null;
        } else if (cmd.equals("longclick")) {
            // "longclick" is nine characters; the quotes are then stripped, so the text inside
            // them is matched.
            longClick(line.substring(9).trim().replace("\"", ""));
        } else if (cmd.equals("launch")) {
            System.out.println("launching " + launcher.getComponent().getClassName());
            // A new instance from a copy of the launcher intent is pushed on top of whatever is
            // showing, with no result expected.
            push(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), new Intent(launcher), -1);
        } else if (cmd.equals("touch")) {
            // A finger pressed and lifted on the view: reaches its touch listener, not only a click listener.
            View v = findById(parts[1]);
            // Both events land at (1,1) inside the view; the up comes 10 ms after the down, well
            // short of a long press.
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        } else if (cmd.equals("message")) {
            // Split into at most five parts, so the message text in m[4] keeps its spaces.
            String[] m = line.split("\\s+", 5);
            org.jivesoftware.smack.chat.ChatManager.getInstanceFor(otherSide(m[1], m[2])).createChat(m[3]).sendMessage(m[4]);
        } else if (cmd.equals("push")) {
            // FCM hands a data message (KEY=VALUE ...) to the app's messaging service, as the system does.
            com.google.firebase.messaging.RemoteMessage.Builder m =
                    new com.google.firebase.messaging.RemoteMessage.Builder("server@fcm.example");
            // Each pair splits at its first '=', so a value may hold '='; a pair with no '='
            // throws and only that step fails.
            for (String pair : line.substring(4).trim().split("\\s+")) {
                m.addData(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
            Application app = RuntimeEnvironment.getApplication();
            // The messaging service is found through the manifest's MESSAGING_EVENT filter, not by
            // name; the first match is used.
            ResolveInfo fcm = app.getPackageManager().queryIntentServices(
                    new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0).get(0);
            ((com.google.firebase.messaging.FirebaseMessagingService) Robolectric.buildService(
                    Class.forName(fcm.serviceInfo.name).asSubclass(Service.class)).create().get()).onMessageReceived(m.build());
        } else if (cmd.equals("ring")) {
            // The SIP server rings this phone from FROM (audio, or "video"): the native layer hands the INVITE on.
            new com.solralix.sip.SofiaCallback().onIncomingCallFromSofia(parts[1], "ANDROID",
                    StartHelper.incomingOffer(parts.length > 2 && parts[2].equals("video")));
        } else if (cmd.equals("network")) {
            // "on" turns the network on; any other word turns it off.
            StartHelper.setNetwork(parts[1].equals("on"));
        } else if (cmd.equals("headset")) {
            // A wired headset plugged in or out: the system's ACTION_HEADSET_PLUG broadcast.
            RuntimeEnvironment.getApplication().sendBroadcast(
                    new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", parts[1].equals("in") ? 1 : 0));
        } else if (!cmd.equals("show")) {
            throw new IllegalArgumentException("unknown step " + cmd);
        }
    }

    /**
     * The other side of a chat for the step "message FROM_JID PASSWORD TO_JID TEXT": a client of its own on the
     * XMPP server (stubs/xmpp/start-prosody.sh), logged in once and kept; what it receives is printed.
     */
    private org.jivesoftware.smack.tcp.XMPPTCPConnection otherSide(final String jid, String password) throws Exception {
        // Connections are kept per JID, so the password is only used the first time that JID
        // appears.
        org.jivesoftware.smack.tcp.XMPPTCPConnection c = otherSides.get(jid);
        if (c == null) {
            // The server host is the JID's domain and the user name the part before '@'; a JID
            // with no '@' throws on the user name.
            String host = jid.substring(jid.indexOf('@') + 1);
            c = new org.jivesoftware.smack.tcp.XMPPTCPConnection(org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration.builder()
                    .setServiceName(host).setHost(host).setPort(5222).setUsernameAndPassword(jid.substring(0, jid.indexOf('@')), password)
                    .setSecurityMode(org.jivesoftware.smack.ConnectionConfiguration.SecurityMode.required).build());
            // The connection is stored only after connect and login both succeed, so a failure
            // leaves nothing cached and the next message step tries again.
            c.connect();
            c.login();
            // The listener sees chats created from either side, so replies to messages sent from
            // here are printed too.
            org.jivesoftware.smack.chat.ChatManager.getInstanceFor(c).addChatListener(new org.jivesoftware.smack.chat.ChatManagerListener() {
                @Override
                public void chatCreated(org.jivesoftware.smack.chat.Chat chat, boolean createdLocally) {
                    chat.addMessageListener(new org.jivesoftware.smack.chat.ChatMessageListener() {
                        @Override
                        public void processMessage(org.jivesoftware.smack.chat.Chat chat, org.jivesoftware.smack.packet.Message message) {
                            // Messages with no body are skipped, so only text is printed.
                            if (message.getBody() != null) {
                                System.out.println("[" + jid + " got from " + message.getFrom() + "] " + message.getBody());
                            }
                        }
                    });
                }
            });
            otherSides.put(jid, c);
        }
        return c;
    }

    private ActivityController<? extends Activity> top() {
        // The top is the last element; on an empty stack this throws.
        return stack.get(stack.size() - 1);
    }

    private void push(Class<? extends Activity> cls, Intent intent, int requestCode) {
        // The controller and its request code are appended at the same index before setup takes
        // the activity to resumed and hands it to StartHelper.foreground.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        stack.add(c);
        requestCodes.add(requestCode);
        StartHelper.foreground(c.setup().get());
    }

    /** Runs the main looper in real time, following started activities and services, and finished ones. */
    private void settle(double seconds) throws InterruptedException {
        // Wall-clock loop: each turn advances the looper by 50 ms of its clock, follows any
        // changes, then sleeps 20 ms so background threads can post work; the do-while runs at
        // least once even for zero seconds.
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            follow();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    private void follow() {
        Application app = RuntimeEnvironment.getApplication();
        // At most 20 rounds; each round handles at most one activity change, then idles the looper
        // so that change's effects show in the next round.
        for (int guard = 0; guard < 20; guard++) {
            boolean changed = false;
            // Every queued service start is drained; startService ignores those outside the app.
            Intent svc = shadowOf(app).getNextStartedService();
            while (svc != null) {
                startService(svc);
                svc = shadowOf(app).getNextStartedService();
            }
            try {
                // The system's part: a sync the app requested runs on the app's sync adapter.
                StartHelper.startRequestedSync();
            } catch (Exception e) {
                System.out.println("could not run the requested sync: " + e);
            }
            for (int i = 0; i < stack.size() && !changed; i++) {
                Activity a = stack.get(i).get();
                ShadowActivity sa = shadowOf(a);
                // A start is read from the for-result queue, which carries the request code; the
                // entry in the plain queue is taken as well, so later reads of either queue do not
                // see it again.
                ShadowActivity.IntentForResult forResult = sa.getNextStartedActivityForResult();
                if (forResult != null) {
                    sa.getNextStartedActivity();
                    open(a, forResult.intent, forResult.requestCode);
                    changed = true;
                }
            }
            // Finished activities are removed from the top down, one per round.
            for (int i = stack.size() - 1; i >= 0 && !changed; i--) {
                Activity a = stack.get(i).get();
                if (a.isFinishing() || a.isDestroyed()) {
                    finish(i);
                    changed = true;
                }
            }
            // Nothing changed, so the state is stable and the loop ends before its 20 rounds.
            if (!changed) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void open(Activity from, Intent next, int requestCode) {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName cn = next.getComponent();
        // An implicit intent is only followed when its first match is an activity of this app;
        // otherwise it is treated as leaving the app.
        if (cn == null) {
            List<ResolveInfo> r = app.getPackageManager().queryIntentActivities(next, 0);
            if (!r.isEmpty() && app.getPackageName().equals(r.get(0).activityInfo.packageName)) {
                cn = new ComponentName(app.getPackageName(), r.get(0).activityInfo.name);
            }
        }
        if (cn == null || !cn.getPackageName().equals(app.getPackageName())) {
            System.out.println("intent left the app: " + describe(next)
                    + (requestCode >= 0 ? " (for result " + requestCode + ")" : ""));
            // A plain start only prints; a start for a result is kept for the result step and
            // replaces any earlier one.
            if (requestCode >= 0) {
                // Robolectric keeps one list of started activities for the whole app, so "from" is only the first
                // screen of the stack: the result goes to the screen on top, the one the user asked from.
                outsideCaller = top().get();
                outsideForResult = next;
                outsideRequestCode = requestCode;
            }
            return;
        }
        try {
            Class<? extends Activity> cls = Class.forName(cn.getClassName()).asSubclass(Activity.class);
            // With CLEAR_TOP alone, the highest instance of the class has everything above it
            // finished and gets the intent through newIntent; with CLEAR_TASK set the search never
            // matches and a new instance is started.
            if ((next.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK)) != 0) {
                for (int i = stack.size() - 1; i >= 0; i--) {
                    if (stack.get(i).get().getClass() == cls && (next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) == 0) {
                        while (stack.size() > i + 1) {
                            finish(stack.size() - 1);
                        }
                        stack.get(i).newIntent(next);
                        return;
                    }
                }
            }
            if (!stack.isEmpty() && top().get().getClass() == cls && app.getPackageManager().getActivityInfo(cn, 0)
                    .launchMode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TOP) {
                // A singleTop activity already on top gets the intent instead of a second instance.
                top().newIntent(next);
                return;
            }
            if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                // The new task replaces every activity of the old one.
                for (ActivityController<? extends Activity> c : stack) {
                    // These activities are only marked as finishing here; follow removes them in
                    // later rounds, after the new one is pushed.
                    c.get().finish();
                }
            }
            System.out.println("starting " + cn.getShortClassName() + " " + describe(next));
            // When the starting screen is itself finishing, the top is not stopped here; finish
            // tears it down later.
            if (!stack.isEmpty() && !from.isFinishing()) {
                top().pause().stop();
            }
            push(cls, next, requestCode);
        } catch (Throwable e) {
            // Failures are printed and not rethrown, so follow goes on with the other changes.
            System.out.println("could not start " + cn.getClassName() + ": " + e);
            e.printStackTrace(System.out);
        }
    }

    private void finish(int index) {
        ActivityController<? extends Activity> c = stack.remove(index);
        // The request code is removed at the same index, keeping the two lists aligned.
        int requestCode = requestCodes.remove(index);
        Activity a = c.get();
        // An activity the app already destroyed is not driven through the lifecycle a second time.
        if (!a.isDestroyed()) {
            c.pause().stop().destroy();
        }
        System.out.println("finished " + a.getClass().getSimpleName());
        // Only removing the top uncovers a screen; removing one lower down changes nothing
        // visible, and index 0 has no screen under it.
        if (index > 0 && index == stack.size()) {
            ActivityController<? extends Activity> prev = top();
            // A result goes back only when the finished screen was started for one, keyed by an
            // intent that names the finished activity's component.
            if (requestCode >= 0) {
                ShadowActivity sa = shadowOf(a);
                Intent data = sa.getResultIntent();
                shadowOf(prev.get()).receiveResult(new Intent().setComponent(a.getComponentName()), sa.getResultCode(), data);
            }
            // A screen that is finishing itself is not resumed; follow removes it in a later
            // round.
            if (!prev.get().isFinishing()) {
                prev.restart().resume();
                StartHelper.foreground(prev.get());
            }
        }
    }

    private void startService(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName cn = intent.getComponent();
        // Implicit intents and services of other packages are ignored.
        if (cn == null || !cn.getPackageName().equals(app.getPackageName())) {
            return;
        }
        try {
            Class<? extends Service> cls = Class.forName(cn.getClassName()).asSubclass(Service.class);
            System.out.println("starting service " + cn.getShortClassName());
            // Keyed by class name: a second start reuses the running instance with the new intent,
            // so onCreate runs once and onStartCommand runs for every start, always with flags 0
            // and start id 1.
            org.robolectric.android.controller.ServiceController<? extends Service> running = services.get(cn.getClassName());
            if (running == null) {
                running = Robolectric.buildService(cls, intent).create();
                services.put(cn.getClassName(), running);
            } else {
                running.withIntent(intent);
            }
            running.startCommand(0, 1);
        } catch (Throwable e) {
            System.out.println("could not start service " + cn.getClassName() + ": " + e);
        }
    }

    private static String describe(Intent i) {
        // Action, data and each extra as key=value, joined by spaces; an intent with none of these
        // gives an empty string.
        StringBuilder sb = new StringBuilder();
        if (i.getAction() != null) {
            sb.append(i.getAction()).append(' ');
        }
        if (i.getData() != null) {
            sb.append(i.getData()).append(' ');
        }
        if (i.getExtras() != null) {
            for (String k : i.getExtras().keySet()) {
                sb.append(k).append('=').append(i.getExtras().get(k)).append(' ');
            }
        }
        return sb.toString().trim();
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        // A showing dialog comes before the screen behind it, so lookups find its views first;
        // only the latest dialog is checked.
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing() && d.getWindow() != null) {
            roots.add(d.getWindow().getDecorView());
        }
        if (!stack.isEmpty()) {
            roots.add(top().get().getWindow().getDecorView());
        }
        return roots;
    }

    private View findById(String idName) {
        Application app = RuntimeEnvironment.getApplication();
        // The name is tried as an app id, then as a framework id such as android's own; a name
        // found in neither leaves id at 0.
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        if (id == 0) {
            id = app.getResources().getIdentifier(idName, "id", "android");
        }
        for (View root : roots()) {
            List<View> all = new ArrayList<>();
            collect(root, all);
            for (View v : all) {
                // Only a shown view counts, so a view hidden under another screen or tab that
                // shares the id is passed over.
                if (v.getId() == id && v.isShown()) {
                    return v;
                }
            }
        }
        return null;
    }

    /** A long press on the shown list row (or view) showing that text: longclick "TEXT". */
    private void longClick(String text) {
        for (View root : roots()) {
            List<View> all = new ArrayList<>();
            collect(root, all);
            for (View c : all) {
                if (c instanceof TextView && c.isShown() && text.equalsIgnoreCase(((TextView) c).getText().toString().trim())) {
                    // Walks up from the matched text to the view whose parent is an AdapterView
                    // and long-clicks that row through the list's listener, at the row's own
                    // position.
                    for (View r = c; r.getParent() instanceof View; r = (View) r.getParent()) {
                        if (r.getParent() instanceof AdapterView) {
                            AdapterView<?> list = (AdapterView<?>) r.getParent();
                            int pos = list.getPositionForView(r);
                            list.getOnItemLongClickListener().onItemLongClick(list, r, pos, list.getItemIdAtPosition(pos));
                            return;
                        }
                    }
                    // Outside any list, the text view's own long click is used.
                    c.performLongClick();
                    return;
                }
            }
        }
        throw new IllegalArgumentException("nothing shown to long-click: " + text);
    }

    private void click(String target) {
        View v;
        // A quoted target is matched by shown text, trimmed and case-insensitive; the first match
        // in tree order wins, dialog first.
        if (target.startsWith("\"")) {
            String text = target.replace("\"", "");
            v = null;
            for (View root : roots()) {
                List<View> all = new ArrayList<>();
                collect(root, all);
                for (View c : all) {
                    if (c instanceof TextView && c.isShown() && text.equalsIgnoreCase(((TextView) c).getText().toString().trim())) {
                        v = c;
                        break;
                    }
                }
                if (v != null) {
                    break;
                }
            }
        } else {
            // Otherwise the target is an id name; an id with no shown view is tried as a menu item
            // of the top activity.
            v = findById(target);
            if (v == null) {
                Application app = RuntimeEnvironment.getApplication();
                int id = app.getResources().getIdentifier(target, "id", app.getPackageName());
                if (id != 0 && shadowOf(top().get()).clickMenuItem(id)) {
                    return;
                }
            }
        }
        if (v == null && target.startsWith("\"")) {
            // A list row off the screen: scrolled to, as a person would, and clicked.
            for (View root : roots()) {
                List<View> all = new ArrayList<>();
                collect(root, all);
                for (View c : all) {
                    // An AdapterView is searched row by row through its adapter and clicked at
                    // once; a RecyclerView is scrolled until the row is bound, and only the first
                    // row found is kept.
                    if (c instanceof AdapterView && c.isShown() && clickRow((AdapterView<?>) c, target.replace("\"", ""))) {
                        return;
                    }
                    if (v == null && c instanceof androidx.recyclerview.widget.RecyclerView && c.isShown()) {
                        v = scrollToRow((androidx.recyclerview.widget.RecyclerView) c, target.replace("\"", ""));
                    }
                }
            }
        }
        if (v == null) {
            throw new IllegalArgumentException("nothing shown to click: " + target);
        }
        // From the matched view upwards, the first level that is a list row, is clickable, or is a
        // RecyclerView row decides how the click is sent; a clickable view inside a RecyclerView
        // row clicks itself, not the row.
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) c.getParent();
                int pos = list.getPositionForView(c);
                list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
                return;
            }
            if (c.isClickable() || c.hasOnClickListeners()) {
                c.performClick();
                return;
            }
            if (c.getParent() instanceof androidx.recyclerview.widget.RecyclerView) {
                // A row that only its list's touch listener answers: a finger's tap, down and up on it.
                float x = c.getLeft() + c.getWidth() / 2f;
                float y = c.getTop() + c.getHeight() / 2f;
                long t = android.os.SystemClock.uptimeMillis();
                View list = (View) c.getParent();
                list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
                list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
                return;
            }
        }
        // With no clickable level found, the matched view's own performClick is used anyway.
        v.performClick();
    }

    /** Scrolls the list row by row until a row shows the text; returns the view showing it, or null. */
    private static View scrollToRow(androidx.recyclerview.widget.RecyclerView list, String text) {
        for (int pos = 0; list.getAdapter() != null && pos < list.getAdapter().getItemCount(); pos++) {
            list.scrollToPosition(pos);
            // After each scroll the list is measured and laid out at its current size by hand,
            // because no frame runs between these steps to bind the new rows.
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            List<View> views = new ArrayList<>();
            collect(list, views);
            for (View c : views) {
                if (c instanceof TextView && c.isShown() && text.equalsIgnoreCase(((TextView) c).getText().toString().trim())) {
                    return c;
                }
            }
        }
        return null;
    }

    private static boolean clickRow(AdapterView<?> list, String text) {
        for (int pos = 0; pos < list.getCount(); pos++) {
            // Every row is built fresh from the adapter, off-screen ones included, which is why no
            // isShown check is made; setSelection scrolls to the row before the item click.
            View row = list.getAdapter().getView(pos, null, list);
            List<View> views = new ArrayList<>();
            collect(row, views);
            for (View c : views) {
                if (c instanceof TextView && text.equalsIgnoreCase(((TextView) c).getText().toString().trim())) {
                    list.setSelection(pos);
                    list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
                    return true;
                }
            }
        }
        return false;
    }

    private static void collect(View v, List<View> out) {
        // Depth-first with each parent before its children, so the finders' first match is the
        // earliest view in tree order.
        out.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    private void show() {
        if (stack.isEmpty()) {
            System.out.println("== no activity");
            return;
        }
        Activity a = top().get();
        System.out.println("== " + a.getClass().getSimpleName() + (a.getTitle() != null ? " \"" + a.getTitle() + "\"" : ""));
        List<View> all = new ArrayList<>();
        collect(a.getWindow().getDecorView(), all);
        print(all, "  ");
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            // An AlertDialog prints as a plain dialog; any other dialog adds its class name.
            System.out.println("  -- dialog" + (d instanceof AlertDialog ? "" : " " + d.getClass().getSimpleName()));
            if (d.getWindow() != null) {
                List<View> dv = new ArrayList<>();
                collect(d.getWindow().getDecorView(), dv);
                print(dv, "    ");
            }
        }
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        // The latest toast stays the latest until another replaces it, so it is printed only when
        // its text differs from the last one printed; the same text shown twice in a row prints
        // once.
        if (toast != null && !toast.equals(lastToast)) {
            System.out.println("  toast: " + toast);
            lastToast = toast;
        }
    }

    private static void print(List<View> views, String indent) {
        for (View v : views) {
            // Hidden views, and views with neither an id nor text, are left out, so the dump keeps
            // to views a step can reach by id or text.
            if (!v.isShown()) {
                continue;
            }
            String id = "";
            if (v.getId() != View.NO_ID) {
                // Ids made at runtime have no resource entry and throw here; such views print
                // without an id.
                try {
                    id = v.getResources().getResourceEntryName(v.getId());
                } catch (Exception e) {
                    id = "";
                }
            }
            String text = "";
            if (v instanceof TextView) {
                TextView t = (TextView) v;
                text = t.getText().toString();
                // An empty edit field shows its hint, so the dump still says what the field is
                // for.
                if (text.isEmpty() && v instanceof EditText && t.getHint() != null) {
                    text = "(hint: " + t.getHint() + ")";
                }
            }
            if (id.isEmpty() && text.isEmpty()) {
                continue;
            }
            // Kind is edit, button, or the view's simple class name; newlines in the text become
            // spaces, so each view stays on one line.
            String kind = v instanceof EditText ? "edit" : v instanceof Button ? "button" : v.getClass().getSimpleName();
            System.out.println(indent + kind + (id.isEmpty() ? "" : " #" + id)
                    + (text.isEmpty() ? "" : " \"" + text.replace('\n', ' ') + "\""));
        }
    }
}
