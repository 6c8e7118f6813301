package com.galsaza.model.newiheartradio.model;

import java.io.Serializable;

/**
 * A live, custom or podcast genre.
 */
public class Genre implements Serializable {
    public String id = "";
    public String name = "";
    public String categoryId = "";
}
