/*
 * Scores one exam over a list of candidates. setQuestions must run first. setStudents or
 * setSortedStudents then goes through each question and compares each candidate's answer at the
 * question's index with its key. A match adds the question's points to the candidate, and the
 * per-question correct and wrong counts, rates and line lists are recorded. A second pass over the
 * candidates fills the score bands, min, max, average and pass rate. Both setters write the same
 * statistic fields, so the one called last decides what the getters return.
 */
package com.sysalio.platon.model;

import java.util.List;

public class ExamResult {

    /**
     * Pairs a code with a name. Only the name has a getter, and the no-argument constructor is
     * private.
     */
    public static class Identity {
        private Identity(){}
        private String name;

        public String getName() {
            return name;
        }

        public Identity(String code, String name){
            this.name = name;
            this.code = code;
        }

        private String code;
    }

    /**
     * One examinee: identifiers, the line text copied into per-question lists, answer entries and
     * a score that the ExamResult setters add points to.
     */
    public static class Candidate {
        private Course branch;
        private String tc;
        private String schoolNo;
        private List<AnswerEntry> answers;
        private int score;
        private String line;

        public Candidate(String tc, String schoolNo, String line, Course branch){
            this.tc=tc;
            this.schoolNo = schoolNo;
            this.line = line;
            this.branch = branch;
        }

        public Course getBranch() {
            return branch;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public void setAnswers(List<AnswerEntry> answers) {
            this.answers = answers;
        }

        public int getScore() {
            return score;
        }

        public static class AnswerEntry {
            public AnswerEntry(int points, int position, String text, String label){
                this.points=points;
                this.position=position;
                this.text=text;
                this.label = label;
            }

            private  String label;
            private String text;
            private int points;
            private int position;
        }

        /**
         * Returns the text of the first entry whose position equals i, or "" when none does.
         * answers must be set before this is called.
         */
        public String getAnswer(int i) {
            for(Candidate.AnswerEntry item:answers){
                if(item.position==i)
                    return item.text;
            }
            return "";
        }
    }

    public void setOutput(String output) {
        this.output = output;
    }

    /**
     * Takes index, key and points as input. The ExamResult setters fill in the newline-joined
     * candidate lines, counts and rates.
     */
    public static class QuestionStat {

        private int points;
        private int index;
        private String text;
        private String key;

        public QuestionStat(int index,String text,int points,String key){
            this.text=text;
            this.points = points;
            this.index = index;
            this.key=key;
        }

        private String wrongLines;
        private String correctLines;

        public String getWrongLines() {
            return wrongLines;
        }

        public void setWrongLines(String wrongLines) {
            this.wrongLines = wrongLines;
        }

        public String getCorrectLines() {
            return correctLines;
        }

        public void setCorrectLines(String correctLines) {
            this.correctLines = correctLines;
        }

        public int getPoints() {
            return points;
        }

        public int getIndex(){
            return index;
        }

        private int correctCount;
        private int wrongCount;

        public float getCorrectRate() {
            return correctRate;
        }

        public float getWrongRate() {
            return wrongRate;
        }

        private float correctRate;
        private float wrongRate;

        public String getText() {
            return text;
        }

        public String getKey() {
            return key;
        }
    }

    public ExamResult(){}

    /**
     * Stores identifiers only. Questions and candidates arrive through the setters.
     */
    public ExamResult(String examId,String code,String examName,Identity lesson,int questionCount){
        this.examId = examId;
        this.code = code;
        this.lesson=lesson;
        this.examName = examName;
        this.questionCount = questionCount;
    }

    private String examId;
    private String code;

    private String title;
    private String subtitle;
    private String note;

    private List<Candidate> students;
    private List<QuestionStat> questions;
    private List<Candidate> sortedStudents;

    private Identity lesson;
    private String examName;

    private int lowCount;
    private int midLowCount;
    private int midCount;
    private int midHighCount;
    private int highCount;
    private int passCount;
    private int maxScore;

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Points are added to each candidate's current score, which is not reset here. Calling this
     * twice on the same candidates therefore adds every question's points again.
     */
    public void setStudents(List<Candidate> students) {
        this.students = students;

        int totalScore = 0;
        // Each question adds its points to the students whose answer matches the key
        for (int j=0; j<questions.size(); j++){
            String correctLines="";
            String wrongLines="";
            // index is compared with AnswerEntry.position, so both must use the same numbering.
            int index = questions.get(j).index;
            int correct = 0;
            int wrong = 0;
            for (Candidate current:this.students) {
                // Exact, case-sensitive match against the key. A correct answer adds the
                // question's points, so a key "B" answered "B" on a 5-point question adds 5.
                if(current.getAnswer(index).equals(questions.get(j).key)){
                    int newScore = current.getScore();
                    current.setScore(newScore+questions.get(j).getPoints());
                    ++correct;
                    correctLines = correctLines+current.line+"\n";
                }
                else
                {
                    ++wrong;
                    wrongLines = wrongLines+current.line+"\n";
                }
            }
            questions.get(j).setCorrectLines(correctLines);
            questions.get(j).setWrongLines(wrongLines);
            questions.get(j).correctCount = correct;
            questions.get(j).wrongCount = wrong;
            // Rates are fractions of all candidates: 3 correct out of 4 gives 0.75 correct and
            // 0.25 wrong. With no candidates, both are 0f/0f, which is NaN.
            questions.get(j).correctRate = (float) correct/(float) this.students.size();
            questions.get(j).wrongRate = (float) wrong/(float) this.students.size();
        }

        lowCount=0;
        midLowCount=0;
        midCount=0;
        midHighCount=0;
        highCount=0;
        passCount=0;
        // minScore starts at 100, so if every score is above 100 it stays 100. maxScore starts at
        // 0.
        minScore=100;
        maxScore=0;
        for (Candidate current:this.students) {
            int newScore = current.getScore();
            totalScore +=newScore;
            if(newScore<minScore)
                minScore = newScore;
            if(newScore>maxScore)
                maxScore = newScore;
            // Bands are below 45, 45-54, 55-69, 70-84, and 85 or above, and each score falls in
            // exactly one. A score of 45 counts as midLow and also as a pass.
            if(newScore<45)
                ++lowCount;
            else if (newScore<55)
                ++midLowCount;
            else if (newScore<70)
                ++midCount;
            else if (newScore<85)
                ++midHighCount;
            else
                ++highCount;

            if(newScore>=45)
                ++passCount;
        }

        // Both operands are ints, so the division truncates before widening to double: a total of
        // 7 over 2 candidates gives 3.0. An empty list throws ArithmeticException here.
        average = totalScore/this.students.size();
        passRate = (float) passCount/this.students.size();

    }

    public double getAverage() {
        return average;
    }

    private double average;
    private float passRate;
    private int minScore;

    public float getPassRate() {
        return passRate;
    }

    public void setAverage(double average) {
        this.average = average;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setQuestions(List<QuestionStat> questions) {
        this.questions = questions;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Runs the same computation as setStudents, but first resets every candidate's score to 0, so
     * repeated calls give the same totals. It overwrites the question statistics and bands that
     * setStudents wrote. Candidates that also appear in the students list lose their earlier
     * scores.
     */
    public void setSortedStudents(List<Candidate> students) {
        this.sortedStudents = students;
        for (Candidate current:this.sortedStudents) {
            current.setScore(0);
        }

        for (int j=0; j<questions.size(); j++){
            String correctLines="";
            String wrongLines="";
            int index = questions.get(j).index;
            int correct = 0;
            int wrong = 0;
            for (Candidate current:this.sortedStudents) {
                if(current.getAnswer(index).equals(questions.get(j).key)){
                    int newScore = current.getScore();
                    current.setScore(newScore+questions.get(j).getPoints());
                    ++correct;
                    correctLines = correctLines+current.line+"\n";
                }
                else
                {
                    ++wrong;
                    wrongLines = wrongLines+current.line+"\n";
                }
            }
            questions.get(j).setCorrectLines(correctLines);
            questions.get(j).setWrongLines(wrongLines);
            questions.get(j).correctCount = correct;
            questions.get(j).wrongCount = wrong;
            questions.get(j).correctRate = (float) correct/(float) this.sortedStudents.size();
            questions.get(j).wrongRate = (float) wrong/(float) this.sortedStudents.size();
        }

        lowCount=0;
        midLowCount=0;
        midCount=0;
        midHighCount=0;
        highCount=0;
        passCount=0;
        minScore=100;
        maxScore=0;

        int totalScore = 0;
        for (Candidate current:this.sortedStudents) {
            int newScore = current.getScore();
            totalScore +=newScore;
            if(newScore<minScore)
                minScore = newScore;
            if(newScore>maxScore)
                maxScore = newScore;

            if(newScore<45)
                ++lowCount;
            else if (newScore<55)
                ++midLowCount;
            else if (newScore<70)
                ++midCount;
            else if (newScore<85)
                ++midHighCount;
            else
                ++highCount;

            if(newScore>=45)
                ++passCount;
        }

        // Same truncating integer division as in setStudents. An empty list throws here as well.
        average = totalScore/this.sortedStudents.size();
        passRate = (float) passCount/this.sortedStudents.size();
    }

    public String getCode() {
        return code;
    }

    public String getExamId() {
        return examId;
    }

    private String output;

    public String getExamName() {
        return examName;
    }

    public List<ExamResult.Candidate> getSortedStudents() {
        return sortedStudents;
    }

    public List<ExamResult.QuestionStat> getQuestions() {
        return questions;
    }

    public List<ExamResult.Candidate> getStudents() {
        return students;
    }

    public int getLowCount() {
        return lowCount;
    }

    public int getMidLowCount() {
        return midLowCount;
    }

    public int getMidCount() {
        return midCount;
    }

    public int getMidHighCount() {
        return midHighCount;
    }

    public int getHighCount() {
        return highCount;
    }

    public int getPassCount() {
        return passCount;
    }

    public int getMaxScore() {
        return maxScore;
    }

    public Identity getLesson() {
        return lesson;
    }

    private int questionCount;

    @Override
    public String toString() {
        // Joins the question keys in list order, with a dash before the 6th, 11th, 16th, 21st and
        // 26th key: ABCDEABCDE gives ABCDE-ABCDE.
        StringBuffer myBuffer = new StringBuffer("");
        int i=1;
        for (ExamResult.QuestionStat mark : questions) {
            if (mark != null) {
                if (i==6 || i==11 || i==16 || i==21 || i==26)
                    myBuffer.append("-");
                myBuffer.append(mark.key);
                ++i;
            }
        }
        return myBuffer.toString();
    }
}
