/*
 * Stand-in for GridPageUtil, a grid-pager helper from a library that no reachable registry serves
 * (our code imports it as widget.grid.pager). It works for real: it reorders a list so that pages
 * of a horizontal grid, which fills column by column, read row by row.
 */
package widget.grid.pager;

import java.util.ArrayList;
import java.util.List;

/**
 * List reordering for a grid paged sideways.
 */
public class GridPageUtil {

    /**
     * Returns the items in the order a horizontal grid of row rows needs to show each page of
     * row x column items row by row. The last page is padded with nulls to a full page, so the
     * result has a whole number of pages.
     */
    public static <T> List<T> transform(List<T> items, int row, int column) {
        int pageSize = row * column;
        int pages = (items.size() + pageSize - 1) / pageSize;
        List<T> result = new ArrayList<>(pages * pageSize);
        for (int page = 0; page < pages; page++) {
            for (int i = 0; i < pageSize; i++) {
                // The grid fills column by column: slot i is in column i / row, row i % row.
                int source = page * pageSize + (i % row) * column + i / row;
                result.add(source < items.size() ? items.get(source) : null);
            }
        }
        return result;
    }
}
