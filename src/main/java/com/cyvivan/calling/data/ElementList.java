package com.cyvivan.calling.data;

/**
 * One row of the contact list: either a section header (its name is the section letter) or a
 * contact.
 */
public class ElementList {
    private String name;
    private boolean section;

    public ElementList(String name, boolean section) {
        this.name = name;
        this.section = section;
    }

    public String getName() {
        return name;
    }

    public boolean isSection() {
        return section;
    }
}
