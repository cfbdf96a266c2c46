/*
 * Holds one call row from either table. The readers build it from cursor columns in table order,
 * and AddCallLog reads it back through the getters to write both tables. The fields are public and
 * mutable. _count is meaningful only for summary rows, since detail rows are built with 0.
 */
package com.cyvivan.calling.RecentCallLogs;

public class RecentModel
{
    /**
     * The only constructor assigns each of these, so the initial strings are always replaced.
     */
    public String _id = "_id",
            _name = "name",
            _contact_number = "number",
            _contact_id = "contact_id",
            _contact_isChilli = "contact_ischilli",
            _sipid = "sipId",
            _calltype = "callType",
            _callmode = "callMode",
            _date_time = "dateTime",
            _duration = "";
    public int _count;

    /**
     * AddCallLog calls trim on this value, so a null here makes that call return -1.
     */
    String _callNetworkType;


    public String getCallNetworkType() {
        return _callNetworkType;
    }

    public RecentModel(String id,
                       String name,
                       String contact_number,
                       String contact_id,
                       String contact_isChilli,
                       String sipid,
                       String calltype,
                       String callmode,
                       String date_time,
                       String duration, int count, String callnetworktype)

    {
        this._id = id;
        this._name = name;
        this._contact_number = contact_number;
        this._contact_id = contact_id;
        this._callNetworkType = callnetworktype;
        this._contact_isChilli = contact_isChilli;
        this._sipid = sipid;
        this._calltype = calltype;
        this._callmode = callmode;
        this._date_time = date_time;
        this._duration = duration;
        this._count = count;
    }

    /**
     * Returns the uid column, read as text.
     */
    public String getid()
    {
        return this._id;
    }

    public String getname()
    {
        return this._name;
    }

    public String getcontact_number()
    {
        return this._contact_number;
    }

    public String getcontact_id()
    {
        return this._contact_id;
    }

    public String getisChilli()
    {
        return this._contact_isChilli;
    }

    public String getsipid()
    {
        return this._sipid;
    }

    public String getcalltype()
    {
        return this._calltype;
    }

    public String getcallmode()
    {
        return this._callmode;
    }

    public String getdate_time()
    {
        return this._date_time;
    }

    public String getduration()
    {
        return this._duration;
    }

    public int getcount() { return this._count; }
}
