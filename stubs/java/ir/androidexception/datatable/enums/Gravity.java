// Stand-in for the DataTable widget's cell alignment (ir.androidexception.datatable, a modified
// fork that is not served).
package ir.androidexception.datatable.enums;

public enum Gravity {
    LEFT(android.view.Gravity.START | android.view.Gravity.CENTER_VERTICAL),
    RIGHT(android.view.Gravity.END | android.view.Gravity.CENTER_VERTICAL);

    public final int value;

    Gravity(int value) {
        this.value = value;
    }
}
