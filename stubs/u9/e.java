package u9;

/** Stand-in for kotlinx.coroutines-android HandlerContext (internal there). */
public class e {}
