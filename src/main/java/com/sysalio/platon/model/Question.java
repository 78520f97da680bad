/*
 * An exam question with its number, points and correct answer. Its text comes from the summaries
 * of its attached reports when any exist, and otherwise from defaultText.
 */
package com.sysalio.platon.model;

import java.util.List;

public class Question {

    private int examId;
    private String answerText;
    private int questionNo;
    private String defaultText;
    private int points;
    private String correctAnswer;

    @Override
    public String toString() {
        // Formats as "<questionNo>- <answer text>", e.g. "5- B".
        String result = this.getQuestionNo()+"- ";
        result += this.getAnswerText();
        return result;
    }

    public Question(){}

    /**
     * Leaves defaultText and correctAnswer null and points at 0, so getAnswerText returns null
     * here.
     */
    public Question(int examId, int questionNo, String answerText){
        this.examId = examId;
        this.questionNo = questionNo;
        this.answerText = answerText;
    }

    /**
     * examName is stored as answerText, which getLabel returns, and topic as defaultText.
     */
    public Question(int examId, String examName, int questionNo, String topic,int points,String correctAnswer){
        this.examId = examId;
        this.answerText = examName;
        this.defaultText = topic;
        this.points = points;
        this.questionNo = questionNo;
        this.correctAnswer = correctAnswer;
    }
    private List<Report> reports;

    public String getLabel() {
        return answerText;
    }

    public int getExamId() {
        return examId;
    }

    public int getQuestionNo() {
        return questionNo;
    }

    public String getCorrectAnswer() {
        return correctAnswer;
    }

    public String getAnswerText() {
        if(reports==null)
            return this.defaultText;
        else if(reports.size()==0)
            return defaultText;
        // Summaries are joined with no separator, so "A" and "B" give "AB".
        StringBuilder myBuilder = new StringBuilder("");
        for(Report current:reports)
            myBuilder.append(current.getSummary());
        return myBuilder.toString();
    }

}
