/*
 * Single-record form of the list exchange. It opens a TCP connection through Connect, sends one
 * request as ms949 bytes and parses a fixed 397-byte reply into one result object. The constructor
 * opens the socket and SocketSendRecv closes it, so an instance serves one exchange. Write and
 * read I/O failures are logged and returned as the "w" code instead of being thrown.
 */
package zipit;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

import kpl.common.vo.ValueObject;

public class OldNewSelectOneDAO
{
	Socket socket = null;
	
	private static ZipItLogger log = new ZipItLogger();

	/**
	 * Sets a 3000 ms connect timeout and a 30000 ms read timeout. A timed-out read throws an
	 * IOException subclass, which SocketSendRecv reports as "w". With linger set to 3 seconds,
	 * close can block that long while unsent data drains.
	 */
	public OldNewSelectOneDAO(String strIP, int nPort) throws Exception {
		SocketAddress sa = new InetSocketAddress(strIP, nPort);
		
		socket = new Socket();
		
		socket.setSoLinger(true, 3);
		socket.setReuseAddress(true);
		socket.setKeepAlive(false);
		socket.connect(sa, 3000);
		socket.setSoTimeout(30000);
	}

	/**
	 * Wraps any connection failure in a generic Exception with a fixed message. OldNewSelectOne
	 * retries on this exception.
	 */
	public static OldNewSelectOneDAO Connect(String ServerIP, int nPort) throws Exception
	{
		try
		{			
			return new OldNewSelectOneDAO(ServerIP, nPort);
		}
		catch (Exception e)
		{
			 throw new Exception("[예제업체] 모든 정제엔진서버와 연결(Failover)를 실패하였습니다");		
		}
	}

	/**
	 * Expects one 397-byte reply: a 10-byte header, then one 387-byte record at fixed offsets. A
	 * reply shorter than the header's count of records gives the "w" code.
	 */
	public ValueObject SocketSendRecv(String inBuff) throws Exception
	{
		ValueObject vo = new ValueObject();
		ValueObject volog = new ValueObject();

		OutputStream os = null;
		InputStream is = null;
		
		String eChrset = "ms949";
		
		/* 송신 데이타 파싱 */
		byte[] OutBuffByte = inBuff.getBytes(eChrset);

		// The output is half-closed after writing so the peer reaches end of stream, while the
		// input stays open for the reply. A write failure closes the socket and returns before the
		// second try, so the finally block does not run for it.
		try
		{
			os = socket.getOutputStream();
			os.write(OutBuffByte);
			os.flush();
			/* 상대측에게 송신을 끝냈음을 알린다 */
			socket.shutdownOutput();
		}
		catch (Exception e)
		{
			try
			{
				os.close();
			}
			catch(Exception ex)
			{
			  ex.printStackTrace();
			}
			
			if (socket != null)
			{
				try
				{
					socket.close();
				}
				catch (IOException e1)
				{

				}
			}
			//통신 장애
			vo = CommonUtils.getCodeMsg("w");
			volog.add(vo);
			log.writelog(getClass().getSimpleName(),volog);
			return vo;
		}
		
		try
		{
            is = socket.getInputStream();
			
			
			byte[] bLen = new byte[6];
			byte[] bCnt = new byte[4];
			byte[] bId = new byte[12];
			byte[] bZprn = new byte[5];
			byte[] bAddrB = new byte[100];
			byte[] bAddrD = new byte[150];
			byte[] bReg = new byte[5];
			byte[] bReqNo = new byte[14];
			byte[] bCd = new byte[1];
			byte[] bMsg = new byte[100];

			int byteRead = 0;
			
			// Exactly one header and one record: 10 + 387 = 397 bytes.
			int bytesToread = 397 ;
			
			byte[] inData = new byte[bytesToread]; 
			
			// read may return fewer bytes than asked, so it loops until 397 bytes or end of stream.
			while ( byteRead < bytesToread ) 
			{
		        int result = is.read(inData,byteRead,bytesToread - byteRead);
				if ( result == -1 ) 
				{
					break;
				}
			    byteRead += result;
			}
			
			 String ctrSet = "utf-8";
			
			 bLen = CommonUtils.byteCopy(inData,0,6);
			 bCnt = CommonUtils.byteCopy(inData,6,4);
			 // A count of 0 needs only the 10 header bytes. A count of 2 needs 784 bytes, more
			 // than the 397-byte buffer can hold, so it always ends in the "w" code. A non-numeric
			 // count throws NumberFormatException, which the I/O handler does not catch.
			 if (byteRead < 10 + 387 * Integer.parseInt(new String(bCnt))) throw new IOException("수신 전문이 헤더의 건수보다 짧습니다");
			 // These are the record offsets shifted by the 10-byte header: ID at 10, AREACD at 22,
			 // ADDRB at 27, ADDRD at 127, REGIPOCD at 277, ADDRMOVEREQNO at 282, CD at 296 and MSG
			 // at 297, ending at byte 397.
			 bId = CommonUtils.byteCopy(inData,10,12);	
			 bZprn = CommonUtils.byteCopy(inData,22,5);
			 bAddrB = CommonUtils.byteCopy(inData,27,100);
			 bAddrD = CommonUtils.byteCopy(inData,127,150);
			 bReg = CommonUtils.byteCopy(inData,277,5);
			 bReqNo = CommonUtils.byteCopy(inData,282,14);
			 bCd = CommonUtils.byteCopy(inData,296,1);
			 bMsg = CommonUtils.byteCopy(inData,297,100);
			 
			 // Each field is decoded as ms949 and then round-tripped through utf-8. ID keeps its
			 // padding, and the other fields are trimmed.
			 String chgId = new String(bId,eChrset);
			 String chgZprn = new String(bZprn,eChrset);
			 String chgAddrB = new String(bAddrB,eChrset);
			 String chgAddrD = new String(bAddrD,eChrset);
			 String chgReg = new String(bReg,eChrset);
			 String chgReqNo = new String(bReqNo,eChrset);
			 String chgCd = new String(bCd,eChrset);
			 String chgMsg = new String(bMsg,eChrset);
			 
			 String strChgId = new String(chgId);
			 String strChgZprn = new String(chgZprn);
			 String strChgAddrB = new String(chgAddrB);
			 String strChgAddrD = new String(chgAddrD);
			 String strChgReg = new String(chgReg);
			 String strChgReqNo = new String(chgReqNo);
			 String strChgCd = new String(chgCd);
			 String strChgMsg = new String(chgMsg);
			 
			 byte[] bchgId = strChgId.getBytes(ctrSet);
			 byte[] bchgZprn = strChgZprn.getBytes(ctrSet);
			 byte[] bchgAddrB = strChgAddrB.getBytes(ctrSet);
			 byte[] bchgAddrD = strChgAddrD.getBytes(ctrSet);
			 byte[] bchgReg = strChgReg.getBytes(ctrSet);
			 byte[] bchgReqNo = strChgReqNo.getBytes(ctrSet);
			 byte[] bchgCd = strChgCd.getBytes(ctrSet);
			 byte[] bchMsg = strChgMsg.getBytes(ctrSet);
			 
			 String strId = new String(bchgId,ctrSet);
			 String strZprn = new String(bchgZprn,ctrSet).trim();
			 String strAddrB = new String(bchgAddrB,ctrSet).trim();
			 String strAddrD = new String(bchgAddrD,ctrSet).trim();
			 String strReg = new String(bchgReg,ctrSet).trim();
			 String strReqNo = new String(bchgReqNo,ctrSet).trim();
			 String strCd = new String(bchgCd,ctrSet).trim();
			 String strMsg = new String(bchMsg,ctrSet).trim();			 
			 
			 // A blank area code, REGIPOCD or request number becomes a zero string of 5, 5 or 14
			 // digits.
			 if ("".equals(strZprn)) strZprn = "00000";
				
			 if (strReg == null || "".equals(strReg)) strReg = "00000";
			 if (strReqNo == null || "".equals(strReqNo)) strReqNo = "00000000000000";
			 
			 // Only codes "1" and "0" get fixed messages. Other codes keep the message text from
			 // the reply.
			 if(strCd.equals("1")) strMsg = "주소이전  매칭 성공";
			 else if(strCd.equals("0")) strMsg = "주소 없음";
				
				
			 vo.set("ID",strId);
			 vo.set("AREACD",strZprn);
			 // ADDR is left empty, and the reply's address is carried in ADDRB and ADDRD.
			 vo.set("ADDR", "");
			 vo.set("ADDRB", strAddrB);
			 vo.set("ADDRD", strAddrD);
			 vo.set("REGIPOCD", strReg);
			 vo.set("ADDRMOVEREQNO", strReqNo);
			 vo.set("CD", strCd);
			 vo.set("MSG", strMsg);
				
			/* 상대측에게 수신을 끝냈음을 알린다 */
			socket.shutdownInput();
		}
		catch (IOException e)
		{
			// Any partly filled result is discarded, and the caller gets only the "w" code.
			//통신 장애
			vo = CommonUtils.getCodeMsg("w");
			volog.add(vo);
			log.writelog(getClass().getSimpleName(),volog);
		}	
		finally
		{
			// This block also runs when NumberFormatException escapes, so the socket is closed
			// before that exception reaches the caller.
			try
			{
				os.close();
			}
			catch(Exception ex)
			{
			  ex.printStackTrace();
			}
			
			try
			{
				is.close();
			}
			catch(Exception ex)
			{
			  ex.printStackTrace();
			}

			if (socket != null)
			{
				try
				{
					socket.close();
				}
				catch (IOException e)
				{

				}
			}
		}		
		
		return vo;		
	}

}
