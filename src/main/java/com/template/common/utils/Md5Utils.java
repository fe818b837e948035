/*
 * Wraps Spring's DigestUtils; a null argument throws NullPointerException at getBytes.
 */
package com.template.common.utils;

import java.nio.charset.StandardCharsets;

import org.springframework.util.DigestUtils;

public class Md5Utils {
    // UTF-8 字节的 MD5，32 位小写十六进制
    public static String md5One(String s) {
        return DigestUtils.md5DigestAsHex(s.getBytes(StandardCharsets.UTF_8));
    }
}
