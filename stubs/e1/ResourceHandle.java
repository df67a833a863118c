package e1;

/** Stand-in for a ref-counted cache's handle (unidentified media3 internal). */
public final class ResourceHandle {}
