/*
 * Loads and saves TestCaseBuilder records keyed by case id, and copies one case's builder onto
 * another case.
 */
package com.drarovia.training.repository;

import com.centit.framework.jdbc.dao.BaseDaoImpl;
import com.drarovia.training.module.TestCaseBuilder;

import org.springframework.stereotype.Repository;

@Repository
public class TestCaseBuilderDao extends BaseDaoImpl<TestCaseBuilder, String> {

    public TestCaseBuilder getBuilderById(String caseId){
        return getObjectById(caseId);
    }
    public void saveBuilder(TestCaseBuilder builder) {
        mergeObject(builder);
    }

    /**
     * The loaded builder's caseId is overwritten and it is merged under toCaseId; with no source
     * builder nothing happens.
     */
    public void copyTestBuilder(String fromCaseId, String toCaseId) {
        TestCaseBuilder builder = getBuilderById(fromCaseId);
        if(builder != null){
            builder.setCaseId(toCaseId);
            saveBuilder(builder);
        }
    }
}
