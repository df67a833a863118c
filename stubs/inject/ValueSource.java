package inject;

/** Stand-in for javax.inject's Provider as the shrunk transport graph names it (x4.ValueProvider). */
public interface ValueSource extends x4.ValueProvider {
}
