package androidx.databinding;

/**
 * The binding component interface; empty since no binding adapter of the app needs an instance.
 */
public interface DataBindingComponent {
}
