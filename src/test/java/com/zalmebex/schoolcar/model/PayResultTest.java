/*
 * Checks that PayResult splits an Alipay string of key={value} pairs into status and result,
 * including the empty result of a cancelled payment.
 */
package com.zalmebex.schoolcar.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PayResultTest {

    @Test
    public void parsesStatusAndResultOfTheAlipayString() {
        // The semicolon inside out_trade_no checks that a ; within the braces stays part of the
        // result.
        String result = "partner=\"2088\"&out_trade_no=\"0528;A1\"&subject=\"充值\"&success=\"true\"";
        PayResult paid = new PayResult("resultStatus={9000};memo={处理成功};result={" + result + "}");
        assertEquals("9000", paid.getResultStatus());
        assertEquals(result, paid.getResult());
        // 付款页按这种方式取出订单号
        assertEquals("0528;A1", paid.getResult().split("&out_trade_no=\"")[1].split("\"")[0]);

        PayResult cancelled = new PayResult("resultStatus={6001};memo={用户中途取消};result={}");
        assertEquals("6001", cancelled.getResultStatus());
        assertEquals("", cancelled.getResult());
    }
}
