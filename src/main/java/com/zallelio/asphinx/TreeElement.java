package com.zallelio.asphinx;

/**
 * One department node of PersonnelMAGActivity's tree: its id, the title and text of its row, whether it
 * has a parent and children, the parent's id, its level (0 at the top) and whether it is expanded.
 */
public class TreeElement {
    private String id;
    private String itemTitleString;
    private String itemTextString;
    private boolean mhasParent;
    private boolean mhasChild;
    private String parent;
    private int level;
    private boolean expanded;

    public TreeElement(String id, String itemTitleString, String itemTextString, boolean mhasParent,
                       boolean mhasChild, String parent, int level, boolean expanded) {
        this.id = id;
        this.itemTitleString = itemTitleString;
        this.itemTextString = itemTextString;
        this.mhasParent = mhasParent;
        this.mhasChild = mhasChild;
        this.parent = parent;
        this.level = level;
        this.expanded = expanded;
    }
    public String getId() {
        return id;
    }
    public String getItemTitleString() {
        return itemTitleString;
    }
    public String getItemTextString() {
        return itemTextString;
    }
    public boolean isMhasChild() {
        return mhasChild;
    }
    public String getParent() {
        return parent;
    }
    public int getLevel() {
        return level;
    }
    public void setLevel(int level) {
        this.level = level;
    }
    public boolean isExpanded() {
        return expanded;
    }
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
