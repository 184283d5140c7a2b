package analytics

/** The analytics event type (one enum, declared as AdTracker.EventType for Java callers). */
typealias EventType = AdTracker.EventType
