package options;

/** Stand-in for the option set a merged reader keeps beside its option names (unidentified). */
public class Options {}
