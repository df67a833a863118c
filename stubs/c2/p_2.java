package c2;

/** Stand-in for media3's H262Reader/H265 reader as far as its SEI outputs (I) are read. */
public class p_2 {
  public Object I;
}
