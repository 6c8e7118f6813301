package com.galsaza.utils;

/**
 * Per-device holder for album lists (DeviceController keeps one per speaker; nothing reads it yet).
 */
public class AlbumListCache {
}
