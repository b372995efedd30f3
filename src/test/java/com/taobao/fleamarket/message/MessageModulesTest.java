/*
 * Tests the message modules after Boot.agreeAndBoot. Gateway answers are read from JSON files in a
 * temporary folder, and the remote settings file lives in the same folder. answer writes one
 * response file per API. Asynchronous sends, syncs and pushes are awaited with Boot.idleUntil
 * before the database or the in-memory containers are checked. Both system properties must be set
 * before booting and are cleared afterwards.
 */
package com.taobao.fleamarket.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.idlefish.msgproto.domain.message.MessageContent;
import com.alibaba.idlefish.msgproto.domain.push.Push;
import com.alibaba.idlefish.msgproto.domain.push.PushIncrement;
import com.alibaba.idlefish.msgproto.domain.push.PushMessage;
import com.alibaba.idlefish.msgproto.domain.push.PushRegion;
import com.taobao.fleamarket.message.facade.PMessageModule;
import com.taobao.fleamarket.message.notification.bean.IdlePushMessage;
import com.taobao.fleamarket.message.notification.notify.BaseNotify;
import com.taobao.fleamarket.message.notification.notify.ChatNotify;
import com.taobao.fleamarket.message.notification.notify.MsgNotifyManager;
import com.taobao.idlefish.Boot;
import com.taobao.orange.OrangeConfig;
import com.taobao.idlefish.event.fw.FWEvent;
import com.taobao.idlefish.event.fw.FWEventActionKey;
import com.taobao.idlefish.protocol.login.PLogin;
import com.taobao.idlefish.storage.datacenter.PDataCenter;
import com.taobao.idlefish.storage.datacenter.bean.PMessage;
import com.taobao.idlefish.storage.datacenter.bean.PRegionInfo;
import com.taobao.idlefish.xmc.XModuleCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mtopsdk.mtop.intf.LocalGateway;

/**
 * The message modules as the boot builds them, behind the consent gate, with the gateway answering
 * from a folder.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageModulesTest {
    @Rule
    public TemporaryFolder answers = new TemporaryFolder();

    @Before
    public void boot() throws Exception {
        // Set before agreeAndBoot so the booted gateway already reads from this folder.
        System.setProperty(LocalGateway.ANSWERS_PROPERTY, answers.getRoot().getAbsolutePath());
        File orange = answers.newFile("orange.json");
        // recv_push_ring_time is set to "100". The throttling test waits 150 ms to get past it.
        Files.write(orange.toPath(), "{\"android_switch_high\":{\"recv_push_ring_time\":\"100\"}}".getBytes(StandardCharsets.UTF_8));
        System.setProperty(OrangeConfig.SETTINGS_PROPERTY, orange.getAbsolutePath());
        Boot.agreeAndBoot();
    }

    @After
    public void tearDown() {
        System.clearProperty(LocalGateway.ANSWERS_PROPERTY);
        System.clearProperty(OrangeConfig.SETTINGS_PROPERTY);
    }

    private void answer(String api, String json) throws Exception {
        Files.write(new File(answers.getRoot(), api + "@1.0.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    private static PMessage stored(long localId) {
        // Loads the row with this local id from the user database. The sync test polls until this
        // returns non-null.
        return PMessage.sDao.load(XModuleCenter.moduleForProtocol(PDataCenter.class).userDb(), localId);
    }

    @Test
    public void sentMessageIsStoredWithItsServerIdAndReadState() throws Exception {
        // A successful send that answers with server id 77 and version 5.
        answer("mtop.taobao.idlemessage.message.send", "{\"data\":{\"result\":{\"success\":true},\"messageId\":77,\"version\":5}}");
        PMessageModule messages = XModuleCenter.moduleForProtocol(PMessageModule.class);
        PMessage message = new PMessage();
        message.sid = 9;
        message.messageContent = new MessageContent();
        message.messageContent.contentType = 1;
        messages.sendMessage(message);
        // Waits until the module has given the message a local id and moved it out of the sending
        // state.
        Boot.idleUntil(() -> message.localId != 0 && message.sendState != PMessage.SEND_STATE_SENDING);

        PMessage back = stored(message.localId);
        assertEquals(77, back.messageId);
        assertEquals(PMessage.SEND_STATE_SUCCESS, back.sendState);
        assertEquals(PMessage.READ_STATE_UNREAD, back.readState);
        // The in-memory container for session 9 also holds the sent message.
        assertTrue(messages.getMessageContainer(9).messageList.contains(message));

        messages.markMessageRead(message);
        // Marking the message read is written through to the stored row.
        assertEquals(PMessage.READ_STATE_READ, stored(message.localId).readState);
    }

    @Test
    public void sentMessageSyncedBackIsStoredOnce() throws Exception {
        answer("mtop.taobao.idlemessage.message.send", "{\"data\":{\"result\":{\"success\":true},\"messageId\":77,\"version\":1}}");
        // The topn answer returns message 77 for session 12, the same server id the send just
        // received.
        answer("mtop.taobao.idlemessage.message.topn", "{\"data\":{\"result\":{\"success\":true},\"sessionId\":12,"
                + "\"messages\":[{\"messageId\":77,\"sessionId\":12,\"version\":1}]}}");
        PMessageModule messages = XModuleCenter.moduleForProtocol(PMessageModule.class);
        PMessage message = new PMessage();
        message.sid = 12;
        message.messageContent = new MessageContent();
        message.messageContent.contentType = 1;
        messages.sendMessage(message);
        Boot.idleUntil(() -> message.localId != 0 && message.sendState != PMessage.SEND_STATE_SENDING);

        messages.syncTopnMessageList(12, null);
        // Polls until a row loads under id 77.
        Boot.idleUntil(() -> stored(77) != null);

        // Exactly one row for session 12 means the synced copy did not add a duplicate.
        assertEquals(1, PMessage.sDao.query(XModuleCenter.moduleForProtocol(PDataCenter.class).userDb(),
                "sid = ?", new String[]{"12"}, null).size());
    }

    @Test
    public void failedSendIsStoredAsFailed() {
        // No send answer is written and the message has no content, so the send is expected to end
        // as failed.
        PMessage message = new PMessage();
        message.sid = 10;
        XModuleCenter.moduleForProtocol(PMessageModule.class).sendMessage(message);
        Boot.idleUntil(() -> message.localId != 0 && message.sendState != PMessage.SEND_STATE_SENDING);

        assertEquals(PMessage.SEND_STATE_FAILED, stored(message.localId).sendState);
    }

    @Test
    public void notificationsRingOncePerWindow() throws Exception {
        MsgNotifyManager manager = MsgNotifyManager.getInstance();
        BaseNotify first = new ChatNotify(new IdlePushMessage());
        // The first notification passes with sound.
        manager.throttle(first);
        BaseNotify second = new ChatNotify(new IdlePushMessage());
        // The second arrives within the window and is expected to be silenced.
        manager.throttle(second);
        Thread.sleep(150);
        BaseNotify late = new ChatNotify(new IdlePushMessage());
        // Marked silent in advance. The assertion below expects throttle to clear the flag once
        // the window has passed.
        late.setSilent(true);
        manager.throttle(late);

        assertFalse(first.isSilent());
        assertTrue(second.isSilent());
        assertFalse(late.isSilent());
    }

    @Test
    public void pushIncrementReachesItsSessionInVersionOrder() throws Exception {
        // The login user id is set by reflection to "42", matching the push's userId.
        Object info = XModuleCenter.moduleForProtocol(PLogin.class).getLoginInfo();
        Field userId = info.getClass().getDeclaredField("userId");
        userId.setAccessible(true);
        userId.set(info, "42");

        Push push = new Push();
        push.userId = 42L;
        PushRegion region = new PushRegion();
        region.regId = 1;
        region.increments = new ArrayList<>();
        // Versions arrive as 2, 1, 4, and 3 is missing.
        for (long version : new long[]{2, 1, 4}) {
            PushIncrement increment = new PushIncrement();
            increment.regVer = version;
            increment.pushMessage = new PushMessage();
            increment.pushMessage.sessionId = 11;
            increment.pushMessage.messageId = 100 + version;
            increment.pushMessage.version = version;
            region.increments.add(increment);
        }
        push.pushs = Collections.singletonList(region);
        FWEvent.post(this, FWEventActionKey.FWAction_On_Push_Arrived, push);
        List<PMessage> list = XModuleCenter.moduleForProtocol(PMessageModule.class).getMessageContainer(11).messageList;
        // After ordering, only versions 1 and 2 are contiguous, so the list is expected to reach
        // exactly two messages.
        Boot.idleUntil(() -> list.size() == 2);

        assertEquals(2, list.size());
        assertEquals(101, list.get(0).messageId);
        // Messages 101 and 102 follow version order, not arrival order.
        assertEquals(102, list.get(1).messageId);
        // The stored region version stops at 2, the last version before the gap.
        assertEquals(2, PRegionInfo.loadAll().get(0).version);
    }
}
