package h7;

/** Stand-in for firebase-installations' FirebaseInstallationsApi. */
public interface e {}
