/*
 * Checks AddpMessage both ways: parseRawAddpMessage on replies built byte by byte, and toByteArray
 * on a request. A reply is the DIGI cookie, a 2-byte type, a 2-byte payload length and then
 * entries of tag, length and value bytes.
 */
package com.pelviza.addp.net.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelviza.addp.devices.Device;
import com.pelviza.addp.devices.MagicCookie;

import org.junit.Test;

/**
 * The ADDP wire format as AddpMessage writes requests and parses replies.
 */
public class AddpMessageTest {

    private static final byte[] MAC = { 0x00, 0x40, (byte) 0x9D, 0x52, 0x01, 0x7A };

    /** A DIGI reply: cookie, type, 2-byte length, then the payload entries. */
    private static byte[] reply(int type, int... payload) {
        // Bytes 4 and 6 stay 0 as the high bytes of type and length, so the helper only covers
        // payloads shorter than 256 bytes.
        byte[] r = new byte[8 + payload.length];
        System.arraycopy(MagicCookie.DIGI.getValue(), 0, r, 0, 4);
        r[5] = (byte) type;
        r[7] = (byte) payload.length;
        for (int i = 0; i < payload.length; i++)
            r[8 + i] = (byte) payload[i];
        return r;
    }

    @Test
    public void replyOpcodeIsTypedAsItsRequest() throws Exception {
        for (MessageType t : new MessageType[] { MessageType.CONF, MessageType.ADDR, MessageType.REBOOT,
                MessageType.DHCP, MessageType.EDP }) {
            // The reply opcode is the request's value plus 1, yet parsing types it as the request.
            // The payload holds one MAC entry: tag 1, length 6, then six bytes.
            assertEquals(t, AddpMessage.parseRawAddpMessage(reply(t.intValue() + 1, 0x01, 6, 0, 0x40, 0x9D, 0x52, 0x01, 0x7A)).getType());
        }
    }

    @Test
    public void replyPayloadBecomesTheDevice() throws Exception {
        // Entries are MAC (tag 1, 6 bytes), IP (tag 2, 4 bytes), name (tag 4, 3 bytes) and tag
        // 0x10 with value 1, which the last assertion reads as DHCP on.
        Device d = AddpMessage.parseRawAddpMessage(reply(2,
                0x01, 6, 0, 0x40, 0x9D, 0x52, 0x01, 0x7A,
                0x02, 4, 192, 168, 234, 10,
                0x04, 3, 'b', 'r', 'd',
                0x10, 4, 0, 0, 0, 1)).getDevice();
        assertEquals(MagicCookie.DIGI, d.getMCookie());
        assertEquals("00:40:9D:52:01:7A", d.getMacAddress().toString());
        assertEquals("192.168.234.10", d.getIpAddress().toString());
        assertEquals("brd", d.getName());
        assertTrue(d.usesDHCP());
    }

    @Test(expected = MalformedAddpMessage.class)
    public void payloadEntryLongerThanTheReplyIsMalformed() throws Exception {
        // The name entry claims 9 bytes but only 3 follow, so parsing must throw.
        AddpMessage.parseRawAddpMessage(reply(2, 0x04, 9, 'b', 'r', 'd'));
    }

    @Test
    public void requestFieldsFollowTheOrderOfTheirType() throws Exception {
        AddpMessage req = new AddpMessage();
        req.setMCookie(MagicCookie.DIGI);
        req.setType(MessageType.ADDR);
        AddpMessageData ad = new AddpMessageData(MessageType.ADDR);
        ad.setData(DataType.MACADDRESS, MAC);
        ad.setData(DataType.PASSWORDLEN, new byte[] { 2 });
        ad.setData(DataType.PASSWORD, "pw".getBytes());
        ad.setData(DataType.IP, new byte[] { 10, 0, 0, 7 });
        ad.setData(DataType.SUBNET, new byte[] { (byte) 255, 0, 0, 0 });
        ad.setData(DataType.GATEWAY, new byte[] { 10, 0, 0, 1 });
        req.setData(ad);
        // The fields are set in one order but written as IP, subnet, gateway, MAC, password length
        // and password, so the type fixes the order. The length 21 is 4+4+4+6+1+2, and bytes 4 and
        // 5 (0, 3) hold the ADDR type.
        assertArrayEquals(new byte[] { 'D', 'I', 'G', 'I', 0, 3, 0, 21,
                10, 0, 0, 7, (byte) 255, 0, 0, 0, 10, 0, 0, 1,
                0, 0x40, (byte) 0x9D, 0x52, 0x01, 0x7A, 2, 'p', 'w' }, req.toByteArray());
    }
}
