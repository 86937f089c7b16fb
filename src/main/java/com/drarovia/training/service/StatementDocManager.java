package com.drarovia.training.service;

import com.drarovia.training.module.StatementDoc;

import java.util.List;

/**
 * Statement documents kept in versions; the latest published one is looked up per doc code.
 */
public interface StatementDocManager {
    List<StatementDoc> listStatementDocs(String docCode, boolean onlyLastVersion);
    List<StatementDoc> listPublishedDoc();

    StatementDoc getLastPublishedVersion(String docCode);
    StatementDoc getStatementDocById(String docId);

    void saveStatementDoc(StatementDoc statementDoc);
    void updateStatementDoc(StatementDoc statementDoc);
    void updatePublishedStatus(StatementDoc statementDoc);
    void deleteStatementDoc(String docId);
}
