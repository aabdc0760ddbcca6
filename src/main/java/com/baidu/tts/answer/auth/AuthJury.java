/*
 * Runs online, offline or mixed authentication on a single worker thread and turns every failure
 * into an AuthInfo carrying an error instead of throwing. The public onlineAuth, offlineAuth and
 * mixAuth wrap the work in a Callable, submit it through runWithTimeout and wait a bounded time.
 * Inside the task, getOnlineAuthInfo and getOfflineAuthInfo register a named question, run the
 * inherited updateAnswers and read the resulting bean back from the answer table. The answer
 * tables and the executor are shared by all callers of the singleton; the executor is built in the
 * constructor and rebuilt on demand by getExecutor after destroy() shuts it down.
 */
package com.baidu.tts.answer.auth;

import com.baidu.tts.aop.tts.TtsError;
import com.baidu.tts.answer.AnswerManager;
import com.baidu.tts.answer.Question;
import com.baidu.tts.chainofresponsibility.logger.LoggerProxy;
import com.baidu.tts.engine.synthesizer.request.offline.OfflineAuthRequest;
import com.baidu.tts.engine.synthesizer.request.online.OnlineAuthRequest;
import com.baidu.tts.enumtype.AuthErrorCode;
import com.baidu.tts.enumtype.AuthTimeout;
import com.baidu.tts.enumtype.EngineMode;
import com.baidu.tts.global.error.ErrorFactory;
import com.baidu.tts.lifecycle.Lifecycle;
import com.baidu.tts.params.AuthParams;
import com.baidu.tts.params.ParamsProvider;
import com.baidu.tts.thread.factory.NamedThreadFactory;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 鉴权处理的管理模块，主要包括在线鉴权和离线鉴权
 * 
 *
 */
public class AuthJury extends AnswerManager implements Lifecycle {

    /**
     * 在线鉴权任务
     * 
     *
     */
    private class OnlineAuthTask implements Callable {

        private OnlineAuthRequest request;

        public OnlineAuthTask(OnlineAuthRequest request) {
            this.request = request;
        }

        @Override
        public Object call() throws Exception {

            return doAuth();
        }

        /**
         * Runs on the executor thread, so the question registration and answer update inside
         * getOnlineAuthInfo happen there rather than on the caller's thread.
         */
        public AuthInfo doAuth() throws Exception {
            AuthInfo authInfo = AuthJury.this.getOnlineAuthInfo(request);
            return authInfo;
        }

    }

    /**
     * 离线鉴权任务
     * 
     *
     */
    private class OfflineAuthTask implements Callable {

        private OfflineAuthRequest request;

        public OfflineAuthTask(OfflineAuthRequest request) {
            super();
            this.request = request;
        }

        @Override
        public Object call() throws Exception {

            return doAuth();
        }

        /**
         * Runs on the executor thread; the bean it returns is the one verifyLicense built during
         * the answer update.
         */
        public AuthInfo doAuth() throws Exception {
            AuthInfo authInfo = AuthJury.this.getOfflineAuthInfo(request);
            return authInfo;
        }

    }

    /**
     * Performs both authentications in one submission under the MIX_AUTH timeout; the inner steps
     * call the info methods directly because a nested submit to the single-thread executor would
     * wait behind this very task.
     */
    private class MixAuthTask implements Callable {

        private AuthParams params;

        public MixAuthTask(AuthParams params) {
            super();
            this.params = params;
        }

        @Override
        public Object call() throws Exception {

            return doAuth();
        }

        public AuthInfo doAuth() throws Exception {
            AuthInfo authInfo = AuthJury.this.getMixAuthInfo(params);
            return authInfo;
        }

    }

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile AuthJury instance = null;

    /**
     * Single worker thread, so submitted tasks run one at a time in submission order; getExecutor
     * replaces it when it is null or shut down.
     */
    private ExecutorService executor = null;

    private AuthJury() {
        // The named thread factory labels the worker thread; only this first executor gets that
        // name.
        executor = Executors.newSingleThreadExecutor(new NamedThreadFactory("AuthJuryPoolThread"));
    }

    /**
     * Used when onlineAuth itself fails by interrupt, exception or timeout: wraps the error in a
     * fresh OnlineAuthBean and marks the info ONLINE, so callers read it the same way as a normal
     * online result.
     */
    private AuthInfo buildOnlineErrorInfo(AuthErrorCode code, Throwable exception) {
        TtsError error = ErrorFactory.getInstance().createError(code, exception);
        OnlineAuthBean onlineBean = new OnlineAuthBean();
        onlineBean.setError(error);
        AuthInfo info = new AuthInfo();
        info.setTtsEnum(EngineMode.ONLINE);
        info.setOnlineAuthBean(onlineBean);

        return info;
    }

    /**
     * Offline counterpart: the error goes into a new OfflineAuthBean under OFFLINE mode.
     */
    private AuthInfo buildOfflineErrorInfo(AuthErrorCode code, Throwable exception) {
        TtsError error = ErrorFactory.getInstance().createError(code, exception);
        OfflineAuthBean onlineBean = new OfflineAuthBean();
        onlineBean.setError(error);
        AuthInfo info = new AuthInfo();
        info.setTtsEnum(EngineMode.OFFLINE);
        info.setOfflineAuthBean(onlineBean);

        return info;
    }

    /**
     * 构造一个混合模式的错误结果
     *
     * @param code
     * @param exception
     *
     * @return AuthInfo
     */
    private AuthInfo buildMixErrorInfo(AuthErrorCode code, Throwable exception) {
        // Unlike the single-mode builders, the error is placed on AuthInfo itself and this method
        // sets neither bean, since the whole mixed task failed rather than one engine.
        TtsError error = ErrorFactory.getInstance().createError(code, exception);
        AuthInfo info = new AuthInfo();
        info.setTtsEnum(EngineMode.MIX);
        info.setTtsError(error);

        return info;
    }

    /**
     * The unsynchronized check skips the lock once the instance exists; the second check inside
     * the lock stops two threads that both saw null from each building an instance.
     */
    public static AuthJury getInstance() {
        if (instance == null) {
            synchronized (AuthJury.class) {
                if (instance == null) {
                    instance = new AuthJury();
                }
            }
        }
        return instance;
    }

    private ExecutorService getExecutor() {
        ExecutorService current;
        // Synchronized so concurrent callers after destroy() share one new executor rather than
        // each creating one; replacements use the default thread factory, not the named one from
        // the constructor.
        synchronized (this) {
            if (executor == null) {
                executor = Executors.newSingleThreadExecutor();
            } else if (executor.isShutdown()) {
                executor = Executors.newSingleThreadExecutor();
            }
            current = executor;
        }
        return current;
    }

    /**
     * Each half is caught separately, so a failed online step still lets the offline step run, and
     * both beans are set on return, either of them possibly holding only an error.
     */
    private AuthInfo getMixAuthInfo(AuthParams params) {
        AuthInfo authInfo = new AuthInfo();

        AuthParams authParams = params;
        LoggerProxy.d("AuthJury", "before online auth");
        try {
            AuthInfo onlineAuthInfo = getOnlineAuthInfo(authParams.getOnlineAuthRequest());
            OnlineAuthBean onlineAuthBean = onlineAuthInfo.getOnlineAuthBean();
            authInfo.setOnlineAuthBean(onlineAuthBean);
        } catch (Exception e) {
            TtsError error =
                    ErrorFactory.getInstance().createError(AuthErrorCode.ONLINE_ENGINE_AUTH_FAILURE, e);
            OnlineAuthBean onlineAuthBean = new OnlineAuthBean();
            onlineAuthBean.setError(error);
            authInfo.setOnlineAuthBean(onlineAuthBean);
        }

        LoggerProxy.d("AuthJury", "after online before offline auth");
        try {
            // Because updateAnswers evaluates every registered question, this offline step also
            // re-runs the onlineAuth question registered just before it, fetching a token a second
            // time.
            AuthInfo offlineAuthInfo = getOfflineAuthInfo(authParams.getOfflineAuthRequest());
            OfflineAuthBean offlineAuthBean = offlineAuthInfo.getOfflineAuthBean();
            authInfo.setOfflineAuthBean(offlineAuthBean);
        } catch (Exception e) {
            TtsError error =
                    ErrorFactory.getInstance().createError(AuthErrorCode.OFFLINE_ENGINE_AUTH_FAILURE, e);
            OfflineAuthBean offlineAuthBean = new OfflineAuthBean();
            offlineAuthBean.setError(error);
            authInfo.setOfflineAuthBean(offlineAuthBean);
        }
        authInfo.setTtsEnum(EngineMode.MIX);
        LoggerProxy.d("AuthJury", "after offline auth");
        return authInfo;
    }

    /**
     * Casts the stored answer back to its concrete type; it throws NullPointerException unless
     * requestOnlineAuth has registered the onlineAuth question first.
     */
    private OnlineAuthBean getOnlineAuthBean2() {
        OnlineAuthBean bean = null;
        AuthAnswer<OnlineAuthBean> answer = (AuthAnswer<OnlineAuthBean>) getAnswer("onlineAuth");
        bean = answer.getValue();
        return bean;
    }

    /**
     * Same contract as the online reader, keyed by offlineAuth.
     */
    private OfflineAuthBean getOfflineAuthBean2() {
        OfflineAuthBean bean = null;
        AuthAnswer<OfflineAuthBean> answer = (AuthAnswer<OfflineAuthBean>) getAnswer("offlineAuth");
        bean = answer.getValue();
        return bean;
    }

    /**
     * 请求离线鉴权
     *
     */
    private void requestOfflineAuth(OfflineAuthRequest offlineAuthRequest) {
        // 注册问题
        Question<OfflineAuthBean> question = new OfflineAuthQuestion("offlineAuth", offlineAuthRequest);
        // Registering replaces any earlier offlineAuth question and answer, so each call uses its
        // own request; the update that follows also evaluates an onlineAuth question left from an
        // earlier call.
        registerQuestion(question);

        // 更新答案
        updateAnswers();
    }

    /**
     * 请求Token
     *
     */
    private void requestOnlineAuth(OnlineAuthRequest onlineAuthRequest) {
        // 注册问题
        Question<OnlineAuthBean> question = new OnlineAuthQuestion("onlineAuth", onlineAuthRequest);
        // The key onlineAuth must match the name read back in getOnlineAuthBean2.
        registerQuestion(question);

        // 更新答案
        updateAnswers();
    }

    /**
     * 执行离线鉴权并返回结果
     *
     *
     * @return AuthInfo
     */
    private AuthInfo getOfflineAuthInfo(OfflineAuthRequest offlineAuthRequest) {
        LoggerProxy.d("AuthJury", "enter getOfflineAuthInfo");
        requestOfflineAuth(offlineAuthRequest);
        // Reads the value just stored by updateAnswers, which is the bean built by verifyLicense.
        OfflineAuthBean offlineBean = getOfflineAuthBean2();
        AuthInfo authInfo = new AuthInfo();
        authInfo.setTtsEnum(EngineMode.OFFLINE);
        authInfo.setOfflineAuthBean(offlineBean);
        LoggerProxy.d("AuthJury", "end getOfflineAuthInfo");
        return authInfo;
    }

    private AuthInfo getOnlineAuthInfo(OnlineAuthRequest params) {
        LoggerProxy.d("AuthJury", "enter getOnlineAuthInfo");
        requestOnlineAuth(params);
        // Reads the bean fetchToken produced during the update, with either a token, a product id
        // or an error.
        OnlineAuthBean onlineBean = getOnlineAuthBean2();
        AuthInfo authInfo = new AuthInfo();
        authInfo.setTtsEnum(EngineMode.ONLINE);
        authInfo.setOnlineAuthBean(onlineBean);

        LoggerProxy.d("AuthJury", "end getOnlineAuthInfo");
        return authInfo;
    }

    /**
     * 根据引擎模式进行鉴权
     * 
     * @param engineMode
     * @param paramsProvider
     * @return 鉴权结果，模式未知时为null
     */
    public AuthInfo authByType(EngineMode engineMode, ParamsProvider paramsProvider) {
        // Returns null when engineMode matches none of the three cases; MIX passes the whole
        // params object while the single modes extract only their own request.
        AuthInfo authInfo = null;
        AuthParams authParams = paramsProvider.getAuthParams();
        switch (engineMode) {
            case MIX:
                authInfo = mixAuth(authParams);
                break;

            case ONLINE:
                authInfo = onlineAuth(authParams.getOnlineAuthRequest());
                break;
            case OFFLINE:
                authInfo = offlineAuth(authParams.getOfflineAuthRequest());
                break;
            default:
                break;
        }

        return authInfo;
    }

    /**
     * 离线鉴权，在线程池中执行，中断、异常或超时时返回带错误信息的结果
     * 
     * @param offlineAuthRequest
     */
    public AuthInfo offlineAuth(OfflineAuthRequest offlineAuthRequest) {
        AuthInfo authInfo = null;

        Callable<AuthInfo> offlineTask = new OfflineAuthTask(offlineAuthRequest);

        // The wait is bounded by AuthTimeout.DEFAULT in milliseconds, as runWithTimeout interprets
        // it.
        long timeout = AuthTimeout.DEFAULT.getValue();

        try {
            authInfo = runWithTimeout(offlineTask, timeout);
        } catch (InterruptedException e) {
            LoggerProxy.d("AuthJury", "offline InterruptedException");
            authInfo = buildOfflineErrorInfo(AuthErrorCode.OFFLINE_AUTH_INTERRUPTED_EXCEPTION, e);
        } catch (ExecutionException e) {
            // ExecutionException wraps whatever the task threw; the cause is only logged, and the
            // wrapper itself goes into the error.
            Throwable cause = e.getCause();
            LoggerProxy.d("AuthJury", "offline ExecutionException cause=" + cause);
            authInfo = buildOfflineErrorInfo(AuthErrorCode.OFFLINE_AUTH_EXECUTION_EXCEPTION, e);
        } catch (TimeoutException e) {
            LoggerProxy.d("AuthJury", "offline TimeoutException");
            authInfo = buildOfflineErrorInfo(AuthErrorCode.OFFLINE_AUTH_TIMEOUT_EXCEPTION, e);
        }
        return authInfo;
    }

    /**
     * 在线鉴权，在线程池中执行，中断、异常或超时时返回带错误信息的结果
     *
     * @param onlineAuthRequest
     */
    public AuthInfo onlineAuth(OnlineAuthRequest onlineAuthRequest) {
        AuthInfo authInfo = null;

        Callable<AuthInfo> onlineTask = new OnlineAuthTask(onlineAuthRequest);
        long timeout = AuthTimeout.DEFAULT.getValue();
        try {
            authInfo = runWithTimeout(onlineTask, timeout);
        } catch (InterruptedException e) {
            // Same three outcomes as offlineAuth, without logging, each mapped to its
            // online-specific error code.
            authInfo = buildOnlineErrorInfo(AuthErrorCode.ONLINE_AUTH_INTERRUPTED_EXCEPTION, e);
        } catch (ExecutionException e) {
            authInfo = buildOnlineErrorInfo(AuthErrorCode.ONLINE_AUTH_EXECUTION_EXCEPTION, e);
        } catch (TimeoutException e) {
            authInfo = buildOnlineErrorInfo(AuthErrorCode.ONLINE_AUTH_TIMEOUT_EXCEPTION, e);
        }
        return authInfo;
    }

    private AuthInfo runWithTimeout(Callable<AuthInfo> callable, long timeout)
            throws InterruptedException, ExecutionException, TimeoutException {

        AuthInfo authInfo;
        // The future is not cancelled when get times out, so the task keeps the single worker
        // thread busy and the next submission waits behind it; the cast holds because every task
        // returns an AuthInfo.
        Future future = getExecutor().submit(callable);
        authInfo = (AuthInfo) future.get(timeout, TimeUnit.MILLISECONDS);

        return authInfo;
    }

    public AuthInfo mixAuth(AuthParams authParams) {
        AuthInfo authInfo = null;
        Callable<AuthInfo> mixTask = new MixAuthTask(authParams);
        // Uses its own MIX_AUTH limit, which has to cover both the online and offline steps run
        // inside the task.
        long timeout = AuthTimeout.MIX_AUTH.getValue();
        try {
            authInfo = runWithTimeout(mixTask, timeout);
        } catch (InterruptedException e) {
            authInfo = buildMixErrorInfo(AuthErrorCode.MIX_AUTH_INTERRUPTED_EXCEPTION, e);
        } catch (ExecutionException e) {
            authInfo = buildMixErrorInfo(AuthErrorCode.MIX_AUTH_EXECUTION_EXCEPTION, e);
        } catch (TimeoutException e) {
            authInfo = buildMixErrorInfo(AuthErrorCode.MIX_AUTH_TIMEOUT_EXCEPTION, e);
        }
        return authInfo;
    }

    @Override
    public void create() {
        // Ensures an executor exists, rebuilding it if destroy() shut it down.
        getExecutor();
    }

    @Override
    public void start() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void destroy() {
        // shutdownNow interrupts the running task and discards queued ones; nulling the field lets
        // getExecutor create a fresh executor on next use.
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }
}
