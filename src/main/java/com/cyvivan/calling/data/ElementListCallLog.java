package com.cyvivan.calling.data;

/**
 * One row of the call log list: a section header, or a call entry. mNextSection marks the entry
 * that is followed by a new section.
 */
public class ElementListCallLog {
    private String name;
    private boolean section;
    private boolean mNextSection;

    public ElementListCallLog(String name, boolean section, boolean nextSection) {
        this.name = name;
        this.section = section;
        this.mNextSection = nextSection;
    }

    public String getName() {
        return name;
    }

    public boolean isSection() {
        return section;
    }

    public boolean ismNextSection() {
        return mNextSection;
    }
}
