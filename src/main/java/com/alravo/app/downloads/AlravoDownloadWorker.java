/*
 * Runs one queued download as a WorkManager job, first checking that the job record in
 * DownloadRegistry still matches the requested generation and is retryable. It then promotes
 * itself to a foreground data-sync notification and hands the transfer to
 * DownloadEngine.runDownload, passing a stop signal built from this worker. The outcome's ordinal
 * becomes a WorkManager result. If the foreground start fails, the worker writes a scheduler
 * failure into the record, saves, records and broadcasts it, and retries a bounded number of
 * times.
 */
package com.alravo.app.downloads;

import android.app.Notification;
import android.content.Context;
import android.content.pm.ServiceInfo;
import android.os.Build;

import androidx.work.ForegroundInfo;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import org.json.JSONObject;

import image.picker.DownloadNotifications;

import app.download2.DownloadEngine;
import app.download2.DownloadManager;
import app.download2.DownloadRegistry;
import app.download2.DownloadWorkerCompanion;

import kotlin.NoWhenBranchMatchedException;

public final class AlravoDownloadWorker extends Worker {

    public static final DownloadWorkerCompanion Companion = new DownloadWorkerCompanion();

    private static final String FOREGROUND_START_ERROR_CODE = "download_foreground_start_failed";
    /**
     * This is the highest foregroundRetryCount that still yields Result.retry(). With 2, the first
     * and second failed foreground starts retry, and the third ends the work.
     */
    private static final int MAX_FOREGROUND_START_RETRIES = 2;

    public AlravoDownloadWorker(Context context, WorkerParameters parameters) {
        super(context, parameters);
        // getClass() throws NullPointerException on null, so each call acts as a non-null check.
        // The same idiom guards each getApplicationContext() result below.
        context.getClass();
        parameters.getClass();
    }

    /**
     * Returns WorkManager's stop flag for the given worker, which becomes true once the work has
     * been stopped or cancelled.
     */
    public static boolean checkStopped(AlravoDownloadWorker worker) {
        return doWork$lambda$0(worker);
    }

    private static final boolean doWork$lambda$0(AlravoDownloadWorker worker) {
        return worker.isStopped();
    }

    @Override
    public Result doWork() {
        try {
            String id = getInputData().getString("id");
            // Work without an id has nothing to run, so it ends as success rather than failing or
            // retrying.
            if (id == null) {
                return Result.success();
            }
            DownloadRegistry registry = DownloadRegistry.INSTANCE;
            Context context = getApplicationContext();
            context.getClass();
            JSONObject job = registry.getJob(context, id);
            if (job == null) {
                return Result.failure();
            }
            long currentGeneration = DownloadRegistry.runGeneration(job);
            long generation = getInputData().getLong("generation", -1L);
            // A missing generation reads as -1 and falls back to the current one, so the check
            // below passes. An explicit 3 against a record at generation 4 is stale and fails.
            if (generation <= 0L) {
                generation = currentGeneration;
            }
            if (generation != currentGeneration) {
                return Result.failure();
            }
            Context registryContext = getApplicationContext();
            registryContext.getClass();
            if (!registry.isRetryable(registryContext, id, generation)) {
                return Result.failure();
            }
            try {
                int serviceType;
                // The data-sync foreground type is only set on API 29 and above; older releases
                // get 0.
                if (Build.VERSION.SDK_INT >= 29) {
                    serviceType = ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC;
                } else {
                    serviceType = 0;
                }
                int notificationId = DownloadNotifications.notificationId(id);
                Context notificationContext = getApplicationContext();
                notificationContext.getClass();
                Notification notification = DownloadNotifications.buildNotification(notificationContext, job);
                // get() blocks until the foreground request completes, so a failure surfaces here
                // as an exception before any download starts.
                setForegroundAsync(new ForegroundInfo(notificationId, notification, serviceType)).get();
            } catch (Exception exception) {
                long now = System.currentTimeMillis();
                // Negative stored counts are clamped to 0. A record at 1 becomes 2, which is still
                // retryable, while 2 becomes 3, which is past the limit.
                int priorRetryCount = Math.max(0, job.optInt("foregroundRetryCount", 0));
                int nextRetryCount = priorRetryCount + 1;
                boolean retryable = nextRetryCount <= MAX_FOREGROUND_START_RETRIES;
                long bytes = job.optLong("downloadedBytes", 0);
                job.put("state", "failed")
                   .put("speedBytesPerSecond", 0L)
                   .put("foregroundRetryCount", nextRetryCount)
                   .put("error", FOREGROUND_START_ERROR_CODE)
                   .put("lastFailureAtEpochMs", now)
                   .put("lastFailureCode", FOREGROUND_START_ERROR_CODE)
                   .put("lastFailureFamily", "scheduler")
                   .put("lastFailureRetryable", true)
                   .put("lastFailureBytes", Math.max(0, bytes))
                   .put("lastFailureForegroundRetryCount", nextRetryCount)
                   .put("updatedAt", now);
                // Clears HTTP details left by an earlier failure, since this failure is recorded
                // with no status (-1) and no backoff time (-1L).
                job.remove("lastFailureHttpStatus");
                job.remove("lastFailureRetryNotBeforeEpochMs");
                DownloadRegistry registry2 = DownloadRegistry.INSTANCE;
                Context registryContext2 = getApplicationContext();
                registryContext2.getClass();
                // If the registry refuses the replacement, the work fails without recording,
                // broadcasting or notifying.
                if (!registry2.replaceJob(registryContext2, job, generation, true))
                    return Result.failure();
                DownloadManager manager = DownloadManager.instance;
                Context managerContext = getApplicationContext();
                managerContext.getClass();
                manager.recordFailure(managerContext, job, FOREGROUND_START_ERROR_CODE, "scheduler", -1, true, retryable, -1L, Math.max(0, bytes));
                Context broadcastContext = getApplicationContext();
                broadcastContext.getClass();
                DownloadManager.broadcastChange(broadcastContext, job);
                Context notificationContext = getApplicationContext();
                notificationContext.getClass();
                DownloadNotifications.updateNotification(notificationContext, job);
                // Past the limit the work ends as success, so WorkManager does not run it again;
                // the failed state remains in the record.
                return retryable ? Result.retry() : Result.success();
            }
            Context engineContext = getApplicationContext();
            engineContext.getClass();
            // Ordinals 1 to 3 ask WorkManager to retry, 4 is success, and 0 and 5 are failures.
            switch (DownloadEngine.runDownload(engineContext, id, generation, new DownloadStopSignal(4, this)).ordinal()) {
                case 0 :
                    return Result.failure();
                case 1 :
                case 2 :
                case 3 :
                    return Result.retry();
                case 4 :
                    return Result.success();
                case 5 :
                    return Result.failure();
                default :
                    throw new NoWhenBranchMatchedException();
            }
        } catch (Throwable thrown) {
            // Any throwable, checked ones from the JSON puts included, leaves doWork unchanged.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without wrapping them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
