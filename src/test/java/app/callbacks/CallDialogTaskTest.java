/*
 * Robolectric tests of the incoming-call invitation. call() opens a call screen as another chat
 * user calling the device's chat profile, and waits until its local participant is connected. A
 * second screen is then shown, and invitation() advances that screen's main looper until the
 * dialog it puts up is showing. The first test checks the dialog text and that joining opens the
 * call screen with both user ids and the caller's session id. The second ends the caller's call
 * first and checks that joining then shows a toast and opens nothing.
 */
package app.callbacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.widget.TextView;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.AppTest;
import com.cyrotia.audioguide.data.sqllite.ChatDB;
import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.chat.ChatSessionActivity;
import com.cyrotia.audioguide.ui.activities.chat.ChatSetup;
import com.cyrotia.audioguide.ui.activities.chat.ChatUser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import api.ApiClient;

import app.prefs.PreferencesManager;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class CallDialogTaskTest {
    @BeforeClass
    public static void startServer() {
        AppTest.startServer();
    }

    // Another chat user's call screen, calling the user
    private static ActivityController<ChatSessionActivity> call(String caller, String callee) {
        // Gives Robolectric's camera service a front-facing camera "1" for the call screen to
        // find.
        CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(front).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        shadowOf((CameraManager) AGApplication.context.getSystemService(Context.CAMERA_SERVICE)).addCamera("1", front);
        ActivityController<ChatSessionActivity> call = Robolectric.buildActivity(ChatSessionActivity.class,
                new Intent().putExtra("userId", caller).putExtra("chatUserId", callee)).setup();
        // setup returns before the session and its participant exist; the wait ends once the
        // participant has a connection id, after which the tests read session.sessionId.
        AppTest.waitUntil(() -> call.get().session != null && call.get().session.localParticipant != null
                && call.get().session.localParticipant.connectionId != null);
        return call;
    }

    // The invitation that the shown screen puts up, once it asked the call server
    private static Dialog invitation() {
        AppTest.waitUntil(() -> {
            // Each try advances the main looper by five seconds of emulated time, so delayed posts
            // that put up the dialog run without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        });
        return ShadowDialog.getLatestDialog();
    }

    // The call server's sessions that someone has joined
    private static Set<String> activeSessions() {
        // The request is asynchronous, so its answer is handed over through a future and join
        // blocks until it arrives; a failed request comes out of join wrapped in a
        // CompletionException.
        CompletableFuture<Response> answer = new CompletableFuture<>();
        new ApiClient("https://call.example", "stand-in-secret").httpCall("/openvidu/api/sessions", "GET", null, new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                answer.complete(response);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                answer.completeExceptionally(e);
            }
        });
        try {
            // The IOException is rethrown unchecked so this method can be called inside
            // waitUntil's lambda.
            return AGActionBarActivity.activeCallSessions(answer.join());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Test
    public void aCallOfAnotherChatUserIsOfferedOnTheShownScreenAndJoiningOpensIt() {
        // The chat is unlocked with the hotel password before the sync, whose result is checked
        // against its expected value.
        PreferencesManager.instance.preferences.edit().putString("hotel_password", "krone-2024").commit();
        assertEquals("3", new ChatSetup.ChatFetcher().call());
        // The device's own chat profile is the one being called.
        String me = PreferencesManager.instance.getChatProfileId();
        ChatUser lena = new ChatUser();
        lena.setId("user-lena");
        lena.setNickName("Lena");
        // The caller is stored as a chat user with a nickname, which the invitation shows.
        ChatDB.getInstance().insertChatUserIfNotExistOrChangeName(lena);
        // Both permissions are granted up front, so no permission request interrupts the call
        // screen.
        shadowOf(AGApplication.instance).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);

        // try-with-resources closes both controllers at the end, even after a failed assertion.
        try (ActivityController<ChatSessionActivity> call = call(lena.id, me);
             ActivityController<AGActionBarActivity> shown = Robolectric.buildActivity(AGActionBarActivity.class).setup()) {
            Dialog dialog = invitation();
            assertEquals("Lena is calling you.", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
            dialog.findViewById(R.id.dialog_positive).performClick();
            // The call screen may be started some time after the click, so the test waits for it
            // before taking it.
            AppTest.waitUntil(() -> shadowOf(shown.get()).peekNextStartedActivity() != null);
            Intent open = shadowOf(shown.get()).getNextStartedActivity();
            assertEquals(ChatSessionActivity.class.getName(), open.getComponent().getClassName());
            assertEquals(me, open.getStringExtra("userId"));
            assertEquals(lena.id, open.getStringExtra("chatUserId"));
            // Joining enters the caller's existing session, whose id is passed as roomId.
            assertEquals(call.get().session.sessionId, open.getStringExtra("roomId"));
        }
    }

    @Test
    public void joiningACallThatHasEndedTellsSo() {
        PreferencesManager.instance.preferences.edit().putString("hotel_password", "krone-2024").commit();
        assertEquals("3", new ChatSetup.ChatFetcher().call());
        // This caller is not stored as a chat user, so the invitation shows the caller's id
        // instead of a nickname.
        ActivityController<ChatSessionActivity> call = call("user-tom", PreferencesManager.instance.getChatProfileId());
        String sessionId = call.get().session.sessionId;
        try (ActivityController<AGActionBarActivity> shown = Robolectric.buildActivity(AGActionBarActivity.class).setup()) {
            Dialog dialog = invitation();
            assertEquals("user-tom is calling you.", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
            call.close();
            // Polls the call server until the closed call's session is gone, so the tap below
            // meets an ended call.
            AppTest.waitUntil(() -> !activeSessions().contains(sessionId));
            dialog.findViewById(R.id.dialog_positive).performClick();
            AppTest.waitUntil(() -> "The call has ended.".equals(ShadowToast.getTextOfLatestToast()));
            // Nothing is started once the call has ended.
            assertNull(shadowOf(shown.get()).getNextStartedActivity());
        }
    }
}
