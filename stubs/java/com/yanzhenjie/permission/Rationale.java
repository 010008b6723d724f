// Stands in for the AndPermission library (package com.yanzhenjie.permission). It is a small
// working replacement on the platform permission calls, written because that library is not
// served by any registry here.
package com.yanzhenjie.permission;

/**
 * Handed to a {@link RationaleListener}: go on with the request, or give it up.
 */
public interface Rationale {

    /** Asks the platform for the permissions. */
    void resume();

    /** Reports the request as failed without asking. */
    void cancel();
}
