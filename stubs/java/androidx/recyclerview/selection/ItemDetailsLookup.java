// Stand-in for recyclerview-selection's ItemDetailsLookup (androidx.recyclerview:recyclerview-
// selection), not served: an item's adapter position and selection key.
package androidx.recyclerview.selection;

public abstract class ItemDetailsLookup<K> {
    public abstract static class ItemDetails<K> {
        public abstract int getPosition();

        public abstract K getSelectionKey();
    }
}
