/*
 * Implements ITts by forwarding lifecycle, model, resource, listener and text calls to the
 * SynthesisEngine set through setEngine, and returns its results unchanged. The mode, context,
 * parameter and auth members do nothing or return null, so getTtsListener returns null even after
 * setTtsListener. Each forwarding call needs setEngine first, or it throws NullPointerException.
 */
package com.baidu.tts.engine;

import android.content.Context;

import com.baidu.tts.answer.auth.AuthInfo;
import com.baidu.tts.aop.tts.ITts;
import com.baidu.tts.aop.ttslistener.TtsListener;
import com.baidu.tts.constants.EngineMode;
import com.baidu.tts.constants.ParamKey;
import com.baidu.tts.params.CustomResourceParams;
import com.baidu.tts.params.EnglishModelParams;
import com.baidu.tts.params.ModelParams;
import com.baidu.tts.params.ParamsProvider;
import com.baidu.tts.params.TextParams;

public class TtsAdapter implements ITts {
    /**
     * This is the adapter's only state. It is null until setEngine and can be replaced at any
     * time, after which calls go to the newest engine.
     */
    private SynthesisEngine engine;

    @Override
    public void create() {
        this.engine.create();
    }

    public void setEngine(SynthesisEngine engine) {
        this.engine = engine;
    }

    @Override
    public void start() {
        this.engine.start();
    }

    @Override
    public void stop() {
        this.engine.stop();
    }

    @Override
    public void pause() {
        this.engine.pause();
    }

    @Override
    public void resume() {
        this.engine.resume();
    }

    @Override
    public void setMode(EngineMode mode) {
    }

    @Override
    public void setContext(Context context) {
    }

    @Override
    public AuthInfo auth(EngineMode mode) {
        return null;
    }

    @Override
    public EngineMode getMode() {
        return null;
    }

    @Override
    public ParamsProvider getTtsParams() {
        return null;
    }

    @Override
    public void setParam(ParamKey key, String param) {
    }

    @Override
    public TtsListener getTtsListener() {
        return null;
    }

    @Override
    public int loadCustomResource(CustomResourceParams target) {
        return this.engine.loadCustomResource(target);
    }

    @Override
    public int loadEnglishModel(EnglishModelParams source) {
        return this.engine.loadEnglishModel(source);
    }

    @Override
    public void setTtsListener(TtsListener listener) {
        // Hands the listener to the engine only, and keeps no copy here.
        this.engine.setTtsListener(listener);
    }

    @Override
    public int freeCustomResource(CustomResourceParams target) {
        return this.engine.freeCustomResource(target);
    }

    @Override
    public void synthesize(TextParams input) {
        this.engine.synthesize(input);
    }

    @Override
    public void speak(TextParams input) {
        this.engine.speak(input);
    }

    @Override
    public int loadModel(ModelParams model) {
        return this.engine.loadModel(model);
    }
}
