package com.bravevan.library.smartlinkver2;

/**
 * What an EasyLink notification reports: the speaker took the password (stop sending), or it
 * answered from the network with its address.
 */
public enum NotifyType {
    STOP_EASY_LINK,
    DEVICE_ON_LINE
}
