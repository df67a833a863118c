package list;

/** Stand-in for recyclerview's StaggeredGridLayoutManager.LazySpanLookup.FullSpanItem. */
public class PositionHolder {
  public int position;
}
