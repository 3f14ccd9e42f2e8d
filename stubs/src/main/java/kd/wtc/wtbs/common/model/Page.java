// Replacement of the maker's attendance base module, written from its callers: one page of a query's records.
package kd.wtc.wtbs.common.model;

import java.util.List;

public class Page<T> {

    private final List<T> listRecords;
    private final int totalPage;

    public Page(List<T> listRecords, int totalPage) {
        this.listRecords = listRecords;
        this.totalPage = totalPage;
    }

    public List<T> getListRecords() {
        return listRecords;
    }

    public int getTotalPage() {
        return totalPage;
    }
}
