/*
 * Contract for a speech synthesis engine. On top of Lifecycle, it loads models and custom
 * resources, takes a listener, and synthesizes or speaks TextParams. Implementations define what
 * the int returns mean.
 */
package com.baidu.tts.engine;

import com.baidu.tts.aop.ttslistener.TtsListener;
import com.baidu.tts.lifecycle.Lifecycle;
import com.baidu.tts.params.CustomResourceParams;
import com.baidu.tts.params.EnglishModelParams;
import com.baidu.tts.params.ModelParams;
import com.baidu.tts.params.TextParams;

public interface SynthesisEngine extends Lifecycle {
    int freeCustomResource(CustomResourceParams resource);

    int loadCustomResource(CustomResourceParams resource);

    int loadEnglishModel(EnglishModelParams model);

    int loadModel(ModelParams model);

    void setTtsListener(TtsListener ttsListener);

    void speak(TextParams text);

    void synthesize(TextParams text);
}
