package d2;

/** Stand-in for media3's DefaultHttpDataSource.Factory, as far as it is set here. */
public final class HttpSourceFactory {
  public final int kind;
  public String userAgent;

  public HttpSourceFactory(int kind) {
    this.kind = kind;
  }
}
