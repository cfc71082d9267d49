/*
 * Checks BaseNetwork's asynchronous download and BaseServices' reply check, each through one
 * callback per call. A served file is saved and reported with its HTTP code and destination path.
 * A 404 and a destination that cannot be written are reported through onError. successProcessing
 * calls onSuccess only for status 0 with code 200.
 */
package com.drarevan.merchantcitycar.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drarevan.merchantcitycar.AppTest;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The network layer's answers to a download and to a wrapped reply: each ends in one callback. */
public class BaseNetworkTest extends AppTest {

    @Test
    public void downloadSavesAServedFileAndReportsEveryFailure() {
        File dest = new File(RuntimeEnvironment.getApplication().getCacheDir(), "icon.png");
        List<String> got = new ArrayList<>();
        BaseNetwork.ResultCallback callback = new BaseNetwork.ResultCallback() {
            @Override public void onSuccess(String strRecv, int Code) { got.add(Code + " " + strRecv); }
            @Override public void onError(IOException e) { got.add("error " + e.getMessage()); }
        };
        BaseNetwork.getInstance().downloadFileAsync("https://www.carshop.example/userIcon/a.png", dest.getPath(), callback);
        // Each download waits for its own callback before the next one starts, so every entry of
        // got lines up with one call.
        idleUntil(() -> got.size() == 1);
        assertEquals("200 " + dest.getPath(), got.get(0));
        assertTrue(dest.length() > 0);
        BaseNetwork.getInstance().downloadFileAsync("https://www.carshop.example/apk/none.apk", dest.getPath(), callback);
        idleUntil(() -> got.size() == 2);
        assertEquals("error HTTP 404", got.get(1));
        // The destination lies under icon.png, which is a file, so the save fails even though the
        // fetch succeeds.
        BaseNetwork.getInstance().downloadFileAsync("https://www.carshop.example/userIcon/a.png", dest.getPath() + "/no/dir", callback);
        idleUntil(() -> got.size() == 3);
        assertTrue(got.get(2).startsWith("error "));
    }

    @Test
    public void servicesReportEveryReplyThatIsNotASuccess() {
        List<String> got = new ArrayList<>();
        BaseServices.ServicesResultCallback callback = new BaseServices.ServicesResultCallback() {
            @Override public void onSuccess(Map<String, Object> result) { got.add("ok"); }
            @Override public void onError() { got.add("error"); }
        };
        BaseServices services = new BaseServices();
        services.successProcessing("{\"status\":0}", 200, callback);
        services.successProcessing("{\"status\":1}", 200, callback);
        // A status that is not a number counts as a failure, as does status 0 arriving with code
        // 500.
        services.successProcessing("{\"status\":\"x\"}", 200, callback);
        services.successProcessing("{\"status\":0}", 500, callback);
        assertEquals(Arrays.asList("ok", "error", "error", "error"), got);
    }
}
