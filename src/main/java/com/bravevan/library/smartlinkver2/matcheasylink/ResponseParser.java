/*
 * Parses a CRLF-separated text reply into a map, or returns null when the reply is not usable. A
 * usable reply needs an EASYLINK line with value 1 and a LOCATION line whose URL yields the host
 * stored as IP. MES and UUID are added when their lines are present. Whether the map is returned
 * then depends on the shared SmartLinkManager.productType.
 */
package com.bravevan.library.smartlinkver2.matcheasylink;

import com.bravevan.library.smartlinkver2.SmartLinkManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class ResponseParser {
    public synchronized static Map<String,Object> parse(String content){
        String[] list = content.split("\r\n");

        Map<String, Object> result = new HashMap<String, Object>();
        boolean isMatch = false;
        for(String item: list) {
            if (item.startsWith("EASYLINK:")) {
                // Skips the label and one more character, so "EASYLINK: 1" gives "1".
                String val= item.substring("EASYLINK:".length()+1);

                if (val.trim().equals("1")) {
                    result.put("EASYLINK","1");
                    isMatch = true;
                    break;
                }
            }
        }

        if (!isMatch) return null;


        try {

            for(String item: list) {
                if (item.startsWith("LOCATION")) {
                    String locate= item.substring("LOCATION:".length()+1);

                    URL deviceUrl = new URL(locate);
                    String ip = deviceUrl.getHost();

                    result.put("IP",ip);

                } else if (item.startsWith("MES")) {
                    String mes= item.substring("MES:".length()+1);

                    result.put("MES",mes);

                } else if (item.startsWith("USN")) {
                    String usn = item.substring("USN:".length()+1);
                    // For example, "USN: uuid:abc::urn:x" keeps "uuid:abc" and then drops
                    // everything through the first colon, leaving "abc".
                    String uuid = usn.split("::")[0].trim();
                    uuid = uuid.substring(uuid.indexOf(":")+1);

                    result.put("UUID",uuid);
                }
            }


            if(!result.containsKey("IP")) {
                return null;
            } else {
                // MAINMUZO and LOCAL_TESTER need only IP, ALIBABA also needs MES, and any other
                // type gets null.
                ProductType p = SmartLinkManager.productType;
                if (p==ProductType.MAINMUZO) {
                    return result;
                } else if (p==ProductType.ALIBABA) {
                    if (result.containsKey("MES")) return result;
                } else if (p==ProductType.LOCAL_TESTER) {
                    return result;
                }

            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return null;
    }
}
