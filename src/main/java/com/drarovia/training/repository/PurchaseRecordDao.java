/*
 * Lists one user's purchase records a page at a time through the base DAO's property filter.
 */
package com.drarovia.training.repository;

import com.centit.framework.jdbc.dao.BaseDaoImpl;
import com.centit.support.algorithm.CollectionsOpt;
import com.centit.support.database.utils.PageDesc;
import com.drarovia.training.module.PurchaseRecord;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class PurchaseRecordDao extends BaseDaoImpl<PurchaseRecord, String> {

    /**
     * Filters on userCode only; pageDesc is passed along with the filter.
     */
    public List<PurchaseRecord> listUserPurchaseRecord(String userCode, PageDesc pageDesc){
        return listObjectsByProperties(
                CollectionsOpt.createHashMap("userCode",userCode), pageDesc);
    }
}
