/*
 * Gson target for the app config JSON: fields are filled from keys of the same names, such as
 * STATIC_MENU_URL_INFO, PUSH_LIST and URS, and absent keys stay null.
 */
package kr.co.valdaren.YonhapNewsArab.net.model;

public class MobileAppConfigModel {
    StaticMenuUrlInfo STATIC_MENU_URL_INFO;

    public StaticMenuUrlInfo getSTATIC_MENU_URL_INFO() {
        return STATIC_MENU_URL_INFO;
    }

    public static class StaticMenuUrlInfo {
        String PUSH_LIST;
        String URS;

        public String getPUSH_LIST() {
            return PUSH_LIST;
        }

        public String getURS() {
            return URS;
        }
    }
}
