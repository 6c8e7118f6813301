/*
 * Holds the nested api.data object of the answer to registering this installation. Only getters
 * exist, so the fields are filled by reflection; ToolUtils reads this shape back from stored JSON
 * with Gson. DataBean carries the endpoint, stream name, service, region and target value, plus
 * the id, cert and token strings, that an event upload needs.
 */
package com.zentalia.statisticslibrary.bean;

/**
 * Answer to the registration of this installation: the stream and credentials events go to.
 */
public class DeviceBackData {
    private ApiBean api;

    public ApiBean getApi() {
        return api;
    }

    public static class ApiBean {
        private DataBean data;

        public DataBean getData() {
            return data;
        }

        /**
         * Has an implicit no-argument constructor, so Gson runs these initialisers. Keys missing
         * from the JSON then stay "" rather than null, but an explicit JSON null still sets null.
         */
        public static class DataBean {
            private String endpoint = "";
            /**
             * content_type and amz_target keep their snake-case names because reflective JSON
             * mapping matches keys to field names exactly.
             */
            private String content_type = "";
            private String id = "";
            private String cert = "";
            private String token = "";
            private String streamname = "";
            private String service = "";
            private String region = "";
            private String amz_target = "";

            public String getEndpoint() {
                return endpoint;
            }

            public String getContent_type() {
                return content_type;
            }

            public String getId() {
                return id;
            }

            public String getCert() {
                return cert;
            }

            public String getToken() {
                return token;
            }

            public String getStreamname() {
                return streamname;
            }

            public String getService() {
                return service;
            }

            public String getRegion() {
                return region;
            }

            public String getAmz_target() {
                return amz_target;
            }
        }
    }
}
