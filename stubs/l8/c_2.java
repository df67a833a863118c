package l8;

/** Stand-in for a library holder (merged there): its value u. */
public class c_2 {
  public Object u;
}
