/*
 * A serializable roster row holding identity, class and branch fields, a summary, two flags and a
 * list of positions.
 */
package com.sysalio.platon.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StudentRow implements Serializable {
    public int number;
    public String schoolNo;
    public String name;
    public String classCode;
    public String branchName;
    public String tc;
    public List<Integer> positions;
    public String summary;
    public boolean present;
    public boolean conflict;

    public StudentRow(int number, String name, String schoolNo, String classCode, String branchName, String tc){
        this.number = number;
        this.schoolNo = schoolNo;
        this.name = name;
        this.classCode = classCode;
        this.branchName = branchName;
        this.tc = tc;
        // The list starts empty here, while the no-argument constructor leaves positions null.
        positions = new ArrayList<Integer>();
    }

    public StudentRow(){}
}
