package com.intuit.spc.authorization.ui.captcha;

public interface CaptchaCompletionHandler {

    /**
     * Called when the Captcha Dialog completes successfully, providing the resulting Captcha Token.
     *
     * @param captchaToken The Captcha Token
     */
    void captchaCompleted(String captchaToken);

    /**
     * Called when the Captcha Dialog is cancelled (user presses back icon) without completing the Captcha validation.
     */
    void captchaCancelled();

}
