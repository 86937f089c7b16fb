/*
 * Serializable Lombok data holder for one test case of a problem, carrying the case id, a serial
 * number, and the input and expected output, each given either as inline text or as a stored file
 * id, with a boolean marking the file form.
 */
package com.drarovia.training.module;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;

import java.io.Serializable;

/**
 * 测试用例，包括输入输出
*/

@Data
@Schema(title = "测试用例", description = "测试用例，包括输入输出")
public class CaseTestUnit implements Serializable {
    private static final long serialVersionUID = 1L;

    
    @Schema(title="题目id")
    private String caseId;

    
    @Schema(title="测试用例序号")
    private Integer testSerial;
    /**
     * 输入在文件中
     */
    @Schema(title="输入在文件中")
    private boolean inputInFile;

    @Schema(title="测试用例输入文本")
    private String testInput;

    @Schema(title="测试用例输入文件ID")
    private String testInputFileId;
    /**
     * 输出在文件中
     */
    @Schema(title="输出在文件中")
    private boolean outputInFile;

    @Schema(title="测试用例输出文本")
    private String testOutput;
    
    @Schema(title="测试用例输出文件ID")
    private String testOutputFileId;

    /**
     * Starts the serial at 0 instead of null; the two boolean flags default to false, so inline
     * text is assumed.
     */
    public CaseTestUnit(){
        testSerial = 0;
    }

    public CaseTestUnit(String caseId, Integer testSerial) {
        this.caseId = caseId;
        this.testSerial = testSerial;
    }
}
