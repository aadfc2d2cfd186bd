/*
 * Base for persisted analytics queues: a subclass supplies send, which turns a report into a
 * request, and this class handles storage, batching and retry. enqueue and flush each first pull
 * in the stored events once a context exists, then work on the in-memory list under the object's
 * lock, and every change is written back whole. A daemon thread calls flush on a schedule, and
 * events leave the list only after a successful response, so a failed send is tried again at the
 * next flush.
 */
package com.fendabex.adiscope.core.analytics;

import android.content.Context;

import com.fendabex.adiscope.core.CoreManager;
import com.fendabex.adiscope.core.common.AdiscopeLog;
import com.fendabex.adiscope.core.model.request.AnalyticData;
import com.fendabex.adiscope.core.model.request.AnalyticsReport;
import com.fendabex.adiscope.core.session.SessionManager;
import com.fendabex.adiscope.util.Utils;
import com.fendabex.adiscope.util.nrest.Callback;
import com.fendabex.adiscope.util.nrest.Executor;
import com.fendabex.adiscope.util.nrest.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Keeps events in the app's storage under the queue's name and sends them as one report every
 * flushSeconds, or on flush(); they are dropped once the server took them.
 */
public abstract class AnalyticsQueue {
    private final String storageName;
    private final int maxEvents;
    private final List<AnalyticData> events = new ArrayList<>();
    /**
     * Set only after load has run with a context, so calls made before CoreManager.initialize try
     * the read again later.
     */
    private boolean loaded;

    protected AnalyticsQueue(String storageName, int flushSeconds, int maxEvents) {
        this.storageName = storageName;
        this.maxEvents = maxEvents;
        // One daemon thread per queue, named after the storage key, so it never keeps the process
        // alive; flushSeconds 30 gives flushes at 30 s, 60 s and so on.
        Executors.newSingleThreadScheduledExecutor(task -> {
            Thread thread = new Thread(task, storageName);
            thread.setDaemon(true);
            return thread;
        }).scheduleAtFixedRate(this::flush, flushSeconds, flushSeconds, TimeUnit.SECONDS);
    }

    public abstract Executor send(AnalyticsReport report);

    /** False when the queue already holds maxEvents. */
    public synchronized boolean enqueue(AnalyticData data) {
        load();
        // With maxEvents 100 and 100 events queued, the 101st event is refused until a successful
        // flush removes some.
        if (events.size() >= maxEvents) {
            return false;
        }
        events.add(data);
        store();
        return true;
    }

    @SuppressWarnings("unchecked")
    public synchronized void flush() {
        load();
        if (events.isEmpty()) {
            return;
        }
        // A snapshot, so events enqueued while the request is out are left out of this report and
        // survive its removal.
        List<AnalyticData> batch = new ArrayList<>(events);
        SessionManager.getInstance().executeWithAuthRetry(send(new AnalyticsReport(batch)), new Callback() {
            @Override
            public void onResponse(Executor call, Response response) {
                if (response.isSuccessful()) {
                    // The callback may run outside flush's lock, so it takes the queue's lock
                    // again before it touches events.
                    synchronized (AnalyticsQueue.this) {
                        // AnalyticData doesn't override equals, so this removes exactly the
                        // batch's objects; an unsuccessful response leaves everything queued.
                        events.removeAll(batch);
                        store();
                    }
                }
            }

            @Override
            public void onFailure(Executor call, Throwable t) {
                // The events stay queued, so the next flush sends them again.
                AdiscopeLog.warn(storageName + " not sent: " + t);
            }
        });
    }

    private void load() {
        Context context = CoreManager.getInstance().getContext();
        if (loaded || context == null) {
            return;
        }
        loaded = true;
        String stored = Utils.loadString(context, storageName);
        if (stored != null) {
            // Stored events go to the front: if two were stored and one was enqueued before a
            // context existed, the order becomes stored, stored, new.
            events.addAll(0, Arrays.asList(Utils.getNson().fromJson(stored, AnalyticData[].class)));
        }
    }

    private void store() {
        Context context = CoreManager.getInstance().getContext();
        if (context != null) {
            // Writes the whole list as one JSON array; apply returns before the write reaches
            // disk.
            Utils.saveStringAsync(context, storageName, Utils.getNson().toJson(events));
        }
    }
}
