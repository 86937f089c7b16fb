/*
 * Scores a program's output file against an answer file. checkCaseResult picks the scoring method
 * from the case's comparison mode: exact line comparison, matching one of several accepted
 * answers, per-line regular expressions, a JavaScript judge function, or a compiled C++ judge. The
 * first three give 100 or 0; the two script judges return whatever integer the judge produces. The
 * C++ judge is compiled from the case's judging code on first use and cached in the case's runtime
 * directory until clearSpjExe deletes it. Read errors and judge failures score 0, but compilation
 * failures throw.
 */
package com.drarovia.training.service.impl;

import com.centit.support.algorithm.NumberBaseOpt;
import com.centit.support.common.ObjectException;
import com.centit.support.extend.JSRuntimeContext;
import com.centit.support.file.FileIOOpt;
import com.centit.support.file.FileSystemOpt;
import com.centit.support.file.FileType;
import com.drarovia.training.config.ApplicationProperties;
import com.drarovia.training.framework.common.ResponseData;
import com.drarovia.training.module.CaseInfo;
import com.drarovia.training.service.ResultComparer;
import com.drarovia.training.utils.CppRuntime;
import com.drarovia.training.utils.OsFileStoreUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.script.ScriptException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class ResultComparerImpl implements ResultComparer {

    private static final Logger log = LoggerFactory.getLogger("resultComparer");

    @Autowired
    private ApplicationProperties applicationProperties;

    /**
     * Each pair of lines is compared after trimming. Once the shorter file runs out, the rest of
     * the longer file may hold only blank lines. For example, output "1 2 " against answer "1 2"
     * followed by an empty line is a match. An unreadable file, including one that is not valid
     * UTF-8, counts as a mismatch.
     */
    public static boolean compareTwoTxtFile(String textFile, String otherFile) {
        try {
            List<String> lines = Files.readAllLines((new File(textFile)).toPath());
            List<String> otherLines = Files.readAllLines((new File(otherFile)).toPath());
            int size = lines.size();
            int otherSize = otherLines.size();
            int i = 0;
            for (; i < size && i < otherSize; i++) {
                String line = lines.get(i).trim();
                String otherLine = otherLines.get(i).trim();
                //忽略前后空格
                if (!StringUtils.equals(line, otherLine))
                    return false;
            }
            for (; i < size; i++) {
                if (StringUtils.isNotBlank(lines.get(i)))
                    return false;
            }
            for (; i < otherSize; i++) {
                if (StringUtils.isNotBlank(otherLines.get(i)))
                    return false;
            }
        } catch (IOException e) {
            return false;
        }
        return true;
    }


    public static boolean regularMatch(String textFile, String otherFile) {
        try {
            List<String> lines = Files.readAllLines((new File(textFile)).toPath());
            List<String> otherLines = Files.readAllLines((new File(otherFile)).toPath());
            int size = lines.size();
            int otherSize = otherLines.size();
            int i = 0;
            for (; i < size && i < otherSize; i++) {
                String line = lines.get(i).trim();
                String otherLine = otherLines.get(i).trim();
                //忽略前后空格
                Pattern pattern = Pattern.compile(otherLine);
                Matcher matcher = pattern.matcher(line);
                if (!matcher.find())
                    return false;
            }
            for (; i < size; i++) {
                if (StringUtils.isNotBlank(lines.get(i)))
                    return false;
            }
            for (; i < otherSize; i++) {
                if (StringUtils.isNotBlank(otherLines.get(i)))
                    return false;
            }
        } catch (IOException e) {
            return false;
        } catch (PatternSyntaxException e) {
            log.error("re 评判的答案不是正确的正则表达式：" + e.getMessage(), e);
            return false;
        }
        return true;
    }

    /**
     * Marks the boundary between alternative accepted answers inside one answer file.
     */
    private static final String multi_part_isolate = "###---";

    /*
        输出文件中包含答案的判断

        文件格式

    Line_1
    LIne_2
    LIne_3
    LIne_4
    LIne_5
    ###---
    Line-
    ...
    Lien_n
    */
    public static boolean partOf(String textFile, String otherFile) {
        // Returns true when some part of the answer file, taken between separator lines, equals
        // the trimmed output line for line, with only blank lines after it up to the next
        // separator. An empty output or an empty answer file is false.
        try {
            List<String> lines = Files.readAllLines((new File(textFile)).toPath());
            List<String> otherLines = Files.readAllLines((new File(otherFile)).toPath());
            int size = lines.size();
            int otherSize = otherLines.size();
            int i = 0;

            // Trailing blank output lines are dropped from the count, so a part does not have to
            // contain them.
            while (size > 0 && StringUtils.isBlank(lines.get(size - 1).trim())) {
                size--;
            }

            if (size == 0 || otherSize == 0) {
                return false;
            }

            // A separator on the very first answer line is skipped, so the first part starts right
            // after it.
            String otherLine = otherLines.get(i).trim();
            if(otherLine.startsWith(multi_part_isolate)) {
                i ++;
            }

            while (i < otherSize){
                boolean equal = true;
                int j = 0;
                // i moves together with j. On a mismatch the break leaves i on the offending line,
                // and the loop below then scans on from there.
                for (; j < size && i < otherSize; i++,j++) {
                    otherLine = otherLines.get(i).trim();
                    String line = lines.get(j).trim();
                    //忽略前后空格
                    if (!StringUtils.equals(line, otherLine)) {
                        equal = false;
                        break;
                    }
                }
                // The rest of the current part is consumed, up to and including its separator.
                // Blank lines are allowed, but any non-blank leftover line rejects the part. For
                // example, part "a","b","" matches output "a","b", while part "a","b","c" does
                // not.
                for (; i < otherSize; i++) {
                    otherLine = otherLines.get(i).trim();
                    if(otherLine.startsWith(multi_part_isolate)) {
                        // skip the separator so the next part starts after it
                        i++;
                        break;
                    }
                    if (StringUtils.isNotBlank(otherLine)) {
                        equal = false;
                    }
                }

                // j == size makes sure the whole output matched, not just a prefix cut short by
                // the end of the answer file.
                if (equal && j == size)
                    return true;
            }
        } catch (IOException e) {
            return false;
        }
        return false;
    }


    /**
     * The script must define a function named judge, which is called with the input, output and
     * answer files as lists of lines. Its result is cast to int, with 0 when the cast fails. Read
     * errors, script errors and a missing judge function are logged and score 0.
     */
    public static int judgeByJs(String jsCode, String inputFile, String outputFile, String answerFile) {
        try {
            List<String> inputText = Files.readAllLines((new File(inputFile)).toPath());
            List<String> outputText = Files.readAllLines((new File(outputFile)).toPath());
            List<String> answerText = Files.readAllLines((new File(answerFile)).toPath());
            JSRuntimeContext jsRuntimeContext = new JSRuntimeContext();
            jsRuntimeContext.compileScript(jsCode);
            Object obj  = jsRuntimeContext.callFunc("judge",
                    new Object[]{inputText , outputText, answerText});
            return NumberBaseOpt.castObjectToInteger(obj, 0);
        } catch (IOException | ScriptException | NoSuchMethodException e) {
            log.error("js 评判脚本执行出错：" + e.getMessage(), e);
            return 0;
        }
    }

    /**
     * An existing spj executable in the case's runtime directory is reused. Otherwise the judging
     * code is written to spj.cpp and built with the configured builder. A non-zero build code or
     * an IO error throws COMPILE_ERROR, which, unlike other judge failures, reaches the caller of
     * checkCaseResult.
     */
    private void sureSpjExeExist(CaseInfo caseInfo){
        String caseDir = OsFileStoreUtils.getRuntimePath(caseInfo.getCaseId());
        String exePath = caseDir + File.separatorChar + "spj." + applicationProperties.getApp().getExeExtName();
        if(FileSystemOpt.existFile(exePath)){
            return;
        }
        String codePath = caseDir + File.separatorChar + "spj.cpp";
        try {
            FileIOOpt.writeStringToFile( caseInfo.getJudgingCode(), codePath);
            ResponseData responseData = CppRuntime.buildExe(
                applicationProperties.getApp().getBuilder(), codePath, exePath);
            if(responseData.getCode()!=0) {
                throw new ObjectException(CppRuntime.COMPILE_ERROR,
                    "spj 代码编译出错：" + responseData.getMessage());
            }
        } catch (IOException e) {
            throw new ObjectException(CppRuntime.COMPILE_ERROR,
                "spj 代码编译出错：：" + e.getMessage());
        }
    }

    @Override
    public void clearSpjExe(CaseInfo caseInfo){
        String caseDir = OsFileStoreUtils.getRuntimePath(caseInfo.getCaseId());
        String exePath = caseDir + File.separatorChar + "spj." + applicationProperties.getApp().getExeExtName();
        FileSystemOpt.deleteFile(exePath);
    }

    public int judgeByCpp(CaseInfo caseInfo, String inputFile, String outputFile, String answerFile){
        sureSpjExeExist(caseInfo);
        String caseDir = OsFileStoreUtils.getRuntimePath(caseInfo.getCaseId());
        String exePath = caseDir + File.separatorChar + "spj." + applicationProperties.getApp().getExeExtName();

        // The score file path is the output path with its extension replaced by .dat, so
        // /run/out1.txt gives /run/out1.dat. The executable writes the score there. Any exception,
        // such as a missing score file, is logged and scores 0.
        String scorePath = FileType.truncateFileExtNameWithPath(outputFile)+".dat";
        String scoreStr = "";
        try {
            CppRuntime.runExe(exePath, inputFile, outputFile, answerFile, scorePath);
            scoreStr = FileIOOpt.readStringFromFile(scorePath);
            return  NumberBaseOpt.castObjectToInteger(scoreStr, 0);
        }catch (Exception e){
            log.error("spj 评判程序运行出错：" + e.getMessage(), e);
            return 0;
        }
    }

    @Override
    public int checkCaseResult(CaseInfo caseInfo, String inputFile, String outputFile, String answerFile){
        // A blank mode defaults to exact comparison. Modes are matched case-insensitively, and a
        // mode matching none of the five scores 0.
        if(StringUtils.isBlank(caseInfo.getComparisonMode()) ||
         "eq".equalsIgnoreCase(caseInfo.getComparisonMode())) {
            return compareTwoTxtFile(outputFile, answerFile) ? 100 : 0;
        }

        if("in".equalsIgnoreCase(caseInfo.getComparisonMode())) {
            return partOf(outputFile, answerFile) ? 100 : 0;
        }

        if("re".equalsIgnoreCase(caseInfo.getComparisonMode())) {
            return regularMatch(outputFile, answerFile) ? 100 : 0;
        }

        if("js".equalsIgnoreCase(caseInfo.getComparisonMode())) {
            return judgeByJs(caseInfo.getJudgingCode(), inputFile, outputFile, answerFile);
        }

        if("cp".equalsIgnoreCase(caseInfo.getComparisonMode())) {
            return judgeByCpp(caseInfo, inputFile, outputFile, answerFile);
        }

        return 0;
    }

}
