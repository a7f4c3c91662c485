// Stand-in for the old android.arch.lifecycle ViewModelStoreOwner (not served): the support-library FragmentActivity that Glide 3
// tests with instanceof implements it, so it must load at run time. Nothing implements or calls it.
package android.arch.lifecycle;

public interface ViewModelStoreOwner {
}
