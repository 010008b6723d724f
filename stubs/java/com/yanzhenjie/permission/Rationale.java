// Stands in for the AndPermission library (package com.yanzhenjie.permission). It is a small
// working replacement on the platform permission calls, written because that library is not
// served by any registry here.
package com.yanzhenjie.permission;

/**
 * Handed to a {@link RationaleListener}: goes on with the request.
 */
public interface Rationale {

    /** Asks the platform for the permissions. */
    void resume();
}
