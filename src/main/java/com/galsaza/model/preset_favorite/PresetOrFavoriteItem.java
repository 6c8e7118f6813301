package com.galsaza.model.preset_favorite;

/**
 * One row of the preset / favourite lists: either a section header (is_item_body false, the
 * title in mStrName) or an entry. A preset-slot entry (childItemTypePreset) has a 1-based
 * presetIndex and isPreset when the slot holds content; other entries draw mNormal_ID as icon.
 */
public class PresetOrFavoriteItem {
	public String mStrName = "";
	/** Source of the slot's content, e.g. "MyFavouriteQueue"; empty for an empty slot. */
	public String mStrSource = "";
	public int mNormal_ID = 0;
	public int presetIndex = 0;
	public boolean isPreset = false;
	public boolean is_item_body = false;
	public boolean childItemTypePreset = false;
}
