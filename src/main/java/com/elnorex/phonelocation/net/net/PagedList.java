package com.elnorex.phonelocation.net.net;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a server list (pageIndex starts at 0) and the number of pages.
 */
public class PagedList<T> {
    private List<T> content = new ArrayList<>();
    private int totalPages;

    public List<T> getContent() {
        return content;
    }

    public int getTotalPages() {
        return totalPages;
    }
}
