package com.sysalio.platon.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One student row with public fields. Only the six-argument constructor creates the positions
 * list; the no-argument constructor leaves it null.
 */
public class StudentRow implements Serializable {
    public int number;
    public String firstName;
    public String lastName;
    public String classCode;
    public String seatCode;
    public String school;
    public List<Integer> positions;
    public String summary;
    public boolean present;
    public boolean valid;

    public StudentRow(int number, String name, String surname, String classCode, String seatCode, String school){
        this.number = number;
        this.firstName = surname;
        this.lastName = name;
        this.classCode = classCode;
        this.seatCode = seatCode;
        this.school = school;
        positions = new ArrayList<Integer>();
    }

    public StudentRow(){}
}
