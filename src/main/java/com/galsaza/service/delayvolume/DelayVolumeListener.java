/*
 * Callbacks reporting a volume drag: its start, each move, its release and every value applied.
 */
package com.galsaza.service.delayvolume;

 public interface DelayVolumeListener {
        void onVolumeDragStart(int startValue);

        void onVolumeDragging();

        void onVolumeCommitted();

        void onVolumeApplied(int finalValue);
    }
