/*
 * The bound is exclusive, so ids run from 1 to Integer.MAX_VALUE - 1.
 */
package com.template.common.utils;

import java.util.concurrent.ThreadLocalRandom;

public class UUIDUtil {
    // 随机正整数 id，不为 0，可转为 int
    public static long generateID() {
        return ThreadLocalRandom.current().nextInt(1, Integer.MAX_VALUE);
    }
}
