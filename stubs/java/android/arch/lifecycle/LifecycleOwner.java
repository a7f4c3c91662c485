package android.arch.lifecycle;

/**
 * Stand-in for android.arch.lifecycle (not on the mirror). The support-library FragmentActivity/Fragment that
 * Glide 3 tests with instanceof name it as a supertype, so it must load; nothing calls it.
 */
public interface LifecycleOwner {
    Lifecycle getLifecycle();
}
