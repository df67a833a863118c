package p6;

/** Stand-in for Guava's FutureCallback (onSuccess named onResult). */
public interface ResultListener {
  void onResult(Object value);

  void onFailure(Throwable error);
}
