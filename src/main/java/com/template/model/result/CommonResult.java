/*
 * Response envelope: 200 with data on success, 400 for bad parameters, 500 for failures. msg
 * carries the reason, and data is null unless the call succeeds.
 */
package com.template.model.result;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class CommonResult {
    private Integer status;
    private String msg;
    private Object data;

    public static CommonResult ok() {
        return ok(null);
    }

    public static CommonResult ok(Object data) {
        return new CommonResult(200, "OK", data);
    }

    public static CommonResult fail(String msg) {
        return new CommonResult(500, msg, null);
    }

    // 参数错误
    public static CommonResult errorMsg(String msg) {
        return new CommonResult(400, msg, null);
    }
}
