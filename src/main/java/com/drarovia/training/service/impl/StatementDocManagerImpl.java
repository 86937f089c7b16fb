/*
 * Serves statement documents, several versions of which share one docCode, by passing each call to
 * StatementDocDao inside a transaction. Listing picks one of four DAO queries, depending on
 * whether a code is given and whether only the latest version is wanted. Saving a new version
 * fills in missing content from the latest stored version of the same code, defaults the published
 * flag and stamps the creation time before the insert.
 */
package com.drarovia.training.service.impl;

import com.centit.support.algorithm.CollectionsOpt;
import com.centit.support.algorithm.DatetimeOpt;
import com.drarovia.training.module.StatementDoc;
import com.drarovia.training.repository.StatementDocDao;
import com.drarovia.training.service.StatementDocManager;

import java.util.List;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class StatementDocManagerImpl implements StatementDocManager {

    @Autowired
    protected StatementDocDao statementDocDao;

    @Override
    public List<StatementDoc> listStatementDocs(String docCode, boolean onlyLastVersion) {
        // A blank or null docCode means no filter, so the only choice left is between the latest
        // version of every code and every stored document.
        if (StringUtils.isBlank(docCode)) {
            if (onlyLastVersion) {
                return statementDocDao.listLastVersion();
            }
            return statementDocDao.listAllDocuments();
        }
        if (onlyLastVersion) {
            // For a given docCode this returns a list holding the latest version, empty when the
            // code has none.
            // Otherwise it returns every version of that code.
            return Stream.ofNullable(statementDocDao.getLastVersion(docCode)).toList();
        } else {
            return statementDocDao.listObjectsByProperties(CollectionsOpt.createHashMap("docCode", docCode));
        }
    }

    @Override
    public List<StatementDoc> listPublishedDoc() {
        return statementDocDao.listPublishedDoc();
    }

    @Override
    public StatementDoc getLastPublishedVersion(String docCode) {
        return statementDocDao.getLastPublishedVersion(docCode);
    }

    @Override
    public StatementDoc getStatementDocById(String docId) {
        return statementDocDao.getObjectById(docId);
    }

    /**
     * The content copy reads the latest version before this insert, so it takes the previous
     * latest; if the code has no version yet, the content stays blank.
     */
    @Override
    public void saveStatementDoc(StatementDoc statementDoc) {
        // 如果是新建协议，则没有docContent内容，需要查询最新版本的docContent
        if (StringUtils.isBlank(statementDoc.getDocContent())) {
            StatementDoc lastDoc = statementDocDao.getLastVersion(statementDoc.getDocCode());
            if (lastDoc != null) {
                statementDoc.setDocContent(lastDoc.getDocContent());
            }
        }
        // A null hasPublished becomes false, so a new version starts unpublished unless the caller
        // set the flag.
        if (statementDoc.getHasPublished() == null) {
            statementDoc.setHasPublished(false);
        }
        // Any createTime supplied by the caller is replaced with the current time.
        statementDoc.setCreateTime(DatetimeOpt.currentUtilDate());
        statementDocDao.saveNewObject(statementDoc);
    }
    @Override
    public void updateStatementDoc(StatementDoc statementDoc) {
        statementDocDao.updateObject(statementDoc);
    }

    @Override
    public void updatePublishedStatus(StatementDoc statementDoc) {
        statementDocDao.updatePublishedStatus(statementDoc);
    }

    @Override
    public void deleteStatementDoc(String docId) {
        statementDocDao.deleteObjectById(docId);
    }
}
