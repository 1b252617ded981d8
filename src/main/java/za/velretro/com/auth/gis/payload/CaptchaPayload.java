/*
 * Carries a single captcha URL as a state machine payload; the URL is fixed at construction and
 * read back through its getter.
 */
package za.velretro.com.auth.gis.payload;

import za.velretro.com.statemachine.StateMachinePayload;

public class CaptchaPayload extends StateMachinePayload {
    private final String captchaURL;

    public CaptchaPayload(String captchaURL) {
        this.captchaURL = captchaURL;
    }

    public String getCaptchaURL() {
        return captchaURL;
    }
}
