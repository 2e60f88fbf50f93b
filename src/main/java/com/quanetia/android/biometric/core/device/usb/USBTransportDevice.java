/*
 * Gives the biometric core a USB transport on Android: init filters the attached devices by the
 * vendor and product IDs found in parameters, open claims one interface of a chosen device, wires
 * its bulk endpoints into a new USBHandler and copies the connection details into a
 * ZKUSBHOSTAPIService, and read, write, control and controlEx then forward to the handler at
 * mCurIndex with timeout and retry loops. The expected order is init, then open, then transfers,
 * then close and free, with destroy releasing everything. Private helpers configure a
 * USB-to-serial bridge through vendor control transfers. mCurIndex is never reassigned in this
 * class, so every transfer uses the handler at position 0, and the index argument of close, free,
 * control, read, write and similar methods only reaches log messages and exceptions.
 */
package com.quanetia.android.biometric.core.device.usb;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.text.TextUtils;

import com.quanetia.android.biometric.ZKUSBDeviceCtl;
import com.quanetia.android.biometric.core.device.TransportDevice;
import com.quanetia.android.biometric.core.device.TransportType;
import com.quanetia.android.biometric.core.device.usb.exception.USBTransportException;
import com.quanetia.android.biometric.core.utils.LogHelper;
import com.quanetia.android.biometric.core.utils.ToolUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class USBTransportDevice extends TransportDevice
{
    /**
     * Vendor and product ID of a device for which startUSBHandler skips the serial-number
     * descriptor read and stores an empty serial.
     */
    private static final int IDRVID = 0x0400; //vid
    private static final int IDRPID = 0xc35a; //pid
    /**
     * Filled by startUSBHandler through add(mCurIndex, ...), so a new handler is inserted at that
     * position and earlier ones shift back; init and destroy close every entry and clear the list.
     */
    private List<USBHandler> usbHandlerList = new ArrayList<USBHandler>(); // every USBHandler is used to handle specific USB device.
    //we must filter these USB devices
    private List<UsbDevice> filterUSBDeviceList = new ArrayList<UsbDevice>();
    /**
     * Reported by isConnectExcepted; nothing in this class sets it to true, so it reads false
     * here.
     */
    private boolean mbConnectExcept = false;
    /**
     * When true, control and controlEx repeat a failed transfer until their timeout elapses; when
     * false they make exactly one attempt. Set through setCtlRetryFlag.
     */
    private boolean mbCtlRetry = false;
    
    private Context                         mContext = null;   
    /**
     * Receives the device name, IDs, file descriptor, bus number, device address, endpoints and
     * connection of the last opened device; reset and getConnectionService read from it, and
     * destroy sets it to null.
     */
    private ZKUSBHOSTAPIService             mZKUSBHOSTAPISerivce = new ZKUSBHOSTAPIService();
    
    /**
     * Serves both as the insert position in usbHandlerList and as the lookup position for every
     * transfer, and is handed to USBHandler.setCurrentDeviceIndex on each successful open.
     */
    private int                             mCurIndex = 0; // Index of USBHandler list, we use it to relate USBHandler and USB device.
    /**
     * The interface claimed by the last successful startUSBHandler; in the scanning branch it
     * keeps the last matching interface when several match.
     */
    private UsbInterface                    mUsbInterface = null;
    
    // We distinct between devices via filtering VID and PID to get specific device. 
    // These 2 fields are initialized in the init() method.
    private int                             mFilterVendorID = -1;
    private int                             mFilterProductID = -1;
    private String                          mDeviceName = "";
    /**
     * Timeout in milliseconds for the Uart_Control_* transfers, passed straight to
     * UsbDeviceConnection.controlTransfer.
     */
    private int                             DEFAULT_TIMEOUT = 500;

    
    // these fields are used to check if any interface of specific USB device is suitable or not.   
    private static final int INTERFACE_SUBCLASS = 0x06; // same with mass storage subclass
    /**
     * Together with the mass-storage class, an interface must match this subclass and protocol to
     * be accepted, and the check applies only in the branch taken for ToolUtils.isNIDFPSensor
     * devices.
     */
    private static final int INTERFACE_PROTOCOL = 0x50;
    
    public USBTransportDevice(Context context)
    {
        super(context);       
    }
    
    /**
     * Builds two 16-bit words and sends them in a single vendor request 0xa1: the line-format word
     * (index) has 0xc0 | format bits in its high byte and 0x9c in its low byte, and the speed word
     * (value) has 0x88 | baud_rate in its low byte and baud_reg in its high byte. index goes out
     * as wValue and value as wIndex. Always returns true; the transfer result is not checked.
     */
    private boolean SetConfig(UsbDeviceConnection connection, int baud, byte data, byte stop, byte parity, byte flowctrl)
    {
        int bits;
        int baud_rate, baud_reg;
        bits = 0x00;

        // parity: 1 odd, 2 even, 3 mark, 4 space
        switch(parity)
        {
            case 1:
                bits |= 0x08;
                break;
            case 2:
                 bits |= 0x18;
                break;
            case 3:
                 bits |= 0x28;
                break;
            case 4:
                 bits |= 0x38;
                break;
            default:
                break;
        }
        
        // two stop bits
        if(stop == 2)
            bits |=0x04;

        // Data bits 5, 6 and 7 set 0x00, 0x01 and 0x02; 8 and any other value land on 0x03. For
        // 8N1 (data 8, stop 1, parity 0) bits ends as 0x03, so index becomes (0xc3 << 8) | 0x9c =
        // 0xc39c.
        switch(data)
        {
        case 5:
             bits |= 0x00;
             break;
        case 6:
             bits |= 0x01;
             break;
        case 7:
             bits |= 0x02;
             break;
        default:
        case 8:
             bits |= 0x03;
             break;
        }

        // The char casts do not change the result: bits is at most 0x3f, so this is simply 0xc0 |
        // bits.
        int index = (char)((char)0xc0 | (char)bits);
        index <<= 8;
        index |= 0x9c;
        
        int value = 0;
        // Each listed rate maps to a baud_rate and baud_reg pair; a rate not listed falls back to
        // the same pair as 9600.
        switch(baud)
        {
        case 50: 
              baud_rate=0;
              baud_reg=0x16;
              break;
        case 75: 
              baud_rate=0;
              baud_reg=0x64;
              break;
        case 110: 
               baud_rate=0;
               baud_reg=0x96;
             break;
        case 135: 
               baud_rate=0;
               baud_reg=0xa9;
             break;
        case 150: 
               baud_rate=0;
               baud_reg=0xb2;
             break;
        case 300: 
               baud_rate=0;
               baud_reg=0xd9;
             break;
        case 600: 
               baud_rate=1;
               baud_reg=0x64;
             break;
        case 1200:
               baud_rate=1;
               baud_reg=0xb2;
             break;
        case 1800: 
               baud_rate=1;
               baud_reg=0xcc;
             break;
        case 2400: 
               baud_rate=1;
               baud_reg=0xd9;
             break;
        case 4800: 
               baud_rate=2;
               baud_reg=0x64;
             break;
        case 9600: 
               baud_rate=2;
               baud_reg=0xb2;
             break;
        case 19200: 
               baud_rate=2;
               baud_reg=0xd9;
             break;
        case 38400: 
               baud_rate=3;
               baud_reg=0x64;
             break;
        case 57600:
               baud_rate=3;
               baud_reg=0x98;
             break;
        case 115200: 
               baud_rate=3;
               baud_reg=0xcc;
             break;
        case 230400: 
               baud_rate=3;
               baud_reg=0xe6;
             break;
        case 460800:
               baud_rate=3;
               baud_reg=0xf3;
             break;
        case 500000:
             baud_rate=3;
             baud_reg=0xf4;
         break;
        case 921600:
             baud_rate=7;
             baud_reg=0xf3;
         break;
        case 1000000: 
              baud_rate=3;
              baud_reg=0xfa;
             break;
        case 2000000: 
              baud_rate=3;
              baud_reg=0xfd;
             break;
        case 3000000:
             baud_rate=3;
             baud_reg=0xfe;
         break;
        default:
             baud_rate= 2;
             baud_reg=0xB2;
        }

           // Example for 9600: 2 | 0x88 gives 0x8a, then OR-ing 0xb2 << 8 gives value 0xb28a.
           value = baud_rate | 0x88 | 0;
          value |= baud_reg <<8;
          Uart_Control_Out(connection,0xa1, index, value);

        // hardware flow control
        if(flowctrl == 1)
            Uart_Tiocmset(connection, 0x06, 0);
        
        return true;
    }
    
    /**
     * The request type 0xc0 means device-to-host, vendor type, device recipient in the USB
     * request-type layout. Returns the byte count from controlTransfer or a negative value on
     * failure, which SetConfigUsb checks.
     */
    private int Uart_Control_In(UsbDeviceConnection connection, int bRequest, int wValue, int wIndex, byte[] lpData, int nData)
    {
        int requestType = 0xc0; // the request type(direction,type,recipient) of the request.

        return connection.controlTransfer(requestType, bRequest, wValue, wIndex, lpData, nData, DEFAULT_TIMEOUT);
    }
    
    /**
     * The request type 0x40 means host-to-device, vendor type, with no data stage; callers in this
     * class ignore its return value.
     */
    private int Uart_Control_Out(UsbDeviceConnection connection, int bRequest, int wValue, int wIndex)
    {
        int requestType = 0x40; // the request type(direction,type,recipient) of the request.

        return connection.controlTransfer(requestType, bRequest, wValue, wIndex, null, 0, DEFAULT_TIMEOUT);
    }
    
    /**
     * Sends the bitwise complement of types as wValue of vendor request 0xa4, so each bit set in
     * types goes out cleared.
     */
    private int Uart_Set_Handshake(UsbDeviceConnection connection, int types)
    {
        return Uart_Control_Out(connection, 0xa4, (int)~types, 0);
    }
    
    /**
     * Applies clear after set, so a flag present in both ends up cleared. Example from SetConfig's
     * flow-control call: set 0x06 gives control 0x60, and Uart_Set_Handshake sends its complement.
     */
    private int Uart_Tiocmset(UsbDeviceConnection connection, int set, int clear)
    {
        int control;
        
        // flag 0x04 maps to register bit 0x40, flag 0x02 maps to register bit 0x20
        control = 0x00;

        if((set & 0x04) == 0x04)
            control = 0x40;

        if((set & 0x02) == 0x02)
            control |=0x20;

        if((clear & 0x04) == 0x04)
            control &= ~0x40;

        if((clear & 0x02) == 0x02)
            control &= ~0x20;

         return Uart_Set_Handshake(connection, control);
    }
        
    /**
     * Appends every attached device whose IDs equal the filter without clearing the list first, so
     * init clears it before calling. Both "param.key.vid" and "param.key.pid" must be present in
     * parameters as Integer values; a missing key fails when unboxed into the int fields.
     */
    private void filterUSBDevice() 
    {
        // we filter the current connected USB devices, and save those devices to target mFilterVendorID and mFilterProductID. 
        // then we use those devices to create new USBHandlers
        Map<String, UsbDevice> deviceList = USBHandler.getUSBDeviceList(context);
        mFilterVendorID = (Integer)parameters.get("param.key.vid");
        mFilterProductID = (Integer)parameters.get("param.key.pid");

        for (UsbDevice d : deviceList.values())
        {
            if (d.getVendorId() == mFilterVendorID && d.getProductId() == mFilterProductID)
            {
                // we put the specific USB device which we open into filterUSBDeviceList and init corresponding USBHandler later 
                filterUSBDeviceList.add(d);
                LogHelper.w("This usb device confirms with specific [VID=" + mFilterVendorID + ", PID=" + mFilterProductID + "]\nDevice info: " + d.toString());
            }
            else 
            {
                LogHelper.w("Those usb device don't confirm with specific [VID=" + mFilterVendorID + ", PID=" + mFilterProductID + "]\nDevice info: " + d.toString());
            }
        }
    }

    /**
     * Reads string descriptor 0 first to get the first language ID (bytes 2 and 3, little-endian),
     * then the requested descriptor in that language, and converts it to ASCII. Every failure is
     * logged and yields an empty string rather than an exception.
     */
    private String getUsbdescriptor_ascii(USBHandler usbHandler, final byte index)
    {
        final int len = 256;
        byte[] buffer = new byte[len];
        int newlen = 128;
        byte[] newbuffer = new byte[newlen];
        
        int ret = this.getString_descriptor(usbHandler, (byte) 0, (short) 0, buffer, len);
        if( ret < 4 )
        {
            LogHelper.e("getUsbdescriptor_ascii failed, ret:" + ret);
            return "";
        }
        int LangID = buffer[2] | (buffer[3] << 8);
        ret = this.getString_descriptor(usbHandler, (byte)index, (short)LangID, buffer, len);
        if( ret < 0 )
        {
            LogHelper.e("getUsbdescriptor_ascii2 failed, ret:" + ret);
            return "";
        }
        
        // Byte 1 is the descriptor type, which must be 3 (string); byte 0 is the descriptor's
        // total length, which must not exceed the number of bytes actually returned.
        if( buffer[1] != 3) // invalid data(length + string).
        {
            LogHelper.e("getUsbdescriptor_ascii2 failed, no string");
            return "";
        }
        if( buffer[0] > ret ) // invalid data length.
        {
            LogHelper.e("getUsbdescriptor_ascii2 failed, invalid length");
            return "";
        }
        
        int i,j;
        // The text is UTF-16LE starting at byte 2; each code unit with a nonzero high byte becomes
        // '?', and at most 127 characters are kept. Example: bytes 8,3,'A',0,'B',0,'C',0 yield
        // "ABC".
        for( i=2, j=0; i < buffer[0] && j < 127; i = i + 2 )
        {
                if( buffer[ i+1] != 0 )
                    newbuffer[j++] = '?';   // unicode chars.
                else                    
                    newbuffer[j++] = buffer[i];             
        }
        LogHelper.i("getUsbdescriptor_ascii2 data length:" + j);
        String strData = new String(newbuffer,0,j) ;
        return strData;
    }
    /**
     * A buffer longer than bufLength passes; only a non-null buffer shorter than bufLength fails.
     */
    private boolean isValidBufferLength(byte[] buf, int bufLength)
    {
        // if buf is null, then we need't to check it.
        if (buf == null || buf.length >= bufLength)
        {
            return true;
        }
        
        // the buffer is shorter than the specified bufLength, so we consider it as invalid
        LogHelper.e("Buffer length is less than specified length!");
        return false;
    }
    /**
     * Opens usbDevice when one is given, otherwise the filtered device at index. On success it
     * leaves a claimed interface, a USBHandler at mCurIndex holding the connection and endpoints,
     * and the same details in mZKUSBHOSTAPISerivce. Once a connection is open, each failure path
     * closes it before returning false.
     */
    private boolean startUSBHandler(int index, UsbDevice usbDevice) 
    {
        UsbDevice device = null;
        if (usbDevice != null){
            device = usbDevice;
        }
        else {
            device = filterUSBDeviceList.get(index);
        }

        if (device == null)
        {
            LogHelper.e("invalid device!");
            return false;
        }       
        // Cleared first, so a failed open leaves an empty name for the log messages of later
        // transfers.
        mDeviceName  = "";
        UsbDeviceConnection usbDeviceConnection = null;
        // get Usb manager and open this usb device to get UsbDeviceConnection
        usbDeviceConnection = USBHandler.getUsbManager(context).openDevice(device);
        if (usbDeviceConnection == null) 
        {
            LogHelper.e("Open usb device " + index + " failed because of USBDeviceConnection is null!");
            return false;
        }
        
        // create a new USBHandler
        USBHandler usbHandler = new USBHandler(context);
        
        UsbInterface usbInterface = null;
        
        if (device.getInterfaceCount() > 0) 
        {
            // Two ways of choosing the interface: when ToolUtils.isNIDFPSensor reports the filter
            // IDs, every interface is scanned; otherwise only interface 0 is used.
            if (ToolUtils.isNIDFPSensor(mFilterVendorID, mFilterProductID))
            {
	            for (int j = 0, size = device.getInterfaceCount(); j < size; j++)
	            {
	                // traverse all interfaces, and try to find suitable one
	                usbInterface = device.getInterface(j); 
	                LogHelper.i("found usb interface: " + usbInterface);
	                if (usbInterface.getInterfaceClass() != UsbConstants.USB_CLASS_MASS_STORAGE || 
	                    usbInterface.getInterfaceSubclass() != INTERFACE_SUBCLASS || 
	                    usbInterface.getInterfaceProtocol() != INTERFACE_PROTOCOL)
	                {
	                    // this device is not suitable, so we skip it
	                    LogHelper.w("device interface not suitable!");
	                    continue;
	                }
	                
	                int size2 = usbInterface.getEndpointCount();
	                // A count other than 2 is only logged; the endpoints are still scanned.
	                if (size2 != 2)
	                {
	                    LogHelper.w("inteface endpoint count != 2");
	                }
	                // Bulk endpoints are split by direction. If an interface has more than one per
	                // direction, or several interfaces match, the last one seen replaces the
	                // earlier.
	                for (int i =0; i < size2; i++)
	                {
	                    UsbEndpoint endpoint = usbInterface.getEndpoint(i);
	                    if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) 
	                    {
	                        continue;
	                    }
	                    else 
	                    {
	                        if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT)
	                        {
	                            usbHandler.setOutEndpoint(endpoint);                            
	                        }
	                        else 
	                        {
	                            usbHandler.setInEndpoint(endpoint);
	                        }
	                    }                   
	                }
	                
	                // remember the suitable interface
	                mUsbInterface = usbInterface;
	                                                 
	            }
            }
            else
            {
            	usbInterface = device.getInterface(0); 
            	for(int i = 0; i < usbInterface.getEndpointCount(); i++)
                {
                    UsbEndpoint ep = usbInterface.getEndpoint(i);
                    // Unlike the scanning branch, this compares the whole getAttributes() value
                    // with the bulk transfer type rather than using getType().
                    if(ep.getAttributes() != UsbConstants.USB_ENDPOINT_XFER_BULK)
                        continue;
                    if( ep.getDirection() == UsbConstants.USB_DIR_IN){
                        usbHandler.setInEndpoint(ep);
                    }
                    else{
                        if(ep.getDirection()== UsbConstants.USB_DIR_OUT) {
                        	usbHandler.setOutEndpoint(ep);
                        }
                    }
                }
            	mUsbInterface = usbInterface;
            }
            
            // Only a missing IN endpoint fails the open; a missing OUT endpoint is tolerated and
            // stored as address 0 in the connection config.
            LogHelper.i("inEndpoint=" + usbHandler.getInEndpoint());
            LogHelper.i("outEndpoint=" + usbHandler.getOutEndpoint());
            // if there is no UsbInterface which is endpoint-okay and suitable, we return false to indicate that we can't create a new USBHandler
            if (usbHandler.getInEndpoint() == null)
            {
                LogHelper.e("Opening device " + index + " failed because of start USBHandler failed!");
                usbDeviceConnection.close();
                return false;
            }
                        
            // find suitable UsbInterface and create corresponding USBHandler, and then bind UsbDeviceConnection to it.
            usbDeviceConnection.claimInterface(mUsbInterface, true);
            usbHandler.setUsbDeviceConnection(usbDeviceConnection);
            usbHandler.setUsbInterface(mUsbInterface);
            
            // set current USBHandler index
            USBHandler.setCurrentDeviceIndex(mCurIndex);
            
            //save connection config
            usbHandler.setUsbConnectionConfig(device.getVendorId(), device.getProductId(), usbDeviceConnection.getFileDescriptor(),
            		usbHandler.getInEndpoint()==null?0:usbHandler.getInEndpoint().getAddress(), usbHandler.getOutEndpoint()==null?0:usbHandler.getOutEndpoint().getAddress());

            mDeviceName = device.getDeviceName();
            //set device name
            mZKUSBHOSTAPISerivce.setDeviceName(mDeviceName);
            //get busnum, devaddr
            String[] strSplitName;
            int busnum = 0;
            int devaddr = 0;

            if(!TextUtils.isEmpty(mDeviceName)){
            	strSplitName= mDeviceName.split("/");
            }
            else{
                strSplitName= null;
            }
            // The last two path segments are parsed as decimal numbers, e.g.
            // "/dev/bus/usb/001/002" gives busnum 1 and devaddr 2; an empty name or one with fewer
            // than two segments leaves both at 0, and a non-numeric segment makes parseInt throw
            // NumberFormatException.
            if(null != strSplitName && strSplitName.length>=2){
            	busnum = Integer.parseInt(strSplitName[strSplitName.length-2]);
            	devaddr = Integer.parseInt(strSplitName[strSplitName.length-1]);
            }
            mZKUSBHOSTAPISerivce.setUSBInfo(device.getVendorId(), device.getProductId(), usbDeviceConnection.getFileDescriptor(),busnum,devaddr );
           
            
            LogHelper.i("Open usb device " + index + " OK");
            mZKUSBHOSTAPISerivce.setInEndpoint(usbHandler.getInEndpoint());
            mZKUSBHOSTAPISerivce.setOutEndpoint(usbHandler.getOutEndpoint());
            mZKUSBHOSTAPISerivce.setUSBDevConn(usbDeviceConnection);

            // Inserts at mCurIndex rather than appending, so with mCurIndex at 0 the newest
            // handler moves to the front and transfers target it.
            usbHandlerList.add(mCurIndex, usbHandler);
            
            // set serial number
            String strSerialNumber = "";           
            // Devices with these IDs get an empty serial; all others read string descriptor 3
            // through the handler, which relies on the connection bound above.
            if (device.getVendorId() == IDRVID  && device.getProductId() == IDRPID)
            {
            	strSerialNumber = "";
            }
            else 
            {
            	strSerialNumber = getUsbdescriptor_ascii( usbHandler, (byte)3 ); // get serial number by calling sub controller transfer function
            }
            usbHandler.setStrSerialNumber(strSerialNumber);
            
            return true;

        }
        else
        {
            LogHelper.e("Opening device " + index + " failed because of getInterfaceCount <= 0!");
            usbDeviceConnection.close();
            return false;
        }
    }
    
    /**
     * For devtype 0 only, runs a fixed sequence of vendor requests on the current handler's
     * connection, then sets 8 data bits, 1 stop bit, no parity and no flow control at bps. Only
     * the two IN requests are checked; a negative result from either returns false before the
     * later writes. Any other devtype returns false without touching the device.
     */
    @Override
    public boolean SetConfigUsb(int devtype , int bps)
    {
    	UsbDeviceConnection conn;
    	if(devtype == 0)//usb
    	{
	    	conn = usbHandlerList.get(mCurIndex).getUsbDeviceConnection();
			byte[] b = new byte[8];
			Uart_Control_Out(conn, 0xa1, 0, 0);
		     if(Uart_Control_In(conn, 0x5f, 0, 0, b, 2)<0)
		     {
		    	 return false;
		     }
		     Uart_Control_Out(conn, 0x9a, 0x1312, 0xd982);
		     Uart_Control_Out(conn, 0x9a, 0x0f2c, 0x0004);
		     if(Uart_Control_In(conn, 0x95, 0x2518, 0, b, 2) < 0 )
		     {
		    	 return false;
		     }
		     Uart_Control_Out(conn, 0x9a, 0x2727, 0x0000);
		     Uart_Control_Out(conn, 0xa4, 0x00ff, 0);
		     SetConfig(conn,bps,(byte)8,(byte)1,(byte)0,(byte)0);//8n1
		     return true;
    	}
		return false;
    }
    
    /**
     * Closes the handler at mCurIndex but leaves it in usbHandlerList, where free removes it. An
     * out-of-range position raises code -9, and an empty list only logs.
     */
    @Override
    public void close(int index) throws USBTransportException
    {
        if (usbHandlerList.size() > 0)
        {
            try
            {
                usbHandlerList.get(mCurIndex).close();
            }
            catch (IndexOutOfBoundsException e)
            {
                LogHelper.e("Invalid index to close! Your invalid index is " + index);
                throw USBTransportException.closeUSBTransportException(-9);
            }
        }
        else
        {
            LogHelper.w("No any working USB device, don't need to close");
        }
    }
    
    /**
     * Checks that a handler exists and that command holds at least commandLength bytes, then calls
     * USBHandler.control; a negative final result raises controlUSBDeviceFailed carrying that
     * value.
     */
    @Override
    public void control(int deviceIndex, byte[] command, int commandLength, int timeout) throws USBTransportException
    {
        LogHelper.d("Start control USB device " + deviceIndex);
        if ((usbHandlerList.size() <= 0) || (usbHandlerList.get(mCurIndex) == null))
        {
            throw USBTransportException.operateInvalidUSBDevice();
        }
        
        if (!isValidBufferLength(command, commandLength))
        {
            throw USBTransportException.invalidBufferLength();
        }
        
        int ret = 0;
        
        if(command!= null && command.length > 0 ){
            ToolUtils.outputHexString(command,0,commandLength);
        }
        long start = System.currentTimeMillis();
        
        // At least one transfer is made even when timeout is 0 or less. Math.abs counts a
        // backwards clock jump as elapsed time.
        do
        {
            // With retry on and timeout 100, a failing transfer is repeated with 5 ms pauses until
            // 100 ms have passed since start, so the number of attempts depends on how long each
            // transfer takes.
            ret = usbHandlerList.get(mCurIndex).control(command, commandLength, timeout);
            if( ret >= 0 || ! this.mbCtlRetry)
                break;
            LogHelper.e( "device name:" + mDeviceName +",control fail, ret: " + ret);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } while( Math.abs( System.currentTimeMillis() - start ) <  timeout );
        
        if( ret < 0 )
        {
            LogHelper.e("Control USB device ， deviceName:" + mDeviceName + "," + deviceIndex + " failed!\nAndroid UsbDeviceConnection return ret is" + ret);
            throw USBTransportException.controlUSBDeviceFailed(ret);
        }
    }
    
    /**
     * Passes USBHandler.getCurrentDeviceIndex(), which only feeds the log messages of the main
     * overload.
     */
    public void control(byte[] command, int commandLength, int timeout) throws USBTransportException
    {
        control(USBHandler.getCurrentDeviceIndex(), command, commandLength, timeout);
    }

    /**
     * Same checks, retry loop and error reporting as control, but forwards an explicit request
     * type, request, value and index to the handler and pauses 50 ms between retries.
     */
    @Override
    public void controlEx(int deviceIndex,int type, int bRequest, int wValue, int wIndex, byte[] command, int commandLength, int timeout) throws USBTransportException
    {
        LogHelper.d("Start control USB device Extension" + deviceIndex + ", request="+bRequest+",value="+wValue+",addr="+wIndex);
        if ((usbHandlerList.size() <= 0) || (usbHandlerList.get(mCurIndex) == null))
        {
            throw USBTransportException.operateInvalidUSBDevice();
        }
        
        if (!isValidBufferLength(command, commandLength))
        {
            throw USBTransportException.invalidBufferLength();
        }
        
        // Unlike control, this dumps the whole command array rather than just the first
        // commandLength bytes.
        if(command!= null && command.length > 0 )
            ToolUtils.outputHexString(command);
        int ret = 0;
        long start = System.currentTimeMillis();
        do
        {
            ret = usbHandlerList.get(mCurIndex).control(type, bRequest,wValue, wIndex,  command, commandLength, timeout);
            if( ret >= 0 || ! this.mbCtlRetry)
                break;
            LogHelper.e( "device name:" + mDeviceName +",control fail, ret: " + ret);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } while( Math.abs( System.currentTimeMillis() - start ) <  timeout );
        if( ret < 0 )
        {
            LogHelper.e("Control USB device， deviceName:" + mDeviceName + "," + deviceIndex + " failed!\nAndroid UsbDeviceConnection return ret is" + ret);
            throw USBTransportException.controlUSBDeviceFailed(ret);
        }
    }
    
    public void controlEx( int type, int bRequest, int wValue, int wIndex, byte[] command, int commandLength, int timeout) throws USBTransportException
    {
        controlEx( USBHandler.getCurrentDeviceIndex(), type, bRequest ,wValue, wIndex,  command,  commandLength,  timeout);
    }
    
    /**
     * The number of attached devices matching the filter IDs as of the last init, which bounds the
     * index accepted by open(int).
     */
    public int countValidDevice()
    {
        return filterUSBDeviceList.size();
    }
    
    /**
     * Afterwards parameters, context and the service are null, so getConnectionService returns
     * null and init has to fetch a context from ToolUtils again. USBHandler.reset runs even when
     * the list was already empty.
     */
    @Override
    public void destroy()
    {
        // close all the opening USB device forcibly, then clear this usbHandlerList and relative static data.
        if (usbHandlerList.size() > 0)
        {
            for (USBHandler usbHandler : usbHandlerList)
            {
                if (usbHandler != null)
                {
                    usbHandler.close();
                }               
            }
            
            usbHandlerList.clear();
        }
        
        USBHandler.reset();
        filterUSBDeviceList.clear();
        parameters = null;
        context = null;
        mZKUSBHOSTAPISerivce = null;
    }
    
    /**
     * Removes the handler at mCurIndex without closing it, so its connection is released only if
     * close ran earlier; an out-of-range position raises code -10.
     */
    @Override
    public void free(int index) throws USBTransportException
    {    
        if (usbHandlerList.size() > 0)
        {
            try
            {
                usbHandlerList.remove(mCurIndex);
            }
            catch (IndexOutOfBoundsException e)
            {
                LogHelper.e("Invalid index to free! Your invalid index is " + index);
                throw USBTransportException.freeUSBDeviceFailed(-10);
            }    
        }
        else
        {
            LogHelper.w("No any working USB device, don't need to free");
        }
    }
    
    @Override
    public Object getConnectionService()
    {
        return mZKUSBHOSTAPISerivce;
    }
    
    /**
     * Returns the serial stored by startUSBHandler for the handler at mCurIndex, or an empty
     * string when no device is open; deviceIndex is not used.
     */
    @Override 
    public String getSerialNumber(int deviceIndex)
    {
        if (usbHandlerList.size() > 0)
        {
            return usbHandlerList.get(mCurIndex).getStrSerialNumber();
        }
        
        return "";
    }
    /**
     * Request type 0x80 is device-to-host, standard, device recipient, and wValue has descriptor
     * type 3 in its high byte and the index in its low byte. Uses a fixed 1000 ms timeout;
     * getUsbdescriptor_ascii treats the result as the byte count and a negative value as failure.
     */
    int getString_descriptor(USBHandler usbhandler, byte desc_index, short langid, byte[] data, int length)
    {
        // standard GET_DESCRIPTOR request for a string descriptor
        return ( usbhandler.control( 0x80, 0x06,
                ((0x03 << 8) | desc_index), langid, data, length, 1000));
    }
    
    @Override
    public TransportType getType()
    {
        return TransportType.USB;
    }
    /**
     * Copies the vendor ID, product ID, file descriptor and endpoint addresses saved at open into
     * the caller's arrays; with no open device the arrays are left as given and only a warning is
     * logged.
     */
    @Override
    public void getUsbConnectionConfig(int deviceIndex, int[] vendorid, int[] productid, int[] fd, int[] inendpoint, int[] outendpoint)
    {
        if (usbHandlerList.size() > 0)
        {
            try
            {
                usbHandlerList.get(mCurIndex).getUsbConnectionConfig(vendorid, productid, fd, inendpoint, outendpoint);
            }
            catch (IndexOutOfBoundsException e)
            {
                LogHelper.e("Invalid index to close! Your invalid index is " + deviceIndex);
            }
        }
        else
        {
            LogHelper.w("No any working USB device, don't need to close");
        }
    
        
    }    
    /**
     * Falls back to the application context when none was supplied, closes and drops any open
     * handlers, rescans the attached devices and returns how many match. A missing context or zero
     * matches raise initUSBDeviceFailed.
     */
    @Override
    public int init() throws USBTransportException
    {
        if (context == null)
        {
            // if Context is not specified, we get the application Context from ToolUtils
            context = ToolUtils.getApplicationContext();
            if (context == null)
            {
                throw USBTransportException.initUSBDeviceFailed();
            }
            
        }
        
        // initialize static data, and filter USB devices via specific VID and PID, then we update current connected USB device count 
        for (USBHandler usbHandler : usbHandlerList)
        {
            if (usbHandler != null)
            {
                usbHandler.close();
            }
        }
        usbHandlerList.clear();
        // Lists are rebuilt on every call, so earlier handlers are closed and dropped.
        filterUSBDeviceList.clear();
        filterUSBDevice();
        
        int deviceCount = countValidDevice();
        if (deviceCount <= 0)
            throw USBTransportException.initUSBDeviceFailed();
        LogHelper.i("found " + deviceCount + " devices");
        return deviceCount;
    }
    
    @Override
    public boolean isConnectExcepted()
    {
        return mbConnectExcept;
    }
    
    /**
     * index is checked against the filtered count from init, so init must run first; any failure
     * inside startUSBHandler surfaces as openUSBDeviceFailed.
     */
    @Override
    public void open(int index) throws USBTransportException
    {   
        if (index >= countValidDevice())
        {
            LogHelper.e("Invalid usb device " + index + " !");
            throw USBTransportException.openInvaliedUSBDevice();
        }
        
        if (!startUSBHandler(index, null))
        {
            throw USBTransportException.openUSBDeviceFailed();
        }
    }
    
    /**
     * The argument must be a UsbDevice or the cast throws ClassCastException; the -1 index passed
     * on only appears in startUSBHandler's log messages.
     */
    @Override
    public void open(Object usbDevice) throws USBTransportException
    {
        UsbDevice device = (UsbDevice)usbDevice;
        if (device == null)
        {
            throw USBTransportException.openInvaliedUSBDevice();
        }
        
        if (!startUSBHandler(-1, device))
        {
            throw USBTransportException.openUSBDeviceFailed();
        }
    }
    
    /**
     * Polls the handler every 10 ms until it returns a positive count or timeout ms pass, with at
     * least one read made. -1 is logged as a timeout and any other non-positive result as a
     * failure, but both return 0 instead of throwing, so a 0 return means nothing was read.
     */
    @Override
    public int read(int deviceIndex, byte[] buffer, int bufferLength, int timeout) throws USBTransportException
    {
        LogHelper.d("Start read USB device " + deviceIndex + ",length="+ bufferLength);
        if ((usbHandlerList.size() <= 0) || (usbHandlerList.get(mCurIndex) == null))
        {
            throw USBTransportException.operateInvalidUSBDevice();
        }
        
        if (!isValidBufferLength(buffer, bufferLength))
        {
            throw USBTransportException.invalidBufferLength();
        }
        int bytesRead = 0;
        long start = System.currentTimeMillis();
        while( (bytesRead = usbHandlerList.get(mCurIndex).read(buffer, bufferLength, timeout)) <= 0  &&  Math.abs( System.currentTimeMillis() - start ) <  timeout )
        {
            ToolUtils.sleep(10);
        }

        if(bytesRead == -1) {
            LogHelper.w("Read USB device " + deviceIndex + " timout!");
            return 0;
        }
        if (bytesRead <= 0)
        {
            LogHelper.e("Read USB device " + deviceIndex + " failed!" + "Android UsbDeviceConnection return ret is " + bytesRead);
            return 0;
        }
        
        // data is read successfully
        ToolUtils.outputHexString(buffer, 0, bytesRead);
        return bytesRead;
    }
    
    public int read(byte[] buffer, int bufferLength, int timeout) throws USBTransportException
    {
        return read(USBHandler.getCurrentDeviceIndex(), buffer, bufferLength, timeout);
    }
    
    /**
     * Passes the IDs, file descriptor, bus number, device address and endpoint addresses recorded
     * by the last startUSBHandler to ZKUSBDeviceCtl.resetDevice; index is ignored.
     */
    @Override
    public void reset(int index)
    {
        ZKUSBDeviceCtl.resetDevice(mZKUSBHOSTAPISerivce.getVendorID(), mZKUSBHOSTAPISerivce.getProductID(), mZKUSBHOSTAPISerivce.getFD(),
        		mZKUSBHOSTAPISerivce.getBusNum(),mZKUSBHOSTAPISerivce.getDevAddr(),mZKUSBHOSTAPISerivce.getInEndPointAddr(),mZKUSBHOSTAPISerivce.getOutEndPointAddr());
    }
    
    @Override
    public void reset2(int index)
    {
        // not support for USB
    }
    
    @Override
    public void setCtlRetryFlag(boolean bRetry)
    {
        this.mbCtlRetry = bRetry;
    }
    
    /**
     * Makes a single attempt with no retry loop; a result of 0 or less raises writeUSBDeviceFailed
     * carrying that value.
     */
    @Override
    public void write(int deviceIndex, byte[] buffer, int bufferLength, int timeout) throws USBTransportException
    {
        LogHelper.d("Start write USB device " + deviceIndex);
        if ((usbHandlerList.size() <= 0) || (usbHandlerList.get(mCurIndex) == null))
        {
            throw USBTransportException.operateInvalidUSBDevice();
        }
        
        if (!isValidBufferLength(buffer, bufferLength))
        {
            throw USBTransportException.invalidBufferLength();
        }
        
        ToolUtils.outputHexString(buffer, 0, bufferLength);
        int bytesWritten = usbHandlerList.get(mCurIndex).write(buffer, bufferLength, timeout);
        if (bytesWritten <= 0)
        {
            LogHelper.e("DeviceName:" + mDeviceName + ",Write USB device " + deviceIndex + " failed!" + "\nAndroid UsbDeviceConnection return ret is " + bytesWritten );
            throw USBTransportException.writeUSBDeviceFailed(bytesWritten);
        }
    }
    
    /**
     * Passes USBHandler.getCurrentDeviceIndex(), which only feeds the log messages of the main
     * overload.
     */
    public void write(byte[] buffer, int bufferLength, int timeout) throws USBTransportException
    {
        write(USBHandler.getCurrentDeviceIndex(), buffer, bufferLength, timeout);
    }
}
