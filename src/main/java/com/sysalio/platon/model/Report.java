package com.sysalio.platon.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Report entry carrying a rank, per-student correct/wrong lists and ratios. JSON maps the question
 * and student lists.
 */
public class Report  {
    private int id;
    private String caption;
    private int low;
    private int rank;
    private int score;
    private int position;
    private String text;
    private int max;
    private String title;
    private String summary;
    private String footer;
    private boolean isCorrect;
    private boolean isWrong;
    private boolean isMixed;
    private boolean isPartial;
    private boolean isFull;
    private String name;
    private ClassLevel owner;

    public Report(){}

    public Report(int id, String caption, ClassLevel owner,int position,String text,String title,String footer){
        this.id = id;
        this.caption = caption;
        this.owner = owner;
        this.position = position;
        this.text = text;
        this.title = title;
        this.footer = footer;
    }

    public Report(int id, String name,int low,int rank,int score,int position,String text,int max,String title,String footer){
        this.id = id;
        this.name = name;
        this.low = low;
        this.rank = rank;
        this.score = score;
        this.position = position;
        this.text = text;
        this.max = max;
        this.title = title;
        this.footer = footer;
        // Ranks 1 to 5 set exactly one flag; any other rank leaves all five false.
        this.isCorrect = rank == 1;
        this.isWrong = rank == 2;
        this.isMixed = rank == 3;
        this.isPartial = rank == 4;
        this.isFull = rank == 5;
    }

    /**
     * Copies the fields of report but takes the rank and flags from position and the footer from
     * the argument.
     */
    public Report(int id,int position,Report report,String footer){
        this.id = id;
        this.name = report.name;
        this.low = report.low;
        this.rank = position;
        this.score = report.score;
        this.position = report.position;
        this.text = report.text;
        this.max = report.max;
        this.title = report.title;
        this.footer = footer;
        this.isCorrect = position == 1;
        this.isWrong = position == 2;
        this.isMixed = position == 3;
        this.isPartial = position == 4;
        this.isFull = position == 5;
    }


    /**
     * JSON key for this list is "Soru" whatever the field is named; "Ogrenci" likewise below.
     */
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

    /**
     * questions must have been set or deserialized first; a null list throws here.
     */
    public void addQuestion(Question question) {
        questions.add(question);
    }

    public String getText() {
        return text;
    }

    public void setCount(int correct){
        correctCount = correct;
    }

    public void setWrongRatio(Float wrongRatio) {
        this.wrongRatio = wrongRatio;
    }

    public void setTitle(String title){
        this.title = title;
    }

    public void setStudents(List<Student> students) {
        this.students = students;
        // Successive sorts: the last one decides the final order
        Collections.sort(this.students, new Comparator<Student>() {

            @Override
            public int compare(Student lhs, Student rhs) {
                Collator myCollator = Collator.getInstance(new Locale("tr", "TR"));
                return myCollator.compare(lhs.fullName, rhs.getFullName());
            }
        });

        Collections.sort(this.students, new Comparator<Student>() {

            @Override
            public int compare(Student lhs, Student rhs) {
                Collator myCollator = Collator.getInstance(new Locale("tr", "TR"));
                // Totals are compared as text, not as numbers, so "100" sorts before "95".
                return myCollator.compare("" + lhs.getTotal(), "" + rhs.getTotal());
            }
        });

        Collections.sort(this.students, new Comparator<Student>() {

            @Override
            public int compare(Student lhs, Student rhs) {
                Collator myCollator = Collator.getInstance(new Locale("tr", "TR"));
                return myCollator.compare(lhs.getNote(), rhs.getNote());
            }
        });

        String correctLines = "DOĞRU\n";
        String wrongLines = "YANLIŞ\n";
        int correct=0;
        int wrong=0;
        for (Student current : students){
            // Only groupCode "D" counts as correct; any other value is wrong, and a null groupCode
            // throws. Each list text starts with its own header line.
            if(current.getGroupCode().equals("D")){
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
        this.setCount(correct);
        this.setWrongCount(wrong);
        // An empty list gives ratios of 0 instead of dividing by zero.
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
     * Wrong entries show the title, correct entries the text, and all others the footer.
     */
    public String getSummary() {
        if(isWrong)
            return title;
        else if (isCorrect)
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

    public boolean isCorrect() {
        return isCorrect;
    }

    public boolean isWrong() {
        return isWrong;
    }

    public boolean isMixed() {
        return isMixed;
    }

    public boolean isPartial() {
        return isPartial;
    }

    public boolean isFull() {
        return isFull;
    }

    // Without a stored wrong ratio it is derived from the correct ratio
    public float getCorrectRatio() {
        if(this.wrongRatio==null) {
            if (this.correctRatio == null)
                return 0;
            else if (this.correctRatio > 0)
                return 1 - this.correctRatio;
            else
                return 0;
        }
        return  wrongRatio.floatValue();
    }

    public float getWrongRatio() {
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

    public int getLow() {
        return low;
    }

    public int getMax() {
        return max;
    }

    public int getRank() {
        return this.score;
    }

    @JsonProperty("Ogrenci")
    public List<Student> getStudents() {
        return students;
    }

    @Override
    public String toString() {
        return this.getCaption()+" " + this.getOwner() + " " + this.getTitle() +" "+this.getSummary();
    }
}
