/*
 * A student record in two shapes. The roster constructor fills identity, course and contact fields
 * and keeps a Context for database writes. The ten-argument constructor builds a per-question
 * record (answer, result, score, question number, correct answer) that Report sorts and tallies.
 * Helper methods give an uppercase ASCII name, a numeric school number and a display string.
 */
package com.sysalio.platon.model;

import android.content.Context;

import com.sysalio.platon.util.DatabaseHelper;

import java.io.IOException;
import java.util.Locale;

public class Student {

    private Context context;

    public Student(){}

    public Student(Context context, int sequence, String name, String tc, String schoolNo, String branchCode, String branchName,String phone,String email){
        // Arguments go into differently named fields: tc into studentNumber, schoolNo into
        // classCode, phone into answerCode and email into resultCode. The Course is built from
        // branchName and then branchCode.
        this.context = context;
        this.sequence = sequence;
        this.fullName = name;
        this.studentNumber = tc;
        this.classCode = schoolNo;
        this.level = new Course(branchName,branchCode);
        this.answerCode = phone;
        this.resultCode = email;
    }

  public Student(String fullName,String tc,String schoolNo,String answer,String result,int score,Course level,int examId,int questionNo,String correctAnswer){
        this.fullName = fullName;
        this.studentNumber = tc;
        this.classCode = schoolNo;
        this.answer = answer;
        this.result = result;
        this.score = score;
        this.level = level;
        this.examId = examId;
        this.questionNo = questionNo;
        this.correctAnswer = correctAnswer;
    }

    private int sequence;
    public String fullName;
    public String studentNumber;
    public String classCode;
    public Course level;
    public String answerCode;
    public String resultCode;

    private String answer;
    private String result;
    private int score;
    private int examId;
    private int questionNo;
    private String correctAnswer;

    public int getExamId() {
        return examId;
    }

    public void setAnswerCode(String code) {
        // The field changes before the save, so if the save throws IOException the new value stays
        // in memory and only the stack trace is printed. classCode is passed as the first argument
        // of the save.
        this.answerCode = code;
        try {
            DatabaseHelper databaseHelper = new DatabaseHelper(context);
            databaseHelper.saveStudentPhone(this.classCode, code);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public int getQuestionNo() {
        return questionNo;
    }

    public String getCorrectAnswer() {
        return this.correctAnswer;
    }

    public String getResult() {
        return result;
    }

    public Course getLevel() {
        return level;
    }

    public String getFullName() {
        return fullName;
    }

    public String getNormalizedName(){
        // Folds letters like NameMatcher.normalize but does not trim. Under a Turkish locale, i
        // becomes İ and then I.
        String result = fullName.toUpperCase(Locale.getDefault());
        result = result.replace("İ","I");
        result = result.replace("Ğ","G");
        result = result.replace("Ü","U");
        result = result.replace("Ö","O");
        result = result.replace("Ç","C");
        result = result.replace("Ş","S");
        return  result;
    }

    public String getStudentNumber() {
        return studentNumber;
    }

    public String getClassCode() {
        return classCode;
    }

    public int getSchoolNumber() {
        // Throws NumberFormatException when classCode is empty or not a number, e.g. "12A".
        return Integer.valueOf(classCode);
    }

    public String getBranchCode() {
        return this.level.shortName;
    }

    @Override
    public String toString() {
        StringBuffer myBuffer = new StringBuffer("");
       // Produces, for example, "<display name>-123-<full name>". The course part is dropped when
       // level or its fullName is null, and the number part when classCode is empty. A null
       // classCode throws.
       if(level != null && level.fullName!=null) {
           myBuffer.append(level.getDisplayName()+ "-");
       }
        if(!classCode.equals("")) {
            myBuffer.append(classCode+"-");
        }
        myBuffer.append(getFullName());
       return myBuffer.toString();
    }

}
