// Stand-in for android.arch.lifecycle (not served): a supertype of the support library's classes, see LifecycleOwner.
package android.arch.lifecycle;

/**
 * Empty, unlike the real class with addObserver, removeObserver and getCurrentState.
 */
public abstract class Lifecycle {
}
