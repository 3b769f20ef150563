package com.af.v4.system.common.plugins.core;

import java.util.concurrent.ThreadLocalRandom;

/**
 * 通用工具
 */
public class CommonTools {

    /**
     * 获取 min 到 max 之间的随机整数，包含两端
     */
    public static int getRandomNumber(int min, int max) {
        // The upper bound is exclusive, hence max + 1; min greater than max throws.
        return ThreadLocalRandom.current().nextInt(min, max + 1);
    }
}
