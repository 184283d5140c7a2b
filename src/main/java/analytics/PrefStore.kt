package analytics

/** PrefStore is the SDK's preference store, Prefs. */
typealias PrefStore = Prefs
