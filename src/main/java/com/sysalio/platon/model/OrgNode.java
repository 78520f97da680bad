package com.sysalio.platon.model;

/**
 * Node of an organization tree, linked to its parent through parentCode. The kind field decides
 * which of isSchool, isClass and isStudent is true.
 */
public class OrgNode {
    private String name;
    private String kind; // okul, sinif, ogrenci
    private int order;
    private int count;
    private String code;
    private String label;
    private boolean active;
    private boolean flagged;
    private String parentCode;

    public OrgNode() {
    }

    public OrgNode(int order, int count, String name, String parentCode, String code, String label, String kind, boolean active, boolean flagged) {
        this.name = name;
        this.kind = kind;
        this.order = order;
        this.count = count;
        this.code = code;
        this.label = label;
        this.active = active;
        this.flagged = flagged;
        this.parentCode = parentCode;
    }

    public String getCode() {
        return code;
    }

    public void setOrder(int order) {
        this.order = order;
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

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public String getLabel() {
        return label;
    }

    public String getName() {
        return name;
    }

    public int getOrder() {
        return order;
    }

    public int getCount() {
        return count;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isFlagged() {
        return flagged;
    }

    /**
     * kind is compared exactly and case-sensitively. A node built with the no-argument constructor
     * has a null kind, so all three checks throw NullPointerException.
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
