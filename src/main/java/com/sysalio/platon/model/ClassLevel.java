package com.sysalio.platon.model;

/**
 * The lesson an imported outcome list belongs to: its name (paketler.dersadi, also the default
 * package name) and its code (paketler.derskodu).
 */
public class ClassLevel {
    private String lessonName;
    private String lessonCode;

    public ClassLevel(String lessonName, String lessonCode){
        this.lessonName = lessonName;
        this.lessonCode = lessonCode;
    }

    public String getLessonName() {
        return lessonName;
    }

    public String getLessonCode() {
        return lessonCode;
    }
}
