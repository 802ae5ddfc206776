/*
 * Sends one batch of fixed-width address records over a new TCP connection and parses the
 * fixed-width reply into one ValueObject per returned record. A caller gets an instance through
 * Connect, then calls SocketSendMultRecv once. That method writes the request, half-closes output,
 * reads the reply and closes the socket on every path, so an instance serves a single exchange. A
 * write failure yields a Z005 code row and a read failure a Z006 code row, each logged with the
 * input IDs and addresses.
 */
package zipit;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

import kpl.common.vo.ValueObject;

public class PostalAreaSelectListDAO{
	/**
	 * Opened by the constructor and closed at the end of SocketSendMultRecv; it is never reopened,
	 * so each exchange needs a new instance.
	 */
	Socket socket=null;
	private static ZipItLogger log = new ZipItLogger();
	

	/**
	 * Connects within 3000 ms; afterwards each blocking read waits at most 30000 ms before
	 * throwing SocketTimeoutException, which the read step of SocketSendMultRecv handles as an
	 * IOException. Closing lingers up to 3 seconds for unsent data.
	 */
	public PostalAreaSelectListDAO(String strIP, int nPort) throws Exception {
		SocketAddress sa = new InetSocketAddress(strIP, nPort);
		socket = new Socket();
		socket.setSoLinger(true, 3);
		socket.setReuseAddress(true);
		socket.setKeepAlive(false);
		socket.connect(sa, 3000);
		socket.setSoTimeout(30000);
	}
	
	/**
	 * Any failure from the constructor, such as a refused connection or the 3000 ms connect
	 * timeout, is replaced by one Exception with a fixed message; the original exception is not
	 * kept as its cause.
	 */
	public static PostalAreaSelectListDAO Connect(String ServerIP, int nPort)
								throws Exception {
		try {
			return new PostalAreaSelectListDAO(ServerIP, nPort);
		}
		catch (Exception e) {
			throw new Exception("[예시솔루션] 모든 정제엔진서버와 연결(Failover)를 실패하였습니다");
		}
	}

	/**
	 * totCnt sets how many 392-byte records are read, while inVo is used only to report IDs and
	 * addresses when sending or receiving fails.
	 */
	public ValueObject SocketSendMultRecv(String inBuff, int totCnt, ValueObject inVo) throws Exception {
		ValueObject resultVoList = new ValueObject();	// CONTROLLER 전송 위한 value object
		ValueObject volog = new ValueObject();			// 에러처리 로그 위한 변수
		ValueObject vo = new ValueObject();				// 주소 단위의 value object
		OutputStream os = null;
		InputStream is = null;
		String eChrset = "ms949";
		
		// The request is encoded as ms949, so the server receives its byte length, not its
		// character count.
		byte[] OutBuffByte = inBuff.getBytes(eChrset);
		
		try {
			os = socket.getOutputStream();
			os.write(OutBuffByte);
			os.flush();
			// Half-closing output tells the server the request is complete while the input side
			// stays open for the reply.
			socket.shutdownOutput();
		}
		catch (Exception e) {
			try { os.close(); } catch (Exception ex) { ex.printStackTrace();}
			if (socket != null) try { socket.close(); } catch (IOException ex) { }

			// On a write failure the returned list holds only the Z005 code row; the per-input
			// rows go to the log alone.
			vo = CommonUtils.getCodeMsg("Z005");
			volog.add(vo);
			resultVoList.add(vo);
			
			for (int i = 0; i < inVo.size(); i++) {
				String inId = inVo.get(i).get("ID");
				String inAddr = inVo.get(i).get("ADDR");
				vo = new ValueObject();
				vo.set("ID", inId);
				vo.set("CD", "Z005");
				vo.set("ADDR", inAddr);
				volog.add(vo);
			}
			
			// 로그작성
			log.writelog(this.getClass().getSimpleName(), volog);

			return resultVoList;
		}
		
		try {
			is = socket.getInputStream();
			
			// 수신 전문 크기 변수
			int cnt = 0;						// 건수
			
			// 수신 전문 크기 byte 변수
			byte[] bLen = new byte[6];			// TOTAL_LENGTH(6), 총 길이
			byte[] bCnt = new byte[4];			// REC_COUNT(4), 건수
			byte[] bId  = new byte[12];			// ID(12), KEY 
			byte[] bRt = new byte[2];			// REG_IPOST_TEAMCD(2), 등록우체국코드 
			byte[] bRd = new byte[2];			// REG_IPOST_DEPTCD(2), 등록소포구코드 
			byte[] bPt = new byte[2];			// GIVE_IPOST_TEAMCD(2), 전달우체국코드 
			byte[] bPd = new byte[2];			// GIVE_IPOST_DEPTCD(2), 전달소포구코드 
			byte[] bRegCd = new byte[5];		// DLVRY_OUTLET_FAREA_CD(5), 배송거점-전담구역코드
			byte[] bDarNo = new byte[5];		// DLVRY_OUTLET_FAREA_SNO(5), 배송거점-전담구역일련번호
			byte[] bDscNo = new byte[3];		// DLVRY_OUTLET_FAREA_DETAIL_CD(3), 배송거점-전담구역상세코드
			byte[] bAddr = new byte[250];		// ADDR(250), 주소
			byte[] bZprn = new byte[5];			// AREACD(5)
			byte[] bCd = new byte[4];			// CODE(4)
			byte[] bMsg = new byte[100];		// FILLER(100)

			// 단위거래건수 곱하기 392 : (12+2+2+2+2+5+5+3+250+5+4+100)
			int byteRead = 0;
			// The buffer fits exactly totCnt records; for example, totCnt 10 gives 10 + 3920 =
			// 3930 bytes.
			int bytesToread = 10 + (392 * totCnt); // (6+4)기본자료 포함
			byte[] inData = new byte[bytesToread];
			int offset = 0;
			
			// read may return fewer bytes than asked, so it loops; at end of stream it stops early
			// and leaves the rest of inData as zeros.
			while (byteRead < bytesToread) {
				int result = is.read(inData, byteRead, bytesToread - byteRead);
				if (result == -1) break;
				byteRead = byteRead + result;
			}
			
			// 수신 바이트를 ms949로 읽은 뒤 utf-8로 다시 인코딩/디코딩한다
			String ctrSet = "utf-8";

			String chgId = "";
			String chgRt = "";
			String chgRd = "";
			String chgPt = "";
			String chgPd = "";
			String chgRegCd = "";
			String chgDarNo = "";
			String chgDscNo = "";
			String chgCd = "";
			String chgMsg = "";
			String chgAddr = "";
			String chgZprn = "";
			
			// 문자열 복사본 항목변수
			String strChgId = "";
			String strChgRt = "";
			String strChgRd = "";
			String strChgPt = "";
			String strChgPd = "";
			String strChgRegCd = "";
			String strChgDarNo = "";
			String strChgDscNo = "";
			String strChgCd = "";
			String strChgAddr = "";
			String strChgZprn = "";
			String strChgMsg = "";
	
			// 조회된 자료를 담기위한 변수
			String strId = "";
			String strRt = "";
			String strRd = "";
			String strPt = "";
			String strPd = "";
			String strAddr = "";
			String strRegCd = "";
			String strDarNo = "";
			String strDscNo = "";
			String strZprn = "";
			String strCd = "";
			String strMsg = "";
			
			bLen = CommonUtils.byteCopy(inData, 0, 6);
			bCnt = CommonUtils.byteCopy(inData, 6, 4);
			
			// Both header fields must be ASCII digits; a non-numeric header throws
			// NumberFormatException, which is not an IOException, so it bypasses the Z006 handler
			// and reaches the caller after the finally block closes the socket.
			int nLen = Integer.parseInt(new String(bLen));
			// Because inData holds at most 10 + 392 * totCnt bytes, a header count above totCnt
			// always fails the length check below; for example, totCnt 3 allows 1186 bytes but a
			// count of 4 needs 1578.
			cnt = Integer.parseInt(new String(bCnt));
			// A reply that ends before its header's count of records is a receive error.
			if (byteRead < 10 + 392 * cnt) throw new IOException("수신 전문이 헤더의 건수보다 짧습니다");

			offset = 10;	// 사용될 offset
			
			// Each 392-byte record has fixed offsets: ID 0-11, the four 2-byte codes 12-19,
			// REGIPOCD 20-24, DAREANO 25-29, DSCRNNO 30-32, ADDR 33-282, AREACD 283-287, CD
			// 288-291, MSG 292-391.
			for (int k = 0; k < cnt; k++) {
				vo = new ValueObject();	// 주소 단위의 value object
				
				bId  = CommonUtils.byteCopy(inData, (offset + 0), 12);
				bRt = CommonUtils.byteCopy(inData, (offset + 12), 2);
				bRd = CommonUtils.byteCopy(inData, (offset + 14), 2);
				bPt = CommonUtils.byteCopy(inData, (offset + 16), 2);
				bPd = CommonUtils.byteCopy(inData, (offset + 18), 2);
				bRegCd = CommonUtils.byteCopy(inData, (offset + 20), 5);
				bDarNo = CommonUtils.byteCopy(inData, (offset + 25), 5);
				bDscNo = CommonUtils.byteCopy(inData, (offset + 30), 3);
				bAddr = CommonUtils.byteCopy(inData, (offset + 33), 250);
				bZprn = CommonUtils.byteCopy(inData, (offset + 283), 5);
				bCd = CommonUtils.byteCopy(inData, (offset + 288), 4);
				bMsg = CommonUtils.byteCopy(inData, (offset + 292), 100);
				
				chgId = new String(bId, eChrset);
				chgRt = new String(bRt, eChrset);
				chgRd = new String(bRd, eChrset);
				chgPt = new String(bPt, eChrset);
				chgPd = new String(bPd, eChrset);
				chgRegCd = new String(bRegCd, eChrset);
				chgDarNo = new String(bDarNo, eChrset);
				chgDscNo = new String(bDscNo, eChrset);
				chgAddr = new String(bAddr, eChrset);
				chgZprn = new String(bZprn, eChrset);
				chgCd = new String(bCd, eChrset);
				chgMsg = new String(bMsg, eChrset);
				
				strChgId = new String(chgId);
				strChgRt = new String(chgRt);
				strChgRd = new String(chgRd);
				strChgPt = new String(chgPt);
				strChgPd = new String(chgPd);
				strChgRegCd = new String(chgRegCd);
				strChgDarNo = new String(chgDarNo);
				strChgDscNo = new String(chgDscNo);
				strChgAddr = new String(chgAddr);
				strChgZprn = new String(chgZprn);
				strChgCd = new String(chgCd);
				strChgMsg = new String(chgMsg);

				// Encoding each decoded string to UTF-8 and decoding it back gives the same
				// characters, so the ms949 decoding above decides the values.
				byte[] bchgId = strChgId.getBytes(ctrSet);
				byte[] bchgRt = strChgRt.getBytes(ctrSet);
				byte[] bchgRd = strChgRd.getBytes(ctrSet);
				byte[] bchgPt = strChgPt.getBytes(ctrSet);
				byte[] bchgPd = strChgPd.getBytes(ctrSet);
				byte[] bchgRegCd = strChgRegCd.getBytes(ctrSet);
				byte[] bchgDarNo = strChgDarNo.getBytes(ctrSet);
				byte[] bchgDscNo = strChgDscNo.getBytes(ctrSet);
				byte[] bchgAddr = strChgAddr.getBytes(ctrSet);
				byte[] bchgZprn = strChgZprn.getBytes(ctrSet);
				byte[] bchgCd = strChgCd.getBytes(ctrSet);
				byte[] bchMsg = strChgMsg.getBytes(ctrSet);
				
				strId = new String(bchgId, ctrSet);
				strRt = new String(bchgRt, ctrSet);
				strRd = new String(bchgRd, ctrSet);
				strPt = new String(bchgPt, ctrSet);
				strPd = new String(bchgPd, ctrSet);
				// Only these fields are trimmed; ID and the four 2-byte codes keep any padding.
				strRegCd = new String(bchgRegCd, ctrSet).trim();
				strDarNo = new String(bchgDarNo, ctrSet).trim();
				strDscNo = new String(bchgDscNo, ctrSet).trim();
				strAddr = new String(bchgAddr, ctrSet).trim();
				strZprn = new String(bchgZprn, ctrSet).trim();
				strCd = new String(bchgCd, ctrSet).trim();
				strMsg = new String(bchMsg, ctrSet).trim();

				// 빈 값에 대한 별도처리
				if (strRegCd == null || "".equals(strRegCd)) strRegCd = "00000";
				// Blank location fields become zero strings of their width, the same placeholders
				// the caller writes for a failed batch.
				if (strDarNo == null || "".equals(strDarNo)) strDarNo = "00000";
				if (strDscNo == null || "".equals(strDscNo)) strDscNo = "000";
				if (strZprn == null || "".equals(strZprn)) strZprn = "00000";
				
				// set ValueObjet				
				vo.set("ID", strId);
				vo.set("RT", strRt);
				vo.set("RD", strRd);
				vo.set("PT", strPt);
				vo.set("PD", strPd);
				
				// 추가된 항목 셋팅
				vo.set("REGIPOCD", strRegCd);
				vo.set("DAREANO", strDarNo);
				vo.set("DSCRNNO", strDscNo);
				
				vo.set("ADDR", strAddr);
				vo.set("AREACD", strZprn);
				vo.set("CD", strCd);
				vo.set("MSG", strMsg);
				resultVoList.add(vo);

				// Both branches advance by one record: record 0 starts at 10, record 1 at 402 and
				// record 2 at 794.
				if (k == 0)
					offset = (10 + 392);	// 402
				else
					offset = (offset + 392);
			} // End For
			
			// Reached only after every record parses; the finally block closes the socket either
			// way.
			socket.shutdownInput();
		}
		catch (IOException e) {
			// A short reply, a read timeout or an encoding failure ends here; the returned list
			// gets the Z006 code row after any records already parsed.
			vo = CommonUtils.getCodeMsg("Z006");
			volog.add(vo);
			resultVoList.add(vo);
			
			for (int i = 0; i < inVo.size(); i++) {
				String inId = inVo.get(i).get("ID");
				String inAddr = inVo.get(i).get("ADDR");
				vo = new ValueObject();
				vo.set("ID", inId);
				vo.set("CD", "Z006");
				vo.set("ADDR", inAddr);
				volog.add(vo);
			}
			
			// 로그작성
			log.writelog(this.getClass().getSimpleName(), volog);
		}
		finally {
			// Each close is guarded separately, so a null stream or a failed close does not stop
			// the socket from closing.
			try { os.close(); } catch(Exception ex) { ex.printStackTrace();}
			try { is.close(); } catch(Exception ex) { ex.printStackTrace();}
			if (socket != null) try { socket.close(); } catch (IOException ex) { }
		}
		
		return resultVoList;
	}
}
