// Stand-in for recyclerview-selection's SelectionTracker (androidx.recyclerview:recyclerview-
// selection), not served: the app only keeps a tracker it is given.
package androidx.recyclerview.selection;

public abstract class SelectionTracker<K> {
}
