/*
 * Declares enums for time units from milliseconds to days and memory units from bytes to
 * gigabytes.
 */
package com.eldaren.prints.partsmall.utils;

/**
 * 常量相关的工具类
 * <ul>
 * <li>时间相关常量</li>
 * <li>存储相关常量</li>
 * </ul>
 */

public class ConstUtils {

    public enum TimeUnit {
        MSEC, SEC, MIN, HOUR, DAY
    }

    public enum MemoryUnit {
        BYTE, KB, MB, GB
    }
}
