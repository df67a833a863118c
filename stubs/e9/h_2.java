package e9;

/** Stand-in for the continuation parameter type of a Kotlin suspend function. */
public interface h_2 extends kotlin.coroutines.Continuation<Object> {}
