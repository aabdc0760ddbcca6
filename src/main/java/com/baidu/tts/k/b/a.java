/*
 * An abstract ITts base that keeps the c object passed to its constructor in the protected field
 * a. Every shown ITts call is forwarded to that object, and any result is returned unchanged.
 * Subclasses reach the same object through the field.
 */
package com.baidu.tts.k.b;

import android.content.Context;

import com.baidu.tts.answer.auth.AuthInfo;
import com.baidu.tts.aop.tts.ITts;
import com.baidu.tts.aop.ttslistener.TtsListener;
import com.baidu.tts.d.g;
import com.baidu.tts.d.n;
import com.baidu.tts.i.j;

public abstract class a implements ITts {

    protected c a;

    public a(c core) {
        this.a = core;
    }

    /**
     * Passes engine to the core unchanged; d.a() calls this with a.g() after a zero status.
     */
    public void a(a engine) {
        a.a(engine);
    }

    @Override
    public AuthInfo auth(n ttsMode) {
        return a.b(ttsMode);
    }

    @Override
    public n getMode() {
        return a.n();
    }

    @Override
    public TtsListener getTtsListener() {
        return a.m();
    }

    @Override
    public j getTtsParams() {
        return a.o();
    }

    @Override
    public void setContext(Context context) {
        a.a(context);
    }

    @Override
    public void setMode(n mode) {
        a.a(mode);
    }

    @Override
    public void setParam(g key, String value) {
        a.a(key, value);
    }

    @Override
    public void setTtsListener(TtsListener ttsListner) {
        a.a(ttsListner);
    }

}
