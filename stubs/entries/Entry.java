package entries;

/** Stand-in for a parsed entry whose type 1 a merged library reader wraps (unidentified). */
public class Entry {
  public int type;
}
