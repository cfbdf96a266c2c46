/*
 * Holds one message record as a mutable bean that is made through the nested MessageBuilder. A
 * caller starts a builder with the MessageType, chains calls that each store one value and return
 * the same builder, then calls build, whose private constructor copies every builder field into a
 * new Message. Each field also has a plain setter, so a built message can still be changed. Fields
 * the builder never sets keep Java defaults (null, 0, false), except the title text and receipt
 * id, which start as empty strings.
 */
package com.cyvivan.calling.database;

import java.util.Date;

public class Message {
    private String toNumber;
    private String userNumber;
    private int id;
    /**
     * Holds the same Date object the builder was given, not a copy, so changing that object later
     * changes this message's date.
     */
    private Date date;
    private String text;
    /**
     * Fixed by the builder's constructor, but setType can replace it afterwards.
     */
    private MessageType type;
    private String path;
    private String imagepath;
    private String tag;
    private String audiopath;
    private String mappath;
    private String cntId;
    /**
     * These int codes are stored as given, with no range check, and are 0 when the builder call is
     * skipped.
     */
    private int delivaryStatus;
    private int readStatus;
    private int mode;
    private int readStatus_send;
    private boolean hideStatus;
    private String tittle_text;
    private String receipt_id;

    /**
     * Private, so build is the only way to make a Message; it copies all 19 builder fields,
     * mapping titletext to tittle_text.
     */
    private Message(MessageBuilder builder) {
        this.toNumber = builder.toNumber;
        this.userNumber = builder.userNumber;
        this.id = builder.id;
        this.date = builder.date;
        this.text = builder.text;
        this.type = builder.type;
        this.path = builder.path;
        this.imagepath = builder.imagepath;
        this.tag = builder.tag;
        this.audiopath = builder.audiopath;
        this.mappath = builder.mappath;
        this.delivaryStatus = builder.delivaryStatus;
        this.readStatus = builder.readStatus;
        this.mode = builder.mode;
        this.hideStatus = builder.hideStatus;
        this.cntId = builder.cntId;
        this.tittle_text = builder.titletext;
        this.receipt_id = builder.receipt_id;
        this.readStatus_send=builder.readStatus_send;
    }

    public String getToNumber() {
        return toNumber;
    }

    public void setToNumber(String toNumber) {
        this.toNumber = toNumber;
    }

    public String getuserNumber() {
        return userNumber;
    }

    public void setuserNumber(String userNumber) {
        this.userNumber = userNumber;
    }

    public String getCntId() {
        return cntId;
    }

    public void setCntId(String cntId) {
        this.cntId = cntId;
    }

    public String getReceipt_id() {
        return receipt_id;
    }

    public void setReceipt_id(String receipt_id) {
        this.receipt_id = receipt_id;
    }


    public boolean getHideStatus() {
        return hideStatus;
    }

    public void setHideStatus(boolean hideStatus) {
        this.hideStatus = hideStatus;
    }

    public int getDelivaryStatus() {
        return delivaryStatus;
    }

    public void setDelivaryStatus(int delivaryStatus) {
        this.delivaryStatus = delivaryStatus;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }

    public String getAudioPath() {
        return audiopath;
    }

    public void setAudioPath(String audiopath) {
        this.audiopath = audiopath;
    }

    public String getMapPath() {
        return mappath;
    }

    public void setMapPath(String mappath) {
        this.mappath = mappath;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getImagePath() {
        return imagepath;
    }
    public void setImagePath(String path) {
        this.imagepath = path;
    }

    public String getTag() {
        return tag;
    }
    /**
     * Reads and writes tittle_text, the field the builder's tittltext fills.
     */
    public void setTitle(String title) {
        this.tittle_text = title;
    }
    public String getTitle() {
        return tittle_text;
    }

    /**
     * Despite its parameter name, this sets tag, not path.
     */
    public void setTag(String path) {
        this.tag = path;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public MessageType getType() {
        return type;
    }

    public void setType(MessageType type) {
        this.type = type;
    }

    /**
     * Static nested, so it is made without any Message. Example: new
     * MessageBuilder(MessageType.MESSAGE_TYPE_SENT).toNumber(n).text("hi").build() yields a
     * message with id 0, mode 0, hideStatus false, a null path and an empty title.
     */
    public static class MessageBuilder {

        /**
         * The one value the builder requires; final, so it is set only through the constructor,
         * which accepts null as well.
         */
        private final MessageType type;
        private String toNumber;
        private String userNumber;
        private int id;
        private String text;
        private String path;
        private String imagepath;
        private String tag;
        private String audiopath;
        private String mappath;
        private String cntId;
        private Date date;
        private int delivaryStatus;
        private int readStatus;
        private int mode;
        private int readStatus_send;
        private boolean hideStatus;
        /**
         * These two start as empty strings, while every other String field starts as null.
         */
        private String titletext="";
        private String receipt_id="";

        public MessageBuilder(MessageType type) {
            this.type = type;
        }

        public MessageBuilder userNumber(String userNumber) {
            this.userNumber = userNumber;
            return this;
        }

        public MessageBuilder toNumber(String toNumber) {
            this.toNumber = toNumber;
            return this;
        }

        public MessageBuilder id(int id) {
            this.id = id;
            return this;
        }

        public MessageBuilder date(Date date) {
            this.date = date;
            return this;
        }

        public MessageBuilder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public MessageBuilder path(String path) {
            this.path = path;
            return this;
        }

        public MessageBuilder imagepath(String imagepath) {
            this.imagepath = imagepath;
            return this;
        }

        public MessageBuilder audiopath(String audiopath) {
            this.audiopath = audiopath;
            return this;
        }

        public MessageBuilder mappath(String mappath) {
            this.mappath = mappath;
            return this;
        }


        public MessageBuilder text(String text) {
            this.text = text;
            return this;
        }

        public MessageBuilder delivaryStatus(int delivaryStatus) {
            this.delivaryStatus = delivaryStatus;
            return this;
        }

        public MessageBuilder readStatus(int readStatus) {
            this.readStatus = readStatus;
            return this;
        }

        public MessageBuilder hideStatus(boolean hideStatus) {
            this.hideStatus = hideStatus;
            return this;
        }

        /**
         * Stores into cntId, which Message exposes as getCntId.
         */
        public MessageBuilder chtId(String cntId) {
            this.cntId = cntId;
            return this;
        }

        /**
         * Stores into receipt_id; passing null replaces the empty default.
         */
        public MessageBuilder receiptId(String veipt) {
            this.receipt_id = veipt;
            return this;
        }

        public MessageBuilder tittltext(String tittltext) {
            this.titletext = tittltext;
            return this;
        }

        public MessageBuilder mode(int mode) {
            this.mode = mode;
            return this;
        }

        /**
         * Each call makes a new Message from the builder's current values, so one builder can
         * produce several; later builder calls do not alter messages already built, though a
         * shared Date object stays shared.
         */
        public Message build() {
            return new Message(this);
        }

        /**
         * Sets readStatus_send; chained calls may come in any order as long as they precede build.
         */
        public MessageBuilder readstatussend(int readStatusSend) {
            this.readStatus_send=readStatusSend;
            return this;
        }
    }

    /**
     * Belongs to Message, not the builder, and changes the value readstatussend supplied at build
     * time.
     */
    public void setReadStatusSend(int readStatus_send) {
        this.readStatus_send = readStatus_send;
    }
    public int getReadStatusSend() {
        return readStatus_send;
    }
}
