package jobs;

/** Stand-in for media3's ExoMediaDrm.ProvisionRequest. */
public class JobRequest {
  public byte[] data;
  public String defaultUrl;
}
