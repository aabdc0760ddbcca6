/*
 * A subclass of a in which every shown operation defers to the inherited object a. Most methods
 * return a.o() unchanged, and e() returns 0 directly. b(TtsMode) is the only method that can call
 * a(...) with a.g().
 */
package com.baidu.tts.k.a;

import android.os.Bundle;

import com.baidu.tts.client.SpeechSynthesizeBag;
import com.baidu.tts.client.TtsMode;

import java.util.List;

public class e extends a {

    public e(d context) {
        super(context);
    }

    @Override
    public int a(String appId) {
        return a.o();
    }

    @Override
    public int a(String appId, String appSn, Bundle bundle) {
        return a.o();
    }

    @Override
    public int a(List<SpeechSynthesizeBag> list) {
        return a.o();
    }

    @Override
    public int b() {
        return a.o();
    }

    @Override
    public int b(TtsMode mode) {
        int res = a.c(mode);
        // The code from a.c(mode) is returned either way. Only a zero result leads to the a(a.g())
        // call, so a nonzero code leaves that call unmade.
        if (res == 0) {
            a(a.g());
        }
        return res;
    }

    @Override
    public int b(String userId, String appId) {
        return a.o();
    }

    @Override
    public int b(String tag, String value, Bundle bundle) {
        return a.o();
    }

    @Override
    public int c() {
        return a.o();
    }

    @Override
    public int d() {
        return a.o();
    }

    @Override
    public int e() {
        return 0;
    }

    @Override
    public int f() {
        return a.o();
    }
}
