package com.zentalia.amazonmusic_library.bean;

import java.util.List;

/** One error report of the music service: texts and the buttons it offers. */
public class ErrorReportData {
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
