/*
 * Judges one test case by comparing a program's output file with an answer file in a mode picked
 * by checkCaseResult: trimmed line equality, per-line regex match, matching one of several answer
 * blocks, or a JavaScript judge function. Each mode reads whole files into line lists, and an
 * IOException yields false rather than an exception, so an unreadable file and a wrong answer look
 * the same to callers. The class holds no state beyond the block separator constant.
 */
package com.drarovia.training.utils;

import com.centit.support.algorithm.BooleanBaseOpt;
import com.centit.support.extend.JSRuntimeContext;
import com.drarovia.training.module.CaseInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Pattern;

import javax.script.ScriptException;

import org.apache.commons.lang3.StringUtils;

public abstract class ComparisonResult {
    /**
     * Answer lines starting with this text begin a new alternative block in partOf.
     */
    private static final String multi_part_isolate = "###---";

    /**
     * Passes when trimmed lines agree pairwise; lines past the shorter file's end may only be
     * blank, so output ["1 ", ""] against answer ["1"] passes.
     */
    public static boolean compareTwoTxtFile(String textFile, String textFile2) {
        try {
            List<String> lines = Files.readAllLines(new File(textFile).toPath());
            List<String> lines2 = Files.readAllLines(new File(textFile2).toPath());
            int count1 = lines.size(), count2 = lines2.size();
            int index = 0;
            for (; index < count1 && index < count2; index++) {
                String line = lines.get(index).trim();
                String line2 = lines2.get(index).trim();
                if (!StringUtils.equals(line, line2)) {
                    return false;
                }
            }
            // At most one of these two loops does any work, checking the tail of whichever file is
            // longer.
            for (; index < count1; index++) {
                if (StringUtils.isNotBlank(lines.get(index))) {
                    return false;
                }
            }
            for (; index < count2; index++) {
                if (StringUtils.isNotBlank(lines2.get(index))) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Each trimmed answer line is a regex searched for anywhere in the same output line,
     * unanchored, so answer "\d+" accepts output "abc 42"; an invalid pattern throws
     * PatternSyntaxException out of this method.
     */
    public static boolean regularMatch(String textFile, String textFile2) {
        try {
            List<String> lines = Files.readAllLines(new File(textFile).toPath());
            List<String> lines2 = Files.readAllLines(new File(textFile2).toPath());
            int count1 = lines.size(), count2 = lines2.size();
            int index = 0;
            for (; index < count1 && index < count2; index++) {
                String line = lines.get(index).trim();
                String line2 = lines2.get(index).trim();
                //正则匹配， 当输出结果符合正则， 用例通过
                if(!Pattern.compile(line2).matcher(line).find()){
                    return false;
                }
            }
            for (; index < count1; index++) {
                if (StringUtils.isNotBlank(lines.get(index))) {
                    return false;
                }
            }
            for (; index < count2; index++) {
                if (StringUtils.isNotBlank(lines2.get(index))) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 按 output 的行数和行内容在 answer 中匹配，
     * 一个答案要是包含了多次输出数据那么可以用 ###--- 分割
     */
    public static boolean partOf(String outputFile, String answerFile) {
        try {
            List<String> lines = Files.readAllLines(new File(outputFile).toPath());
            List<String> lines2 = Files.readAllLines(new File(answerFile).toPath());
            int count1 = lines.size(), count2 = lines2.size();
            int index = 0;
            //去掉尾部的空行
            for (; count1 > 0 && StringUtils.isBlank(lines.get(count1 - 1).trim()); count1--) ;
            if (count1 == 0) return false;
            // A leading separator is skipped so the first block starts after it; an empty answer
            // file leaves index equal to count2 and returns false.
            String line2 = count2 > 0 ? lines2.get(index).trim() : "";
            if (line2.startsWith(multi_part_isolate)) {
                index++;
            }
            // Each pass tries one block: output lines are compared from the block start, then the
            // rest of the block up to the next separator must be blank; the outer index++ steps
            // past that separator.
            for (; index < count2; index++) {
                boolean match = true;
                int i = 0;
                for (; i < count1 && index < count2; i++, index++) {
                    line2 = lines2.get(index).trim();
                    String line = lines.get(i).trim();
                    if (!StringUtils.equals(line, line2)) {
                        match = false;
                        break;
                    }
                }
                // After a mismatch index still points at the mismatched line, so this scan starts
                // there and lands on the next separator.
                for (; index < count2; index++) {
                    line2 = lines2.get(index).trim();
                    if (line2.startsWith(multi_part_isolate)) {
                        break;
                    }
                    if (StringUtils.isNotBlank(line2)) {
                        match = false;
                    }
                }
                // i == count1 also rejects a block that ended before all output lines were
                // compared; e.g. answer ["###---","1","###---","2"] with output ["2"] fails block
                // one and passes block two.
                if (match && i == count1) return true;
            }
            return false;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The script is compiled for every call and its function judge receives untrimmed input,
     * output and answer line lists; a missing judge function or script error gives false, and the
     * result is cast to boolean with false as the default.
     */
    public static boolean judgeByJs(String jsCode, String inputFile, String outputFile, String answerFile) {
        try {
            List<String> inputText = Files.readAllLines(new File(inputFile).toPath());
            List<String> outputText = Files.readAllLines(new File(outputFile).toPath());
            List<String> answerText = Files.readAllLines(new File(answerFile).toPath());

            JSRuntimeContext jsRuntimeContext = new JSRuntimeContext();
            jsRuntimeContext.compileScript(jsCode);
            Object result = jsRuntimeContext.callFunc("judge", new Object[]{inputText, outputText, answerText});

            return BooleanBaseOpt.castObjectToBoolean(result, false);

        } catch (IOException | ScriptException | NoSuchMethodException e) {
            return false;
        }
    }

    /**
     * Mode names match case-insensitively, blank means eq, and any unrecognised mode fails the
     * case; inputFile is used only in js mode.
     */
    public static boolean checkCaseResult(CaseInfo caseInfo, String inputFile, String outputFile, String answerFile) {
        if (StringUtils.isBlank(caseInfo.getComparisonMode())
            || "eq".equalsIgnoreCase(caseInfo.getComparisonMode())) {
            return ComparisonResult.compareTwoTxtFile(outputFile, answerFile);
        } else if ("in".equalsIgnoreCase(caseInfo.getComparisonMode())) {
            return ComparisonResult.partOf(outputFile, answerFile);
        } else if("re".equalsIgnoreCase(caseInfo.getComparisonMode())) {
            return ComparisonResult.regularMatch(outputFile, answerFile);
        } else if ("js".equalsIgnoreCase(caseInfo.getComparisonMode())) {
            return ComparisonResult.judgeByJs(caseInfo.getJudgingCode(),
                inputFile, outputFile, answerFile);
        }
        return false;
    }
 
}
