/*
 * Opens the app's database through SavedConfigOpenHelper.getDatabase and checks that each of the
 * thirteen listed tables exists in sqlite_master and that the schema version is 9.
 */
package com.galsaza.storage;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SavedConfigOpenHelperTest {

    @Test
    public void createsEveryTableOfTheSchema() {
        SQLiteDatabase db = SavedConfigOpenHelper.getDatabase(RuntimeEnvironment.getApplication());
        List<String> tables = Arrays.asList("tb_alias_device", "tb_net_radio", "tb_music_collection",
                "tb_music_folder", "tb_album_info", "tb_last_played", "tb_search_history", "tb_tidal_etag",
                "tb_pinyin", "tb_softupgrade", "tb_niheartradio", "tb_rhapsody", "tb_deezer");
        for (String t : tables) {
            // count(*) always returns one row, so moveToFirst succeeds and a missing table reads
            // as 0; the table name serves as the assert message.
            Cursor c = db.rawQuery("select count(*) from sqlite_master where type='table' and name=?", new String[]{t});
            c.moveToFirst();
            assertEquals(t, 1, c.getInt(0));
            c.close();
        }
        assertEquals(9, db.getVersion());
    }
}
