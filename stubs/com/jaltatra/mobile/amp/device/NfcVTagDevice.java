package com.jaltatra.mobile.amp.device;

import android.nfc.ErrorCodes;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.nfc.tech.NfcV;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.util.Arrays;

/**
 * Stand-in for an NFC-V (ISO 15693) tag held to the device - a device that can't be had here.
 * It plugs in where the NFC service does: getTag() gives an android.nfc.Tag whose tag service is
 * this object, so the framework's own NfcV.connect/transceive/close reach it. It answers the
 * ISO 15693 commands Get System Information (0x2B), Read Single Block (0x20) and Write Single
 * Block (0x21) on the memory array it was given (which it reads and writes in place); other
 * commands get the error "command not supported". An addressed request (flag 0x20) is answered
 * only when it carries this tag's UID.
 */
public class NfcVTagDevice extends INfcTag.Stub {
	private static final int SERVICE_HANDLE = 1;
	private static final int FLAG_ADDRESS = 0x20;
	private static final int FLAG_OPTION = 0x40;
	private static final byte ERR_NOT_SUPPORTED = 0x01;
	private static final byte ERR_FORMAT = 0x02;
	private static final byte ERR_BLOCK_NOT_AVAILABLE = 0x10;

	private final byte[] mUid;
	private final byte mDsfid;
	private final byte mAfi;
	private final int mBlockSize;
	private final byte[] mMemory;
	private final Tag mTag;

	/**
	 * uid: the 8-byte UID as Tag.getId reports it; blockSize: 1..32 bytes; memory: the tag's
	 * blocks back to back (1..256 blocks).
	 */
	public NfcVTagDevice(byte[] uid, byte dsfid, byte afi, int blockSize, byte[] memory) {
		if (uid.length != 8 || blockSize < 1 || blockSize > 32 || memory.length % blockSize != 0
				|| memory.length / blockSize < 1 || memory.length / blockSize > 256)
			throw new IllegalArgumentException("not an ISO 15693 tag layout");
		mUid = uid.clone();
		mDsfid = dsfid;
		mAfi = afi;
		mBlockSize = blockSize;
		mMemory = memory;
		Bundle extras = new Bundle();
		extras.putByte(NfcV.EXTRA_RESP_FLAGS, (byte) 0);
		extras.putByte(NfcV.EXTRA_DSFID, dsfid);
		mTag = new Tag(mUid, new int[] { TagTechnology.NFC_V }, new Bundle[] { extras }, SERVICE_HANDLE, 0L, this);
		// NfcV is this tag's only technology. Under Robolectric, NfcV.connect/isConnected/close are
		// shadowed and never reach the tag service, while transceive still checks the Tag's
		// connected technology; so the tag is marked as connected through NfcV from the start.
		mTag.setConnectedTechnology(TagTechnology.NFC_V);
	}

	/** The tag as the NFC service hands it to an app. */
	public Tag getTag() {
		return mTag;
	}

	@Override
	public TransceiveResult transceive(int nativeHandle, byte[] data, boolean raw) {
		if (data == null || data.length < 2)
			return new TransceiveResult(TransceiveResult.RESULT_FAILURE, null);
		int flags = data[0];
		int p = 2;
		if ((flags & FLAG_ADDRESS) != 0) {
			// an addressed request for another tag gets no answer
			if (data.length < 10 || !Arrays.equals(Arrays.copyOfRange(data, 2, 10), mUid))
				return new TransceiveResult(TransceiveResult.RESULT_TAGLOST, null);
			p = 10;
		}
		int blocks = mMemory.length / mBlockSize;
		switch (data[1] & 0xFF) {
		case 0x2B: { // Get System Information: DSFID, AFI and memory size present
			byte[] r = new byte[14];
			r[1] = 0x07;
			System.arraycopy(mUid, 0, r, 2, 8);
			r[10] = mDsfid;
			r[11] = mAfi;
			r[12] = (byte) (blocks - 1);
			r[13] = (byte) (mBlockSize - 1);
			return ok(r);
		}
		case 0x20: { // Read Single Block
			if (data.length != p + 1)
				return error(ERR_FORMAT);
			int block = data[p] & 0xFF;
			if (block >= blocks)
				return error(ERR_BLOCK_NOT_AVAILABLE);
			// Blocks can't be locked in this stub. The security status byte stays 0, and Write
			// Single Block never refuses a block, whereas a real ISO 15693 tag answers a write to
			// a locked block with an error.
			int lead = (flags & FLAG_OPTION) != 0 ? 2 : 1; // option flag: block security status first
			byte[] r = new byte[lead + mBlockSize];
			System.arraycopy(mMemory, block * mBlockSize, r, lead, mBlockSize);
			return ok(r);
		}
		case 0x21: { // Write Single Block
			if (data.length != p + 1 + mBlockSize)
				return error(ERR_FORMAT);
			int block = data[p] & 0xFF;
			if (block >= blocks)
				return error(ERR_BLOCK_NOT_AVAILABLE);
			System.arraycopy(data, p + 1, mMemory, block * mBlockSize, mBlockSize);
			return ok(new byte[1]);
		}
		default:
			return error(ERR_NOT_SUPPORTED);
		}
	}

	private static TransceiveResult ok(byte[] response) {
		response[0] = 0x00;
		return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, response);
	}

	private static TransceiveResult error(byte code) {
		return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, new byte[] { 0x01, code });
	}

	@Override
	public int connect(int nativeHandle, int technology) {
		return technology == TagTechnology.NFC_V ? ErrorCodes.SUCCESS : ErrorCodes.ERROR_NOT_SUPPORTED;
	}

	@Override
	public int reconnect(int nativeHandle) {
		return ErrorCodes.SUCCESS;
	}

	@Override
	public int[] getTechList(int nativeHandle) {
		return mTag.getTechCodeList();
	}

	@Override
	public boolean isPresent(int nativeHandle) {
		// The tag never leaves the field in this stub, whereas a real tag stops reporting present
		// once it is taken away.
		return true;
	}

	@Override
	public boolean isTagUpToDate(long cookie) {
		return true;
	}

	@Override
	public int getMaxTransceiveLength(int technology) {
		return 253;
	}

	@Override
	public int setTimeout(int technology, int timeout) {
		return ErrorCodes.SUCCESS;
	}

	@Override
	public int getTimeout(int technology) {
		return 0;
	}

	@Override
	public void resetTimeouts() {
	}

	// This tag carries no NDEF data; the NDEF operations are refused.
	@Override
	public boolean isNdef(int nativeHandle) {
		return false;
	}

	@Override
	public NdefMessage ndefRead(int nativeHandle) {
		return null;
	}

	@Override
	public int ndefWrite(int nativeHandle, NdefMessage msg) {
		return ErrorCodes.ERROR_NOT_SUPPORTED;
	}

	@Override
	public int ndefMakeReadOnly(int nativeHandle) {
		return ErrorCodes.ERROR_NOT_SUPPORTED;
	}

	@Override
	public boolean ndefIsWritable(int nativeHandle) {
		return false;
	}

	@Override
	public int formatNdef(int nativeHandle, byte[] key) {
		return ErrorCodes.ERROR_NOT_SUPPORTED;
	}

	@Override
	public boolean canMakeReadOnly(int ndefType) {
		return false;
	}

	@Override
	public Tag rediscover(int nativeHandle) {
		return mTag;
	}

	@Override
	public boolean getExtendedLengthApdusSupported() {
		return false;
	}
}
