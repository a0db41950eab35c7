package com.zalmebex.schoolcar.api;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Backend rules that the screens cannot reach: payments credited by their notify, stale sessions. */
public class ApiServerTest {

    private ApiServer api;

    @Before
    public void setUp() throws Exception {
        api = ApiServer.start(0);
    }

    @After
    public void tearDown() {
        api.stop();
    }

    @Test
    public void onlyTheNotifyOfAPendingPaymentCreditsIt() throws Exception {
        call("Sms", "GetCode", "\"phone\":\"13700000001\", \"type\":\"reg\", \"typeid\":\"2\"");
        String uid = call("User", "reg", "\"phone\":\"13700000001\", \"code\":\"" + api.smsCode("13700000001")
                + "\", \"password\":\"pw\", \"sid\":\"1\", \"name\":\"张三\"").getAsJsonObject("content").get("id").getAsString();
        String sn = call("Wxpay", "recharge", "\"uid\":\"" + uid + "\", \"money\":\"30\"")
                .getAsJsonObject("content").get("order_sn").getAsString();
        assertEquals("0.00", money(uid));

        assertEquals("fail", call("Wxpay", "recharge_notity", "\"order_sn\":\"unknown\"").get("status").getAsString());
        assertEquals("fail", call("Wxpay", "pay_notity", "\"out_trade_no\":\"" + sn + "\"").get("status").getAsString());
        assertEquals("success", call("Wxpay", "recharge_notity", "\"order_sn\":\"" + sn + "\"").get("status").getAsString());
        assertEquals("30.00", money(uid));
        assertEquals("fail", call("Wxpay", "recharge_notity", "\"order_sn\":\"" + sn + "\"").get("status").getAsString());
        assertEquals("30.00", money(uid));
    }

    @Test
    public void aLoginElsewhereMakesTheOldSessionStaleButARefreshKeepsIt() throws Exception {
        String login = "\"phone\":\"13900000001\", \"password\":\"123456\"";
        JsonObject first = call("Owner", "login", login).getAsJsonObject("content");
        String refreshed = call("Owner", "login", login + ", \"type\":\"refresh\"").getAsJsonObject("content")
                .get("lasttime").getAsString();
        assertEquals(first.get("lasttime").getAsString(), refreshed);
        call("Owner", "login", login);

        JsonObject stale = call("Order", "qx_rent", "\"oid\":\"" + first.get("id").getAsString()
                + "\", \"cid\":\"2\", \"lasttime\":\"" + refreshed + "\"");
        assertEquals("shibai", stale.get("status").getAsString());
        assertEquals("", stale.get("content").getAsString());
    }

    private String money(String uid) throws Exception {
        return call("User", "get_wallet", "\"uid\":\"" + uid + "\"").getAsJsonObject("content").get("money").getAsString();
    }

    private JsonObject call(String c, String a, String data) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(api.base() + "/index.php?m=Api&c=" + c + "&a=" + a
                + "&token=T").openConnection();
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(("msg=" + URLEncoder.encode("{\"data\":{" + data + "}}", "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        try (InputStreamReader in = new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }
}
