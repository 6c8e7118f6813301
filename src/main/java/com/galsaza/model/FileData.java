/*
 * Simple holder for a file's name, path and raw bytes, with name and path starting as empty
 * strings.
 */
package com.galsaza.model;

public class FileData {

    public String name = "";
    public String path = "";
    public byte[] bytes;

}
