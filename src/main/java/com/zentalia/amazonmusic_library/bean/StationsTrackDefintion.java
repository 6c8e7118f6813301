/*
 * Each nested level is its own class, and any of them is null when the JSON lacks that key, so
 * reaching the rating means checking each getter in the chain.
 */
package com.zentalia.amazonmusic_library.bean;

/** Track definition of a station track; only the rating of track_def_0 is read. */
public class StationsTrackDefintion {
    private TrackDefinitionsBean trackDefinitions;

    public TrackDefinitionsBean getTrackDefinitions() { return trackDefinitions; }

    public static class TrackDefinitionsBean {
        private TrackDefBean track_def_0;

        public TrackDefBean getTrack_def_0() { return track_def_0; }
    }

    public static class TrackDefBean {
        private TrackRatingBean trackRating;

        public TrackRatingBean getTrackRating() { return trackRating; }
    }

    public static class TrackRatingBean {
        private String ratingURI;
        /**
         * The rating is kept as text, not parsed into a number or a flag.
         */
        private String thumbRating;

        public String getRatingURI() { return ratingURI; }
        public String getThumbRating() { return thumbRating; }
    }
}
