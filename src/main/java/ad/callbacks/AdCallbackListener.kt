package ad.callbacks

// The pool's listener, under the name the forwarder imports.
typealias AdCallbackListener = ad.pool.AdListener2
