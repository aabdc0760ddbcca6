// Stand-in for the Baidu speech SDK's ITts in the shape TtsAdapter implements (the tree's obfuscated
// k/b states use another shape; see README).
package com.baidu.tts.aop.tts;

import android.content.Context;

import com.baidu.tts.answer.auth.AuthInfo;
import com.baidu.tts.aop.ttslistener.TtsListener;
import com.baidu.tts.constants.EngineMode;
import com.baidu.tts.constants.ParamKey;
import com.baidu.tts.params.CustomResourceParams;
import com.baidu.tts.params.EnglishModelParams;
import com.baidu.tts.params.ModelParams;
import com.baidu.tts.params.ParamsProvider;
import com.baidu.tts.params.TextParams;

public interface ITts {
	void create();

	void start();

	void stop();

	void pause();

	void resume();

	void setMode(EngineMode mode);

	void setContext(Context context);

	AuthInfo auth(EngineMode mode);

	EngineMode getMode();

	ParamsProvider getTtsParams();

	void setParam(ParamKey key, String param);

	TtsListener getTtsListener();

	void setTtsListener(TtsListener listener);

	int loadCustomResource(CustomResourceParams target);

	int loadEnglishModel(EnglishModelParams source);

	int freeCustomResource(CustomResourceParams target);

	void synthesize(TextParams input);

	void speak(TextParams input);

	int loadModel(ModelParams model);
}
