package v0;

/** Stand-in for a ref-counted cache's key (unidentified media3 internal). */
public final class ResourceKey {}
