/*
 * Performs one request-reply exchange with a lookup server over TCP and parses the fixed-width
 * reply into a ValueObject. Connect builds an instance whose constructor opens the socket;
 * SocketSendRecv then writes the request, half-closes output, reads up to 402 bytes and closes the
 * socket on every path, so each instance serves a single exchange. A write failure returns Z005
 * and an IOException while reading returns Z006, each logged through the shared ZipItLogger.
 */
package zipit;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

import kpl.common.vo.ValueObject;

public class PostalAreaSelectOneDAO {
	Socket socket = null;
	private static ZipItLogger log = new ZipItLogger();


	/**
	 * Connect waits at most 3000 ms and close lingers up to 3 seconds. A read that gets no data for
	 * 30000 ms fails as a receive error.
	 */
	public PostalAreaSelectOneDAO(String strIP, int nPort) throws Exception {
		SocketAddress sa = new InetSocketAddress(strIP, nPort);
		socket = new Socket();
		socket.setSoLinger(true, 3);
		socket.setReuseAddress(true);
		socket.setKeepAlive(false);
		socket.connect(sa, 3000);
		socket.setSoTimeout(30000);
	}

	/**
	 * Any failure while opening the connection is replaced by an Exception with a fixed message,
	 * so the caller does not see the original cause.
	 */
	public static PostalAreaSelectOneDAO Connect(String ServerIP, int nPort)
			throws Exception {
		try {
			return new PostalAreaSelectOneDAO(ServerIP, nPort);
		} catch (Exception e) {
			throw new Exception(
					"[예제솔루션] 모든 정제엔진서버와 연결(Failover)를 실패하였습니다");
		}
	}

	public ValueObject SocketSendRecv(String inBuff) throws Exception {
		ValueObject vo = new ValueObject();
		ValueObject volog = new ValueObject();
		OutputStream os = null;
		InputStream is = null;
		String eChrset = "ms949";
		// The request is encoded as MS949; the same charset decodes the reply fields below.
		byte[] OutBuffByte = inBuff.getBytes(eChrset);
		try {
			os = socket.getOutputStream();
			os.write(OutBuffByte);
			os.flush();
			// Half-closing output marks the end of the request while the input side stays open for
			// the reply.
			socket.shutdownOutput();
		} catch (Exception e) {
			try {
				os.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			if (socket != null)
				try {
					socket.close();
				} catch (IOException e1) {

				}
			// After closing the stream and socket, a write failure comes back as a Z005 result
			// instead of an exception.
			vo = CommonUtils.getCodeMsg("Z005");
			volog.add(vo);
			log.writelog(this.getClass().getSimpleName(), volog);
			return vo;
		}
		try {
			is = socket.getInputStream();

			// Reply layout: six-byte length, four-byte count, then a 392-byte record: ID 12, four
			// 2-byte codes, fields of 5, 5 and 3, address 250, new postal code 5, result code 4,
			// message 100; 10 + 392 = 402.
			byte[] bLen = new byte[6];
			byte[] bCnt = new byte[4];
			byte[] bId = new byte[12];
			byte[] bRt = new byte[2];
			byte[] bRd = new byte[2];
			byte[] bPt = new byte[2];
			byte[] bPd = new byte[2];
			byte[] bRegCd = new byte[5];
			byte[] bDarNo = new byte[5];
			byte[] bDscNo = new byte[3];
			byte[] bAddr = new byte[250];
			byte[] bZprn = new byte[5];
			byte[] bCd = new byte[4];
			byte[] bMsg = new byte[100];

			int byteRead = 0;
			int result = 0;
			int bytesToread = 402;
			byte[] inData = new byte[bytesToread];
			// read the fixed-length response until full or end of stream
			while (true) {
				if (byteRead < bytesToread) {
					// A read may return fewer bytes than asked; the offset advances by the count
					// so the next read fills the rest, and -1 ends the loop with byteRead below
					// 402.
					result = is.read(inData, byteRead, bytesToread - byteRead);
					if (result != -1) {
						byteRead = byteRead + result;
					} else {
						break;
					}
				} else {
					break;
				}
			}
			String ctrSet = "utf-8";

			// A reply that ends before its header's count of records is a receive error. The
			// health check's reply may hold no record.
			bLen = CommonUtils.byteCopy(inData, 0, 6);
			bCnt = CommonUtils.byteCopy(inData, 6, 4);
			// Example: count "0001" needs 10 + 392 = 402 bytes; count "0000" needs only the 10
			// header bytes, and the record fields below are then copied from unfilled buffer
			// bytes, which are zero.
			if (byteRead < 10 + 392 * Integer.parseInt(new String(bCnt))) throw new IOException("수신 전문이 헤더의 건수보다 짧습니다");

			bId = CommonUtils.byteCopy(inData, 10, 12);
			bRt = CommonUtils.byteCopy(inData, 22, 2);
			bRd = CommonUtils.byteCopy(inData, 24, 2);
			bPt = CommonUtils.byteCopy(inData, 26, 2);
			bPd = CommonUtils.byteCopy(inData, 28, 2);

			bRegCd = CommonUtils.byteCopy(inData, 30, 5);
			bDarNo = CommonUtils.byteCopy(inData, 35, 5);
			bDscNo = CommonUtils.byteCopy(inData, 40, 3);
			bAddr = CommonUtils.byteCopy(inData, 43, 250);
			bZprn = CommonUtils.byteCopy(inData, 293, 5);
			bCd = CommonUtils.byteCopy(inData, 298, 4);
			bMsg = CommonUtils.byteCopy(inData, 302, 100);

			String chgId = new String(bId, eChrset);
			String chgRt = new String(bRt, eChrset);
			String chgRd = new String(bRd, eChrset);
			String chgPt = new String(bPt, eChrset);
			String chgPd = new String(bPd, eChrset);
			String chgRegCd = new String(bRegCd, eChrset);
			String chgDarNo = new String(bDarNo, eChrset);
			String chgDscNo = new String(bDscNo, eChrset);
			String chgAddr = new String(bAddr, eChrset);
			String chgZprn = new String(bZprn, eChrset);
			String chgCd = new String(bCd, eChrset);
			String chgMsg = new String(bMsg, eChrset);

			String strChgId = new String(chgId);
			String strChgRt = new String(chgRt);
			String strChgRd = new String(chgRd);
			String strChgPt = new String(chgPt);
			String strChgPd = new String(chgPd);
			String strChgRegCd = new String(chgRegCd);
			String strChgDarNo = new String(chgDarNo);
			String strChgDscNo = new String(chgDscNo);
			String strChgAddr = new String(chgAddr);
			String strChgZprn = new String(chgZprn);
			String strChgCd = new String(chgCd);
			String strChgMsg = new String(chgMsg);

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
			String strId = new String(bchgId, ctrSet);
			String strRt = new String(bchgRt, ctrSet);
			String strRd = new String(bchgRd, ctrSet);
			String strPt = new String(bchgPt, ctrSet);
			String strPd = new String(bchgPd, ctrSet);
			// From REGIPOCD onward each field is trimmed of its padding; ID and the four two-byte
			// codes keep theirs.
			String strRegCd = new String(bchgRegCd, ctrSet).trim();
			String strDarNo = new String(bchgDarNo, ctrSet).trim();
			String strDscNo = new String(bchgDscNo, ctrSet).trim();
			String strAddr = new String(bchgAddr, ctrSet).trim();
			String strZprn = new String(bchgZprn, ctrSet).trim();
			String strCd = new String(bchgCd, ctrSet).trim();
			String strMsg = new String(bchMsg, ctrSet).trim();

			// Blank numeric fields become zeros of their own width, e.g. a REGIPOCD of five blanks
			// trims to "" and is stored as "00000"; ADDR, CD and MSG may stay empty.
			if (strRegCd == null || "".equals(strRegCd)) {
				strRegCd = "00000";
			}

			if (strDarNo == null || "".equals(strDarNo)) {
				strDarNo = "00000";
			}

			if (strDscNo == null || "".equals(strDscNo)) {
				strDscNo = "000";
			}

			if (strZprn == null || "".equals(strZprn)) {
				strZprn = "00000";
			}

			vo.set("ID", strId);
			vo.set("RT", strRt);
			vo.set("RD", strRd);
			vo.set("PT", strPt);
			vo.set("PD", strPd);
			vo.set("REGIPOCD", strRegCd);
			vo.set("DAREANO", strDarNo);
			vo.set("DSCRNNO", strDscNo);
			vo.set("ADDR", strAddr);
			vo.set("AREACD", strZprn);
			vo.set("CD", strCd);
			vo.set("MSG", strMsg);

			socket.shutdownInput();

		} catch (IOException e) {
			// A reply shorter than its count, or a read that hits the 30000 ms timeout, lands here
			// and returns Z006 rather than throwing.
			vo = CommonUtils.getCodeMsg("Z006");
			volog.add(vo);
			log.writelog(this.getClass().getSimpleName(), volog);
			return vo;
		} finally {
			// Cleanup runs after success and after Z006 alike; a failing stream close is only
			// printed, and socket close errors are ignored.
			try {
				os.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			try {
				is.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			if (socket != null)
				try {
					socket.close();
				} catch (IOException e1) {

				}
		}
		return vo;
	}
}
