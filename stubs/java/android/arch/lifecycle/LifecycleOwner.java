// Stand-in for android.arch.lifecycle (not served): the support-library FragmentActivity/Fragment that Glide 3
// tests with instanceof name it as a supertype, so it must load; nothing calls it.
package android.arch.lifecycle;

public interface LifecycleOwner {
    Lifecycle getLifecycle();
}
