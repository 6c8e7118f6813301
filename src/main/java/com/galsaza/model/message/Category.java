/*
 * Holds a single name string that starts empty and labels what an Envelope carries.
 */
package com.galsaza.model.message;

public class Category {

    public String name = "";

}
