package za.velretro.com.Util;

import android.speech.tts.TextToSpeech;

/**
 * Sets pitch and rate on AppLogger's engine once it has started.
 */
final class SpeechInitListener implements TextToSpeech.OnInitListener
{

    @Override
    public final void onInit(int status)
    {
        // status can be either TextToSpeech.SUCCESS or TextToSpeech.ERROR.
        if (status == TextToSpeech.SUCCESS)
        {
            // Set voice pitch
            AppLogger.speechEngine.setPitch(1.2f);
            // Set speech speed
            AppLogger.speechEngine.setSpeechRate(0.8f);
        }
    }

}
