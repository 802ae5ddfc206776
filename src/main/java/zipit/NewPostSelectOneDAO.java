/*
 * Sends one address record to a refinement server over TCP and parses its fixed-width reply into a
 * ValueObject. Connect or the constructor opens the socket. SocketSendRecv then writes the
 * request, half-closes output, reads up to 528 bytes, slices them into fields and closes
 * everything. The socket is closed at the end of each call, so each instance serves one exchange.
 * I/O failures while sending or receiving are logged and return the "c" code from
 * CommonUtils.getCodeMsg instead of being thrown.
 */
package zipit;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

import kpl.common.vo.ValueObject;

public class NewPostSelectOneDAO 
{
	/**
	 * Opened by the constructor and closed by SocketSendRecv, so it is only usable for one
	 * exchange.
	 */
	Socket socket = null;
	private static ZipItLogger log = new ZipItLogger();
	
	public NewPostSelectOneDAO(String strIP, int nPort) throws Exception
	{
		SocketAddress sa = new InetSocketAddress(strIP, nPort);
		
		socket = new Socket();
		// Close waits up to 3 seconds for unsent data, the connect gives up after 3000 ms, and
		// each read blocks at most 30000 ms before throwing.
		socket.setSoLinger(true, 3);
		socket.setReuseAddress(true);
		socket.setKeepAlive(false);
		socket.connect(sa, 3000);		
		socket.setSoTimeout(30000);
	}
	
	public static NewPostSelectOneDAO Connect(String ServerIP, int nPort) throws Exception
	{
		try
		{
			return new NewPostSelectOneDAO(ServerIP, nPort);
		}
		catch(Exception e)
		{
			// Any connect failure becomes this single fixed message, and the original cause is
			// dropped.
			throw new Exception("[샘플테크] 모든 정제엔진서버와 연결(Failover)를 실패하였습니다");
		}
	}

	public ValueObject SocketSendRecv(String inBuff) throws Exception
	{
		ValueObject vo = new ValueObject();
		ValueObject volog = new ValueObject();
		OutputStream os = null;
		InputStream is = null;
		String eChrset="ms949";

		// Encoding happens before the try blocks, so an unsupported charset is thrown to the
		// caller rather than turned into a "c" result.
		byte[] OutBuffByte = inBuff.getBytes(eChrset);
		
		try
		{
			os = socket.getOutputStream();
			os.write(OutBuffByte); 
			os.flush();
			// Half-closing output marks the end of the request for the server while the input side
			// stays open for the reply.
			socket.shutdownOutput();
		}
		catch(Exception e)
		{
			try { os.close(); } catch(Exception ie) { ie.printStackTrace(); }
			if(socket != null)
			try { socket.close(); } catch(IOException ie) {}
			vo = CommonUtils.getCodeMsg("c");
			volog.add(vo);
			log.writelog(this.getClass().getSimpleName(), volog);
			return vo;
		}
		
		try
		{
			is = socket.getInputStream();
			String ctrSet="utf-8";
			
			byte[] bLen = new byte[6]; //결과레코드길이
			byte[] bCnt = new byte[4]; //결과레코드건수
			
			byte[] bId = new byte[12]; //결과ID
			byte[] bZprn = new byte[5]; //우편번호
			byte[] bAddr1 = new byte[100]; //도로명주소(법정동)
			byte[] bAddr2 = new byte[150]; //도로명주소(건물명)
			byte[] bAddrBd = new byte[25]; //도로명주소건물관리번호
			byte[] bDtl33 = new byte[20]; //상세정보 동층호
			byte[] bDtl36 = new byte[5];//상세정보 층
			byte[] bDtl43 = new byte[100]; //상세정보 기타
			byte[] bCd = new byte[1];//정제결과코드
			byte[] bMsg = new byte[100];//결과메세지
			
			int byteRead = 0;
			
			int bytesToread = 528;	// 528 byte 
			byte[] inData = new byte[bytesToread];
			
			// Loops because one read may return fewer bytes. It stops early at end of stream, so
			// byteRead can end below 528.
			while(byteRead < bytesToread)
			{
				int result = is.read(inData, byteRead, bytesToread - byteRead);
				if(result == -1) break;
				byteRead += result;
			}
			
			// Header: 6 bytes of record length, then 4 bytes of record count. The one record body
			// spans offsets 10 to 527, which is 518 bytes.
			bLen = CommonUtils.byteCopy(inData, 0, 6);
			bCnt = CommonUtils.byteCopy(inData, 6, 4);
			// A reply that ends before its header's count of records is a receive error.
			if(byteRead < 10 + 518 * Integer.parseInt(new String(bCnt))) throw new IOException("수신 전문이 헤더의 건수보다 짧습니다");
			// Each offset is the previous offset plus its width. For example, 22 + 5 = 27 and 27 +
			// 100 = 127, ending with the message at 428 + 100 = 528.
			bId = CommonUtils.byteCopy(inData, 10, 12);
			bZprn = CommonUtils.byteCopy(inData, 22, 5);
			bAddr1 = CommonUtils.byteCopy(inData, 27, 100);
			bAddr2 = CommonUtils.byteCopy(inData, 127, 150);
			bAddrBd = CommonUtils.byteCopy(inData, 277, 25);
			bDtl33 = CommonUtils.byteCopy(inData, 302, 20);
			bDtl36 = CommonUtils.byteCopy(inData, 322, 5);
			bDtl43 = CommonUtils.byteCopy(inData, 327, 100);
			bCd = CommonUtils.byteCopy(inData, 427, 1);
			bMsg = CommonUtils.byteCopy(inData, 428, 100);
			
			// The reply bytes are decoded with the same ms949 charset as the request.
			String chgId = new String(bId,eChrset);
			String chgZprn = new String(bZprn,eChrset);
			String chgAddr1 = new String(bAddr1,eChrset);
			String chgAddr2 = new String(bAddr2,eChrset);
			String chgAddrBd = new String(bAddrBd,eChrset);
			String chgDtl33 = new String(bDtl33,eChrset);
			String chgDtl36 = new String(bDtl36,eChrset);
			String chgDtl43 = new String(bDtl43,eChrset);
			String chgCd = new String(bCd,eChrset);
			String chgMsg = new String(bMsg,eChrset);
			
			String strChgId = new String(chgId);
			String strChgZprn = new String(chgZprn);
			String strChgAddr1 = new String(chgAddr1);
			String strChgAddr2 = new String(chgAddr2);
			String strChgAddrBd = new String(chgAddrBd);
			String strChgDtl33 = new String(chgDtl33);
			String strChgDtl36 = new String(chgDtl36);
			String strChgDtl43 = new String(chgDtl43);
			String strChgCd = new String(chgCd);
			String strChgMsg = new String(chgMsg);
			
			// The round trip through UTF-8 rebuilds the same text, and trim then strips the space
			// padding. The ID is not trimmed, so it keeps its full 12 characters.
			byte[] bchgId = strChgId.getBytes(ctrSet);
			byte[] bchgZprn = strChgZprn.getBytes(ctrSet);
			byte[] bchgAddr1 = strChgAddr1.getBytes(ctrSet);
			byte[] bchgAddr2 = strChgAddr2.getBytes(ctrSet);
			byte[] bchgAddrBd = strChgAddrBd.getBytes(ctrSet);
			byte[] bchgDtl33 = strChgDtl33.getBytes(ctrSet);
			byte[] bchgDtl36 = strChgDtl36.getBytes(ctrSet);
			byte[] bchgDtl43 = strChgDtl43.getBytes(ctrSet);
			byte[] bchgCd = strChgCd.getBytes(ctrSet);
			byte[] bchMsg = strChgMsg.getBytes(ctrSet);
			
			String strId = new String(bchgId, ctrSet);
			String strZprn = new String(bchgZprn, ctrSet).trim();
			String strAddr1 = new String(bchgAddr1, ctrSet).trim();
			String strAddr2 = new String(bchgAddr2, ctrSet).trim();
			String strAddrBd = new String(bchgAddrBd, ctrSet).trim();
			String strDtl33 = new String(bchgDtl33,ctrSet).trim();
			String strDtl36 = new String(bchgDtl36,ctrSet).trim();
			String strDtl43 = new String(bchgDtl43,ctrSet).trim();
			String strCd = new String(bchgCd, ctrSet).trim();
			String strMsg = new String(bchMsg, ctrSet).trim();
			
			// Empty fields get zero-filled defaults of their wire width: 5 digits for the postal
			// code and 25 for the building number.
			if("".equals(strZprn)) strZprn = "00000";//우편번호 
			if(strAddrBd == null || "".equals(strAddrBd))
			{
				strAddrBd = "0000000000000000000000000";//건물관리번호 
			}
			// For result code "3", the three detail fields are blanked.
			if(strCd.equals("3"))
			{
				strDtl33 = "";
				strDtl36 = "";
				strDtl43 = "";
			}
			vo.set("ID",strId);
			vo.set("AREACD",strZprn); // 우편번호
			vo.set("ADDR","");
			vo.set("ADDRB",strAddr1); 
			vo.set("ADDRD",strAddr2); 
			vo.set("BDNO",strAddrBd);
			vo.set("DONG",strDtl33); 
			vo.set("HO",strDtl36); 
			vo.set("ETC",strDtl43);
			vo.set("CD",strCd);
			vo.set("MSG",strMsg);
			// Shutting down input is only reached after every field is set. The finally block
			// below still closes both streams and the socket on every path through this try.
			socket.shutdownInput();
		}
		catch (IOException e) 
		{
			vo = CommonUtils.getCodeMsg("c");
			volog.add(vo);
			log.writelog(this.getClass().getSimpleName(), volog);
			return vo;
		}
		finally 
		{
			try { os.close(); } catch(Exception ie) { ie.printStackTrace(); }
			try { is.close(); } catch(Exception ie) { ie.printStackTrace(); }
			if(socket != null)
			try { socket.close(); } catch(IOException ie) {}
		}
		//입력레코드에 대한 결과값 전송
		return vo;
		
	}
	
}
