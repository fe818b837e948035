/*
 * Declares the one GET route under /smartFaceDiscern, which returns a signed request payload as
 * JSON.
 */
package com.template.api;

import com.alibaba.fastjson.JSONObject;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;

@RequestMapping("/smartFaceDiscern")
public interface SmartFaceDiscernControllerAPI {
    @GetMapping("/buildSignedRequest")
    JSONObject buildSignedRequest();
}
