package m8;

/** Stand-in for Flutter's BasicMessageChannel.Reply (named c_2, K): the decoded reply. */
public interface c_2 {
  void K(Object reply);
}
