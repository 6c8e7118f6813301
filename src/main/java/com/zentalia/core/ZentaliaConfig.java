package com.zentalia.core;

import com.zentalia.config.MusicServiceConfig;

/**
 * The configuration the host hands to PageLauncher.
 */
public class ZentaliaConfig extends MusicServiceConfig {
}
