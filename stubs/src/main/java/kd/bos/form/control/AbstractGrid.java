// Stand-in of the form platform: the base of grids, with their paging state.
package kd.bos.form.control;

public class AbstractGrid extends Control {

    private final GridState entryState = new GridState();

    public GridState getEntryState() {
        return entryState;
    }

    /** The page shown (from 1) and the rows a page. */
    public static class GridState {

        private int currentPageIndex = 1;
        private int pageRows = 10;

        public int getCurrentPageIndex() {
            return currentPageIndex;
        }

        public void setCurrentPageIndex(int currentPageIndex) {
            this.currentPageIndex = currentPageIndex;
        }

        public int getPageRows() {
            return pageRows;
        }

        public void setPageRows(int pageRows) {
            this.pageRows = pageRows;
        }
    }
}
