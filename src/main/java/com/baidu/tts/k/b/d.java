/*
 * A subclass of a in which most operations only call a.p(): the int methods return its result, and
 * the void ones drop it. e() does nothing. a() is the only method that can call a(a.g()), which
 * the base class forwards to the core.
 */
package com.baidu.tts.k.b;

import com.baidu.tts.i.e;
import com.baidu.tts.i.f;
import com.baidu.tts.i.g;
import com.baidu.tts.i.i;

public class d extends a {

    public d(c core) {
        super(core);
    }

    @Override
    public void a() {
        int status = a.h();
        // Only a zero from a.h() triggers the call; any other status returns without further
        // action.
        if (status == 0) {
            a(a.g());
        }
    }

    @Override
    public void synthesize(i text) {
        a.p();
    }

    @Override
    public void speak(i text) {
        a.p();
    }

    @Override
    public void b() {
        a.p();

    }

    @Override
    public void c() {
        a.p();

    }

    @Override
    public void d() {
        a.p();

    }

    @Override
    public void e() {
        // do nothing.
    }

    @Override
    public int loadModel(g ttsModelParams) {
        return a.p();
    }

    @Override
    public int loadEnglishModel(f modelParams) {
        return a.p();
    }

    @Override
    public int loadCustomResource(e resourceParams) {
        return a.p();
    }

    @Override
    public int freeCustomResource(e resourceParams) {
        return a.p();
    }
}
