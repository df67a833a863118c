package app.download2;

import android.app.job.JobParameters;

import com.alravo.app.downloads.UserInitiatedDownloadService;

import java.util.concurrent.atomic.AtomicInteger;

/** The user-initiated job's thread body: runs the download for one start of the job. */
public final class DownloadRunnable implements Runnable {
    private final UserInitiatedDownloadService service;
    private final String id;
    private final long generation;
    private final AtomicInteger state;
    private final JobParameters parameters;
    private final String executionKey;

    public DownloadRunnable(UserInitiatedDownloadService service, String id, long generation, AtomicInteger state,
            JobParameters parameters, String executionKey) {
        this.service = service;
        this.id = id;
        this.generation = generation;
        this.state = state;
        this.parameters = parameters;
        this.executionKey = executionKey;
    }

    @Override
    public final void run() {
        UserInitiatedDownloadService.runJob(this.service, this.id, this.generation, this.state, this.parameters,
                this.executionKey);
    }
}
