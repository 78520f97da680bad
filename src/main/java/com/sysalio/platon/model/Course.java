/*
 * Holds one course's identity and grade summary, and turns its long name into a short label for
 * lists. A course is built from a number with names, or from names alone with its totals at zero.
 * The name getters fall back to the short name whenever the full name is null. toString adds the
 * grade only when it is not zero.
 */
package com.sysalio.platon.model;

import java.io.Serializable;
import java.util.Locale;

public class Course implements Serializable {

	public Course(){
		
	}

	public Course(int number,String name,String courseShortName) {
		super();
		this.number = number;
		this.fullName = name;
		this.shortName = courseShortName;
	}

	/**
	 * Starts points, count and grade at zero, so toString shows only the label until a grade is
	 * set.
	 */
	public Course(String name,String shortName){
		this.points=0;
		this.count=0;
		this.grade=0;
		this.fullName = name;
		this.shortName = shortName;
	}
	public int number;
	public String fullName;
	public String shortName;
	public double points;
	public int count;
	public double grade;
	
	public int getNumber()
	{
		return number;
	}
	
	public void setWeight(float weight) {
		this.weight = weight;
	}

	private float weight;


	public String getName() {
		if(fullName == null)
			return shortName;
		return fullName;
	}
	

	// Builds a short label from the class part before ". " and the branch part between "/ " and " Şubesi"
	public String getDisplayName(){
		if(fullName == null)
			return shortName;
		// A slash at index 0 or 1 does not count, so such names are shown unchanged; with "10.
		// Sınıf / A Şubesi", the text before ". " is "10" and the text between "/ " and " Şubesi"
		// is "A", giving "10A".
		if(fullName.indexOf("/")>1){
			// "Kurs" is tested before "Dil", so a name holding both gets the "(Kurs) " form.
			if(fullName.contains("Kurs"))
				return "(Kurs) "+fullName.split("\\. ")[0].split("s ")[1]+fullName.split(" Şubesi")[0].split("/ ")[1];
			else if(fullName.contains("Dil"))
				return "(YDA) "+fullName.split("\\. ")[0]+fullName.split(" Şubesi")[0].split("/ ")[1];
			else
				return fullName.split("\\. ")[0]+fullName.split(" Şubesi")[0].split("/ ")[1];
		}else{
			return fullName;
		}
	}

	public String getShortName() {
		return shortName;
	}

	@Override
	public String toString() {
		// A grade of exactly zero means "no grade" here; the two decimals follow the device
		// locale's separator.
		if(grade != 0)
			return getDisplayName() + " ("+String.format(Locale.getDefault(), "%.2f", grade)+")";
		else
			return getDisplayName();
	}
}
