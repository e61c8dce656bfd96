/*
 * Checks the date, distance and duration helpers in `Utils`, `ContactModel`'s JSON mapping and
 * serialization, and `BackgroundTask`'s callbacks against a live session. `setUp` creates a
 * session per test and pins the zone and locale so the expected strings hold on any machine;
 * `tearDown` stops the session and restores both. The `run` helper posts one GetGroups request and
 * polls until the `Recorder` has seen a callback.
 */
package com.dravavex.locationmap;

import com.dravavex.locationmap.backgroundtask.BackgroundTask;
import com.dravavex.locationmap.callbacks.ResultHandler;
import com.dravavex.locationmap.model.ContactModel;
import com.dravavex.locationmap.utils.APIREQUEST_TYPE;
import com.dravavex.locationmap.utils.ConstantValues;
import com.dravavex.locationmap.utils.PARSER_TYPE;
import com.dravavex.locationmap.utils.Utils;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class UtilsModelsTest {

    private El2Session session;
    /**
     * These are captured when the instance is built, before `setUp` changes the defaults; JUnit
     * builds a new instance for each test.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() {
        session = new El2Session();
        // Asia/Kolkata is UTC+5:30 with no daylight saving, so the expected times shift by the
        // same amount on every date.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        Locale.setDefault(Locale.US);
    }

    @After
    public void tearDown() {
        session.stop();
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    @Test
    public void serverAndDatabaseTimesShowInLocalTime() {
        // Worked example: 14:05:09 read as UTC plus 5:30 gives 19:35, shown as 07:35 PM; a
        // fractional second is accepted and seconds are dropped from the output.
        assertEquals("31 Jan 2024, 07:35 PM", Utils._convertDateTimeToLocal("2024-01-31T14:05:09"));
        assertEquals("31 Jan 2024, 07:35 PM", Utils._convertDateTimeToLocal("2024-01-31T14:05:09.123"));
        assertEquals("", Utils._convertDateTimeToLocal(""));
        assertEquals("", Utils._convertDateTimeToLocal(null));
        // The test expects input that does not fit the pattern to come back unchanged: a word, a
        // trailing Z, or an impossible date such as 30 February.
        assertEquals("yesterday", Utils._convertDateTimeToLocal("yesterday"));
        assertEquals("2024-01-31T14:05:09Z", Utils._convertDateTimeToLocal("2024-01-31T14:05:09Z"));
        assertEquals("2024-02-30T10:00:00", Utils._convertDateTimeToLocal("2024-02-30T10:00:00"));
        // The space-separated database form is expected with no zone shift (14:05 stays 02:05 PM);
        // the T form and a fractional second come back as given.
        assertEquals("31 Jan 2024, 02:05 PM", Utils.convertDBTimeToLocal("2024-01-31 14:05:09"));
        assertEquals("", Utils.convertDBTimeToLocal(""));
        assertEquals("2024-01-31T14:05:09", Utils.convertDBTimeToLocal("2024-01-31T14:05:09"));
        assertEquals("2024-01-31 14:05:09.5", Utils.convertDBTimeToLocal("2024-01-31 14:05:09.5"));
    }

    @Test
    public void distanceInKmAndDurationText() {
        // Results are in kilometres: London to Paris is about 342.8, and one degree of longitude
        // at 60° latitude is about 111.2 × cos 60° = 55.6.
        assertEquals(342.8, Utils.distance(51.5007, -0.1246, 48.8566, 2.3522), 0.5);
        assertEquals(55.6, Utils.distance(60, 0, 60, 1), 0.1);
        assertEquals(0, Utils.distance(10, 20, 10, 20), 1e-9);
        // 3723000 ms is 1 h 2 min 3 s, and the 5000 ms start cancels out; 26 hours prints as 26,
        // so hours do not wrap at 24.
        assertEquals("01:02:03", Utils.getTimeInterval(new Date(5000), new Date(5000 + 3723000)));
        assertEquals("26:00:00", Utils.getTimeInterval(new Date(0), new Date(26 * 3600000L)));
    }

    @Test
    public void contactFromUserLinksEqualsOnIdAfterSerialization() throws Exception {
        // The JSON uses the server's keys; the getters return latitude and longitude as strings,
        // hence `parseDouble`.
        ContactModel contact = new Gson().fromJson("{\"UniqueId\":\"U2\",\"Phone\":\"5550002\",\"Latitude\":51.5007,"
                + "\"Longitude\":-0.1246,\"LocationDetails\":\"Near 51.5007, -0.1246\",\"LastSyncDate\":\"2024-01-31T14:05:09\","
                + "\"IsUserBlocked\":true,\"History\":[]}", ContactModel.class);
        assertEquals("U2", contact.getContactId());
        assertEquals("5550002", contact.getMobileNumber());
        assertEquals(51.5007, Double.parseDouble(contact.getLatitude()), 1e-9);
        assertEquals(-0.1246, Double.parseDouble(contact.getLongitude()), 1e-9);
        assertEquals("Near 51.5007, -0.1246", contact.getAddress());
        assertEquals("2024-01-31T14:05:09", contact.getLastUpdated());
        assertTrue(contact.isUserBlocked());
        contact.setName("Bob");

        ArrayList<ContactModel> selected = new ArrayList<>();
        selected.add(contact);
        // Round-trips the list through Java serialization: the copy is a new object, yet
        // `contains` and `hashCode` match the original, while a contact that differs in id is not
        // found.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(selected);
        ArrayList<?> copy = (ArrayList<?>) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        ContactModel back = (ContactModel) copy.get(0);
        assertNotSame(contact, back);
        assertEquals("Bob", back.getName());
        assertTrue(selected.contains(back));
        assertEquals(contact.hashCode(), back.hashCode());
        ContactModel other = new ContactModel();
        other.setContactId("U3");
        assertFalse(selected.contains(other));
    }

    @Test
    public void backgroundTaskPassesReplyToOnFinish() throws Exception {
        String[] me = new String[1];
        String token = session.signUp("5550001", "device-me", me);
        // A new user owns no groups, so the raw reply string handed to `onFinish` carries an empty
        // Groups array.
        Recorder recorder = run(El2Session.auth(token));
        assertNull(recorder.error);
        assertEquals(PARSER_TYPE.GET_GROUPS, recorder.type);
        assertTrue(recorder.reply.contains("\"Groups\":[]"));
    }

    @Test
    public void backgroundTaskReportsRefusalAndNoServerToOnError() throws Exception {
        // A refused token reaches `onError` as the text "HTTP 401", with the parser type still
        // passed back and no reply recorded.
        Recorder refused = run(El2Session.auth("no-such-token"));
        assertNull(refused.reply);
        assertEquals("HTTP 401", refused.error);
        assertEquals(PARSER_TYPE.GET_GROUPS, refused.type);

        // Once the session is stopped the request cannot be answered; only that some error arrives
        // is checked. `tearDown` then calls `stop` a second time.
        session.stop();
        Recorder down = run(El2Session.auth("no-such-token"));
        assertNull(down.reply);
        assertNotNull(down.error);
    }

    private Recorder run(java.util.Map<String, String> headers) throws Exception {
        final Recorder recorder = new Recorder();
        // The task runs asynchronously with the URL and an empty body as its arguments, so the
        // result is awaited by polling; the `assertTrue` fails if `idleUntil` gives up.
        new BackgroundTask(recorder, RuntimeEnvironment.getApplication(), PARSER_TYPE.GET_GROUPS,
                APIREQUEST_TYPE.HTTP_POST, headers).execute(ConstantValues.BASE_URL_EL2 + "GetGroups", "");
        assertTrue(El2Session.idleUntil(() -> recorder.type != null));
        return recorder;
    }

    /**
     * Records whichever callback fires. `type` is written after the payload in both methods, so
     * once `run` sees it set, `reply` or `error` is already stored.
     */
    private static class Recorder implements ResultHandler {
        String reply, error;
        PARSER_TYPE type;

        @Override
        public void onFinish(Object message, PARSER_TYPE parsertype) {
            reply = (String) message;
            type = parsertype;
        }

        @Override
        public void onError(String message, PARSER_TYPE parsertype) {
            error = message;
            type = parsertype;
        }
    }
}
