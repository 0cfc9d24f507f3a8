/*
 * Paging cursor that Api sends as page and pagesize. Pages start at 1, and the size stays at 10
 * because pageSize has no setter.
 */
package com.caldalix.qinliangmall.bean;

public class Page {
    private int page = 1;
    private int pageSize = 10;

    public void setFirstPage() {
        page = 1;
    }

    public void nextPage() {
        page++;
    }

    public void prevPage() {
        // No lower bound: calling this on page 1 gives 0.
        page--;
    }

    public int getPage() {
        return page;
    }

    public int getPageSize() {
        return pageSize;
    }
}
