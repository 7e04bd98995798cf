/*
 * Wraps Android and SLF4J logging behind four static calls, e, i, d and w, each taking the calling
 * class and a message. No state is kept beyond the constants, and in release mode a fresh SLF4J
 * logger is looked up on every call.
 */
package com.e2e.utils;

import android.util.Log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Routes each call by the compile-time logMode switch. IsDebug writes through android.util.Log,
 * tagged with the class's simple name. IsRelease writes through an SLF4J logger for the class.
 */
public class LogUtil {

    /**
     * Must equal IsDebug or IsRelease, because the switches have no default branch and any other
     * value makes all four methods drop every message without notice. It is a compile-time
     * constant, so changing it takes a rebuild.
     */
    public static final int logMode = 1;
    public static final int IsDebug = 1;
    public static final int IsRelease = 2;

    /**
     * 错误log
     * @param aClass
     * @param str
     */
    public static void e(Class aClass, String str){
        // The class argument must be non-null in both branches, since getSimpleName or
        // LoggerFactory.getLogger is called on it.
        switch (logMode){
            case IsDebug:
                error(aClass.getSimpleName(), str);
                break;
            case IsRelease:
                Logger logger = LoggerFactory.getLogger(aClass);
                logger.error(str);
                break;
        }
    }

    public static void i(Class cls, String str){
        switch (logMode){
            case IsDebug:
                info(cls.getSimpleName(), str);
                break;
            case IsRelease:
                Logger logger = LoggerFactory.getLogger(cls);
                logger.info(str);
                break;
        }

    }

    public static void d(Class cls, String str){
        switch (logMode){
            case IsDebug:
                debug(cls.getSimpleName(), str);
                break;
            case IsRelease:
                Logger logger = LoggerFactory.getLogger(cls);
                logger.debug(str);
                break;
        }
    }

    public static void w(Class cls, String str){
        switch (logMode){
            case IsDebug:
                warn(cls.getSimpleName(), str);
                break;
            case IsRelease:
                Logger logger = LoggerFactory.getLogger(cls);
                logger.warn(str);
                break;
        }
    }

    /**
     * The four private helpers only forward tag and message to the matching android.util.Log
     * level, and the tag is the simple name that the public caller computed.
     */
    private static void error(String simpleName, String str){
        Log.e(simpleName, str);
    }

    private static void info(String simpleName, String str){
        Log.i(simpleName, str);
    }

    private static void warn(String simpleName, String str){
        Log.w(simpleName, str);
    }

    private static void debug(String simpleName, String str){
        Log.d(simpleName, str);
    }

}
