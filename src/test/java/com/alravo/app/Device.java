/*
 * Plays the Android system's side for the app under Robolectric, through static methods that
 * AppConsole and AppTest call. The start methods register what the system would have ready before
 * the app runs: WorkManager on a validated network, the external-storage and media providers, and
 * an H.264 and an AAC decoder. They must run before MainActivity is built. The other methods move
 * things on when asked: runJobs and runWork drive scheduled jobs and WorkManager work, runServices
 * hands started service intents to one shared MusicPlaybackService, pass advances the main
 * looper's clock in 10 ms steps, and pickTree answers a pending folder picker. The music
 * controller is the only state kept between calls.
 */
package com.alravo.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.media.MediaCodecInfo;
import android.media.AudioFormat;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.Surface;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.WorkManagerImplExtKt;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import com.android.externalstorage.ExternalStorageProvider;
import com.alravo.app.music.MusicPlaybackService;
import com.android.providers.media.MediaProvider;
import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowJobService;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The device's part that the app's libraries expect from the system: WorkManager's start-up
 * (done by androidx.startup's provider on a device, which Robolectric does not run) and letting
 * the app's scheduled jobs and queued work run; the external-storage documents provider and the
 * system folder picker; the media provider; the video decoder, and the passing of the device's
 * time. Used by the start and the tests.
 */
public final class Device {
  private Device() {}

  /**
   * The device's external-storage documents provider, as the system registers it, over its
   * standard public folders (Download, Movies, Music).
   */
  public static void startDocumentsProvider() {
    for (String folder : new String[] {
        Environment.DIRECTORY_DOWNLOADS, Environment.DIRECTORY_MOVIES, Environment.DIRECTORY_MUSIC}) {
      // The folders are created first, so the provider and the app find them present.
      new File(Environment.getExternalStorageDirectory(), folder).mkdirs();
    }
    ProviderInfo info = new ProviderInfo();
    info.authority = ExternalStorageProvider.AUTHORITY;
    info.exported = true;
    // Registering under ExternalStorageProvider.AUTHORITY lets content resolver calls for that
    // authority reach this provider.
    Robolectric.buildContentProvider(ExternalStorageProvider.class).create(info);
  }

  /**
   * The device's media provider (MediaStore), as the system registers it. The device's storage
   * (Robolectric's folder holding its external storage and public folders) reports the host
   * disk's space to StatFs.
   */
  public static void startMediaStore() {
    File storage = Environment.getExternalStorageDirectory().getParentFile();
    // The host disk's bytes become StatFs blocks, capped at Integer.MAX_VALUE because
    // registerStats takes ints: 2^40 bytes over 4096-byte blocks gives 2^28 blocks, which fits.
    int blocks = (int) Math.min(Integer.MAX_VALUE, storage.getTotalSpace() / ShadowStatFs.BLOCK_SIZE);
    int free = (int) Math.min(Integer.MAX_VALUE, storage.getUsableSpace() / ShadowStatFs.BLOCK_SIZE);
    // The same free count is given as both free and available blocks.
    ShadowStatFs.registerStats(storage, blocks, free, free);
    ProviderInfo info = new ProviderInfo();
    info.authority = MediaProvider.AUTHORITY;
    info.exported = true;
    Robolectric.buildContentProvider(MediaProvider.class).create(info);
  }

  /**
   * The device's decoders, as Robolectric's codec shadow runs them: H.264 video, each frame passed
   * on and nothing drawn; AAC audio, each coded frame becoming 1024 samples of silence, so
   * playback runs at the stream's pace.
   */
  public static void startCodecs() {
    // Resetting the list first means repeated calls, one per test, do not add the codecs twice.
    ShadowMediaCodecList.reset();
    MediaFormat format = new MediaFormat();
    format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
    MediaCodecInfo.CodecProfileLevel high = new MediaCodecInfo.CodecProfileLevel();
    high.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
    high.level = MediaCodecInfo.CodecProfileLevel.AVCLevel52;
    // One hardware H.264 decoder that reports High profile at level 5.2 and flexible YUV 4:2:0
    // output.
    ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.device.avc.decoder")
        .setIsHardwareAccelerated(true).setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
            .setMediaFormat(format).setProfileLevels(new MediaCodecInfo.CodecProfileLevel[] {high})
            .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build())
        .build());
    ShadowMediaCodec.addDecoder("c2.device.avc.decoder",
        new ShadowMediaCodec.CodecConfig(150_000, 150_000, (in, out) -> out.put(in)));
    // The AAC decoder is listed for 44.1 kHz stereo.
    MediaFormat aac = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2);
    ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.device.aac.decoder")
        .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(aac).build())
        .build());
    // The codec is made by its name, which picks its fake.
    ShadowMediaCodec.addDecoder("c2.device.aac.decoder",
        new ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024, new SilentDecoder()));
  }

  /**
   * The system folder picker answers the activity's pending ACTION_OPEN_DOCUMENT_TREE request:
   * with the tree, granted read, write and persistable, or cancelled when tree is null. False
   * when no picker is pending.
   */
  public static boolean pickTree(Activity activity, String tree) {
    ShadowActivity shadow = shadowOf(activity);
    // Only the next started-for-result activity is checked, and it is taken from the queue even
    // when it is not a tree request.
    ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
    if (request == null || !Intent.ACTION_OPEN_DOCUMENT_TREE.equals(request.intent.getAction())) {
      return false;
    }
    // A cancel answers with no data intent; a pick carries the tree URI with read, write and
    // persistable grants.
    Intent answer = tree == null ? null : new Intent().setData(Uri.parse(tree)).addFlags(
        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
    shadow.receiveResult(request.intent, tree == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answer);
    return true;
  }

  /**
   * Makes the device trust one more certificate authority (a PEM file), as a user-installed one:
   * the start points the app at a local HTTPS server this way.
   */
  public static void trust(String certificatePem) throws Exception {
    KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
    // Loading with nulls creates an empty store, so it then holds only this one certificate.
    store.load(null, null);
    try (InputStream in = new FileInputStream(certificatePem)) {
      store.setCertificateEntry("local", CertificateFactory.getInstance("X.509").generateCertificate(in));
    }
    TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    trust.init(store);
    SSLContext context = SSLContext.getInstance("TLS");
    // With null key managers, no client certificate is offered.
    context.init(null, trust.getTrustManagers(), null);
    // Only connections that use HttpsURLConnection's default socket factory are affected.
    HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
  }

  /**
   * WorkManager as the app's manifest provider would start it, on the app's application (a new one
   * for each test). The device's network is up and validated, as WorkManager's network
   * constraint asks of it.
   */
  public static void startWorkManager(Context context) throws ReflectiveOperationException {
    ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
    NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
    shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    // The capabilities are set on the active network, so WorkManager's network constraint finds it
    // connected and validated.
    shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    WorkManagerImpl current = WorkManagerImpl.getInstance();
    // Each test has a new application, while WorkManagerImpl's instances are static and survive
    // from the previous test.
    if (current != null && current.getApplicationContext() != context.getApplicationContext()) {
      // Work runs on this application (and its files), not on an earlier test's.
      WorkManagerImplExtKt.close(current);
      for (String instance : new String[] {"sDelegatedInstance", "sDefaultInstance"}) {
        Field field = WorkManagerImpl.class.getDeclaredField(instance);
        field.setAccessible(true);
        // Clearing both static fields makes isInitialized return false, so the initialize below
        // runs for this application.
        field.set(null, null);
      }
    }
    if (!WorkManager.isInitialized()) {
      // With application meta-data Robolectric leaves processName null: name it, or no work runs.
      WorkManager.initialize(context, new Configuration.Builder()
          .setDefaultProcessName(context.getPackageName()).build());
    }
  }

  /**
   * Runs each of the app's pending JobScheduler jobs once, then its queued work; a job that asks
   * to be rescheduled stays pending for the next run.
   */
  public static void run(Context context) throws Exception {
    runJobs(context);
    runWork(context);
  }

  /**
   * Starts each pending job of the app's own job services, as the system does, and waits until
   * it finishes; a job that asks for no reschedule leaves the schedule.
   */
  public static void runJobs(Context context) throws Exception {
    JobScheduler scheduler = context.getSystemService(JobScheduler.class);
    for (JobInfo job : scheduler.getAllPendingJobs()) {
      // Jobs of other packages' services are skipped.
      if (!job.getService().getClassName().startsWith(context.getPackageName())) {
        continue;
      }
      @SuppressWarnings("unchecked")
      JobService service = Robolectric.setupService(
          (Class<? extends JobService>) Class.forName(job.getService().getClassName()));
      // The parameters carry only the job's id, its extras and its user-initiated flag.
      JobParameters parameters = new JobParameters(null, null, job.getId(), job.getExtras(),
          Bundle.EMPTY, null, 0, false, false, job.isUserInitiated(), null, null, null);
      ShadowJobService shadow = shadowOf(service);
      // onStartJob returning true means the job goes on in the background until the service calls
      // jobFinished.
      boolean running = service.onStartJob(parameters);
      long end = System.nanoTime() + TimeUnit.MINUTES.toNanos(1);
      // The main looper is idled every 10 ms, so callbacks the job posts there can run, for at
      // most one minute.
      while (running && !shadow.getIsJobFinished() && System.nanoTime() < end) {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(10);
      }
      shadowOf(Looper.getMainLooper()).idle();
      // The job may have scheduled itself anew meanwhile: only this run leaves the schedule.
      if (!shadow.getIsRescheduleNeeded() && scheduler.getPendingJob(job.getId()) == job) {
        scheduler.cancel(job.getId());
      }
    }
  }

  /**
   * Lets queued work run, idling the main looper, until no work runs and nothing has changed for
   * half a second (or a minute has passed).
   */
  public static void runWork(Context context) throws Exception {
    WorkManager workManager = WorkManager.getInstance(context);
    WorkQuery unfinished = WorkQuery.fromStates(Arrays.asList(
        WorkInfo.State.ENQUEUED, WorkInfo.State.RUNNING, WorkInfo.State.BLOCKED));
    // A snapshot string stands for the set of unfinished work; any change of id, state or attempt
    // count resets the quiet timer.
    String last = "";
    long quietSince = System.nanoTime();
    long end = System.nanoTime() + TimeUnit.MINUTES.toNanos(1);
    while (System.nanoTime() < end) {
      shadowOf(Looper.getMainLooper()).idle();
      // This waits on the query's future, so the states read are current after the idle.
      List<WorkInfo> infos = workManager.getWorkInfos(unfinished).get();
      StringBuilder snapshot = new StringBuilder();
      boolean running = false;
      for (WorkInfo info : infos) {
        snapshot.append(info.getId()).append(info.getState()).append(info.getRunAttemptCount());
        running |= info.getState() == WorkInfo.State.RUNNING;
      }
      if (!snapshot.toString().equals(last)) {
        last = snapshot.toString();
        quietSince = System.nanoTime();
      } else if (!running && System.nanoTime() - quietSince > TimeUnit.MILLISECONDS.toNanos(500)) {
        return;
      }
      Thread.sleep(10);
    }
  }

  /** Each coded frame in, 1024 samples of silence out, in the encoding the player configured. */
  private static final class SilentDecoder implements ShadowMediaCodec.CodecConfig.Codec {
    /**
     * The default of 4 bytes is one stereo frame of 16-bit samples, which is used until
     * onConfigured runs.
     */
    private int frameBytes = 4;

    @Override
    public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
      boolean floats = format.containsKey(MediaFormat.KEY_PCM_ENCODING)
          && format.getInteger(MediaFormat.KEY_PCM_ENCODING) == AudioFormat.ENCODING_PCM_FLOAT;
      // Stereo float gives 2 × 4 = 8 bytes per frame, so each output is 1024 × 8 = 8192 bytes,
      // within the 64 KiB buffer.
      frameBytes = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) * (floats ? 4 : 2);
    }

    @Override
    public void process(ByteBuffer in, ByteBuffer out) {
      // Moving the position to the limit marks the whole input as consumed.
      in.position(in.limit());
      // A new byte array is all zeros, which is silence in both 16-bit and float PCM.
      out.put(new byte[1024 * frameBytes]);
    }
  }

  /**
   * The controller is static, so it outlives a test; runServices replaces it when the application
   * changes.
   */
  private static ServiceController<MusicPlaybackService> music;

  /**
   * Starts the services the app asked for, as the system does: the music player is created once
   * (for this application) and gets each command.
   */
  public static void runServices(Context context) {
    Application application = (Application) context.getApplicationContext();
    // Each started-service intent is taken once from the application's queue, and intents for
    // other services are dropped.
    for (Intent intent; (intent = shadowOf(application).getNextStartedService()) != null; ) {
      if (!MusicPlaybackService.class.getName().equals(intent.getComponent().getClassName())) {
        continue;
      }
      // The player is created anew only for a different application; otherwise the same service
      // gets each command.
      if (music == null || music.get().getApplication() != application) {
        music = Robolectric.buildService(MusicPlaybackService.class, intent).create();
      }
      // Every command is delivered with flags 0 and start id 1.
      music.withIntent(intent).startCommand(0, 1);
    }
  }

  /** Stops the music player, as the system stops a test's process. */
  public static void stopServices() {
    if (music != null) {
      music.destroy();
      music = null;
    }
  }

  /** Lets the device's clock run for that long, in 10 ms steps, the app's threads with it. */
  public static void pass(Context context, long millis) throws InterruptedException {
    // The clock moves in whole 10 ms steps: 25 ms runs steps at 0, 10 and 20, that is 30 ms, and 0
    // runs none.
    for (long passed = 0; passed < millis; passed += 10) {
      runServices(context);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
      // The real sleep gives the app's background threads wall-clock time to keep pace with the
      // looper's clock.
      Thread.sleep(10);
    }
  }
}
