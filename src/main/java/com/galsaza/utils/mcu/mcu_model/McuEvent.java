/*
 * Immutable key and integer pair passed to MCUObservable listeners; both fields are set once in
 * the constructor.
 */
package com.galsaza.utils.mcu.mcu_model;

public class McuEvent {

    private String key = "";
    private int value = 0;



    public McuEvent(String key, int value) {
        super();
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return this.key;
    }

    public int getValue() {
        return this.value;
    }

}
