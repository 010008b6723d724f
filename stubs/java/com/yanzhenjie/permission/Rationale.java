// Stands in for the AndPermission library (package com.yanzhenjie.permission): a small working
// replacement on the platform permission calls, with only the members the app calls.
package com.yanzhenjie.permission;

/**
 * Handed to a {@link RationaleListener}: goes on with the request.
 */
public interface Rationale {

    /** Asks the platform for the permissions. */
    void resume();
}
