package com.sysalio.platon.model;

import android.content.Context;

import com.sysalio.platon.util.DatabaseHelper;

import java.io.IOException;
import java.util.Locale;

/**
 * A student record. Name matching uses getNormalizedName, and setAnswerCode also saves through
 * DatabaseHelper.
 */
public class Student {

    private Context context;

    public Student(){}

    /**
     * Only this constructor stores a Context; the others leave it null, and setAnswerCode passes
     * it to DatabaseHelper.
     */
    public Student(Context context, int sequence, String name, String code, String answerCode, String courseCode, String courseName,String points,String groupCode){
        this.context = context;
        this.sequence = sequence;
        this.fullName = name;
        this.studentNumber = code;
        this.classCode = answerCode;
        this.level = new Course(courseName,courseCode);
        this.answerCode = points;
        this.resultCode = groupCode;
    }

  public Student(String fullName,String studentCode,String classCode,String schoolName,String points,int total,Course level,int rank,int note,String groupCode){
        this.fullName = fullName;
        this.studentNumber = studentCode;
        this.classCode = classCode;
        this.schoolCode = schoolName;
        this.groupCode = points;
        this.points = total;
        this.level = level;
        this.rank = rank;
        this.total = note;
        this.note = groupCode;
    }

    private int sequence;
    public String fullName;
    public String studentNumber;
    public String classCode;
    public Course level;
    public String answerCode;
    public String resultCode;

    private String schoolCode;
    private String groupCode;
    private int points;
    private int rank;
    private int total;
    private String note;

    public int getRank() {
        return rank;
    }

    /**
     * The field is updated before saving. An IOException is only printed, so the new value stays
     * even when saving fails.
     */
    public void setAnswerCode(String code) {
        this.answerCode = code;
        try {
            DatabaseHelper databaseHelper = new DatabaseHelper(context);
            databaseHelper.saveStudentPhone(this.classCode, code);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public int getTotal() {
        return total;
    }

    public String getNote() {
        return this.note;
    }

    public String getGroupCode() {
        return groupCode;
    }

    public Course getLevel() {
        return level;
    }

    public String getFullName() {
        return fullName;
    }

    /**
     * Same folding as NameMatcher.normalize, but without trim. Under a Turkish default locale "i"
     * upper-cases to "İ", which is then folded to "I".
     */
    public String getNormalizedName(){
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

    /**
     * classCode must be numeric text; otherwise Integer.valueOf throws NumberFormatException.
     */
    public int getPoints() {
        return Integer.valueOf(classCode);
    }

    public String getResultCode() {
        return this.level.shortName;
    }

    @Override
    public String toString() {
        // Builds "<level display>-<class>-<name>", skipping the level part when level or its
        // fullName is null and the class part when classCode is "". classCode itself must not be
        // null.
        StringBuffer myBuffer = new StringBuffer("");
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
