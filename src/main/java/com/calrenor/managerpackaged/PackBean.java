/*
 * Holds the config answer: a numeric code and a nested data object whose string fields choose the
 * screen and carry the links that PackActivity reads as Intent extras. The snake_case field names
 * mirror the keys of the data object, as the test data shows.
 */
package com.calrenor.managerpackaged;

/**
 * 配置接口的返回: {"code":200,"data":{...}}
 */
public class PackBean {
    /**
     * 200 marks a known app; the config server answers 404, with no data, for an unknown or
     * missing appid.
     */
    private int code;
    /**
     * Null when the answer has no data object, as in a 404 answer.
     */
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * In the tests "1" leads to MainActivity and another numeric value to PackActivity, while
         * "abc" is treated as a failed answer.
         */
        private String state;
        private String url;
        private String url1;
        private String share;
        private String content;
        private String discount_url;
        private String handsel_url;
        private String safety_url;
        private String download_url;
        /**
         * Kept as a string; PackActivity acts only on "1".
         */
        private String goweb;
        /**
         * Compared as a string with the build's version name.
         */
        private String version;

        public String getState() {
            return state;
        }

        public String getUrl() {
            return url;
        }

        public String getUrl1() {
            return url1;
        }

        public String getShare() {
            return share;
        }

        public String getContent() {
            return content;
        }

        public String getDiscountUrl() {
            return discount_url;
        }

        public String getHandselUrl() {
            return handsel_url;
        }

        public String getSafetyUrl() {
            return safety_url;
        }

        public String getDownloadUrl() {
            return download_url;
        }

        public String getGoweb() {
            return goweb;
        }

        public String getVersion() {
            return version;
        }
    }
}
