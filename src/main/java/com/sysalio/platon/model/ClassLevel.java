package com.sysalio.platon.model;

/**
 * The lesson an imported outcome list belongs to. number is the lesson's name (paketler.dersadi,
 * also the default package name) and name is its code (paketler.derskodu).
 */
public class ClassLevel {
    private String number;
    private String name;

    public ClassLevel(String number, String name){
        this.number = number;
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }
}
