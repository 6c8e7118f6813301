package com.zentalia.statisticslibrary.bean;

import java.util.List;

/**
 * Body of a record batch put to the statistics stream; field names are the wire names.
 */
public class UpEventBean {
    private String DeliveryStreamName;
    private List<RecordsBean> Records;

    public UpEventBean(String streamName) {
        this.DeliveryStreamName = streamName;
    }

    public void setRecords(List<RecordsBean> records) {
        this.Records = records;
    }

    public static class RecordsBean {
        /** Base64 of one record line. */
        private String Data;

        public void setData(String data) {
            this.Data = data;
        }
    }
}
