/*
 * Registers an Observer on the process-wide DeviceModelHub singleton, posts a category name with
 * an int payload, and checks that the delivered Envelope carries that name.
 */
package com.galsaza.model.message;

import static org.junit.Assert.assertEquals;

import java.util.Observable;
import java.util.Observer;

import org.junit.Test;

/** The preset list clears a slot when the hub posts "type_set_keymapping". */
public class DeviceModelHubTest {

    @Test
    public void observersGetTheCategoryName() {
        final String[] seen = {null};
        Observer observer = new Observer() {
            @Override
            public void update(Observable o, Object data) {
                seen[0] = ((Envelope) data).getCategory().name;
            }
        };
        DeviceModelHub.getInstance().addObserver(observer);
        try {
            DeviceModelHub.getInstance().post("type_set_keymapping", 2);
            // Checked right after post with no waiting, so delivery happens on the posting thread
            // before post returns.
            assertEquals("type_set_keymapping", seen[0]);
        } finally {
            // The hub outlives the test, so the observer is removed even when the assertion fails.
            DeviceModelHub.getInstance().deleteObserver(observer);
        }
    }
}
