/*
 * Stand-in for the Samsung Knox device API (RestrictionPolicy), which cannot be had here.
 * Not Samsung's code. Its calls need an active Knox licence, and the licence service's stand-in
 * refuses every activation, so a licensed call is always refused.
 */
package android.app.enterprise;

public class RestrictionPolicy {

    RestrictionPolicy() {
    }

    public boolean isStatusBarExpansionAllowed() {
        throw new SecurityException("No active Knox licence on this device");
    }
}
