package com.elnorex.phonelocation;

import android.os.Looper;

import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.dto.LoginDto;
import com.elnorex.phonelocation.net.net.common.vo.LoginVO;
import com.elnorex.phonelocation.net.net.common.vo.UserFeatureVO;
import com.elnorex.server.StubServer;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared test helpers: the in-process server stand-in, log-in, member state, waiting. */
public final class TestSupport {

    private static StubServer server;

    private TestSupport() {
    }

    /** Starts the stand-in once per JVM (sandbox) on a free port; the app and the geocoder proxy point at it. */
    public static synchronized StubServer server() {
        unstickEventBus();
        if (server == null) {
            server = StubServer.start(0);
        }
        System.setProperty("phonelocation.server", "http://127.0.0.1:" + server.getPort());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        return server;
    }

    /**
     * Robolectric empties the main looper between tests; a main-thread event message lost so leaves
     * EventBus's poster waiting for it, and no later main-thread event would be delivered.
     */
    private static void unstickEventBus() {
        try {
            Field poster = EventBus.class.getDeclaredField("mainThreadPoster");
            poster.setAccessible(true);
            Object mainThreadPoster = poster.get(EventBus.getDefault());
            Field active = mainThreadPoster.getClass().getDeclaredField("handlerActive");
            active.setAccessible(true);
            active.setBoolean(mainThreadPoster, false);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs in through the app's CommonApiService and caches the login data and credentials. */
    public static LoginVO login(String phone, String password) {
        server();
        DataResponse<LoginVO> response = HttpUtils.getInstance().getService(CommonApiService.class)
                .login(new LoginDto().setUserName(phone).setPassword(password));
        assertTrue(response.getMessage(), response.success());
        CacheUtils.setLoginData(response.getData());
        CacheUtils.setUserNamePassword(phone, password);
        return response.getData();
    }

    /** Test-only: gives the cached login an unlimited feature (nothing in the app grants one unpaid). */
    public static void makeMember() {
        LoginVO login = CacheUtils.getLoginData();
        List<UserFeatureVO> features = login.getUserFeatures() == null ? new ArrayList<>() : new ArrayList<>(login.getUserFeatures());
        features.add(new Gson().fromJson("{\"featureName\":\"VIP\",\"limitExpireTime\":false}", UserFeatureVO.class));
        login.setUserFeatures(features);
        CacheUtils.setLoginData(login);
    }

    /** Idles the main looper until cond holds (up to about 8 s), else fails. */
    public static void idleUntil(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not met within 8 s");
    }
}
