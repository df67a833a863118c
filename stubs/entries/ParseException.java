package entries;

/** Stand-in for the parse failure of wrapping an entry. */
public class ParseException extends Exception {
  public ParseException(String message) {
    super(message);
  }
}
