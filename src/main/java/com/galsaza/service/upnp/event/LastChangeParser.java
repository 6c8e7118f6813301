/*
 * Pulls name/value pairs out of the LastChange state variable of UPnP GENA events with regular
 * expressions instead of an XML parser. getLastChange fetches the value and puts a line break
 * between adjacent self-closing elements, so each line holds one element. Each parse method then
 * matches its own element names and fills a new map keyed by element name. All three return null
 * when the event is null or has no LastChange. parseRenderingControl also returns null if any
 * entry throws while being parsed, and parsePlayList merges in the online and userinfo pairs.
 */
package com.galsaza.service.upnp.event;

import com.galsaza.action.log.core.DebugLog;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.teleal.cling.model.state.StateVariableValue;
import org.teleal.cling.model.gena.GENASubscription;

/**
 * 解析事件中lastChange的xml文档
 */
public class LastChangeParser {

    /**
     * 解析AVTransport的lastChange
     */
    public static Map<String, String> parseAvTransport(GENASubscription event) {
        String lastChange = getLastChange(event);
        if (lastChange == null) return null;
        DebugLog.logWarn("pattern", "lastChange=>" + lastChange);
        // Only the listed element names are captured, and others are ignored; because "." stops at
        // line ends, the greedy value group ends at the last quote before "/>" on its own line.
        Pattern ptinstance = Pattern.compile("\\s*<(CurrentTrackDuration|NumberOfTracks|CurrentTrackMetaData|CurrentTrackURI|NextAVTransportURI|NextAVTransportURIMetaData|PlaybackStorageMedium|TransportState|A_ARG_TYPE_SeekTarget|PlayMedium|TrackSource)\\s+val=\"(.*)\"/>");
        Matcher m = ptinstance.matcher(lastChange);
        Map<String, String> map = new HashMap<String, String>();
        // A name that appears more than once keeps its last value.
        while (m.find()) {
            DebugLog.logWarn("pattern", "val$1=" + m.group(1) + ";val$2=" + m.group(2));
            map.put(m.group(1), m.group(2));
        }
        return map;
    }

    /**
     * 解析RenderingControl的lastChange，解析出错时返回null
     */
    public static Map<String, String> parseRenderingControl(GENASubscription event) {
        String lastChange = getLastChange(event);
        if (lastChange == null) return null;
        // Group 2 optionally matches either channel="Master" or an action attribute before val,
        // group 3 is the action text, and group 4 is the value. Example: <Volume channel="Master"
        // val="35"/> gives label Volume, value 35 and a null group 3.
        String ptString = "<(Mute|Channel|Equaluzer|Volume|PresetNameList|Slave|network|SlaveMask|TimeStamp|DeviceName|GroupName)\\s+(channel=\"Master\"\\s+|action=\"(.*)\"\\s+)?val=\"(.*)\"/>";
        Pattern ptinstance = Pattern.compile(ptString);
        Matcher m = ptinstance.matcher(lastChange);
        Map<String, String> map = new HashMap<String, String>();
        try {
            while (m.find()) {
                String label = m.group(1);
                String value = m.group(4);
                if (label.equals("Mute")) {
                    map.put(label, value);
                } else if (label.equals("Channel")) {
                    map.put(label, value);
                } else if (label.equals("Volume")) {
                    map.put(label, value);
                } else if (label.equals("Equaluzer")) {
                    map.put(label, value);
                } else if (label.equals("PresetNameList")) {
                    map.put(label, value);
                } else if (label.equals("Slave")) {
                    // Slave entries must carry an action attribute; without one, action is null
                    // and the catch below turns the whole result into null.
                    String action = m.group(3);
                    if (action.equals("rm")) {
                        map.put("slave_rm", value);
                    } else if (action.equals("add")) {
                        map.put("slave_add", value);
                    } else if (action.equals("volumechange")) {
                        //"4cea5607-af0d-40b1-8581-cc30cfd5b86d", SlaveVolume="43", TimeStamp="13"
                        value = value.replace(" ", "");
                        int iStart = 0;
                        int iEnd = 0;
                        // Example after removing spaces: "abc",SlaveVolume="43",TimeStamp="13"
                        // starts with a quote, so iStart is 1, iEnd is 4 and slaveUUID becomes
                        // abc.
                        if (value.startsWith("\"")) {
                            iEnd = value.indexOf("\"", 1);
                            iStart = 1;
                        } else {
                            iEnd = value.indexOf("\"", 0);
                        }
                        String slaveUUID = value.substring(iStart, iEnd);

                        // Takes the text between the first pair of quotes after the SlaveVolume
                        // key; for the example this is 43.
                        int istartSlaveVolume = value.indexOf("\"", value.indexOf("SlaveVolume")) + 1;
                        int iendSlaveVolume = value.indexOf("\"", istartSlaveVolume);
                        String strSlaveVolume = value.substring(istartSlaveVolume, iendSlaveVolume);

                        int istartTimeStamp = value.indexOf("\"", value.indexOf("TimeStamp")) + 1;
                        int iendTimeStamp = value.indexOf("\"", istartTimeStamp);

                        // When no closing quote follows, the timestamp is the rest of the string.
                        String strTimeStamp = iendTimeStamp == -1 ? value.substring(istartTimeStamp) : value.substring(istartTimeStamp, iendTimeStamp);

                        // For the example, the map gets slaveUUID=abc, volumechange=43 and
                        // volumechangeTimeStamp=13.
                        map.put("slaveUUID", slaveUUID);
                        map.put(action, strSlaveVolume);
                        map.put(action + "TimeStamp", strTimeStamp);
                    } else if (action.equals("channelchange")) {
                        //"4cea5607-af0d-40b1-8581-cc30cfd5b86d", SlaveChannel="FL", TimeStamp="13"
                        value = value.replace(" ", "");
                        int iStart = 0;
                        int iEnd = 0;
                        if (value.startsWith("\"")) {
                            iEnd = value.indexOf("\"", 1);
                            iStart = 1;
                        } else {
                            iEnd = value.indexOf("\"", 0);
                        }
                        // Same UUID extraction as the volumechange branch, with SlaveChannel read
                        // in place of SlaveVolume.
                        String slaveUUID = value.substring(iStart, iEnd);

                        int istartSlaveChannel = value.indexOf("\"", value.indexOf("SlaveChannel")) + 1;
                        int iendSlaveChannel = value.indexOf("\"", istartSlaveChannel);
                        String strSlaveChannel = value.substring(istartSlaveChannel, iendSlaveChannel);

                        int istartTimeStamp = value.indexOf("\"", value.indexOf("TimeStamp")) + 1;
                        int iendTimeStamp = value.indexOf("\"", istartTimeStamp);

                        String strTimeStamp = iendTimeStamp == -1 ? value.substring(istartTimeStamp) : value.substring(istartTimeStamp, iendTimeStamp);

                        map.put("slaveUUID", slaveUUID);
                        map.put(action, strSlaveChannel);
                        map.put(action + "TimeStamp", strTimeStamp);
                    }
                    // The value is also stored under "Slave"; it is space-stripped only for the
                    // two change actions, while rm and add keep it raw.
                    map.put(label, value);
                } else if (label.equals("network")) {
                    // The network action is read but nothing is stored; the entry still reaches
                    // the log line below.
                    String action = m.group(3);
                    // 网络连接状态不写入map
                    if (action.equals("disconnect")) {
                    } else if (action.equals("connect")) {
                    }
                } else if (label.equals("SlaveMask")) {
                    map.put("SlaveMask", value);
                } else if (label.equals("TimeStamp")) {
                    map.put("TimeStamp", value);
                } else if (label.equals("DeviceName")) {
                    map.put("DeviceName", value);
                } else if (label.equals("GroupName")) {
                    map.put("GroupName", value);
                }
                DebugLog.logWarn("pattern", "parse ok:label=" + label + "==>value=" + value);
            }
            // Reached only when every match parsed without throwing.
            return map;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 解析播放列表的lastChange
     */
    public static Map<String, String> parsePlayList(GENASubscription event) {
        String lastChange = getLastChange(event);
        if (lastChange == null) return null;
        // Both LoopMpde and LoopMode are accepted, and each is stored under the name as it
        // appeared.
        String ptString = "\\s*<(CurretPlayListName|LoopMpde|LoopMode|CurrentIndex)\\s+val=\"(.*)\"/>";
        Pattern ptinstance = Pattern.compile(ptString);
        Matcher m = ptinstance.matcher(lastChange);
        Map<String, String> map = new HashMap<String, String>();
        while (m.find()) {
            map.put(m.group(1), m.group(2));
        }
        //userinfo online
        map.putAll(parseOnlineInfo(lastChange));
        return map;
    }

    /**
     * Scans the same LastChange text, so these pairs are found whatever service sent the event.
     */
    private static Map<String, String> parseOnlineInfo(String lastChange) {
        String ptString = "\\s*<(online|userinfo)\\s+val=\"(.*)\"/>";
        Pattern ptinstance = Pattern.compile(ptString);
        Matcher m = ptinstance.matcher(lastChange);
        Map<String, String> map = new HashMap<String, String>();
        while (m.find()) {
            map.put(m.group(1), m.group(2));
        }
        return map;
    }

    private static String getLastChange(GENASubscription event) {
        if (event == null) return null;
        Map<String, StateVariableValue> eventMap = event.getCurrentValues();
        // "/><" holds no regex metacharacters, so replaceAll inserts the break at each literal
        // occurrence.
        if (eventMap.containsKey("LastChange")) {
            return eventMap.get("LastChange").getValue().toString().replaceAll("/><", "/>\r\n<");
        }
        return null;
    }
}
