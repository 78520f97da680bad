/*
 * A report node at one of five levels. Given per-question student records through setStudents, it
 * sorts them and derives correct and wrong name lists, counts and ratios. The level passed to a
 * constructor decides which is* flag is true, and getSummary reads those flags.
 * Question.getAnswerText joins these summaries, and the ratio getters read unset values as 0.
 */
package com.sysalio.platon.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Report entry carrying a level, per-student correct/wrong lists and ratios. JSON maps the question
 * and student lists.
 */
public class Report  {
    private int id;
    private String caption;
    private int packageId;
    private int level;
    private int unitId;
    private int position;
    private String text;
    private int topicId;
    private String title;
    private String summary;
    private String footer;
    private boolean isUnit;
    private boolean isTopic;
    private boolean isOutcome;
    private boolean isBranch;
    private boolean isQuestion;
    private String name;
    private ClassLevel owner;

    public Report(){}

    /**
     * Passes no level, so every flag stays false and getSummary returns the footer.
     */
    public Report(int id, String caption, ClassLevel owner,int position,String text,String title,String footer){
        this.id = id;
        this.caption = caption;
        this.owner = owner;
        this.position = position;
        this.text = text;
        this.title = title;
        this.footer = footer;
    }

    public Report(int id, String name,int packageId,int level,int unitId,int position,String text,int topicId,String title,String footer){
        this.id = id;
        this.name = name;
        this.packageId = packageId;
        this.level = level;
        this.unitId = unitId;
        this.position = position;
        this.text = text;
        this.topicId = topicId;
        this.title = title;
        this.footer = footer;
        // Levels 1 to 5 set exactly one flag; any other level leaves all five false.
        this.isUnit = level == 1;
        this.isTopic = level == 2;
        this.isOutcome = level == 3;
        this.isBranch = level == 4;
        this.isQuestion = level == 5;
    }

    /**
     * Copies the fields of report but takes the level and flags and the footer from the
     * arguments.
     */
    public Report(int id,int level,Report report,String footer){
        // caption, owner, the question and student lists and the computed results are not copied
        // and keep their defaults.
        this.id = id;
        this.name = report.name;
        this.packageId = report.packageId;
        this.level = level;
        this.unitId = report.unitId;
        this.position = report.position;
        this.text = report.text;
        this.topicId = report.topicId;
        this.title = report.title;
        this.footer = footer;
        this.isUnit = level == 1;
        this.isTopic = level == 2;
        this.isOutcome = level == 3;
        this.isBranch = level == 4;
        this.isQuestion = level == 5;
    }


    @JsonProperty("Soru")
    private List<Question> questions;



    @JsonProperty("Ogrenci")
    private List<Student> students;
    private String wrongText;
    private String correctText;
    private int wrongCount;
    private int correctCount;
    private Float correctRatio;
    private Float wrongRatio;

    private boolean sorted = false;

    public List<Question> getQuestions() {
        return questions;
    }

    public void setCorrectRatio(Float correctRatio) {
        this.correctRatio = correctRatio;
    }

    public void setQuestions(List<Question> questions) {
        this.questions = questions;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setPosition(int pos) {
        this.position = pos;
    }

    public void addQuestion(Question question) {
        // Throws NullPointerException until a question list has been set.
        questions.add(question);
    }

    public String getText() {
        return text;
    }

    public void setCorrectCount(int correct){
        correctCount = correct;
    }

    public void setWrongRatio(Float wrongRatio) {
        this.wrongRatio = wrongRatio;
    }

    public void setTitle(String title){
        this.title = title;
    }

    public void setStudents(List<Student> students) {
        // The given list itself is sorted, so the caller sees the new order too.
        this.students = students;
        // Successive sorts: the last one decides the final order
        Collections.sort(this.students, new Comparator<Student>() {

            @Override
            public int compare(Student lhs, Student rhs) {
                // The Turkish collator orders letters such as Ç and Ş by Turkish alphabet rules,
                // not by char code.
                Collator myCollator = Collator.getInstance(new Locale("tr", "TR"));
                return myCollator.compare(lhs.fullName, rhs.getFullName());
            }
        });

        Collections.sort(this.students, new Comparator<Student>() {

            @Override
            public int compare(Student lhs, Student rhs) {
                Collator myCollator = Collator.getInstance(new Locale("tr", "TR"));
                // Question numbers are compared as text, not as numbers, so "10" sorts before "9".
                return myCollator.compare("" + lhs.getQuestionNo(), "" + rhs.getQuestionNo());
            }
        });

        // Collections.sort is stable, so earlier passes break ties. The final order is by
        // correctAnswer, then by question number text, then by full name.
        Collections.sort(this.students, new Comparator<Student>() {

            @Override
            public int compare(Student lhs, Student rhs) {
                Collator myCollator = Collator.getInstance(new Locale("tr", "TR"));
                return myCollator.compare(lhs.getCorrectAnswer(), rhs.getCorrectAnswer());
            }
        });

        // These header lines are always present, so an empty list leaves just a header in each
        // text.
        String correctLines = "DOĞRU\n";
        String wrongLines = "YANLIŞ\n";
        int correct=0;
        int wrong=0;
        for (Student current : students){
            // Only result "D" counts as correct; any other value is wrong, and a null result
            // throws. Each list text starts with its own header line.
            if(current.getResult().equals("D")){
                correctLines +=current.fullName+"\n";
                ++correct;
            }
            else{
                wrongLines +=current.fullName +"\n";
                ++wrong;
            }
        }

        this.setCorrectText(correctLines);
        this.setWrongText(wrongLines);
        this.setCorrectCount(correct);
        this.setWrongCount(wrong);
        // Guards the division: with no students, both ratios are set to 0.
        if(this.students.size()>0) {
            this.setCorrectRatio((float) correct / this.students.size());
            this.setWrongRatio((float) wrong / this.students.size());
        }
        else{
            this.setCorrectRatio(0.0f);
            this.setWrongRatio(0.0f);
        }
    }

    public String getCaption() {
        return caption;
    }

    public void setWrongCount(int wrongCount) {
        this.wrongCount = wrongCount;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public String getTitle() {
        return this.title;
    }

    public void setWrongText(String wrongText) {
        this.wrongText = wrongText;
    }

    /**
     * Topic entries show the title, unit entries the text, and all others the footer.
     */
    public String getSummary() {
        if(isTopic)
            return title;
        else if (isUnit)
            return text;
        return footer;
    }

    public void setCorrectText(String correctText) {
        this.correctText = correctText;
    }

    public ClassLevel getOwner() {
        return owner;
    }

    public int getId(){
        return id;
    }

    public boolean isUnit() {
        return isUnit;
    }

    public boolean isTopic() {
        return isTopic;
    }

    public boolean isOutcome() {
        return isOutcome;
    }

    public boolean isBranch() {
        return isBranch;
    }

    public boolean isQuestion() {
        return isQuestion;
    }

    // Without a stored wrong ratio it is derived from the correct ratio
    public float getWrongRatio() {
        if(this.wrongRatio==null) {
            // A correct ratio of 0.75 gives 0.25. A null or zero correct ratio gives 0.
            if (this.correctRatio == null)
                return 0;
            else if (this.correctRatio > 0)
                return 1 - this.correctRatio;
            else
                return 0;
        }
        return  wrongRatio.floatValue();
    }

    public float getCorrectRatio() {
        // An unset ratio reads as 0.
        if (this.correctRatio == null)
            return 0;
        return correctRatio.floatValue();
    }

    public String getWrongText() {
        return wrongText;
    }

    public String getCorrectText() {
        return correctText;
    }

    public int getPackageId() {
        return packageId;
    }

    public int getTopicId() {
        return topicId;
    }

    public int getUnitId() {
        return this.unitId;
    }

    @JsonProperty("Ogrenci")
    public List<Student> getStudents() {
        return students;
    }

    @Override
    public String toString() {
        // String concatenation prints "null" for a missing owner, caption or title.
        return this.getCaption()+" " + this.getOwner() + " " + this.getTitle() +" "+this.getSummary();
    }
}
