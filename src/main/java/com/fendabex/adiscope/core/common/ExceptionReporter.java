/*
 * Turns a throwable into an "exception" analytics event that carries the thread name, the
 * throwable's text and its stack trace. It then asks the default queue to flush at once instead of
 * waiting for the timer. When set as an uncaught-exception handler through wrap, it reports first
 * and then passes the same thread and throwable to the handler it wrapped, if there is one.
 */
package com.fendabex.adiscope.core.common;

import android.os.Bundle;
import android.util.Log;

import com.fendabex.adiscope.core.analytics.DefaultAnalyticsQueue;

/** Sends errors as analytics events; as a handler it reports, then hands on to the wrapped one. */
public class ExceptionReporter implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler wrapped;

    private ExceptionReporter(Thread.UncaughtExceptionHandler wrapped) {
        this.wrapped = wrapped;
    }

    public static ExceptionReporter wrap(Thread.UncaughtExceptionHandler handler) {
        return new ExceptionReporter(handler);
    }

    public void report(Thread thread, Throwable throwable) {
        Bundle bundle = new Bundle();
        bundle.putString("thread", thread.getName());
        bundle.putString("exception", String.valueOf(throwable));
        bundle.putString("stackTrace", Log.getStackTraceString(throwable));
        DefaultAnalyticsQueue.getInstance().trackEvent("exception", bundle);
        DefaultAnalyticsQueue.getInstance().flush();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        report(thread, throwable);
        if (wrapped != null) {
            wrapped.uncaughtException(thread, throwable);
        }
    }
}
