package com.galsaza.utils;

import com.galsaza.model.DeviceItem;

import java.util.Locale;

/**
 * Decisions taken from a speaker's firmware project id ("BRAND_MODEL...", e.g. "HX_W200_XX").
 * Only speakers of the known brand prefixes are accepted by the app (vendor lock, kept as is);
 * the model part selects the setup pictures and a few options.
 */
public class DeviceProjectChecker {
	/** Brand prefixes of the speakers this app works with. */
	private static final String[] KNOWN_PREFIXES = { "HX_", "HMDX_" };

	private static final DeviceProjectChecker INSTANCE = new DeviceProjectChecker();

	public static DeviceProjectChecker getInstance() {
		return INSTANCE;
	}

	private static String norm(String project) {
		return project == null ? "" : project.toUpperCase(Locale.US);
	}

	public boolean hasKnownPrefix(String project) {
		String p = norm(project);
		for (String prefix : KNOWN_PREFIXES) {
			if (p.startsWith(prefix))
				return true;
		}
		return false;
	}

	private boolean isModel(String project, String model) {
		return norm(project).contains(model);
	}

	private boolean isHx(String project) {
		return norm(project).startsWith("HX_");
	}

	public boolean isHmdxDevice(DeviceItem device) {
		return device != null && device.devStatus != null && norm(device.devStatus.project).startsWith("HMDX_");
	}

	public boolean isP590(String project) {
		return isModel(project, "P590");
	}

	public boolean isP790(String project) {
		return isModel(project, "P790");
	}

	public boolean isW200(String project) {
		return isModel(project, "W200");
	}

	public boolean isW3111(String project) {
		return isModel(project, "W3111");
	}

	public boolean isW3211(String project) {
		return isModel(project, "W3211");
	}

	public boolean isW120OrGp338(String project) {
		return isModel(project, "W120") || isModel(project, "GP338");
	}

	public boolean isHxP590(String project) {
		return isHx(project) && isP590(project);
	}

	public boolean isHxW200(String project) {
		return isHx(project) && isW200(project);
	}

	public boolean isHxW120OrGp338(String project) {
		return isHx(project) && isW120OrGp338(project);
	}

	/** Models set up without the Alexa and network steps (rename, then done). */
	public boolean isSimpleSetupProject(String project) {
		return isW3111(project);
	}

	/** Models whose Alexa success page shows the notice hint. */
	public boolean isNoticeProject(String project) {
		return isW3211(project);
	}

	/** Every accepted speaker can be set up again with EasyLink from its info page. */
	public boolean isEasyLinkProject(String project) {
		return hasKnownPrefix(project);
	}

	public boolean isNonEmpty(String value) {
		return value != null && value.trim().length() > 0;
	}

	/** Speakers with preset keys (the status reports their number, 6 when not told). */
	public boolean isPresetSupported(DeviceItem device) {
		return device != null && device.devStatus != null && device.devStatus.preset_key > 0;
	}

	/** Speakers that show the extra settings entry. */
	public boolean matchesProject(DeviceItem device) {
		return isHmdxDevice(device);
	}

	// No project has a language list of its own in this build: the speaker's reported mask is used.

	public boolean hasCustomLanguages(String project) {
		return false;
	}

	public int getCustomLanguages(String project) {
		return 0;
	}

	public boolean hasAlternateLanguages(String project) {
		return false;
	}

	public int getAlternateLanguages(String project) {
		return 0;
	}

	public boolean usesDefaultLanguageMask(String project) {
		return false;
	}

	public boolean hasLanguageOverride(String project) {
		return false;
	}

	public int getOverrideLanguages(String project) {
		return 0;
	}

	public boolean hasSecondaryLanguageOverride(String project) {
		return false;
	}

	public int getSecondaryOverrideLanguages(String project) {
		return 0;
	}
}
