/*
 * Default push handling: optionally speaks the message, then shows a notification. Subclasses such
 * as OrderPushStrategy call this first and then add their own steps.
 */
package velbeto.fandine.push;

import velbeto.fandine.FanDineApplication;
import velbeto.fandine.model.Push;
import velbeto.fandine.sharedpreferences.ConfigureSharedPreference;

public class TextPushStrategy implements IPushStrategy {

    @Override
    public void execute(Push push) {
        // voice reminders are tied to the "china" build
        if ("china".equals("china")) {
            speakText(push);
        }
        NotificationHelper.showNotification(FanDineApplication.getAppContext(), push);
    }

    /**
     * Speaks the description only when the voice-remind preference is on and the code is one of
     * the six listed values.
     */
    protected void speakText(Push push) {
        boolean isReminded = new ConfigureSharedPreference().isNotificationVoiceRemind();
        if (!isReminded) return;
        // Any failure here, including a null code or the class not being found, is caught and
        // printed, so execute still goes on to show the notification.
        try {
            String code = push.getCustom_content().getCode();
            if (code.equals("SUBMIT_ORDER")
                    || code.equals("ONLINE_PAID")
                    || code.equals("ONLINE_PAID_TAKEOUT")
                    || code.equals("PICKED_UP_TAKEOUT")
                    || code.equals("ONLINE_PAID_PREORDER")
                    || code.equals("REWARD_NOTICE_FOR_EMPLOYEE")) {

                // SpeechService is reached through reflection
                Class<?> clazz = Class.forName("velbeto.fandine.managers.SpeechService");
                Object service = clazz.getDeclaredMethod("getInstance").invoke(null);
                clazz.getDeclaredMethod("speak", String.class).invoke(service, push.getDescription());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
