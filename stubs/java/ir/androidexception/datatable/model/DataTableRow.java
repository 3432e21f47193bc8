// Stand-in for the DataTable widget's row (ir.androidexception.datatable, a modified fork that is
// not served): one cell per column.
package ir.androidexception.datatable.model;

import java.util.ArrayList;
import java.util.List;

public class DataTableRow {
    public final List<DataTableComplexRow> values;

    private DataTableRow(List<DataTableComplexRow> values) {
        this.values = values;
    }

    public static class Builder {
        private final List<DataTableComplexRow> values = new ArrayList<>();

        public Builder value(DataTableComplexRow value) {
            values.add(value);
            return this;
        }

        public DataTableRow build() {
            return new DataTableRow(values);
        }
    }
}
