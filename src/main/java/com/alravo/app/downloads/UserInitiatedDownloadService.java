/*
 * Runs a user-initiated download as a JobScheduler job. onStartJob checks the id and generation
 * against DownloadRegistry, registers a RUNNING state under a per-run key, attaches the download
 * notification, and starts a thread that calls DownloadEngine.runDownload. That thread and
 * onStopJob share the state integer, and whichever moves it out of RUNNING first decides whether
 * jobFinished is called.
 */
package com.alravo.app.downloads;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.BaseBundle;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import kotlin.text.StringsKt;

import image.picker.DownloadNotifications;

import app.download2.DownloadOutcome;
import app.download2.DownloadEngine;
import app.download2.DownloadRegistry;
import app.download2.DownloadRunnable;
import app.download2.ServiceCompanion;

public final class UserInitiatedDownloadService extends JobService {

    public static final ServiceCompanion Companion = new ServiceCompanion();

    /**
     * A run's state leaves RUNNING only once, by compare-and-set, to either STOP_REQUESTED or
     * FINISHED.
     */
    private static final int STATE_RUNNING = 0;
    private static final int STATE_STOP_REQUESTED = 1;
    private static final int STATE_FINISHED = 2;

    /**
     * Maps each execution key to the state of the run started under it, so onStopJob can find that
     * run.
     */
    private final ConcurrentHashMap<String, AtomicInteger> lifecycle = new ConcurrentHashMap<>();

    public static boolean isStopRequested(AtomicInteger state) {
        return onStartJob$lambda$0$0(state);
    }

    public static void runJob(UserInitiatedDownloadService service, String id, long generation, AtomicInteger state,
            JobParameters parameters, String executionKey) {
        onStartJob$lambda$0(service, id, generation, state, parameters, executionKey);
    }

    // Runs the download on the worker thread and finishes the job unless a stop was requested first.
    private static final void onStartJob$lambda$0(UserInitiatedDownloadService service, String id, long generation,
            AtomicInteger state, JobParameters parameters, String executionKey) {
        DownloadOutcome outcome = DownloadEngine.runDownload(service, id, generation, new DownloadStopSignal(5, state));
        // If onStopJob already set STOP_REQUESTED, jobFinished is skipped. Otherwise RETRY,
        // RESCHEDULE and DEFERRED ask the system to reschedule the job.
        if (state.compareAndSet(STATE_RUNNING, STATE_FINISHED)) {
            service.jobFinished(parameters, outcome == DownloadOutcome.RETRY || outcome == DownloadOutcome.RESCHEDULE
                    || outcome == DownloadOutcome.DEFERRED);
        }
        // The two-argument remove drops the entry only if it still maps to this run's state, so a
        // later run under the same key is left in place.
        service.lifecycle.remove(executionKey, state);
    }

    private static final boolean onStartJob$lambda$0$0(AtomicInteger state) {
        return state.get() == STATE_STOP_REQUESTED;
    }

    @Override
    public boolean onStartJob(JobParameters parameters) {
        parameters.getClass();
        String string = ((BaseBundle) parameters.getExtras()).getString("id");
        String id = (string == null) ? "" : string;
        if (StringsKt.isBlank(id)) {
            return false;
        }
        DownloadRegistry registry = DownloadRegistry.INSTANCE;
        JSONObject job = registry.getJob(this, id);
        if (job == null) {
            return false;
        }
        long currentGeneration = DownloadRegistry.runGeneration(job);
        long generation = ((BaseBundle) parameters.getExtras()).getLong("generation", -1L);
        // A missing or non-positive generation means the current one; a different positive value
        // is stale, and the job is declined.
        if (generation <= 0L) {
            generation = currentGeneration;
        }
        if (generation != currentGeneration) {
            return false;
        }
        if (!registry.isRetryable(this, id, generation)) {
            return false;
        }
        String executionKey = executionKey(parameters);
        AtomicInteger state = new AtomicInteger(STATE_RUNNING);
        this.lifecycle.put(executionKey, state);
        // The detach policy leaves the notification showing when the job ends instead of removing
        // it with the job.
        setNotification(parameters, DownloadNotifications.notificationId(id), DownloadNotifications.buildNotification(this, job), JobService.JOB_END_NOTIFICATION_POLICY_DETACH);
        Thread thread = new Thread(new DownloadRunnable(this,id,generation,state,parameters,executionKey));
        // For job 7 at generation 3, the thread is named alravo-uidt-7-3.
        thread.setName("alravo-uidt-" + parameters.getJobId() + "-" + generation);
        thread.start();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters parameters) {
        parameters.getClass();
        AtomicInteger requested =  this.lifecycle.get(executionKey(parameters));
        if (requested != null) {
            requested.compareAndSet(STATE_RUNNING, STATE_STOP_REQUESTED);
        }
        // Returning true asks JobScheduler to reschedule the job after the stop.
        return true;
    }

    private final String executionKey(JobParameters parameters) {
        String string = ((BaseBundle) parameters.getExtras()).getString("id");
        String id = (string == null) ? "" : string;
        long generation = ((BaseBundle) parameters.getExtras()).getLong("generation", -1L);
        // The key uses the raw generation extra, not the defaulted one, so an absent extra gives a
        // key ending in -1. onStartJob and onStopJob read the same extras, so they build the same
        // key.
        return (parameters.getJobId() + ":" + id) + ":" + generation;
    }
}
