/*
 * Holds one download-status reply from a device, built from JSON text by parse. FirmwareUpdater's
 * poller reads its status code, count and dcount to decide when polling ends.
 */
package com.galsaza.action.firmware;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateStatus {
    /**
     * Download state reported by the device as JSON; fields missing from the
     * response keep their defaults.
     */
    public int status;
    /**
     * FirmwareUpdater compares count with dcount across successive replies to detect that the
     * download has completed.
     */
    public int count;
    public int dcount;
    /**
     * These sizes come from the JSON keys tsize, dsize and csize, and writtenSize comes from
     * wsize, so the keys differ from the field names.
     */
    public int totalSize;
    public int downloadedSize;
    public int checkedSize;
    public int progress;
    public String name;
    public String version;
    public String newVersion;
    public int writtenSize;

    /**
     * Reads each known key only if it is present, so a missing key leaves 0 or null. A present key
     * whose value getInt can't turn into a number throws, and the whole call then returns null
     * rather than a partial object.
     */
    public static UpdateStatus parse(String text) {
        UpdateStatus status = new UpdateStatus();

        try {
            JSONObject jsonObject = new JSONObject(text);

            if (jsonObject.has("status")) {
                status.status = jsonObject.getInt("status");
            }
            if (jsonObject.has("count")) {
                status.count = jsonObject.getInt("count");
            }
            if (jsonObject.has("dcount")) {
                status.dcount = jsonObject.getInt("dcount");
            }
            if (jsonObject.has("tsize")) {
                status.totalSize = jsonObject.getInt("tsize");
            }
            if (jsonObject.has("dsize")) {
                status.downloadedSize = jsonObject.getInt("dsize");
            }
            if (jsonObject.has("csize")) {
                status.checkedSize = jsonObject.getInt("csize");
            }
            if (jsonObject.has("progress")) {
                status.progress = jsonObject.getInt("progress");
            }
            if (jsonObject.has("name")) {
                status.name = jsonObject.getString("name");
            }
            if (jsonObject.has("ver")) {
                status.version = jsonObject.getString("ver");
            }
            if (jsonObject.has("new_ver")) {
                status.newVersion = jsonObject.getString("new_ver");
            }
            if (jsonObject.has("wsize")) {
                status.writtenSize = jsonObject.getInt("wsize");
            }

            return status;
        } catch (JSONException e) {
            e.printStackTrace();
            // Null is the only failure signal, so callers must check for it before reading any
            // field.
            return null;
        }
    }
}
