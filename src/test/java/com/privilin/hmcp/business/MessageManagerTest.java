/*
 * Runs MessageManager against a WebSocketManager whose sendTextMessage is overridden to append
 * each payload to sent instead of writing to a socket. Each captured payload is parsed back into a
 * Message and handed to removeSendMessage as a successful result, as if the server had answered
 * it. tearDown stops the resending after each test.
 */
package com.privilin.hmcp.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.privilin.hmcp.beans.Message;
import com.privilin.hmcp.business.WebSocketManager.WebSocketType;
import com.privilin.hmcp.enums.MessageType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * MessageManager and WsMessageManager: the app's messages, their results and their resends.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageManagerTest {
    /** What the managers hand to the sockets. */
    private final List<String> sent = new CopyOnWriteArrayList<>();
    /**
     * Each result callback appends "<ok> <mid>"; ok is always true in these tests, so distinct
     * entries can only come from distinct message ids.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();
    private WebSocketManager socket;
    private MessageManager messages;

    @Before
    public void setUp() {
        socket = new WebSocketManager(RuntimeEnvironment.getApplication()) {
            @Override
            public void sendTextMessage(WebSocketType socketType, String msg) {
                sent.add(msg);
            }
        };
        messages = new MessageManager(RuntimeEnvironment.getApplication(), socket);
    }

    @After
    public void tearDown() {
        messages.stopRetrySendMessage();
    }

    /** Messages sent one right after another each get their own result. */
    @Test
    public void eachMessageGetsItsOwnResult() {
        for (int i = 0; i < 10; i++) {
            messages.sendMessage("pay " + i, "cid", "uid", MessageType.PAY_TYPE, (ok, mid) -> results.add(ok + " " + mid));
        }
        for (String payload : sent) {
            // Parsing the payload back with fastjson gives a Message carrying the id the manager
            // gave it; true reports success.
            messages.removeSendMessage(true, JSON.parseObject(payload, Message.class));
        }
        assertEquals(10, results.size());
        // Ten entries and ten distinct values mean every send got exactly one callback, each with
        // its own id.
        assertEquals(10, results.stream().distinct().count());
    }

    /** A result that arrives once the managers stopped resending is dropped. */
    @Test
    public void resultAfterStopIsDropped() {
        messages.sendMessage("pay", "cid", "uid", MessageType.PAY_TYPE, (ok, mid) -> results.add(ok + " " + mid));
        // Stopping first means the result below finds resending over and must not reach the
        // callback.
        messages.stopRetrySendMessage();
        messages.removeSendMessage(true, JSON.parseObject(sent.get(0), Message.class));

        WsMessageManager wsMessages = new WsMessageManager(RuntimeEnvironment.getApplication(), socket);
        wsMessages.stopRetrySendWsMessage();
        // A WsMessageManager stopped before any send is given a result for an id it never sent;
        // the call must return quietly.
        wsMessages.removeSendWsMessage(true, "A1");
        assertTrue(results.isEmpty());
    }
}
