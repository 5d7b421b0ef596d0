/*
 * Small stand-in for the iFlytek speech SDK (com.iflytek.cloud), written for this project.
 * Dictation goes to the platform recognizer (android.speech) when the device has one; otherwise
 * init reports ErrorCode.ERROR_ENGINE_NOT_SUPPORTED. Results come back in the SDK's JSON form.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<String, String>();
    private android.speech.SpeechRecognizer engine;
    private boolean listening;

    private SpeechRecognizer(Context context) {
        this.context = context;
    }

    /** Creates the recognizer; listener hears from init on the main thread afterwards. */
    public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        final SpeechRecognizer recognizer = new SpeechRecognizer(context);
        recognizer.handler.post(new Runnable() {
            @Override
            public void run() {
                int code = ErrorCode.SUCCESS;
                try {
                    if (android.speech.SpeechRecognizer.isRecognitionAvailable(recognizer.context)) {
                        recognizer.engine = android.speech.SpeechRecognizer.createSpeechRecognizer(recognizer.context);
                    } else {
                        code = ErrorCode.ERROR_ENGINE_NOT_SUPPORTED;
                    }
                } catch (Exception e) {
                    code = ErrorCode.ERROR_ENGINE_NOT_SUPPORTED;
                }
                if (listener != null) {
                    listener.onInit(code);
                }
            }
        });
        return recognizer;
    }

    /** Sets a parameter; PARAMS with a null value clears them all. */
    public boolean setParameter(String key, String value) {
        if (SpeechConstant.PARAMS.equals(key) && value == null) {
            params.clear();
        } else if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    public String getParameter(String key) {
        return params.get(key);
    }

    public boolean isListening() {
        return listening;
    }

    public int startListening(final RecognizerListener listener) {
        if (engine == null) {
            return ErrorCode.ERROR_ENGINE_NOT_SUPPORTED;
        }
        if (listening) {
            return ErrorCode.ERROR_ENGINE_BUSY;
        }
        // Speech goes to the platform recognizer here, not to the iFlytek engine, and no partial
        // results are relayed: the listener gets at most one final result per session.
        engine.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onReadyForSpeech(Bundle bundle) {
                listener.onBeginOfSpeech();
            }

            @Override
            public void onBeginningOfSpeech() {
            }

            @Override
            public void onRmsChanged(float rms) {
                // The platform RMS is mapped linearly onto 0 to 30 and no audio bytes are passed,
                // unlike the iFlytek SDK, which hands over the recorded data; for example rms 4
                // gives (4 + 2) * 2.5 = 15.
                listener.onVolumeChanged((int) Math.max(0, Math.min(30, (rms + 2) * 2.5f)), null);
            }

            @Override
            public void onBufferReceived(byte[] bytes) {
            }

            @Override
            public void onEndOfSpeech() {
                listener.onEndOfSpeech();
            }

            @Override
            public void onError(int error) {
                listening = false;
                listener.onError(toError(error));
            }

            @Override
            public void onResults(Bundle bundle) {
                listening = false;
                ArrayList<String> texts = bundle.getStringArrayList(android.speech.SpeechRecognizer.RESULTS_RECOGNITION);
                String text = texts == null || texts.isEmpty() ? "" : texts.get(0);
                listener.onResult(new RecognizerResult(toJson(text)), true);
            }

            @Override
            public void onPartialResults(Bundle bundle) {
            }

            @Override
            public void onEvent(int type, Bundle bundle) {
                // Both extra event arguments are always 0 in this stub.
                listener.onEvent(type, 0, 0, bundle);
            }
        });
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Only LANGUAGE and VAD_EOS reach the recognizer; other parameters such as accent, engine
        // type, result type, punctuation and audio path are stored but have no effect here.
        String language = params.get(SpeechConstant.LANGUAGE);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language == null || "zh_cn".equalsIgnoreCase(language)
                ? "zh-CN" : language.replace('_', '-'));
        String eos = params.get(SpeechConstant.VAD_EOS);
        if (eos != null) {
            try {
                intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, Long.parseLong(eos));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        try {
            engine.startListening(intent);
        } catch (Exception e) {
            return ErrorCode.ERROR_AUDIO_RECORD;
        }
        listening = true;
        return ErrorCode.SUCCESS;
    }

    public void stopListening() {
        if (engine != null && listening) {
            engine.stopListening();
        }
    }

    public void cancel() {
        listening = false;
        if (engine != null) {
            engine.cancel();
        }
    }

    public boolean destroy() {
        listening = false;
        if (engine != null) {
            engine.destroy();
            engine = null;
        }
        return true;
    }

    private static String toJson(String text) {
        try {
            JSONObject word = new JSONObject().put("w", text);
            JSONObject ws = new JSONObject().put("bg", 0).put("cw", new JSONArray().put(word));
            return new JSONObject().put("sn", 1).put("ls", true).put("ws", new JSONArray().put(ws)).toString();
        } catch (Exception e) {
            return "{}";
        }
    }

    private static SpeechError toError(int error) {
        switch (error) {
            case android.speech.SpeechRecognizer.ERROR_NO_MATCH:
            case android.speech.SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                return new SpeechError(ErrorCode.ERROR_NO_MATCH, "您好像没有说话哦");
            case android.speech.SpeechRecognizer.ERROR_NETWORK:
            case android.speech.SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
            case android.speech.SpeechRecognizer.ERROR_SERVER:
                return new SpeechError(ErrorCode.ERROR_NETWORK, "网络连接异常");
            case android.speech.SpeechRecognizer.ERROR_AUDIO:
            case android.speech.SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                return new SpeechError(ErrorCode.ERROR_AUDIO_RECORD, "录音失败，请检查录音权限");
            case android.speech.SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                return new SpeechError(ErrorCode.ERROR_ENGINE_BUSY, "引擎忙");
            default:
                return new SpeechError(ErrorCode.ERROR_UNKNOWN, "识别出错");
        }
    }
}
