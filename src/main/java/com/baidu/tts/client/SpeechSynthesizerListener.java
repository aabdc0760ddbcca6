/*
 * Callback interface that reports the synthesis and playback stages of an utterance, each keyed by
 * its utterance id, with audio chunks and progress values passed as they arrive and failures
 * passed through onError.
 */
package com.baidu.tts.client;

public interface SpeechSynthesizerListener {

    public void onSynthesizeStart(String utteranceId);

    public void onSynthesizeDataArrived(String utteranceId, byte[] audioData, int progress);

    public void onSynthesizeFinish(String utteranceId);

    public void onSpeechStart(String utteranceId);

    public void onSpeechProgressChanged(String utteranceId, int progress);

    public void onSpeechFinish(String utteranceId);

    /**
     * 与错误码相对应，错误是一个封装类包含错误id和错误描述；<br>
     * 错误码参考TtsError
     * 
     * @param utteranceId
     * @param error
     */
    public void onError(String utteranceId, SpeechError error);

}
