/*
 * Reads STATEMENT_DOC rows, where each doc_code can hold several doc_version rows, some with
 * has_published 'T'. The list and get methods pick the highest version per code, either over all
 * rows or over published rows only. updatePublishedStatus writes the flag those published queries
 * test.
 */
package com.drarovia.training.repository;

import com.centit.framework.jdbc.dao.BaseDaoImpl;
import com.centit.framework.jdbc.dao.DatabaseOptUtils;
import com.drarovia.training.module.StatementDoc;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class StatementDocDao extends BaseDaoImpl<StatementDoc, String> {

    /**
     * 列出申明所有最新的版本
     * @return List
     */
    public List<StatementDoc> listLastVersion(){
        // The derived table keeps max(doc_version) per doc_code and the join returns the full
        // rows; two rows sharing a code and its top version are both returned. Results follow
        // doc_order, newest create_time first.
        String sql =" join (select doc_code, max(doc_version) as doc_version " +
                " from STATEMENT_DOC group by doc_code) b " +
                " on (a.doc_code = b.doc_code and a.doc_version = b.doc_version) " +
                " order by a.doc_order, a.create_time desc";

        return listObjectsByFilter(sql,
                new Object[]{}, "a");
    }

    /**
     * 列出所有的申明及其版本
     * @return List
     */
    public List<StatementDoc> listAllDocuments(){
        String sql =" order by a.doc_order, a.create_time desc";
        return listObjectsByFilter(sql,
                new Object[]{}, "a");
    }

    /**
     * 列出已经发布的申明的最新版本
     * @return List
     */
    public List<StatementDoc> listPublishedDoc(){
        // Only published rows enter the max, so a newer unpublished version does not hide the
        // published one: versions 1 (T), 2 (T), 3 (F) give version 2.
        String sql =" join (select doc_code, max(doc_version) as doc_version " +
                " from STATEMENT_DOC where has_published = 'T' group by doc_code ) b " +
                " on (a.doc_code = b.doc_code and a.doc_version = b.doc_version) " +
                " order by a.doc_order, a.create_time desc";

        return listObjectsByFilter(sql,
                new Object[]{}, "a");
    }

    /**
     * 获取一个声明的最新版本
     * @param docCode 声明的编码
     * @return StatementDoc
     */
    public StatementDoc getLastVersion(String docCode){
        // docCode is bound twice, once for the outer row and once for the subquery; no match gives
        // null and several give the first.
        String sql = " where a.doc_code = ?  and " +
                "a.doc_version = (select max(b.doc_version) as doc_version " +
                " from STATEMENT_DOC b where b.doc_code = ?)" ;

        List<StatementDoc> list = listObjectsByFilter(sql,
                new Object[]{docCode,docCode}, "a");
        return list!=null &&!list.isEmpty() ? list.get(0) : null;
    }

    /**
     * 获取一个声明的最新已经发布的版本
     * @param docCode 声明的编码
     * @return StatementDoc
     */
    public StatementDoc getLastPublishedVersion(String docCode){
        String sql = " where a.doc_code = ?  and " +
                "a.doc_version = (select max(b.doc_version) as doc_version " +
                " from STATEMENT_DOC b where b.doc_code = ? and b.has_published = 'T')" ;

        List<StatementDoc> list = listObjectsByFilter(sql,
                new Object[]{docCode,docCode}, "a");
        return list!=null &&!list.isEmpty() ? list.get(0) : null;
    }

    /**
     * 更新 hasPublished 状态
     * @param statementDoc StatementDoc
     */
    public void updatePublishedStatus(StatementDoc statementDoc){
        // true is stored as 'T' and false as 'F', the values the published queries compare
        // against.
        String publishStatus = statementDoc.getHasPublished()?"T":"F";

        DatabaseOptUtils.doExecuteSql(this,
                "update STATEMENT_DOC set has_published = ? where doc_id = ?",
                new Object[]{publishStatus, statementDoc.getDocId()});
    }

}
