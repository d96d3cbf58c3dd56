package sedi.android.media;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.speech.RecognizerIntent;

import sedi.android.ui.ToastHelper;

/**
 * Starts the system speech recogniser. The activity gets the phrases in onActivityResult under
 * request code 1, in RecognizerIntent.EXTRA_RESULTS.
 */
public class SpeechRecognitionHelper {

    private static final int REQUEST_CODE = 1;

    public static void run(Activity activity) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            // No recogniser is installed on the device.
            ToastHelper.showLong("Распознавание речи недоступно на этом устройстве");
        }
    }
}
