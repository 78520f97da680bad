package com.sysalio.platon.model;

import java.util.List;

/**
 * One question with its answer text and points. Its answer text can be built from attached
 * reports.
 */
public class Question {

    private int number;
    private String answerText;
    private int maxPoints;
    private String defaultText;
    private int points;
    private String label;

    @Override
    public String toString() {
        // Formats as "<maxPoints>- <answer text>", e.g. "5- B".
        String result = this.getMaxPoints()+"- ";
        result += this.getAnswerText();
        return result;
    }

    public Question(){}

    public Question(int number, int maxPoints, String answerText){
        this.number = number;
        this.maxPoints = maxPoints;
        this.answerText = answerText;
    }

    public Question(int id, String label, int points, String correctAnswer,int enhancedPoints,String keyLabel){
        this.number = id;
        this.answerText = label;
        this.defaultText = correctAnswer;
        this.points = enhancedPoints;
        this.maxPoints = points;
        this.label = keyLabel;
    }
    private List<Report> reports;

    public String getLabel() {
        return answerText;
    }

    public int getNumber() {
        return number;
    }

    public int getMaxPoints() {
        return maxPoints;
    }

    public String getCorrectAnswer() {
        return label;
    }

    public String getAnswerText() {
        // A null or empty report list falls back to defaultText. Otherwise each report's summary
        // is joined with no separator.
        if(reports==null)
            return this.defaultText;
        else if(reports.size()==0)
            return defaultText;
        StringBuilder myBuilder = new StringBuilder("");
        for(Report current:reports)
            myBuilder.append(current.getSummary());
        return myBuilder.toString();
    }

}
