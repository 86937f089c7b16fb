/*
 * Pairs one page of objects with the paging description of that page. It is built through the
 * constructor or the two static factories, and the fields are only read after that.
 */
package com.drarovia.training.framework.common;

import com.alibaba.fastjson2.JSONArray;
import com.centit.support.database.utils.PageDesc;

import java.util.List;

/**
 * 分页查询结果：当前页的数据列表 objList 和分页信息 pageDesc
 *
 * @param <T> 列表中对象的类型
 */
public class PageQueryResult<T> {
    private List<T> objList;
    private PageDesc pageDesc;

    public PageQueryResult(List<T> objList, PageDesc pageDesc) {
        this.objList = objList;
        this.pageDesc = pageDesc;
    }

    public static <T> PageQueryResult<T> createResult(List<T> objList, PageDesc pageDesc) {
        return new PageQueryResult<>(objList, pageDesc);
    }

    /**
     * A fastjson JSONArray is a List of Object, so it fits here directly and the result type is
     * fixed to Object.
     */
    public static PageQueryResult<Object> createJSONArrayResult(JSONArray list, PageDesc pageDesc) {
        return new PageQueryResult<>(list, pageDesc);
    }

    public List<T> getObjList() {
        return objList;
    }

    public PageDesc getPageDesc() {
        return pageDesc;
    }
}
