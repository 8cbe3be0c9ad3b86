/*
 * Exercises the api package against the backend reachable through the inherited server field. A
 * synchronous login fills the static session in ApiClient and the preferences, and a rejected
 * login surfaces the server's message and code as a ToastException. Asynchronous ApiRequest calls
 * report through ApiResponseHandler callbacks, which the tests await with idleUntil before
 * asserting.
 */
package com.sylavio.cc.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.sylavio.cc.AppTestBase;
import com.sylavio.cc.util.ToastException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


/** The api package against the backend stand-in, started on a free port for each test. */
public class ApiClientTest extends AppTestBase {

    @Test
    public void loginFillsTheSessionAndRequestsCarryTheToken() throws Exception {
        ApiClient.login("13800000000", "123456");
        assertNotNull(ApiClient.accessToken);
        assertEquals("13800000000", ApiClient.currentUser.mobile);
        // Login persists the token in the shared preferences as well as the static field, and
        // stores the user as a JSON string whose uid must match currentUser.
        assertEquals(ApiClient.accessToken, ConfigValues.getPrefs().getString("access_token", null));
        assertEquals(ApiClient.currentUser.uid,
                new JSONObject(ConfigValues.getPrefs().getString("user", "{}")).getString("uid"));
        // A follow-up call with a null first argument still answers with the logged-in user's uid,
        // showing that the stored token travels with requests.
        assertEquals(ApiClient.currentUser.uid, ApiClient.requestJsonObject(null, "my/profile").getString("uid"));
    }

    @Test
    public void failedLoginCarriesTheServerMessage() {
        try {
            ApiClient.login("13800000000", "wrong");
            fail();
        } catch (ToastException e) {
            // The message text and the error code 10002 come from the server's error reply.
            assertEquals("用户名或密码错误", e.getMessage());
            assertEquals(10002, e.getErrorCode());
        }
        // A rejected login leaves no token behind.
        assertNull(ApiClient.accessToken);
    }

    @Test
    public void arrayPayloadReachesOnArrayData() throws Exception {
        // A one-element array lets the anonymous handler write a result that the test thread
        // reads; idleUntil keeps polling until the callback has run.
        final JSONArray[] got = {null};
        ApiRequest.sendRequest("auth/topSearch", null, new ApiResponseHandler() {
            @Override
            public void onArrayData(JSONArray data) {
                got[0] = data;
            }
        });
        idleUntil(() -> got[0] != null);
        // Only onArrayData is overridden, so the assertion proves that a top-level JSON array
        // payload is routed there.
        assertEquals("T恤", got[0].getJSONObject(0).getString("keyword"));
    }

    @Test
    public void unreachableServerFailsThenFinishes() throws Exception {
        // Stopping the server first makes the request fail at the connection.
        server.stop();
        final List<String> calls = new ArrayList<>();
        ApiRequest.sendRequest("my/profile", null, new ApiResponseHandler() {
            @Override
            public void onJsonData(JSONObject data) {
                calls.add("data");
            }

            @Override
            public void onFailure() {
                calls.add("failure");
            }

            @Override
            public void onFinish() {
                calls.add("finish");
            }
        });
        idleUntil(() -> calls.contains("finish"));
        // The list records call order: onJsonData must never fire, and onFinish must come after
        // onFailure.
        assertEquals(Arrays.asList("failure", "finish"), calls);
    }
}
