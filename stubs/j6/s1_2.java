package j6;

/** Stand-in for Guava's Maps.EntryTransformer (transformEntry named i). */
public interface s1_2 {
  Object i(Object key, Object value);
}
