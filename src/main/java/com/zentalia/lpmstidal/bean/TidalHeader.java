package com.zentalia.lpmstidal.bean;

import com.zentalia.lpmdpkit.bean.LPPlayHeader;

/**
 * Header of a TIDAL music list.
 */
public class TidalHeader extends LPPlayHeader {
}
