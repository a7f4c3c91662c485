package android.arch.lifecycle;

/** Stand-in, see LifecycleOwner. */
public class ViewModelStore {
}
