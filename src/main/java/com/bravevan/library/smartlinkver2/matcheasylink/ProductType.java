package com.bravevan.library.smartlinkver2.matcheasylink;

/**
 * Which answers on port 18983 are accepted: MAINMUZO and LOCAL_TESTER take any EasyLink answer,
 * ALIBABA only those carrying a MES line.
 */
public enum ProductType {
    MAINMUZO,
    ALIBABA,
    LOCAL_TESTER
}
