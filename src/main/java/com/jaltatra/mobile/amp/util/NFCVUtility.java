package com.jaltatra.mobile.amp.util;

import android.nfc.tech.NfcV;

import java.io.IOException;

/**
 * Wraps an ISO 15693 (NfcV) tag addressed by its 8-byte ID. Block count and size are valid only
 * after the constructor or setNfcV has read the system information.
 */
public class NFCVUtility {
	private NfcV mNfcV = null;
	
	private String AFI;// application type identifier
	private String DSFID;// data storage format identifier
	
	private String UID;// hex
	private byte[] ID = null;
	private int mBlockNumber;//number of block.->information[12]
	/**
	 * The tag reports size minus one, e.g. raw 0x03 gives 4 bytes.
	 */
	private int mOneBlockSize;//size of one block.->information[13] + 1
	
	private byte[] information = null;

	public NFCVUtility() {
		mNfcV=null;
		ID=null;
		information=null;
	}

	public NFCVUtility(NfcV nfc) throws IOException {
		mNfcV=nfc;
		ID = mNfcV.getTag().getId();
		getInformation();
	}
	
	public void setNfcV(NfcV nfc) throws IOException
	{
		mNfcV=nfc;
		ID = mNfcV.getTag().getId();
		getInformation();
	}
	/**
	 * @return the blockNumber
	 */
	public int getBlockNumber() {
		return mBlockNumber;
	}
	
	/**
	 * @return the blockSize
	 */
	public int getBlockSize() {
		return mOneBlockSize;
	}
	
	//Get card information
	public byte[] getInformation() throws IOException {
		// Ten bytes hold the flag, the command code and an 8-byte ID. A longer ID makes the copy
		// fail, and the earlier information is returned.
		byte[] cmd = new byte[10];

		/**
		 * Cmd format：[00/02]，2B，ID
		 * */
		cmd[0] = 0x22;
		// 0x2B is Get System Information.
		cmd[1] = 0x2B;

		try {
			if (!mNfcV.isConnected()) {
				mNfcV.connect();
			}

			System.arraycopy(ID, 0, cmd, 2, ID.length);

			//information = {0,0,0,0,0,0,0,0,0,0,DSFID,AFI,number of block,one block size}
			information = mNfcV.transceive(cmd);
			
			
			//initialize UID information
			mBlockNumber = information[12] & 0xFF;
			mOneBlockSize = information[13]+1;
			AFI = NFCUtility.ByteToHexString(new byte[] {information[11]});
			DSFID = NFCUtility.ByteToHexString(new byte[] { information[10] });

		} catch (IOException ex) {
			throw ex;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return information;
	}

	//read function of one block
	public String readOneBlock(int blockNo) throws IOException {
		
		byte[] cmd = null;
		String blockContent = null;
		
		try {
			// only when NFC-V is connected
			if (mNfcV.isConnected()) {
				
				/**
				 * Cmd format: [00/02],NFC command code number[20],data[ID],block number.
				 * */
				cmd = new byte[11];

				cmd[0] = 0x22;
				// 0x20 is Read Single Block.
				cmd[1] = 0x20;

				System.arraycopy(ID, 0, cmd, 2, ID.length);

				// Only the low byte is sent, so block numbers range from 0 to 255.
				cmd[10] = (byte) blockNo;
				cmd = mNfcV.transceive(cmd);
				// A set error flag means the tag refused the read; the last byte is its error code.
				if ((cmd[0] & 0x01) != 0)
					throw new IOException("NfcV read error " + cmd[cmd.length - 1]);

				//skip the leading response flag byte
				byte[] result = new byte[cmd.length-1];
				System.arraycopy(cmd,1,result,0,cmd.length-1);
				blockContent = NFCUtility.ByteToHexString(result);
			}

		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return blockContent;
	}
	
	//write function of one block
	public boolean writeBlock(int blockNo, byte[] content) throws IOException{
		boolean bSuccessful=false;

		/**
		 * cmd format:[00/02],NFC command code number[21],ID,block number,data,
		 * */
		byte[] cmd = null;

		try {
			// only when NFC-V is connected
			if (mNfcV.isConnected()) {
	
				// An 11-byte header plus 4 data bytes. Longer content fails and returns false, and
				// shorter content is padded with zeros.
				cmd = new byte[15];
	
				cmd[0] = 0x22;//[00/02]
				cmd[1] = 0x21;//corresponds to the command of writing card
	
				System.arraycopy(ID, 0, cmd, 2, ID.length);//ID
	
				cmd[10] = (byte) blockNo;//which block will be written in

				System.arraycopy(content, 0, cmd, 11, content.length);// block content

				byte[] result = mNfcV.transceive(cmd);
				// A first response byte of 0 means the tag set no error flag.
				if(result[0]==0)//successful
				{
					bSuccessful=true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bSuccessful;
	}
}
