package com.pritatix.unity;

import com.custom.toast.ToastUtils;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.example.UnityHost;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.stub.server.StandInServer;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 各任务测试的底座：清掉上一个测试留在单例里的状态，再像 Unity 宿主一样启动 AppActivity。
 * host.run(...) 的每一行与 examples/calls.txt 的写法相同。
 */
public abstract class HostTest {

    /** 进程内的单例（同一 Robolectric 沙箱里的测试共用这些类）。 */
    private static final String[] SINGLETONS = {
            "com.pritatix.sdk.PritatixSDK", "com.pritatix.sdk.SdkConfigManager",
            "com.pritatix.sdk.plug.PlugManager", "com.pritatix.sdk.dialog.DialogStack",
            "com.pritatix.sdk.channel.pritatix.PritatixUserManager",
            "com.pritatix.sdk.channel.pritatix.view.CommonDialogFactory",
            "com.pritatix.sdk.channel.pritatix.view.BindIdCardDialog",
            "com.pritatix.sdk.channel.pritatix.view.BindIdCardDialogNew",
            "com.pritatix.sdk.pay.PritatixPay", "com.pritatix.sdk.pay.PayServiceFactory",
            "com.pritatix.sdk.pay.activity.PayActivity",
            "com.pritatix.sdk.util.DbUtil", "com.pritatix.sdk.util.UserNameDbUtil",
    };

    /**
     * Rebuilt in startHost for every test, so no test sees another test's host or activity.
     */
    protected UnityHost host;
    protected AppActivity app;
    /**
     * Size of the process-wide record list when this test began; records() slices from here.
     */
    private int recordMark;

    @Before
    public void startHost() throws Exception {
        // A listed name that cannot be loaded makes Class.forName throw, which fails setup for
        // every test.
        for (String name : SINGLETONS) {
            Class<?> cls = Class.forName(name);
            for (Field field : cls.getDeclaredFields()) {
                int mod = field.getModifiers();
                // Only static, non-final fields whose declared type is exactly the class itself
                // are reset. For example, a static PritatixSDK field inside PritatixSDK is nulled,
                // while static final constants and fields of any other type are left as they are.
                if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && field.getType() == cls) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // Robolectric 的时钟每个测试从头走，上一个测试的点击时间会让本测试的第一次调用被当作连点
        Field lastClick = BaseUtil.class.getDeclaredField("sLastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0L);
        // Cleared before host.start(), so the messages and toasts produced by starting the host,
        // such as InitCallBack, stay visible to the test.
        UnityPlayer.messages().clear();
        ToastUtils.shown().clear();
        // Taken before host.start(), so the config request made during startup counts as this
        // test's record.
        recordMark = StandInServer.records().size();
        host = new UnityHost();
        app = host.start();
    }

    /** 把 SDK 配置里的一个服务地址（字段名，如 mAccountUrl）换成 url，如同配置服务器这样下发。 */
    protected static void setConfigUrl(String field, String url) throws Exception {
        // An unknown field name throws NoSuchFieldException and fails the calling test.
        Field value = SdkConfigManager.class.getDeclaredField(field);
        value.setAccessible(true);
        value.set(SdkConfigManager.getInstanse(), url);
    }

    /** 本测试开始以来替身服务器记下的请求（"路径 参数"）。 */
    protected List<String> records() {
        List<String> all = StandInServer.records();
        // A view from recordMark onward: if 40 records existed at setup and there are 43 now, it
        // returns the last 3.
        return all.subList(recordMark, all.size());
    }

    /** Unity 的某个方法收到的文本，按先后。 */
    protected static List<String> unity(String method) {
        List<String> texts = new ArrayList<>();
        // For method "LoginCallBack", the message "PritatixSdk.LoginCallBack: {...}" yields
        // "{...}"; messages for other methods are skipped.
        String prefix = "PritatixSdk." + method + ": ";
        // Iterates a snapshot copy, so messages appended while the loop runs are neither seen nor
        // able to disturb the iteration.
        for (String message : new ArrayList<>(UnityPlayer.messages())) {
            if (message.startsWith(prefix)) {
                texts.add(message.substring(prefix.length()));
            }
        }
        return texts;
    }
}
