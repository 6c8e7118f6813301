/*
 * Checks that MusicListParser.toMediaData turns an LPPlayMusicList into JSON whose play data holds
 * one queue XML and whose play index is 1-based. The XML escapes the list title, numbers tracks
 * from 1 and takes the source from the account.
 */
package com.zentalia.lpmdpkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zentalia.lpmdpkit.bean.LPAccount;
import com.zentalia.lpmdpkit.bean.LPPlayHeader;
import com.zentalia.lpmdpkit.bean.LPPlayMediaData;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmdpkit.utils.JsonUtils;
import com.zentalia.lpmstidal.bean.TidalPlayItem;

import org.junit.Test;

/** A music list becomes one escaped queue XML and a 1-based play index. */
public class MusicListParserTest {

    @Test
    public void listBecomesQueueXmlAndOneBasedIndex() {
        LPPlayMusicList list = new LPPlayMusicList();
        LPPlayHeader header = new LPPlayHeader();
        header.setHeadTitle("Rock & Roll");
        list.setHeader(header);
        LPAccount account = new LPAccount();
        account.setSource("Tidal");
        list.setAccount(account);
        for (int i = 0; i < 2; i++) {
            TidalPlayItem item = new TidalPlayItem();
            // Track ids become "10" and "11".
            item.setTrackId("" + (i + 10));
            list.getList().add(item);
        }
        // 0-based index 1 selects the second track, so the expected playIndex is 2.
        list.setIndex(1);
        LPPlayMediaData data = JsonUtils.fromJson(MusicListParser.getInstance().toMediaData(list), LPPlayMediaData.class);
        assertEquals(2, data.getPlayIndex());
        String xml = data.getPlayData().get(0);
        // The "&" in the header title must be written as &amp; to keep the XML well formed.
        assertTrue(xml.contains("<ListName>Rock &amp; Roll</ListName>"));
        assertTrue(xml.contains("<TrackNumber>2</TrackNumber>"));
        // Track2 is the item at index 1; these items have no URL, so the URL element is empty. The
        // following check shows Id 11 sitting next to the account's source.
        assertTrue(xml.contains("<Track2><URL></URL>"));
        assertTrue(xml.contains("<Id>11</Id><Source>Tidal</Source>"));
    }
}
