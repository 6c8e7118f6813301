/*
 * Couples a Category with an arbitrary payload object, both set at construction; only the category
 * has a getter.
 */
package com.galsaza.model.message;

public class Envelope {

    private Category category = null;
    private Object payload = null;

    public Envelope(Category category, Object payload) {

        this.category = category;
        this.payload = payload;
    }

    public Category getCategory() {

        return this.category;
    }


}
