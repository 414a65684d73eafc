package com.utils.log;

/**
 * Another name of {@link Logger}.
 */
public class LogUtils extends Logger {
}
