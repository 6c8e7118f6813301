package com.galsaza.model.newiheartradio.model;

import java.io.Serializable;

/**
 * A live station found by search.
 */
public class SearchStation implements Serializable {
    public String id = "";
    public String name = "";
    public String description = "";
    public String logo = "";
}
