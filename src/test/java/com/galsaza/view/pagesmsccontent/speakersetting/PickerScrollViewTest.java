/*
 * Checks that the picker's setSelected finds an item by its shown text and reports it through the
 * select listener. The data is the 24 hours as "00" to "23", so an item's text matches its index.
 * A text that matches no item must not call the listener.
 */
package com.galsaza.view.pagesmsccontent.speakersetting;

import static org.junit.Assert.assertEquals;

import com.galsaza.model.alarm.AlarmMainDataItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The alarm page reads the chosen hour back from the picker's select listener. */
@RunWith(RobolectricTestRunner.class)
public class PickerScrollViewTest {

    @Test
    public void selectingByTextReportsThatItem() {
        PickerScrollView picker = new PickerScrollView(RuntimeEnvironment.getApplication());
        List<AlarmMainDataItem> hours = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            AlarmMainDataItem item = new AlarmMainDataItem();
            item.setShowitemDetail(String.format("%02d", i));
            hours.add(item);
        }
        picker.setData(hours);
        // One-element arrays let the anonymous listener write results the test can read
        // afterwards.
        final String[] chosen = {null};
        final int[] index = {-1};
        picker.setOnSelectListener(new PickerScrollView.OnSelectListener() {
            @Override
            public void onSelect(AlarmMainDataItem item, int i) {
                chosen[0] = item.getShowItemDetail();
                index[0] = i;
            }
        });

        picker.setSelected("07");
        assertEquals("07", chosen[0]);
        // "07" is at index 7 because the items were added in order from i = 0.
        assertEquals(7, index[0]);

        // No item reads "99", so the listener is not called and the earlier "07" stays.
        picker.setSelected("99");
        assertEquals("07", chosen[0]);
    }
}
