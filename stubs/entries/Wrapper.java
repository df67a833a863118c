package entries;

/** Stand-in for the wrapper of a type-1 entry; an entry of another type is refused. */
public final class Wrapper {
  public final Entry entry;

  public Wrapper(Entry entry) throws ParseException {
    if (entry.type != 1) {
      throw new ParseException("not a type 1 entry");
    }
    this.entry = entry;
  }
}
