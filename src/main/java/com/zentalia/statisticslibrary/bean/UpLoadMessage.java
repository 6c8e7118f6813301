package com.zentalia.statisticslibrary.bean;

/**
 * Upload configuration of the statistics server: where to register this installation.
 */
public class UpLoadMessage {
    private ApiBean api;

    public ApiBean getApi() {
        return api;
    }

    public static class ApiBean {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
