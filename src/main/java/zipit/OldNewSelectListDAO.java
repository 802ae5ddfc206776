/*
 * Sends one prebuilt multi-record request to a server over a plain TCP socket and cuts the
 * fixed-width reply into a list of result objects. A caller first gets an instance from Connect,
 * which opens the socket, then calls SocketSendMultRecv once. That call closes the socket once the
 * request is written or fails to write, so an instance serves one exchange. Requests go out as
 * ms949 bytes, and reply fields are read at fixed byte offsets. Write and read I/O failures are
 * not thrown: they become a "w" code entry, and the input IDs and addresses are logged with that
 * code.
 */
package zipit;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

import kpl.common.vo.ValueObject;

public class OldNewSelectListDAO
{
	/**
	 * Opened by the constructor and closed by SocketSendMultRecv, so it can carry only one
	 * exchange.
	 */
	Socket socket = null;
	
	private static ZipItLogger log = new ZipItLogger();

	
	/**
	 * Connects within 3000 ms or throws. After that each read waits at most 30000 ms, and a
	 * timed-out read throws an IOException subclass, which SocketSendMultRecv reports as the "w"
	 * code. With linger on at 3 seconds, close can block that long while unsent data drains.
	 */
	public OldNewSelectListDAO(String strIP, int nPort) throws Exception {
		SocketAddress sa = new InetSocketAddress(strIP, nPort);
		
		socket = new Socket();
		
		socket.setSoLinger(true, 3);
		socket.setReuseAddress(true);
		socket.setKeepAlive(false);
		socket.connect(sa, 3000);
		socket.setSoTimeout(30000);
	}

	/**
	 * Any connection error, such as a timeout or an unknown host, is replaced by one generic
	 * Exception with a fixed message, so the cause is not passed on.
	 */
	public static OldNewSelectListDAO Connect(String ServerIP, int nPort) throws Exception
	{
		try
		{			
			return new OldNewSelectListDAO(ServerIP, nPort);
		}
		catch (Exception e)
		{
			 throw new Exception("[예제업체] 모든 정제엔진서버와 연결(Failover)를 실패하였습니다");		
		}
	}

	/**
	 * inBuff is the whole request and is sent as is. totCnt only sizes the receive buffer, and
	 * inVo is read only to log failures. The result holds the parsed records, or a "w" code entry
	 * on an I/O failure.
	 */
	public ValueObject SocketSendMultRecv(String inBuff,int totCnt,ValueObject inVo) throws Exception
	{
	    ValueObject resultVoList = new ValueObject();
		ValueObject volog = new ValueObject();
		ValueObject vo = new ValueObject();

		OutputStream os = null;
		InputStream is = null;
		
		String eChrset = "ms949";
		
		/* 송신 데이타 파싱 */
		byte[] OutBuffByte = inBuff.getBytes(eChrset);

		try
		{
			// Writes the whole request, then half-closes the output so the peer reaches end of
			// stream while this side can still read the reply.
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
			// The caller gets only the code entry. The log gets that entry followed by one entry
			// per input, each carrying its ID, its address and CD "w".
			volog.add(vo);
		    resultVoList.add(vo);
			for(int i = 0; i < inVo.size(); i++)
			{
			  String inId = inVo.get(i).get("ID");
			  String inAddr = inVo.get(i).get("ADDR");
			  vo = new ValueObject();
			  vo.set("ID",inId);
			  vo.set("CD","w");
			  vo.set("ADDR",inAddr);
			  volog.add(vo);
			}
			
			log.writelog(getClass().getSimpleName(),volog);
			return resultVoList;
		}
		
		try
		{
            is = socket.getInputStream();
			
			int cnt = 0;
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
			
			// Sized for a 10-byte header plus 387 bytes per record. For totCnt 3 that is 10 + 1161
			// = 1171 bytes, and any bytes past that are left unread.
			int bytesToread = 387 * totCnt + 10;
			
			byte[] inData = new byte[bytesToread]; 
			
			// read may return fewer bytes than asked, so it loops until the buffer is full or the
			// stream ends.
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
			
			String chgId = "";
			String chgZprn = "";
			String chgAddrB = "";
			String chgAddrD = "";
			String chgReg = "";
			String chgReqNo = "";
			String chgCd = "";
			String chgMsg = "";
			
			String strChgId = "";
			String strChgZprn = "";
			String strChgAddrB = "";
			String strChgAddrD = "";
			String strChgReg = "";
			String strChgReqNo = "";
			String strChgCd = "";
			String strChgMsg = "";
			
			String strId = "";
			String strZprn = "";
			String strAddrB = "";
			String strAddrD = "";
			String strReg = "";
			String strReqNo = "";
			String strCd = "";
			String strMsg = "";
			
			bLen = CommonUtils.byteCopy(inData,0,6);
			bCnt = CommonUtils.byteCopy(inData,6,4);
			
			int rowLen =  Integer.parseInt(new String(bLen));//전체 정제된 데이터 길이 len =  387 * n(cnt) + 10
			// The loop follows this header count, not totCnt. A reply that ends before that many
			// records is a receive error. A non-numeric header throws NumberFormatException, which
			// the IOException handler below does not catch.
			cnt =  Integer.parseInt(new String(bCnt));//정제된 리스트 건 개수
			// The buffer never holds more than 387 * totCnt + 10 bytes. For totCnt 1 and a header
			// count of 2, the check needs 784 bytes but at most 397 can arrive, so the result is
			// the "w" code.
			if (byteRead < 10 + 387 * cnt) throw new IOException("수신 전문이 헤더의 건수보다 짧습니다");
			
			int offset = 10;
			for(int i=0;i<cnt;i++)
			{
				vo = new ValueObject();
				
				// A record is 387 bytes: ID 12 bytes at +0, AREACD 5 at +12, ADDRB 100 at +17,
				// ADDRD 150 at +117, REGIPOCD 5 at +267, ADDRMOVEREQNO 14 at +272, CD 1 at +286
				// and MSG 100 at +287.
				bId = CommonUtils.byteCopy(inData,offset,12);	
				bZprn = CommonUtils.byteCopy(inData,12+offset,5);
				bAddrB = CommonUtils.byteCopy(inData,17+offset,100);
				bAddrD = CommonUtils.byteCopy(inData,117+offset,150);
				bReg = CommonUtils.byteCopy(inData,267+offset,5);
				bReqNo = CommonUtils.byteCopy(inData,272+offset,14);
				bCd = CommonUtils.byteCopy(inData,286+offset,1);
				bMsg = CommonUtils.byteCopy(inData,287+offset,100);
				
				// Each field is decoded from ms949, then encoded to utf-8 and decoded back. The
				// text stored is the ms949 decoding, trimmed for every field except ID, which
				// keeps its padding.
				chgId = new String(bId,eChrset);
				chgZprn = new String(bZprn,eChrset);
				chgAddrB = new String(bAddrB,eChrset);
				chgAddrD = new String(bAddrD,eChrset);
				chgReg = new String(bReg,eChrset);
				chgReqNo = new String(bReqNo,eChrset);
				chgCd = new String(bCd,eChrset);
				chgMsg = new String(bMsg,eChrset);
				
				strChgId = new String(chgId);
				strChgZprn = new String(chgZprn);
				strChgAddrB = new String(chgAddrB);
				strChgAddrD = new String(chgAddrD);
				strChgReg = new String(chgReg);
				strChgReqNo = new String(chgReqNo);
				strChgCd = new String(chgCd);
				strChgMsg = new String(chgMsg);
				
				byte[] bchgId = strChgId.getBytes(ctrSet);
				byte[] bchgZprn = strChgZprn.getBytes(ctrSet);
				byte[] bchgAddrB = strChgAddrB.getBytes(ctrSet);
				byte[] bchgAddrD = strChgAddrD.getBytes(ctrSet);
				byte[] bchgReg = strChgReg.getBytes(ctrSet);
				byte[] bchgReqNo = strChgReqNo.getBytes(ctrSet);
				byte[] bchgCd = strChgCd.getBytes(ctrSet);
				byte[] bchMsg = strChgMsg.getBytes(ctrSet);
				
				strId = new String(bchgId,ctrSet);
				strZprn = new String(bchgZprn,ctrSet).trim();
				strAddrB = new String(bchgAddrB,ctrSet).trim();
				strAddrD = new String(bchgAddrD,ctrSet).trim();
				strReg = new String(bchgReg,ctrSet).trim();
				strReqNo = new String(bchgReqNo,ctrSet).trim();
				strCd = new String(bchgCd,ctrSet).trim();
				strMsg = new String(bchMsg,ctrSet).trim();			 
				
				// Blank fixed-width fields get zero-filled defaults of their own width: 5, 5 and
				// 14 digits.
				if (strZprn == null || "".equals(strZprn)) strZprn = "00000";
				
				if (strReg == null || "".equals(strReg)) strReg = "00000";
				if (strReqNo == null || "".equals(strReqNo)) strReqNo = "00000000000000";
				
				// Codes "1" and "0" replace the server message with fixed texts. Any other code
				// keeps the trimmed message from the reply.
				if(strCd.equals("1")) strMsg = "주소이전  매칭 성공";
				else if(strCd.equals("0")) strMsg = "주소 없음";
				
				
				vo.set("ID",strId);
				vo.set("AREACD",strZprn);
				// ADDR is set empty on every parsed record, and the reply's address goes into
				// ADDRB and ADDRD.
				vo.set("ADDR", "");
				vo.set("ADDRB", strAddrB);
				vo.set("ADDRD", strAddrD);
				vo.set("REGIPOCD", strReg);
				vo.set("ADDRMOVEREQNO", strReqNo);
				vo.set("CD", strCd);
				vo.set("MSG", strMsg);
				
				resultVoList.add(vo);
				
				// Record i starts at 10 + 387 * i, giving 10, 397, 784 and so on. The first step
				// jumps straight to 397, and later steps add 387.
				if(i==0) offset = 397 ;
				else offset += 387 ;
			}
            
			/* 상대측에게 수신을 끝냈음을 알린다 */
			socket.shutdownInput();
		}
		catch (IOException e)
		{
			// Records added before the error stay in the list, ahead of the "w" entry. The log
			// gets the same entries as on a write failure.
			vo = CommonUtils.getCodeMsg("w");
			volog.add(vo);
		    resultVoList.add(vo);
			for(int i = 0; i < inVo.size(); i++)
			{
			  String inId = inVo.get(i).get("ID");
			  String inAddr = inVo.get(i).get("ADDR");
			  vo = new ValueObject();
			  vo.set("ID",inId);
			  vo.set("CD","w");
			  vo.set("ADDR",inAddr);
			  volog.add(vo);
			}		
			log.writelog(getClass().getSimpleName(),volog);
		}	
		finally
		{
			// The write-failure path returned before this try, so this block runs only after a
			// successful write. It also runs when a non-I/O exception such as
			// NumberFormatException escapes, so the socket is closed before that exception reaches
			// the caller.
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
		
		return resultVoList;		
	}

}
