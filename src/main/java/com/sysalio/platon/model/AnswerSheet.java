/*
 * Holds one student's answer sheet for an exam and turns it into text. Marks sit in a fixed-size
 * array. sumPoints adds up their points, and render fills a template's # placeholders from the
 * student, the exam info and the marks, keeping the result in text. Once locked is true, render
 * returns that kept text and does not fill the new template.
 */
package com.sysalio.platon.model;

public class AnswerSheet {
    public String code;
    public String title;
    public String body;
    public int seq;
    public Student student;
    public String text;
    public ExamInfo exam;
    public int size;
    public Mark[] answers;
    /**
     * When true, render ignores its template and returns text exactly as it was last built.
     */
    public boolean locked = false;
    public int total;
    public double ratio;

    /**
     * The answers array has one slot per question (questionCount), and unfilled slots stay null.
     * messageStatus is stored in total.
     */
    public AnswerSheet(Student student, int seq, String examId, String examCode, String examName, ExamInfo examInfo, int questionCount,int messageStatus){
        this.student = student;
        this.seq = seq;
        // The exam arguments go into differently named fields: examId into title, examCode into
        // body and examName into code, which render prints for #i.
        this.title = examId;
        this.body = examCode;
        this.exam = examInfo;
        this.code = examName;
        this.size = questionCount;
        this.answers = new Mark[size];
        // Starts empty, so a sheet that is locked before any render returns "".
        this.text = "";
        this.total = messageStatus;
    }

    /**
     * The counter advances only on filled slots, so dashes group filled answers, not slot numbers.
     * Ten filled marks A to J give ABCDE-FGHIJ, and marks after the 30th get no further dashes.
     */
    private  String buildMarks() {
        StringBuffer myBuffer = new StringBuffer("");
        int i=1;
        for (Mark mark : answers) {
            if (mark != null) {
                if (i==6 || i==11 || i==16 || i==21 || i==26)
                    myBuffer.append("-");
                myBuffer.append(mark.text);
                ++i;
            }
        }
        return myBuffer.toString();
    }

    public AnswerSheet(){}

    public int sumPoints(){
        int sum = 0;
        for (Mark current : answers){
            // Empty slots are skipped, so a sheet with no marks sums to 0.
            if(!(current==null))
                sum+=current.points;
        }
        return sum;
    }

    // Fills the # placeholders of the template; a locked sheet keeps its last text
    public String render(String template){
        if(this.locked)
            return this.text;
        String result = template;
        // student, student.level and exam must be non-null. #p prints the integer total from
        // sumPoints.
        result = result.replace("#a",this.student.getNormalizedName()).replace("#s1",this.student.level.getDisplayName()).replace("#s2",this.student.level.getName()).replace("#d",this.exam.code).replace("#i",this.code).replace("#p",""+this.sumPoints());
        // String.format uses the default locale, so the decimal separator can differ by device,
        // e.g. 0.5 may print as 0,50.
        if(result.indexOf("#o1")>=0)
            result = result.replace("#o1",String.format("%.2f", this.ratio));
        if(result.indexOf("#o2")>=0)
            result = result.replace("#o2",String.format("%.2f", this.student.level.grade));
        if(result.indexOf("#c")>=0)
                this.text = result.replace("#c",this.buildMarks());
        else
            this.text = result;
        return this.text;
    }

    @Override
    public String toString() {

        // The first line is the full name with classCode in parentheses, and the marks follow,
        // dash-grouped like buildMarks.
        StringBuffer myBuffer = new StringBuffer(this.student.getFullName()+" ("+ this.student.classCode  +")"+"\n");
        int i=1;
        for (Mark mark : answers) {
            if (mark != null) {
                if (i==6 || i==11 || i==16 || i==21 || i==26)
                    myBuffer.append("-");
                myBuffer.append(mark.text);
                ++i;
            }
        }
        return myBuffer.toString();
    }
    public static class Mark{
        public String text;
        public String label;
        public int points;
    }

    public static class ExamInfo{
        public String name;
        public String code;

        /**
         * lessonCode is stored in name and courseName in code. questionCount is not stored.
         */
        public ExamInfo(String lessonCode, String courseName,int questionCount){
            this.code = courseName;
            this.name = lessonCode;
        }

        public ExamInfo(){}
    }
}
