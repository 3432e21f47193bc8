/*
 * Opens, queries, writes to and reads from one serial device through a SerialPort held in
 * mSerialPort, which is null until a successful open and again after closeDevice. openDevice opens
 * the port and then requires a status round trip. That round trip is getStatus: clear drains stale
 * input, writeBuffer sends a query, and readBuffer collects the reply. Writes go out one byte per
 * call against a wall-clock timeout. Reads first compare available bytes with the request and, if
 * too few, wait through poll and short sleeps before a single read. writeBuffer must only be
 * called after openDevice has succeeded.
 */
package com.briletro.print.io;

import android.os.SystemClock;

import com.icod.serial.SerialPort;
import com.briletro.print.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

public class SerialAPI implements InterfaceAPI {
	private File mFile;
    private int mBaudRate;
    private int mFlowContorl;
    private SerialPort mSerialPort = null;


    /**
     * Passed to SerialPort.open; when above 0, readBuffer sets the port's read flag to 1 around a
     * read that must wait, then sets it back to 0.
     */
    private int readMinSize = 0;

    /**
     * Milliseconds readBuffer sleeps when poll reports ready but fewer bytes than requested are
     * buffered yet.
     */
    private int sleepReadTime = 50;

    /**
     * Bytes per write call in blockSizeCustom; with 1, the 12-byte status query takes 12 writes
     * and 12 timeout checks.
     */
    private final static int WRITEBYTEMAX = 1;
    private boolean ThreadFlg = false;
    /**
     * When true, blockSizeCustom aborts with -1 once the elapsed time exceeds its timeout;
     * setNeedOutTime can turn the check off.
     */
    private boolean isNeedOutTime = true;//默认超时
    
	public  SerialAPI(File file, int baudRate, int flowContorl){
		mFile = file;
		mBaudRate = baudRate;
		mFlowContorl = flowContorl;
	} 
    
    
    public int openDevice() {
        // An already open port returns 0 without repeating the status check.
        if (isOpen()) {
            return 0;
        }
        // Both catch blocks reset mSerialPort to null, so the branch below reports -1.
        try {
            mSerialPort = new SerialPort(mFile, mBaudRate, mFlowContorl);
            mSerialPort.open(readMinSize);
        } catch (SecurityException e) {
            Logger.i("serial" + e.getMessage());
            e.printStackTrace();
            mSerialPort = null;
        } catch (IOException e) {
            e.printStackTrace();
            Logger.i("serial" + e.getMessage());
            mSerialPort = null;
        }

        if (mSerialPort == null) {
            Logger.i("serial不能打开串口");
            return -1;
        } else {
            Logger.i("serial成功打开串口");
            // A negative getStatus result (short write, read timeout or rejected arguments) makes
            // openDevice return -1.
            int mstata = getStatus();
            if (mstata < 0) {
                Logger.i("串口连接失败");
                return -1;
            }
            return 0;
        }
    }

	/**
	 * byteLength is an end index, not a count: begin 2 and byteLength 5 send srcBytes[2..4], three
	 * bytes. Returns bytes written, -1 on IOException or timeout, -2 when begin > byteLength.
	 */
	public int writeBuffer(byte[] srcBytes, int begin, int byteLength, int timeout) {
		     return blockSizeCustom(srcBytes, begin, byteLength, timeout);

	}
	 private int blockSend(byte[] srcBytes, int begin, int byteLength, long timeout) {
	        if (begin > byteLength) {
	            return -2;
	        }
	        int write = 0;
	        try {
	            write = mSerialPort.write(srcBytes, byteLength);
	        } catch (IOException e1) {
	            e1.printStackTrace();
	            return -1;
	        }

	        Logger.i("传输总:" + write);

	        if (write != byteLength - begin) {
	            Logger.i("传输缺失 " + (byteLength - begin - write));
	        }
	        return write;

	    }
	public synchronized int getStatus() {
        // Stale bytes are dropped first so the 4-byte read gets only the reply to this query.
        clear();
        // four DLE EOT status queries
        byte[] buff = {0x10, 0x04, 0x01, 0x10, 0x04, 0x02, 0x10, 0x04, 0x03, 0x10, 0x04, 0x04};
        byte[] readStatus = new byte[4];
        short readLen = 4;
        int buffLen = buff.length;
        int status = -1;
        // A 500 ms budget covers all 12 one-byte writes; any total other than 12 is treated as
        // failure.
        if (writeBuffer(buff, 0, buffLen, 500) != buffLen) {
            return -1;
        }
        // Returns readBuffer's count (bytes read, or a negative code), not the status bytes, which
        // stay in readStatus.
        status = readBuffer(readStatus, 0, readLen, 2000);
        return status;
    }
	
    private int blockSizeCustom(byte[] srcBytes, int begin, int byteLength, int timeout) {
        if (begin > byteLength) {
            return -2;
        }
        byte[] bytes = new byte[WRITEBYTEMAX]; // 单次传输数据字节数
        int write = 0; // 总写入数量
        int size, off; // 获取当前顺序起始地址
        size = 0;
        int wTotal = 0;
        int maxSendTime = timeout;

        // The timeout runs from the start of the whole transfer, not per byte.
        long sTime = System.currentTimeMillis();
        while (true) {
            off = begin + size;
            // The loop ends when off reaches byteLength, so begin equal to byteLength writes
            // nothing and returns 0.
            if (byteLength - off <= 0) {
                break;
            }
            System.arraycopy(srcBytes, off, bytes, 0, bytes.length);

            size++;
            try {
                write = mSerialPort.write(bytes, bytes.length);
            } catch (IOException e) {
                e.printStackTrace();
                return -1;
            }
            wTotal += write;
            long currentTime = System.currentTimeMillis();
            if (isNeedOutTime) {
                // The check follows the write, so a byte can be sent and the call still return -1,
                // dropping the count already sent.
                if (currentTime - sTime > maxSendTime) {
                    Logger.i("已经超时");
                    return -1;
                }
            }
            java.util.Arrays.fill(bytes, (byte) 0x00);
        }
        // Only logging differs; wTotal is returned either way.
        if (wTotal == byteLength - begin) {
            Logger.i("已经全部传输完成 " + wTotal);
        } else {
            Logger.i("serial 数据传输缺失 已经传输" + wTotal + " 传输总数" + (byteLength - begin));
        }
        return wTotal;
    }
	


    
    public int readBuffer(byte[] dstBytes, int begin, int byteLength, int timeout) {
    	   
        // Requests must be 1 to 1024 bytes on an open port, else -2; the amount actually requested
        // from the port is byteLength - begin.
        if (mSerialPort == null || byteLength < 1 || byteLength > 1024) {
            return -2;
        }
        boolean readByteFlg = true;
        boolean readThreadFlg = false;
        int len = 0;
        int usbReadByte = 0;
        FileInputStream inputStream = mSerialPort.getFileInputStream();
        try {
            usbReadByte = inputStream.available();
             Logger.e("available", usbReadByte);
            // If enough bytes are already buffered, all waiting is skipped and the read happens at
            // once.
            if (usbReadByte < (byteLength - begin)) {
                if (readMinSize > 0) {
                    Logger.i("使读不堵塞");
                    // The flag is set back to 0 on the normal path and in the catch block, so it
                    // does not stay at 1 after this call.
                    mSerialPort.setReadFlag(1);
                    readThreadFlg = true;
                }
                // poll -1 is taken as a timeout, -2 triggers manual polling of available(), and
                // any other value means data is ready.
                int pollStatus = mSerialPort.poll(timeout);
                switch (pollStatus) {
                    case -1: {
                        Logger.i("超时");
                        readByteFlg = false;
                        break;
                    }
                    case -2: {
                        // wait in 100 ms steps until data arrives or the timeout is used up
                        int i = 0;
                        SystemClock.sleep(100);
                        // With timeout 2000, c = 21 checks 100 ms apart after an initial 100 ms,
                        // so at most about 2.2 s; timeout 0 still gives one check.
                        int c = (100 + timeout) / 100;
                        for (; i < c; i++) {
                            if (inputStream.available() > 0) {
                                // The extra 100 ms lets more of the reply arrive before the single
                                // read.
                                SystemClock.sleep(100);
                                break;
                            }
                            SystemClock.sleep(100);
                        }
                        // If every check found nothing, no read is made and the method returns -1.
                        if (i >= c) {
                            readByteFlg = false;
                        }
                        break;
                    }
                    default:
                        if (inputStream.available() < (byteLength - begin)) {
                            SystemClock.sleep(sleepReadTime);
                        }
                }
            }

            // -1 stays the result when waiting ended without data.
            len = -1;
            if (readByteFlg) {
                len = mSerialPort.read(dstBytes, byteLength - begin);
            }
            if (readThreadFlg) {
                Logger.i("使线程堵塞");
                mSerialPort.setReadFlag(0);
            }

        }  catch (IOException e) {
            e.printStackTrace();
            if (readThreadFlg) {
                mSerialPort.setReadFlag(0);
            }
            return -1;
        } 

        Logger.i("len" + len);
        return len;
    }
    
    /**
     * Only tests that mSerialPort is non-null; it does not check that the device answers.
     */
    public Boolean isOpen(){
    	if(mSerialPort==null){
    		return false;
    	}else{
    		Logger.i("serial 已经开始");
    		return true;
    	}
    }

    @Override
    public int closeDevice() {
        try {
            // The port must be open here; if close throws, the field keeps its value, so isOpen
            // still reports true.
            mSerialPort.close();
            mSerialPort = null;
            Logger.i("serial 开闭设备");
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }

    }
    
    public void setNeedOutTime(boolean isNeedOutTime) {
    	this.isNeedOutTime = isNeedOutTime;
    }
    
    public void setReadMinSize(int readMinSize) {
        this.readMinSize = readMinSize;
    }

    public void setSleepReadTime(int SleepReadTime) {
        this.sleepReadTime = SleepReadTime;
    }


	/**
	 * Reads and discards whatever is buffered; an IOException is only printed, so callers carry
	 * on.
	 */
	public void clear() {
		 if (mSerialPort != null && mSerialPort.getFileInputStream() != null) {
	            try {
	                int available = mSerialPort.getFileInputStream().available();
	                if (available > 0) {
	                    Logger.i("读取串口废弃的数据 ", available);
	                    mSerialPort.read(new byte[available], available);
	                }
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
	}
    
    
}
