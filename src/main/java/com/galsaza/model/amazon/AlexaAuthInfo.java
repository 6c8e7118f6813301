package com.galsaza.model.amazon;

import java.io.Serializable;

/**
 * Alexa sign-in of a speaker: status ("login" / "not login", from the speaker), the sign-in code
 * from the Amazon page, and the tokens it was traded for.
 */
public class AlexaAuthInfo implements Serializable {
	public String status = "";
	public String authCode = "";
	public String accessToken = "";
	public String refreshToken = "";
}
