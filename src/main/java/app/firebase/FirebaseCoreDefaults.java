/*
 * Declares no methods, only a DEFAULT constant bound to the companion's INSTANCE.
 */
package app.firebase;

public interface FirebaseCoreDefaults {

    FirebaseCoreDefaultsCompanion DEFAULT = FirebaseCoreDefaultsCompanion.INSTANCE;
}
