/*
 * Copies one MyBatis-Plus page into the JSON shape that the list endpoints return.
 */
package com.template.model.result;

import com.baomidou.mybatisplus.core.metadata.IPage;

import java.util.List;

import lombok.Data;

@Data
public class PageUtils<T> {
    private List<T> list;
    private long currentPage;
    private long pageSize;
    private long totalCount;
    private long totalPage;

    public PageUtils(IPage<T> page) {
        list = page.getRecords();
        currentPage = page.getCurrent();
        pageSize = page.getSize();
        totalCount = page.getTotal();
        // Total divided by size, rounded up: 2 matches at 1 per page give 2 pages.
        totalPage = page.getPages();
    }
}
