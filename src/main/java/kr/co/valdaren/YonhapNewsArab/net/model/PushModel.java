/*
 * Gson target for the push-list reply: DATA holds one Data per notification, and each field is
 * filled from the JSON key of the same name.
 */
package kr.co.valdaren.YonhapNewsArab.net.model;

import java.util.List;

public class PushModel {
    List<Data> DATA;

    public List<Data> getDATA() {
        return DATA;
    }

    public static class Data {
        String TITLE;
        String BODY;
        String SECTION_NAME;
        String DATETIME;
        /**
         * An item without IMG or BODY leaves that field null.
         */
        String IMG;
        String CID;

        public String getTITLE() {
            return TITLE;
        }

        public String getBODY() {
            return BODY;
        }

        /**
         * BODY is the only field that can be changed after parsing.
         */
        public void setBODY(String BODY) {
            this.BODY = BODY;
        }

        public String getSECTION_NAME() {
            return SECTION_NAME;
        }

        public String getDATETIME() {
            return DATETIME;
        }

        public String getIMG() {
            return IMG;
        }

        public String getCID() {
            return CID;
        }
    }
}
