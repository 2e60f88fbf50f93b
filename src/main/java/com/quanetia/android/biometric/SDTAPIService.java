/*
 * Exposes the native sdtapi library to Java as static methods for an ID card reader. OpenDevice
 * returns a long handle that every other method takes as its first argument, and CloseDevice
 * releases it. Each call returns an int, and caller-supplied byte and int arrays carry data and
 * lengths across the native boundary.
 */
package com.quanetia.android.biometric;

/**
 * 
 * SDTAPI API.
 * SDTAPI API数据服务层
 */
public class SDTAPIService 
{
	static 
	{
		// Runs once, when the class is first initialized. If the library cannot be found, loading
		// throws UnsatisfiedLinkError and none of the native methods below can be called.
		System.loadLibrary("sdtapi");
	}
 
	public native static long OpenDevice(int nPort, int nBaudrate, int nIfOpenAntenna, int nTimeOut, int nPackageSize);//打开连接，获取操作句柄
	public native static int  CloseDevice(long bth);								//关闭句柄连接
	public native static int  ReadBaseMsg(long bth, byte[] pMsg, int[] puiMsgLength, byte[] pPhotoFilePath, int[] pPhotoFilePathLength);//检测身份证和读取信息
	public native static int  ReadBaseMsgBuffer(long bth, byte[] pMsg, int[] puiMsgLength);//检测身份证和读取信息
	public native static int  ReadBaseFPMsg(long bth, byte[] pMsg, int[] puiMsgLength, byte[] pPhotoFilePath, int[] pPhotoFilePathLength, byte[] pFPMsg, int[] puiFPMsgLength);//检测, 读取指纹身份证信息（非公安部信息）
	public native static int  ReadBaseFPMsgBuffer(long bth, byte[] pMsg, int[] puiMsgLength);//检测, 读取指纹身份证信息（非公安部信息）

	public native static int  FindIDCard(long bth, byte[] pst);					//寻身份证
	public native static int  SelectIDCard(long bth, byte[] pst);				//选取身份证
	public native static int  Status(long bth);									//身份证模块初始化 用在选卡后
	public native static int  Reset(long bth);									//当读卡失败时 用来复位所连接模块 然后执行查卡动作
	public native static int  GetSAMIDStr(long bth, byte[] pst, int[] puiPstLength);//获取透传的信息
	public native static int  GetSAMIDBuffer(long bth, byte[] pst, int[] puiPstLength);//获取透传的信息
	public native static int  ReadCardManage(long bth, byte[] pst);				//操作见透传时
	public native static int  resetUSB(long bth);//复位usb


}
