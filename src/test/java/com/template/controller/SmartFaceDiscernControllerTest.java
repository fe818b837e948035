/*
 * Checks the signed-request endpoint and the controller's main method. The test recomputes the
 * signature itself. It places the returned data JSON and timestamp into a fixed key=value string
 * that ends with the key, hashes it with MD5 and compares the result with sign. It also captures
 * what main prints to standard output.
 */
package com.template.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

@SpringBootTest
@AutoConfigureMockMvc
class SmartFaceDiscernControllerTest {
    @Autowired
    MockMvc mockMvc;

    @Test
    void signedRequestCarriesTheMd5OfItsSignString() throws Exception {
        JSONObject body = JSON.parseObject(mockMvc.perform(MockMvcRequestBuilders.get("/smartFaceDiscern/buildSignedRequest"))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
        // Paging values come back as strings, not numbers.
        assertEquals("10", body.getJSONObject("data").getString("pagesize"));
        // data is re-serialized from the parsed response. The check assumes this reproduces the
        // exact text that was signed.
        String signString = "appid=YOUR_APP_ID&data=" + body.getJSONObject("data").toJSONString()
                + "&schoolno=YOUR_SCHOOL_CODE&timestamp=" + body.getString("timestamp") + "&key=YOUR_APP_SECRET";
        byte[] md5 = MessageDigest.getInstance("MD5").digest(signString.getBytes(StandardCharsets.UTF_8));
        // %032x pads the unsigned hash to 32 hex digits, so leading zeros are kept.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), body.getString("sign"));
    }

    @Test
    void mainPrintsTimestampAndPagingData() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Output is captured, and finally restores System.out even if main throws.
        System.setOut(new PrintStream(printed, true));
        try {
            SmartFaceDiscernController.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String[] lines = printed.toString().split("\\R");
        // 13 digits matches a current millisecond epoch time.
        assertTrue(lines[0].matches("s = \\d{13}"), lines[0]);
        // Comparing parsed JSON ignores key order and spacing.
        assertEquals(JSON.parse("{'pageindex':'1','pagesize':'10'}"), JSON.parse(lines[1].substring("s1 = ".length())));
    }
}
