package com.cyvivan.calling.common.api;

/**
 * Event posted on the EventBus by the contact screens. One instance carries one kind of event:
 * a search in the all-contacts list, a search in the app-contacts list, or a clicked contact.
 */
public class EventBusHandler {
    private String contactSearchString;
    private boolean contactSearch;
    private String delightContactSearchString;
    private boolean delightContactSearch;
    private String clickedContact;

    public void setContactSearchString(String searchString) {
        this.contactSearchString = searchString;
        this.contactSearch = true;
    }

    public String getContactSearchString() {
        return contactSearchString;
    }

    /**
     * True only once setContactSearchString was called on this event.
     */
    public boolean isContactSearch() {
        return contactSearch;
    }

    public void setDelightContactSearchString(String searchString) {
        this.delightContactSearchString = searchString;
        this.delightContactSearch = true;
    }

    public String getDelightContactSearchString() {
        return delightContactSearchString;
    }

    /**
     * True only once setDelightContactSearchString was called on this event.
     */
    public boolean isDelightContactSearch() {
        return delightContactSearch;
    }

    /**
     * Marks this event as a click on the contact with the given id or name. The search flags stay
     * false, so the search subscribers ignore it.
     */
    public void OnContactClicked(String contact) {
        this.clickedContact = contact;
    }

    public String getClickedContact() {
        return clickedContact;
    }
}
