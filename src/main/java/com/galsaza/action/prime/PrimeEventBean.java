/*
 * Mirrors the BuyAccount event as nested plain fields, read through
 * getResult().getError_report_0().getOptions(). Only the path down to the option list has getters,
 * so brief, explanation and eventType have no accessor here.
 */
package com.galsaza.action.prime;

import java.util.List;

/**
 * Speaker event "BuyAccount": the service's error report whose first option is the offer page.
 */
public class PrimeEventBean {
    private String eventType;
    private ResultBean result;

    public ResultBean getResult() { return result; }

    public static class ResultBean {
        private ErrorReport0Bean error_report_0;

        public ErrorReport0Bean getError_report_0() { return error_report_0; }

        public static class ErrorReport0Bean {
            private String brief;
            private String explanation;
            /**
             * Any level of the chain may be null when the event lacks that part, so a reader
             * checks each level before taking the first option.
             */
            private List<OptionsBean> options;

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
