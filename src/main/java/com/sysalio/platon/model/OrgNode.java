/*
 * A node in a school, class and student tree. kind sets the node's level, parentCode links it to
 * its parent's code, and the selection, active and expanded flags are changed through setters.
 */
package com.sysalio.platon.model;

public class OrgNode {
    private String name;
    private String kind; // okul, sinif, ogrenci
    private int selection;
    private int index;
    private String code;
    private String label;
    private boolean active;
    private boolean expanded;
    private String parentCode;

    public OrgNode() {
    }

    /**
     * Argument order differs from field order: name comes third, and parentCode comes before code.
     */
    public OrgNode(int selection, int index, String name, String parentCode, String code, String label, String kind, boolean active, boolean expanded) {
        this.name = name;
        this.kind = kind;
        this.selection = selection;
        this.index = index;
        this.code = code;
        this.label = label;
        this.active = active;
        this.expanded = expanded;
        this.parentCode = parentCode;
    }

    public String getCode() {
        return code;
    }

    public void setSelection(int selection) {
        this.selection = selection;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getParentCode() {
        return parentCode;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public String getLabel() {
        return label;
    }

    public String getName() {
        return name;
    }

    public int getSelection() {
        return selection;
    }

    public int getIndex() {
        return index;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * The match on kind is exact and case-sensitive. The no-argument constructor leaves kind null,
     * and these checks then throw NullPointerException.
     */
    public boolean isSchool() {
        return kind.equals("okul");
    }

    public boolean isClass() {
        return kind.equals("sinif");
    }

    public boolean isStudent() {
        return kind.equals("ogrenci");
    }

}
