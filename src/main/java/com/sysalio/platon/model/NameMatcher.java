/*
 * Compares a person's name, held in nameWithInitial, with other spellings. normalize uppercases
 * it, folds Turkish letters to ASCII and stores the result in upperName. matchesFixed and
 * countOverlaps read upperName, so normalize or sameName must run first. indexOfInitial dots
 * single-letter initials, and matchesInitial checks the parts on either side of the initial.
 */
package com.sysalio.platon.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NameMatcher {
    public String tc;
    public boolean hasCompound;
    public String upperName;
    public List<Integer> positions;
    public int number;
    public String rawName;
    public String nameWithInitial;
    public String phone;
    public String school;
    public boolean hasMatch;
    public String branchCode;

    public String getRawName() {
        return rawName;
    }

    public boolean matchesInitial(String source) {
        int pos = this.indexOfInitial();
        if(pos==1){
            // The initial is first, as in "K. AHMET": source must contain the remainder after the
            // dot, trimmed to "AHMET".
            return source.contains(nameWithInitial.substring(2, nameWithInitial.length()).trim());
        }
        // For "AHMET K. YILMAZ", pos is 7, so source must contain "AHMET " and " YILMAZ". The
        // initial letter itself is not checked. A pos of 0 or -1 returns false.
        if(pos>1)
            return (source.contains(nameWithInitial.substring(0, pos-1)) && source.contains(nameWithInitial.substring(pos + 1, nameWithInitial.length())));
        return false;
    }

    public String getSchool() {
        return school;
    }

    public boolean sameName(String name) {
        return this.normalize().equals(name);
    }

    public String normalize() {
        // Under a Turkish default locale, i uppercases to İ, which the next line folds to I.
        // upperName keeps surrounding spaces; only the returned value is trimmed.
        upperName = this.nameWithInitial.toUpperCase(Locale.getDefault());
        upperName = upperName.replace("İ","I");
        upperName = upperName.replace("Ğ","G");
        upperName = upperName.replace("Ü","U");
        upperName = upperName.replace("Ö","O");
        upperName = upperName.replace("Ç","C");
        upperName = upperName.replace("Ş","S");
        return upperName.trim();
    }

    public boolean matchesFixed(String source) {
        // Changes upperName in place for later calls. A NAZ, GUL, NUR or CAN joined to a preceding
        // letter and followed by a space is split off: "AYSENUR YILMAZ" becomes "AYSE NUR YILMAZ".
        upperName = upperName.replace("SAIT","SAID");
        upperName = upperName.replace("MUHAMMET","MUHAMMED");
        upperName = upperName.replaceAll("(?<=\\S)NAZ ", " NAZ ");
        upperName = upperName.replaceAll("(?<=\\S)GUL ", " GUL ");
        upperName = upperName.replaceAll("(?<=\\S)NUR ", " NUR ");
        upperName = upperName.replaceAll("(?<=\\S)CAN ", " CAN ");
        return upperName.trim().equals(source);
    }

    public NameMatcher(int number, String rawName, String nameWithInitial, String phone, String school){
        this.number = number;
        this.rawName = rawName;
        this.nameWithInitial = nameWithInitial;
        this.phone =  phone;
        this.school = school;
        positions = new ArrayList<Integer>();
    }


    public NameMatcher(){}

    // Marks single-letter initials with a dot, then returns the first dot's position
    public int indexOfInitial() {
        // Runs only when there is no dot yet. The added leading space lets a first-word initial
        // match: "K AHMET" becomes "K. AHMET". A letter at the end has no trailing space, so it
        // stays undotted.
        if(!nameWithInitial.contains(".")){
            String []parts = nameWithInitial.split(" ");
            for(String item:parts){
                if(item.length()==1){
                    String newName = " "+item+" ";
                    String format = " "+item+". ";
                    nameWithInitial = (" "+nameWithInitial).replace(newName,format).substring(1);
                }
            }
        }
        return nameWithInitial.indexOf(".");
    }

    public int countOverlaps(String recordedName) {
        int result = 0;
        // Checks three-letter windows that start at 0 through length-4: "ALICAN" checks ALI, LIC
        // and ICA. Names shorter than four letters give 0.
        for(int j=1; j<upperName.length()-2; j++){            
            if(recordedName.contains(upperName.substring(j-1,j+2))){
                ++result;                
            }
        }
        return result;
    }
}
