/*
 * Checks that XFKJRequestClient.xfkjPost passes a parsed response object to onSuccess and the raw
 * body of a failed answer to onFail, against a local ApiServer. The server's base goes into a
 * system property before each test and is removed after. The post helper waits for a callback by
 * idling the main looper.
 */
package com.zalmebex.schoolcar.utils.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.loopj.android.http.RequestParams;
import com.zalmebex.schoolcar.api.ApiServer;
import com.zalmebex.schoolcar.model.CarModel;
import com.zalmebex.schoolcar.model.response.CarModelResponse;
import com.zalmebex.schoolcar.model.response.OwnerResponse;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XFKJRequestClientTest {

    private ApiServer api;
    private Object success;
    private String fail;

    @Before
    public void setUp() throws Exception {
        // setUp and tearDown pair up: the property is set to this server's base here and cleared
        // after, so later tests do not send to a stopped server.
        api = ApiServer.start(0);
        System.setProperty(XFKJRequestClient.API_PROPERTY, api.base());
    }

    @After
    public void tearDown() {
        System.clearProperty(XFKJRequestClient.API_PROPERTY);
        api.stop();
    }

    @Test
    public void parsedAnswerGoesToOnSuccessAndFailureBodyToOnFail() throws Exception {
        // A successful answer is expected as a CarModelResponse whose content lists three car
        // types in the server's order.
        post("Owner&a=get_car_type", new RequestParams(), CarModelResponse.class);
        assertNull(fail);
        CarModelResponse types = (CarModelResponse) success;
        assertEquals("success", types.getStatus());
        List<String> names = new ArrayList<>();
        for (CarModel type : types.getContent()) {
            names.add(type.getName());
        }
        assertEquals(Arrays.asList("两座电动车", "四座电动车", "电动自行车"), names);

        RequestParams params = new RequestParams();
        // The login params carry a JSON string under msg. A wrong password is expected to come
        // back to onFail as the error body, not as a parsed OwnerResponse.
        params.put("msg", "{\"data\":{\"phone\":\"13900000001\", \"password\":\"wrong\"}}");
        post("Owner&a=login", params, OwnerResponse.class);
        assertNull(success);
        JSONObject body = new JSONObject(fail);
        assertEquals("fail", body.getString("status"));
        assertEquals("密码错误", body.getString("msg"));
    }

    private void post(String action, RequestParams params, Class<?> type) throws InterruptedException {
        // Both results are cleared first, so the loop below waits for this call's answer and not
        // for a leftover from the previous post.
        success = null;
        fail = null;
        // The URL names another host, yet the assertions expect the local server's answers, so the
        // test depends on the client taking its base from the property.
        XFKJRequestClient.xfkjPost("http://api.carshare.example/index.php?m=Api&c=" + action + "&token=YOUR_API_TOKEN",
                params, type, new IRequestCallback() {
                    @Override
                    public <T> void onSuccess(T response) {
                        success = response;
                    }

                    @Override
                    public void onFail(String error) {
                        fail = error;
                    }
                });
        // Polls for up to 10 seconds. Each pass idles the main looper so callbacks posted there
        // can run, then sleeps 10 ms to let the request progress.
        long deadline = System.currentTimeMillis() + 10000;
        while (success == null && fail == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer", success != null || fail != null);
    }
}
