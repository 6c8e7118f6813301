/*
 * Nested holders mirror the JSON shape, so one parse yields the whole report tree; every class has
 * getters only.
 */
package com.zentalia.amazonmusic_library.bean;

import java.util.List;

/**
 * 409 answer of the music service that asks for a subscription: the report sits under _obj0,
 * upsell_banner or error_report of generalErrorReports.
 */
public class PrimeNeedBuyInfo {
    private GeneralErrorReportsBean generalErrorReports;

    public GeneralErrorReportsBean getGeneralErrorReports() { return generalErrorReports; }

    public static class GeneralErrorReportsBean {
        /**
         * All three keys share Obj0Bean, so whichever one is present is read the same way; a
         * missing key leaves its field null, so callers test each in turn.
         */
        private Obj0Bean _obj0;
        private Obj0Bean upsell_banner;
        private Obj0Bean error_report;

        public Obj0Bean get_obj0() { return _obj0; }
        public Obj0Bean getUpsell_banner() { return upsell_banner; }
        public Obj0Bean getError_report() { return error_report; }

        public static class Obj0Bean {
            private String brief;
            private String explanation;
            /**
             * Each option pairs a button label with the uri it leads to; the list is null when the
             * report has none.
             */
            private List<OptionsBean> options;

            public String getBrief() { return brief; }
            public String getExplanation() { return explanation; }
            public List<OptionsBean> getOptions() { return options; }

            public static class OptionsBean {
                private String label;
                private String uri;

                public String getLabel() { return label; }
                public String getUri() { return uri; }
            }
        }
    }
}
