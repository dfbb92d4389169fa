/*
 * Drives NFCVUtility against an NfcVTagDevice that serves the 32-byte memory array as eight blocks
 * of 4 bytes. Reads and writes made through the NfcV tag can therefore be checked directly against
 * that array.
 */
package com.jaltatra.mobile.amp.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.nfc.tech.NfcV;

import com.jaltatra.mobile.amp.device.NfcVTagDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NFCVUtilityTest {
	private static final byte[] UID = { (byte) 0xE0, 0x04, 0x01, 0x50, 0x12, 0x34, 0x56, 0x78 };
	// 8 blocks of 4 bytes; block n holds n, n+1, n+2, n+3
	private final byte[] memory = new byte[32];
	private NFCVUtility util;

	@Before
	public void setUp() throws Exception {
		for (int i = 0; i < memory.length; i++)
			memory[i] = (byte) (i / 4 * 0x10 + i % 4);
		// The tag device is built over the same array, so a write through util shows up in memory.
		util = new NFCVUtility(NfcV.get(new NfcVTagDevice(UID, (byte) 0x3C, (byte) 0x07, 4, memory).getTag()));
	}

	@Test
	public void readsSystemInformation() {
		// the tag encodes the number of its last block and the block size minus one
		assertEquals(7, util.getBlockNumber());
		assertEquals(4, util.getBlockSize());
	}

	@Test
	public void readsBlockAsHex() throws Exception {
		assertEquals("50515253", util.readOneBlock(5));
	}

	@Test
	public void writesBlock() throws Exception {
		assertTrue(util.writeBlock(2, new byte[] { 0x0A, 0x0B, (byte) 0xFC, 0x0D }));
		// Block 2 starts at byte 2 * 4 = 8, so bytes 8 to 11 must hold the written data.
		assertArrayEquals(new byte[] { 0x0A, 0x0B, (byte) 0xFC, 0x0D }, java.util.Arrays.copyOfRange(memory, 8, 12));
	}
}
