package com.pritatix.unity;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 任务 1：AppActivity 创建后，从替身服务器取到配置，Unity 收到 InitCallBack success。 */
@RunWith(RobolectricTestRunner.class)
public class InitJobTest extends HostTest {

    @Test
    public void initFetchesConfigThenAnswersUnity() throws Exception {
        // startHost already started AppActivity, so the config request and the InitCallBack have
        // happened before this line.
        assertTrue(records().stream().anyMatch(r -> r.startsWith("/sdk/config ")));
        assertTrue(unity("InitCallBack").contains("success"));
    }
}
