package unnamed;

/**
 * The paged panel the scripts turn: open or closed, the page shown and the cursor over the
 * entries of that page.
 */
public final class Pager {
    private boolean open;
    private int page;
    private int column;
    private int row;

    public void openPanel() {
        open = true;
    }

    public void closePanel() {
        open = false;
    }

    public void setPage(int page) {
        this.page = page;
        setEntry(0, 0);
    }

    public void setEntry(int column, int row) {
        this.column = column;
        this.row = row;
    }

    public void moveCursor(int dx, int dy) {
        setEntry(Math.max(0, column + dx), Math.max(0, row + dy));
    }

    public void resetPanel() {
        setPage(0);
    }
}
