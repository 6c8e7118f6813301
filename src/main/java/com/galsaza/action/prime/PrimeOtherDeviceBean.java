/*
 * Mirrors the otherDevice event as nested plain fields. The report sits two levels deep, both
 * levels named generalErrorReports, so a reader walks
 * getResult().getGeneralErrorReports().getGeneralErrorReports() and then takes brief, explanation
 * or the option list.
 */
package com.galsaza.action.prime;

import java.util.List;

/**
 * Speaker event "otherDevice": the account plays elsewhere. requestURL plus the first option's uri
 * takes the playback back.
 */
public class PrimeOtherDeviceBean {
    private String eventType;
    /**
     * Kept at the event's top level beside result, not inside the report, so it is read straight
     * from the bean.
     */
    private String requestURL;
    private ResultBean result;

    public String getRequestURL() { return requestURL; }
    public ResultBean getResult() { return result; }

    public static class ResultBean {
        private GeneralErrorReportsBeanX generalErrorReports;

        public GeneralErrorReportsBeanX getGeneralErrorReports() { return generalErrorReports; }

        /**
         * This outer wrapper holds nothing but the inner report of the same name, so both levels
         * must be walked, and either may be null.
         */
        public static class GeneralErrorReportsBeanX {
            private GeneralErrorReportsBean generalErrorReports;

            public GeneralErrorReportsBean getGeneralErrorReports() { return generalErrorReports; }

            public static class GeneralErrorReportsBean {
                private String brief;
                private String explanation;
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
}
