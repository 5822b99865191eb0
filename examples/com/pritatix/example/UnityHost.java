/*
 * Drives the SDK's AppActivity under Robolectric the way a Unity host and a player would. The
 * no-argument run reads the file named by the "calls" system property and feeds each line to
 * run(String...). That method splits the line, handles it either as a screen action or as a
 * reflective call on AppActivity, then advances the main looper and waits for it to go quiet. The
 * shared state is the activity stack and the requestCodes list kept in step with it. start pushes
 * AppActivity; launchStarted pushes each activity started through the shadow and pops finished
 * ones, handing their results down. find, pressBack and screenshot work on the visible window
 * roots, so dialogs count as well as activities.
 */
package com.pritatix.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pritatix.stub.server.PayApi;
import com.pritatix.stub.server.StandInServer;
import com.pritatix.unity.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * 示例：扮演 Unity 宿主。启动替身服务器，用 Robolectric 创建 AppActivity，再逐行执行调用文件：
 * Unity 的调用（Login、Pay {...}、GetProperties game ...；参数里的 $order 为支付服务器最后生成的订单号），或玩家在屏幕上的操作：
 * type &lt;id名&gt; &lt;文字&gt;（$sms 为服务器最后发出的短信验证码，$activate 为最后打印的激活码）、tap &lt;id名&gt;、back、
 * screenshot &lt;文件&gt;、wait &lt;毫秒&gt;（让时钟前进）、allow &lt;权限&gt;...（回答最后一次权限申请，其余拒绝）、
 * broadcast &lt;action&gt;（如点击客服通知）、sobot &lt;文字&gt;（客服发来消息）。每行之后空转主线程，打印 UnitySendMessage 与 Toast。
 * 运行：mvn -q test -Dtest=UnityHost -Dcalls=examples/calls.txt
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnityHost {

    /**
     * Controllers of the activities on screen, bottom first. Index 0 is the AppActivity built in
     * start, and launchStarted never removes it (i > 0), so step can always send Unity calls to
     * stack.get(0).
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Request code for the stack entry at the same index. A negative code (start uses -1) means no
     * result is handed back when that activity finishes.
     */
    private final List<Integer> requestCodes = new ArrayList<>();
    /**
     * Compared by identity in printToast, so each new toast prints once even when its text repeats
     * the previous one.
     */
    private Toast lastToast;
    /**
     * Set the first time the AppActivity is seen finishing, so the exit line prints only once.
     */
    private boolean ended;

    @Test
    public void run() throws Exception {
        // Path used when -Dcalls is not given.
        String calls = System.getProperty("calls", "examples/calls.txt");
        start();
        for (String line : Files.readAllLines(new File(calls).toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            // Lines are trimmed first, so blank lines and indented lines starting with # are both
            // skipped.
            if (!line.isEmpty() && !line.startsWith("#")) {
                run(line);
            }
        }
    }

    /** 启动替身服务器与 AppActivity，等初始化的应答回来。 */
    public AppActivity start() throws Exception {
        // Started before the activity is built, so requests made while it is set up can be
        // answered; settle(500) below waits for those answers.
        StandInServer.start();
        // 扮演一台装了微信的手机（微信 H5 支付要求）
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = wechat.packageName;
        // Registering a PackageInfo with this package name in the shadow PackageManager makes
        // lookups of that package succeed for the code under test.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        // setup() drives create, start, resume and visible, so the activity's views exist before
        // the first line runs.
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        stack.add(controller);
        // -1 keeps requestCodes the same length as stack and marks the base activity as having no
        // caller to return a result to.
        requestCodes.add(-1);
        settle(500);
        return controller.get();
    }

    /** 逐行执行，每行之后空转主线程。 */
    public void run(String... lines) throws Exception {
        for (String line : lines) {
            System.out.println("> " + line);
            // Unity calls always go to the base AppActivity, even when another activity is on top;
            // screen actions reach the top window through find and roots instead.
            step((AppActivity) stack.get(0).get(), line);
            // 玩家两次操作之间时钟前进，防连点的判断才放行下一次点击
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
            settle(500);
            // Checked after settle, so a finish() posted by the step has already run.
            if (!ended && stack.get(0).get().isFinishing()) {
                ended = true;
                System.out.println("[退出] AppActivity 已结束" + (ShadowProcess.wasKilled(android.os.Process.myPid()) ? "，进程已结束" : ""));
            }
        }
    }

    /** 最上层的界面。 */
    public Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    private void step(AppActivity unity, String line) throws Exception {
        List<String> args = split(line);
        // The first token is the command; remove(0) leaves only the arguments, and callUnity uses
        // their count to choose an overload.
        String name = args.remove(0);
        switch (name) {
            case "type": {
                View view = find(args.get(0));
                if (!(view instanceof TextView)) {
                    // 输入项（lt_item_edit 等）：输入框是其中的 et_content
                    view = view.findViewById(view.getResources().getIdentifier("et_content", "id", view.getContext().getPackageName()));
                }
                // With no text argument the field is set to "", clearing it. $sms and $activate
                // are replaced by the last word of the newest matching server record.
                String text = args.size() > 1 ? args.get(1).replace("$sms", lastCode("SMS ")).replace("$activate", lastCode("ACTIVATE ")) : "";
                ((TextView) view).setText(text);
                return;
            }
            case "tap":
                // performClick runs the listener synchronously; work it posts runs in the idle and
                // settle that follow in run.
                find(args.get(0)).performClick();
                return;
            case "back":
                pressBack();
                return;
            case "wait":
                // The number is milliseconds of looper clock, not wall time, so timers due within
                // it fire without the test actually sleeping.
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(Long.parseLong(args.get(0))));
                return;
            case "screenshot":
                screenshot(args.get(0));
                return;
            case "allow":
                answerPermissions(unity, args);
                return;
            case "broadcast":
                // setPackage limits delivery to the app's own receivers.
                unity.sendBroadcast(new Intent(args.get(0)).setPackage(unity.getPackageName()));
                return;
            case "sobot":
                // 客服发来一条消息（智齿替身发出未读广播）
                com.sobot.chat.ZCSobotApi.receiveMessage(unity, args.size() > 0 ? args.get(0) : "");
                return;
            default:
                // Any other word is taken as the name of a public AppActivity method, for example
                // "Login".
                callUnity(unity, name, args);
        }
    }

    /** 玩家回答最后一次权限申请：列出的权限允许，其余拒绝，结果像 Android 一样交给 onRequestPermissionsResult。 */
    private static void answerPermissions(AppActivity unity, List<String> allowed) {
        // Only the most recent request recorded by the shadow is answered; earlier ones stay
        // unanswered.
        ShadowActivity.PermissionsRequest request = shadowOf(unity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            // Matching is an exact string compare, so the full permission name must be written,
            // e.g. android.permission.CAMERA.
            results[i] = allowed.contains(request.requestedPermissions[i]) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            if (results[i] == PackageManager.PERMISSION_GRANTED) {
                // Granting on the shadow application makes later permission checks agree with the
                // result passed to the activity.
                shadowOf(unity.getApplication()).grantPermissions(request.requestedPermissions[i]);
            }
        }
        // Called directly with the original request code, so the activity can match it the same
        // way it would match a framework callback.
        unity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** 服务器最后发出的短信验证码（"SMS "，玩家在手机上看到的那条）或激活码（"ACTIVATE "）。 */
    private static String lastCode(String kind) {
        List<String> records = StandInServer.records();
        // Scans newest first and returns the text after the last space; a record "SMS 1 4821"
        // yields "4821". With no match the result is "", so the placeholder becomes empty text.
        for (int i = records.size() - 1; i >= 0; i--) {
            if (records.get(i).startsWith(kind)) {
                return records.get(i).substring(records.get(i).lastIndexOf(' ') + 1);
            }
        }
        return "";
    }

    /** Unity 以名字调用 AppActivity 的公开方法，参数个数决定重载。 */
    private void callUnity(AppActivity unity, String name, List<String> args) throws Exception {
        // getMethods includes inherited public methods. The first one whose name and parameter
        // count match is used, so two overloads with the same count are not told apart.
        for (Method method : AppActivity.class.getMethods()) {
            if (!method.getName().equals(name) || method.getParameterCount() != args.size()) {
                continue;
            }
            Object[] values = new Object[args.size()];
            Class<?>[] types = method.getParameterTypes();
            for (int i = 0; i < values.length; i++) {
                // $order 为支付服务器最后生成的订单号（游戏服务器从支付回调得知的那个）
                String arg = args.get(i).replace("$order", String.valueOf(PayApi.lastOrderNo()));
                // Only long and int parameters are converted; every other type receives the
                // string. Non-numeric text for a number parameter throws NumberFormatException and
                // ends the run.
                values[i] = types[i] == long.class ? Long.parseLong(arg) : types[i] == int.class ? Integer.parseInt(arg) : arg;
            }
            // An exception inside the method arrives wrapped in InvocationTargetException and
            // stops the run.
            Object result = method.invoke(unity, values);
            if (method.getReturnType() != void.class) {
                System.out.println("=> " + result);
            }
            return;
        }
        throw new IllegalArgumentException("AppActivity has no " + name + " with " + args.size() + " arguments");
    }

    /** 空转主线程，直到 quietMillis 内再无任务（替身服务器的应答都已送回）；其间启动被打开的界面，结束的界面交回结果。 */
    private void settle(long quietMillis) throws Exception {
        // quietSince is reset whenever the looper has pending work or the stack changed, so the
        // loop ends only after quietMillis of wall time with neither. With 500 and an answer
        // arriving at 300 ms, it runs until at least 800 ms.
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < quietMillis) {
            if (!shadowOf(Looper.getMainLooper()).isIdle() || launchStarted()) {
                quietSince = System.currentTimeMillis();
            }
            // Sleeping 20 ms between rounds gives other threads time to post their answers to the
            // main looper before the next check.
            shadowOf(Looper.getMainLooper()).idle();
            printToast();
            Thread.sleep(20);
        }
    }

    /**
     * Makes at most one change per call, either popping a finished top activity or pushing one
     * newly started activity, and returns true when it did; settle keeps calling it until nothing
     * changes.
     */
    private boolean launchStarted() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            ShadowActivity shadow = shadowOf(activity);
            // Only the topmost entry is popped, and never the base, so stack and requestCodes stay
            // aligned.
            if (activity.isFinishing() && i > 0 && i == stack.size() - 1) {
                ActivityController<? extends Activity> done = stack.remove(i);
                int requestCode = requestCodes.remove(i);
                // Driving the controller through pause, stop and destroy runs the lifecycle that a
                // real finish would.
                done.pause().stop().destroy();
                if (requestCode >= 0) {
                    // receiveResult looks up the request code the shadow recorded for an intent to
                    // the same component, so the intent only needs the finished activity's class.
                    shadowOf(stack.get(i - 1).get()).receiveResult(
                            new Intent(stack.get(i - 1).get(), done.get().getClass()),
                            shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
                }
                return true;
            }
            // Each started intent is taken once. Every stack entry is checked, since an activity
            // below the top can also start one.
            ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
            if (started == null) {
                continue;
            }
            // An intent without a component is implicit; it is printed and no activity is built
            // for it.
            if (started.intent.getComponent() == null) {
                // 交给系统的意图（浏览器等）
                System.out.println("[系统] " + started.intent.getAction() + (started.intent.getData() == null ? "" : " " + started.intent.getDataString()));
                continue;
            }
            try {
                Class<? extends Activity> cls = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
                System.out.println("[界面] " + cls.getSimpleName());
                // Built with the started intent, so getIntent() inside the new activity sees its
                // extras.
                stack.add(Robolectric.buildActivity(cls, started.intent).setup());
                requestCodes.add(started.requestCode);
            } catch (ClassNotFoundException e) {
                // The class is not on the classpath; the intent is printed and dropped, but it
                // still counts as a change for settle.
                System.out.println("[界面] 未打开 " + started.intent);
            }
            return true;
        }
        return false;
    }

    private void printToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            lastToast = toast;
            // Text is read from the shadow's latest toast, the same one just compared.
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private void pressBack() {
        List<View> roots = roots();
        // The last root is the topmost window, so a dialog receives back before the activity
        // beneath it.
        View top = roots.get(roots.size() - 1);
        // Activity and Dialog act on back at key up after seeing a matching key down, so both
        // events are sent.
        top.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        top.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
    }

    /** 从最上层窗口往下找第一个显示着的、id 名为 idName 的 View。 */
    public View find(String idName) {
        Activity activity = stack.get(stack.size() - 1).get();
        // getIdentifier returns 0 when the name is not an id in the app's package; the fallback
        // then looks in the platform's ids.
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        if (id == 0) {
            // 系统对话框的按钮：button1 确定、button2 取消
            id = activity.getResources().getIdentifier(idName, "id", "android");
        }
        List<View> roots = roots();
        // Windows are scanned from the topmost down; inside each window the search is depth first
        // in child order.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View view = findShown(roots.get(i), id);
            if (view != null) {
                return view;
            }
        }
        throw new IllegalStateException("no view shown with id " + idName);
    }


    private View findShown(View view, int id) {
        // A view that is not VISIBLE hides its whole subtree, so nothing beneath it is returned.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findShown(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private List<View> roots() {
        try {
            // Reads the hidden mViews list of WindowManagerGlobal, the root view of every window
            // added, in the order added. Callers rely on that order: the last shown root is
            // treated as topmost and the first as the backdrop.
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            List<View> shown = new ArrayList<>();
            for (View view : (List<View>) views.get(instance)) {
                // Windows that are added but not shown are left out, so finds and clicks never
                // reach them.
                if (view.isShown()) {
                    shown.add(view);
                }
            }
            return shown;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 把各窗口按屏幕位置画进一张 PNG。 */
    private void screenshot(String file) throws Exception {
        List<View> roots = roots();
        View bottom = roots.get(0);
        // The bottom window sets the image size. Math.max(..., 1) is there because createBitmap
        // rejects a width or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(bottom.getWidth(), 1), Math.max(bottom.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.DKGRAY);
        for (View root : roots) {
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            canvas.save();
            // Each root is drawn at its on-screen offset, so a centred dialog lands over the
            // activity behind it.
            canvas.translate(at[0], at[1]);
            root.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality argument is ignored for PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[截图] " + file);
    }

    /** 以空格分词；{...}、[...] 与 "..." 各算一个参数。 */
    static List<String> split(String line) {
        // Example: Pay {"a":"x y"} "hi there" gives [Pay, {"a":"x y"}, hi there]. Brackets are
        // kept in the token, surrounding quotes are dropped.
        List<String> out = new ArrayList<>();
        int i = 0;
        while (i < line.length()) {
            char c = line.charAt(i);
            if (c == ' ') {
                i++;
                continue;
            }
            int start = i;
            if (c == '{' || c == '[') {
                // depth counts brackets outside quoted text. The token ends just after the bracket
                // that brings depth back to 0; an unclosed token runs to the end of the line.
                int depth = 0;
                boolean quoted = false;
                for (; i < line.length(); i++) {
                    char d = line.charAt(i);
                    // A quote preceded by a backslash does not toggle quoting, so escaped quotes
                    // inside JSON strings keep their brackets from counting.
                    if (d == '"' && line.charAt(i - 1) != '\\') {
                        quoted = !quoted;
                    } else if (!quoted && (d == '{' || d == '[')) {
                        depth++;
                    } else if (!quoted && (d == '}' || d == ']') && --depth == 0) {
                        i++;
                        break;
                    }
                }
                out.add(line.substring(start, i));
            } else if (c == '"') {
                int close = line.indexOf('"', i + 1);
                // An unterminated quote takes the rest of the line.
                close = close < 0 ? line.length() : close;
                out.add(line.substring(i + 1, close));
                i = close + 1;
            } else {
                while (i < line.length() && line.charAt(i) != ' ') {
                    i++;
                }
                out.add(line.substring(start, i));
            }
        }
        return out;
    }
}
