package com.centit.support.database.utils;

import java.io.Serializable;

/**
 * Stand-in for the com.centit library class of the same name; holds only what this project uses.
 * Bound from the query parameters pageNo and pageSize; the paged queries fill totalRows.
 */
public class PageDesc implements Serializable {
    private static final long serialVersionUID = 1L;

    private int pageNo = 1;
    private int pageSize = 20;
    private int totalRows;

    public PageDesc() {
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getTotalRows() {
        return totalRows;
    }

    public void setTotalRows(int totalRows) {
        this.totalRows = totalRows;
    }
}
