// Stand-in for the DataTable widget's header (ir.androidexception.datatable, a modified fork that
// is not served): the column titles with their width weights.
package ir.androidexception.datatable.model;

import java.util.ArrayList;
import java.util.List;

public class DataTableHeader {
    public final List<DataTableComplexRow> items;
    public final List<Integer> weights;

    private DataTableHeader(List<DataTableComplexRow> items, List<Integer> weights) {
        this.items = items;
        this.weights = weights;
    }

    public static class Builder {
        private final List<DataTableComplexRow> items = new ArrayList<>();
        private final List<Integer> weights = new ArrayList<>();

        public Builder item(DataTableComplexRow title, int weight) {
            items.add(title);
            weights.add(weight);
            return this;
        }

        public DataTableHeader build() {
            return new DataTableHeader(items, weights);
        }
    }
}
