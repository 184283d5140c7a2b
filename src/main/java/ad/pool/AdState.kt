/*
 * Load state of one ad network's ad, from idle through loaded or failed.
 */
package ad.pool

// Where one ad network stands with its ad.
enum class AdState {
    IDLE,
    PENDING,
    LOADING,
    LOADED,
    AVAILABLE,
    FAILED,
}
