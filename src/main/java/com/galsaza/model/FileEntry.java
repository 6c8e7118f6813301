/*
 * Describes a file by name, path and a long size, with null strings and zero size until they are
 * set.
 */
package com.galsaza.model;

public class FileEntry {

    public String name = null;
    public long size = 0;
    public String path = null;

}
