package com.pritatix.unity;

import static org.junit.Assert.assertTrue;

import com.pritatix.example.UnityHost;
import com.pritatix.stub.server.StandInServer;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 任务 1：AppActivity 创建后，从替身服务器取到配置，Unity 收到 InitCallBack success。 */
@RunWith(RobolectricTestRunner.class)
public class InitJobTest {

    @Test
    public void initFetchesConfigThenAnswersUnity() throws Exception {
        new UnityHost().start();

        assertTrue(StandInServer.records().stream().anyMatch(r -> r.startsWith("/sdk/config ")));
        assertTrue(UnityPlayer.messages().contains("PritatixSdk.InitCallBack: success"));
    }
}
