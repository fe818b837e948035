/*
 * Builds a signed JSON body for a remote record search, with paging data and static credentials
 * placed in both the body and the signature text; a main method prints a current millisecond
 * timestamp and a sample paging object.
 */
package com.template.controller;

import com.alibaba.fastjson.JSONObject;
import com.template.api.SmartFaceDiscernControllerAPI;
import com.template.common.utils.Md5Utils;
import com.template.services.SmartFaceDiscernService;

import java.time.LocalDateTime;
import java.time.ZoneOffset;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class SmartFaceDiscernController implements SmartFaceDiscernControllerAPI {
    @Autowired
    SmartFaceDiscernService smartFaceDiscernService;

    static String appid = "YOUR_APP_ID";
    static String appSecret = "YOUR_APP_SECRET";
    static String schoolCode = "YOUR_SCHOOL_CODE";

    // 构建带签名的记录查询请求体
    public JSONObject buildSignedRequest() {
        String url = "http://schoolopenapi.szymzh.com/openapi/record/searchrecord";
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("appid", appid);
        // The same fixed timestamp literal also appears in the signature text below, so the two
        // must change together or the signature will not match the body.
        jsonObject.put("timestamp", "20240122162820000");
        jsonObject.put("schoolno", schoolCode);
        JSONObject data = new JSONObject();
        data.put("pageindex", "1");
        data.put("pagesize", "10");
        String dataString = data.toJSONString();
        jsonObject.put("data", data);
        // 计算签名
        String signParams = "appid=" + appid + "&data=" + dataString + "&schoolno=" + schoolCode + "&timestamp=20240122162820000&";
        // Pairs are joined in alphabetical key order with a trailing '&', the secret is appended
        // as key=, and Md5Utils.md5One hashes the result.
        String stringSignTemp = signParams + "key=" + appSecret;
        String sign = Md5Utils.md5One(stringSignTemp);
        jsonObject.put("sign", sign);
        return jsonObject;
    }

    public static void main(String[] args) {
        // 生成时间戳（毫秒）
        String s = String.valueOf(LocalDateTime.now(ZoneOffset.of("+8")).toInstant(ZoneOffset.of("+8")).toEpochMilli());
        System.out.println("s = " + s);
        // 创建并填充数据对象
        JSONObject data = new JSONObject();
        data.put("pageindex", "1");
        data.put("pagesize", "10");
        String s1 = data.toJSONString();
        System.out.println("s1 = " + s1);
    }


}
