package analytics

/** MainHandler.handler is ActivityTracker's main-thread handler. */
internal typealias MainHandler = ActivityTracker
