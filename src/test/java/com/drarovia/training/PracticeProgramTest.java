/*
 * Builds program cases with judge tests in one shared EXT plan and course. It then drives
 * /practice/run and /practice/submit both locally (runAsLocal=true) and in the default sandbox,
 * checking statuses, per-test results and scores. programCase makes a case and saves its tests,
 * student signs up a new user to the plan, programOf finds that user's program for a case, and
 * submit puts code into it and submits it. The shared professor, plan and course are created by
 * the first programCase call, so a test must call programCase before student. Statistics, program
 * lists, AI prompt words, comparison modes and code restrictions are checked on the same cases.
 */
package com.drarovia.training;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

/**
 * Running and judging programs (/practice/run, submit), the practice statistics and the AI hints,
 * on program cases a professor makes in one course of a published plan.
 */
class PracticeProgramTest extends TrainingTestSupport {

    /**
     * SUM reads two longs and prints their sum, the right output for each "a b" test. The tests
     * derive failing variants from it with replace.
     */
    private static final String SUM = "#include <iostream>\n"
        + "int main() { long a, b; std::cin >> a >> b; std::cout << a + b << std::endl; return 0; }\n";
    /**
     * Static because JUnit makes a new instance for each test method, and the course must outlive
     * it.
     */
    private static String professor;
    private static String planId;
    private static String courseId;

    /** A program case worth 30 in the shared course, with tests given as input, output pairs. */
    private String programCase(JSONObject fields, String... tests) throws Exception {
        // The shared content is created only on the first call.
        if (professor == null) {
            professor = userOfType("P");
            planId = CourseContent.plan(this, professor, "EXT");
            courseId = CourseContent.course(this, professor, JSONObject.of("planId", planId));
        }
        // The case is worth 30; the 1000 time limit is what the endless loop below runs into.
        JSONObject caseInfo = JSONObject.of("courseId", courseId, "caseType", "P", "caseScore", 30,
            "timeLimit", 1000, "spaceLimit", 256);
        // Fields from the caller override these defaults.
        caseInfo.putAll(fields);
        String caseId = CourseContent.newCase(this, professor, caseInfo);
        // Tests come in pairs, input then output, with serial i / 2. For "1 2", "3", "10 20", "30"
        // the serials are 0 and 1; an odd count throws on tests[i + 1].
        for (int i = 0; i < tests.length; i += 2) {
            JSONObject saved = postJson(professor, "/assign/test", JSONObject.of("caseId", caseId,
                "testSerial", i / 2, "testInput", tests[i], "testOutput", tests[i + 1]));
            assertEquals(0, saved.getIntValue("code"), saved.toString());
        }
        return caseId;
    }

    /** A new user, VIP by the trial of registration, who has taken up the shared plan. */
    private String student() throws Exception {
        String token = userOfType("U");
        postJson(token, "/practice/subscribe/" + planId, "");
        getJson(token, "/practice/current");
        return token;
    }

    /** The user's program for the case, as the course page lists it. */
    private JSONObject programOf(String token, String caseId) throws Exception {
        // Answers the first program listed for the case, and throws naming the case and the list
        // if the course lacks it.
        JSONArray cases = getJson(token, "/practice/course/" + courseId).getJSONObject("data").getJSONArray("caseList");
        for (int i = 0; i < cases.size(); i++) {
            if (caseId.equals(cases.getJSONObject(i).getString("caseId"))) {
                return cases.getJSONObject(i).getJSONArray("programList").getJSONObject(0);
            }
        }
        throw new IllegalStateException(caseId + " not in " + cases);
    }

    /** Submits the code as the user's program for the case; answers the judged program. */
    private JSONObject submit(String token, String caseId, String code, boolean local) throws Exception {
        JSONObject program = programOf(token, caseId);
        // The listed program is sent back, programId included, with only its code replaced.
        program.put("programCode", code);
        // The call must answer code 0 even when the program fails, so judging outcomes are read
        // from data alone.
        JSONObject answer = postJson(token, "/practice/submit?runAsLocal=" + local, program);
        assertEquals(0, answer.getIntValue("code"), answer.toString());
        return answer.getJSONObject("data");
    }

    private static String runInformation(JSONObject program) {
        // Holds the compiler message or the restriction messages for a "CE" result.
        return program.getJSONObject("runInformation").getJSONObject("runningInfo").getString("runInformation");
    }

    @Test
    void runLocallyAndInSandbox() throws Exception {
        String caseId = programCase(new JSONObject(), "1 2", "3");
        String token = student();
        JSONObject program = programOf(token, caseId);
        JSONObject run = JSONObject.of("userCode", userCodeOf(token), "programId", program.getString("programId"),
            "programCode", SUM, "inputData", "3 4");
        // The local run prints 7 for "3 4". The sandbox run prints 42 for "40 2" and also reports
        // "Accepted".
        JSONObject local = postJson(token, "/practice/run?runAsLocal=true", run);
        assertEquals("7", local.getJSONObject("data").getString("output").trim(), local.toString());

        run.put("inputData", "40 2");
        JSONObject remote = postJson(token, "/practice/run", run);
        assertEquals(0, remote.getIntValue("code"), remote.toString());
        assertEquals("42", remote.getJSONObject("data").getString("output").trim());
        assertEquals("Accepted", remote.getJSONObject("data").getString("status"));
        // the program keeps the code and the output of its last run
        JSONObject kept = programOf(token, caseId);
        assertEquals(SUM, kept.getString("programCode"));
        assertEquals("42", kept.getJSONObject("runInformation").getJSONObject("runningInfo").getString("output").trim());
    }

    @Test
    void submitLocallyAndInSandbox() throws Exception {
        // Three tests, all passed by SUM in both modes: "AC", 3 of 3 and the full 30 points.
        String caseId = programCase(new JSONObject(), "1 2", "3", "10 20", "30", "-5 5", "0");
        String token = student();
        for (boolean local : new boolean[]{true, false}) {
            JSONObject judged = submit(token, caseId, SUM, local);
            assertEquals("AC", judged.getString("programStatus"), judged.toString());
            assertEquals(3, judged.getIntValue("passCaseSum"));
            assertEquals(3, judged.getIntValue("testCaseSum"));
            assertEquals(30, judged.getIntValue("programScore"));
        }
        JSONObject userCase = getJson(token, "/practice/case/" + caseId).getJSONObject("data");
        assertEquals(30, userCase.getIntValue("userScore"));
        assertEquals("P", userCase.getString("trainStatus"));
        // The two accepted submissions give passTimes 2 and trainStatus "P".
        assertEquals(2, userCase.getIntValue("passTimes"));
    }

    @Test
    void wrongAnswerCompileErrorAndTimeLimit() throws Exception {
        String caseId = programCase(new JSONObject(), "1 2", "3", "10 20", "30", "-5 5", "0");
        String token = student();
        // Adding 1 fails all three tests, so the result is "WA" with 0 passed and 0 points.
        JSONObject wrong = submit(token, caseId, SUM.replace("a + b", "a + b + 1"), false);
        assertEquals("WA", wrong.getString("programStatus"));
        assertEquals(0, wrong.getIntValue("passCaseSum"));
        assertEquals(0, wrong.getIntValue("programScore"));

        String broken = "int main() { return undeclaredName; }\n";
        // The loop never ends, so the first test exceeds the time limit; volatile keeps the loop
        // from being optimised away.
        String endless = "int main() { volatile long n = 0; for (;;) n++; }\n";
        for (boolean local : new boolean[]{true, false}) {
            JSONObject notBuilt = submit(token, caseId, broken, local);
            assertEquals("CE", notBuilt.getString("programStatus"));
            assertTrue(runInformation(notBuilt).contains("undeclaredName"), notBuilt.toString());

            JSONObject timedOut = submit(token, caseId, endless, local);
            assertEquals("TLE", timedOut.getString("programStatus"), timedOut.toString());
            assertEquals("TLE", timedOut.getJSONObject("runInformation").getJSONArray("testRunningInfoList")
                .getJSONObject(0).getString("runStatus"));
            assertEquals(0, timedOut.getIntValue("programScore"));

            // A nonzero exit code gives "RE".
            assertEquals("RE", submit(token, caseId, "int main() { return 3; }\n", local).getString("programStatus"));
            // a warning alone does not stop the build
            assertEquals("AC", submit(token, caseId, SUM + "int unused() { }\n", local).getString("programStatus"));
        }
    }

    @Test
    void statisticsAndProgramLists() throws Exception {
        String caseId = programCase(new JSONObject(), "1 2", "3", "10 20", "30");
        String token = student();
        String loginName = getJson(token, "/auth/currentUser").getJSONObject("data").getString("loginName");
        // passedCaseSum goes from 0 to 1 after one accepted submit of a case with two tests, while
        // passedTimes reads 2.
        assertEquals(0, getJson(token, "/practice/stat/program").getJSONObject("data").getIntValue("passedCaseSum"));
        JSONObject judged = submit(token, caseId, SUM, false);

        JSONObject stat = getJson(token, "/practice/stat/program").getJSONObject("data");
        assertEquals(1, stat.getIntValue("passedCaseSum"), stat.toString());
        assertEquals(2, stat.getIntValue("passedTimes"));
        assertNotNull(stat.get("registerTime"));
        assertEquals(0, stat.getIntValue("haveStudyDays"));

        JSONObject caseStat = getJson(token, "/practice/stat/case/" + caseId).getJSONObject("data");
        // One user scored 30, there is one AC submission, and the case's course row shows one
        // passing user.
        assertEquals(JSONArray.of(JSONObject.of("userScore", 30, "scoreSum", 1)), caseStat.getJSONArray("scoreInfo"));
        assertTrue(caseStat.getJSONArray("programInfo").contains(JSONObject.of("programStatus", "AC", "submitSum", 1)),
            caseStat.toString());
        JSONObject courseCase = caseStat.getJSONArray("courseInfo").stream().map(JSONObject.class::cast)
            .filter(c -> caseId.equals(c.getString("caseId"))).findFirst().orElseThrow();
        assertEquals(1, courseCase.getIntValue("passedUsers"));

        // byUser filters by case and login name and answers just the judged program. optimal lists
        // the AC program first, and qt=new is refused.
        JSONArray byUser = getJson(professor, "/practice/list/program?qt=byUser&caseId=" + caseId
            + "&username=" + loginName).getJSONObject("data").getJSONArray("objList");
        assertEquals(1, byUser.size());
        assertEquals(judged.getString("programId"), byUser.getJSONObject(0).getString("programId"));
        assertEquals(loginName, byUser.getJSONObject(0).getString("loginName"));
        JSONArray optimal = getJson(professor, "/practice/list/program?qt=optimal&caseId=" + caseId)
            .getJSONObject("data").getJSONArray("objList");
        assertEquals("AC", optimal.getJSONObject(0).getString("programStatus"));
        assertEquals(611, getJson(professor, "/practice/list/program?qt=new").getIntValue("code"));
    }

    private String prompt(String token, String caseId, String promptWord) throws Exception {
        // The raw body is read as UTF-8 text, since prompt answers are lines starting with "data:
        // " rather than a JSON object.
        return perform(token, get("/practice/prompt/{caseId}/{promptWord}", caseId, promptWord))
            .getContentAsString(StandardCharsets.UTF_8);
    }

    @Test
    void aiHints() throws Exception {
        // A unique title, so a prompt can only match this case.
        String title = unique("sum of two");
        String caseId = programCase(JSONObject.of("caseTitle", title), "1 2", "3");
        String token = student();
        JSONArray words = getJson(token, "/practice/promptWord/" + caseId).getJSONArray("data");
        assertEquals(3, words.size(), words.toString());
        assertTrue(words.toString().contains("给出《" + title + "》的解题思路"), words.toString());

        JSONObject program = programOf(token, caseId);
        postJson(token, "/practice/run", JSONObject.of("userCode", userCodeOf(token),
            "programId", program.getString("programId"), "programCode", SUM, "inputData", "1 2"));
        // After a run, a fourth prompt word "code-" + programId is offered for the run program.
        words = getJson(token, "/practice/promptWord/" + caseId).getJSONArray("data");
        assertEquals(4, words.size());
        assertTrue(words.toString().contains("code-" + program.getString("programId")), words.toString());

        // "idea" and "code-" + programId give answers built from the title and the program name.
        // Any other word gets the message asking for a correct prompt word.
        String idea = prompt(token, caseId, "idea");
        assertTrue(idea.startsWith("data: ") && idea.contains("关于《" + title + "》")
            && idea.contains("的关键解题思路是什么"), idea);
        String review = prompt(token, caseId, "code-" + program.getString("programId"));
        assertTrue(review.contains("写的代码《" + program.getString("programName") + "》"), review);
        assertTrue(prompt(token, caseId, "other").contains("请给出正确的提示词"));
        // nobody asks about another user's program
        assertTrue(prompt(student(), caseId, "code-" + program.getString("programId")).contains("请给出正确的提示词"));
    }

    @Test
    void eachJudgingModePassesAndFails() throws Exception {
        // the judges take an answer off by one; plain comparison would refuse the first test
        String js = "function judge(input, output, answer) {\n"
            + "    return Math.abs(Number(output[0]) - Number(answer[0])) <= 1 ? 100 : 0;\n}\n";
        // The checker reads the program's output from argv[2] and the expected answer from
        // argv[3], then writes 100 or 0 to argv[4].
        String spj = "#include <cstdio>\n#include <cstdlib>\n"
            + "int main(int argc, char **argv) {\n"
            + "    long out = 0, ans = 0;\n"
            + "    FILE *f = fopen(argv[2], \"r\"); fscanf(f, \"%ld\", &out); fclose(f);\n"
            + "    f = fopen(argv[3], \"r\"); fscanf(f, \"%ld\", &ans); fclose(f);\n"
            + "    f = fopen(argv[4], \"w\"); fprintf(f, \"%d\", labs(out - ans) <= 1 ? 100 : 0); fclose(f);\n"
            + "    return 0;\n}\n";
        // Each row holds the mode, the judging code (null for built-in modes), the expected output
        // for "3 4" and then for "1 1". SUM prints 7 and 2, so "eq" 7 vs 3 gives AC then WA. "in"
        // accepts 7 from its second block. "re" matches 7 with [0-9]+ but not 2 with [0-9]{2}. js
        // and cp accept 8 (off by one) but not 5.
        String[][] modes = {
            {"eq", null, "7", "3"},
            {"in", null, "###---\nseven\n###---\n7", "###---\n3\n###---\ntwo"},
            {"re", null, "^[0-9]+$", "^[0-9]{2}$"},
            {"js", js, "8", "5"},
            {"cp", spj, "8", "5"}};
        String[] caseIds = new String[modes.length];
        for (int i = 0; i < modes.length; i++) {
            caseIds[i] = programCase(JSONObject.of("comparisonMode", modes[i][0], "judgingCode", modes[i][1]),
                "3 4", modes[i][2], "1 1", modes[i][3]);
        }
        String token = student();
        for (int i = 0; i < modes.length; i++) {
            JSONObject judged = submit(token, caseIds[i], SUM, false);
            JSONArray tests = judged.getJSONObject("runInformation").getJSONArray("testRunningInfoList");
            assertEquals("AC WA", tests.getJSONObject(0).getString("runStatus") + " "
                + tests.getJSONObject(1).getString("runStatus"), modes[i][0] + ": " + judged);
            // One of two tests passes, so the score is 30 × 1/2 = 15.
            assertEquals(15, judged.getIntValue("programScore"), modes[i][0]);
        }
    }

    @Test
    void partlyPassedSubmitScoresItsShare() throws Exception {
        // SUM fails "2 2" → "5", so 2 of 3 pass: percent 67 (2/3 = 66.7), score 30 × 2/3 = 20 and
        // trainStatus "C".
        String caseId = programCase(new JSONObject(), "1 2", "3", "10 20", "30", "2 2", "5");
        String token = student();
        JSONObject judged = submit(token, caseId, SUM, true);
        assertEquals("WA", judged.getString("programStatus"));
        assertEquals(2, judged.getIntValue("passCaseSum"));
        assertEquals(67, judged.getIntValue("passCasePercent"));
        assertEquals(20, judged.getIntValue("programScore"));
        JSONObject userCase = getJson(token, "/practice/case/" + caseId).getJSONObject("data");
        assertEquals(20, userCase.getIntValue("userScore"));
        assertEquals("C", userCase.getString("trainStatus"));
    }

    @Test
    void codeRestrictions() throws Exception {
        // "exclusive" forbids the word vector; "match" applies its param as a regular expression,
        // here an include of algorithm with any spacing.
        String restrict = JSONArray.of(
            JSONObject.of("type", "exclusive", "param", "vector", "msg", "不能使用 vector"),
            JSONObject.of("type", "match", "param", "#include\\s*<algorithm>", "msg", "不能使用 algorithm")).toString();
        String caseId = programCase(JSONObject.of("codeRestrict", restrict), "3 4", "7");
        String token = student();
        JSONObject refused = submit(token, caseId, "#include <vector>\n#include<algorithm>\n" + SUM, false);
        assertEquals("CE", refused.getString("programStatus"));
        // Both restrictions fail the build, and their messages are joined with \r\n in the order
        // they are declared.
        assertEquals("不能使用 vector\r\n不能使用 algorithm", runInformation(refused));
        // a word that only holds the excluded one passes
        JSONObject passed = submit(token, caseId, SUM.replace("long a, b", "long vectors = 0, a, b"), true);
        assertEquals("AC", passed.getString("programStatus"), passed.toString());
    }
}
