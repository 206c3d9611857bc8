/*
 * Checks the network and byte helpers used by the classroom screen link. Subnet membership is
 * tested against a dotted mask or a prefix length. Packet fields are encoded as little-endian
 * 4-byte ints, zero-padded fixed-length names and big-endian 8-byte longs.
 */
package features;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elnoren.mobile.intelligentclassroomfeitu.util.IpAddressUtils;
import com.torsavel.mobile.utils.ByteUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ConferenceTest {

    @Test
    public void classroomScreenIsReachableOnlyInTheSameSubnet() {
        assertEquals("255.255.255.0", IpAddressUtils.prefixToMask(24));
        // A /20 prefix sets 8 + 8 + 4 bits, so the third octet is 11110000, which is 240.
        assertEquals("255.255.240.0", IpAddressUtils.prefixToMask(20));
        // Whitespace around an address is trimmed before comparing.
        assertTrue(IpAddressUtils.isSameSubnet("192.168.1.2", " 192.168.1.200 ", "255.255.255.0"));
        assertFalse(IpAddressUtils.isSameSubnet("192.168.1.2", "192.168.2.2", "255.255.255.0"));
        assertTrue(IpAddressUtils.isSameSubnet("10.0.16.5", "10.0.31.250", IpAddressUtils.prefixToMask(20)));
        assertFalse(IpAddressUtils.isSameSubnet("10.0.16.5", "10.0.32.1", IpAddressUtils.prefixToMask(20)));
        // An octet written with a leading zero ("01") makes the address invalid rather than being
        // read as 1.
        assertFalse(IpAddressUtils.isSameSubnet("192.168.01.2", "192.168.1.2", "255.255.255.0"));
        assertFalse(IpAddressUtils.isValidIp("256.1.1.1"));
    }

    @Test
    public void screenCastFieldsAreLittleEndianIntsAndZeroPaddedNames() {
        // The low byte is written first, so 0x01020304 comes out as 4, 3, 2, 1.
        byte[] length = ByteUtils.emptyBytes(0x01020304);
        assertArrayEquals(new byte[]{4, 3, 2, 1}, length);
        byte[] packet = new byte[12];
        // The four bytes are placed at offset 6, and readIntAt must read them back from that same
        // offset.
        System.arraycopy(ByteUtils.emptyBytes(70000), 0, packet, 6, 4);
        assertEquals(70000, ByteUtils.readIntAt(packet, 6));
        // Negative values survive the round trip through two's complement.
        assertEquals(-2, ByteUtils.bytes4ToInt(ByteUtils.emptyBytes(-2)));

        byte[] name = ByteUtils.padStringBytes("Room 301", 16);
        assertEquals(16, name.length);
        assertEquals("Room 301", new String(name, 0, 8, StandardCharsets.UTF_8));
        // The eight name bytes are followed by zero bytes up to the fixed length of 16.
        assertEquals(0, name[15]);
        assertArrayEquals(new byte[]{0, 0, 0, 0, 0, 0, 0, 1}, ByteUtils.longToBigEndianBytes(1));
    }
}
