package com.zentalia.config;

/**
 * What the host asks a music service module to show.
 */
public class MusicServiceConfig {

    private ServicePage page;

    public void setPage(ServicePage page) {
        this.page = page;
    }

    public ServicePage getPage() {
        return page;
    }
}
