/*
 * Holds one answer row: exam, identity and school numbers, name, the answer given, question
 * number, result, branch and score. The constructor sets every value once, and no method changes
 * them afterwards.
 */
package com.sysalio.platon.model;

/**
 * One student's answer to one question, as read from a joined answer row.
 */
public class StudentAnswer {

    private String examId;
    private String identityNo;
    private String schoolNo;
    private String name;
    private String answer;
    private String questionNo;
    private String result;
    private String branchCode;
    private String branchName;
    /**
     * Score is the only numeric field; everything else, including the question number, is kept as
     * text.
     */
    private int score;

    /**
     * Nine of the ten parameters are Strings, so swapping two of them, such as identityNo and
     * schoolNo, still compiles; callers have to keep this order.
     */
    public StudentAnswer(String examId, String identityNo, String schoolNo, String name, String answer, String questionNo, String result, String branchCode, String branchName, int score){
        this.examId = examId;
        this.identityNo = identityNo;
        this.schoolNo = schoolNo;
        this.name = name;
        this.answer = answer;
        this.questionNo = questionNo;
        this.result = result;
        this.branchCode = branchCode;
        this.branchName = branchName;
        this.score = score;
    }

    public String getExamId() {
        return examId;
    }

    public String getIdentityNo() {
        return identityNo;
    }

    public String getSchoolNo() {
        return schoolNo;
    }

    public String getName() {
        return name;
    }

    public String getAnswer() {
        return answer;
    }

    public String getQuestionNo() {
        return questionNo;
    }

    public String getResult() {
        return result;
    }

    public String getBranchCode() {
        return branchCode;
    }

    public String getBranchName() {
        return branchName;
    }

    public int getScore() {
        return score;
    }
}
