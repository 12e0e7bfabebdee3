/*
 * Holds one row's cells, and can drop hidden columns or report whether any cell has text.
 */
package app.format;

import java.util.ArrayList;

public class Row
{
    private Cell[] cells;

    Row(Cell[] _cells)
    {
        cells = _cells;
    }

    public Cell[] getCells() {
        return cells;
    }
    public void setCells(Cell[] cells) {
        this.cells = cells;
    }

    /**
     * count is the full column count: hidden indexes are skipped, and columns past this row's end
     * are padded with empty Cells. hidden must hold distinct indexes below count to match the
     * array size.
     */
    void removeColumns(ArrayList<Integer> hidden, int count)
    {
        Cell[] new_cells = new Cell[count - hidden.size()];

        int offset = 0;
        for (int index = 0; index < count; index++)
        {
            if (hidden.contains(index)) continue;
            if (index < cells.length)
                new_cells[offset++] = cells[index];
            else
                new_cells[offset++] = new Cell("");
        }
        cells = new_cells;
    }

    boolean hasContent()
    {
        for (Cell cell : cells)
        {
            if (cell == null) continue;
            // Null cells, null text and empty text all count as no content.
            if (cell.getText() != null && cell.getText().length() == 0) continue;
            if (cell.getText() == null) continue;
            return true;
        }
        return false;
    }
}
