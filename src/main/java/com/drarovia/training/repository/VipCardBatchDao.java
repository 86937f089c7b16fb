/*
 * Checks whether a VIP card batch id is already taken and bumps a batch's sold counter.
 */
package com.drarovia.training.repository;

import com.centit.framework.jdbc.dao.BaseDaoImpl;
import com.centit.framework.jdbc.dao.DatabaseOptUtils;
import com.centit.support.algorithm.NumberBaseOpt;
import com.drarovia.training.module.VipCardBatch;

import org.springframework.stereotype.Repository;

@Repository
public class VipCardBatchDao extends BaseDaoImpl<VipCardBatch, String> {

    public boolean isBatchNoExist(String batchId) {
        Object obj = DatabaseOptUtils.getScalarObjectQuery(this, "select count(1) as batchSum from VIP_CARD_BATCH where BATCH_ID = ?", new Object[]{batchId});
        // Any count above zero means the id exists.
        return NumberBaseOpt.castObjectToInteger(obj, 0) > 0;
    }

    public void increaseSoldCount(String batchId) {
        // The increment happens inside one SQL statement rather than as a read and write in Java.
        // An unknown batchId updates no row.
        DatabaseOptUtils.doExecuteSql(this, "update VIP_CARD_BATCH set SOLD_SUM = SOLD_SUM+1 where BATCH_ID = ?", new Object[]{batchId});
    }
}
