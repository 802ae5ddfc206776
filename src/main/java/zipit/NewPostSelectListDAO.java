/*
 * Sends one pre-built request over a TCP socket to an address-cleansing server and parses the
 * fixed-width reply into a list of records. Connect creates the instance, and the constructor
 * opens the socket with a 3-second connect timeout and a 30-second read timeout. The socket serves
 * a single exchange, because SocketSendMultRecv closes it in its finally block. SocketSendMultRecv
 * encodes the request in MS949, sends it and half-closes output, then reads the whole reply into
 * one array and slices it into 518-byte records after a 10-byte header. On a send or receive
 * failure it adds a code "c" entry to the result and writes every input ID and ADDR to the log.
 */
package zipit;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

import kpl.common.vo.ValueObject;

/**
 * <b>SelectListDAO</b>
 *
 * <p>
 * 여러건의 정제를 조회하는 클래스
 */
public class NewPostSelectListDAO {
    
	/**
	 * The instance's only connection, opened in the constructor and closed by SocketSendMultRecv.
	 */
	Socket socket = null;
	private static ZipItLogger log = new ZipItLogger();

	// 생성자 메소드 선언
	public NewPostSelectListDAO(String strIP, int nPort) throws Exception {

		SocketAddress sa = new InetSocketAddress(strIP, nPort);
		socket = new Socket();
		// SO_LINGER of 3 seconds makes close wait up to that long for unsent data. Connect gives
		// up after 3000 ms. After that, a read blocked longer than 30000 ms throws
		// SocketTimeoutException, which the receive handler catches as an IOException.
		socket.setSoLinger(true, 3);
		socket.setReuseAddress(true);
		socket.setKeepAlive(false);
		socket.connect(sa, 3000);
		socket.setSoTimeout(30000);


	}

	/***********************
	 *   연결 객체 생성
	 ***********************/
	public static NewPostSelectListDAO Connect(String ServerIP, int nPort) throws Exception {

		// Any failure from the constructor, such as an unknown host, a refused connection or a
		// timeout, is replaced by one generic Exception, so the caller never sees the original
		// cause.
		try {
			return new NewPostSelectListDAO(ServerIP, nPort);
		} catch (Exception e) {
			throw new Exception("[가나다시스템] 모든 정제엔진서버와 연결(Failover)를 실패하였습니다");

		}

	}

	/*************************************
	 * SOCKET Process
	 *************************************/
	public ValueObject SocketSendMultRecv(String inBuff,int totCnt,ValueObject inVo ) throws Exception {

		// inBuff is the whole request. totCnt only sizes the receive array. inVo holds the input
		// rows whose ID and ADDR are logged on failure. The result holds one entry per parsed
		// record, or a code "c" entry on failure.
		ValueObject resultVoList = new ValueObject();
		ValueObject volog = new ValueObject();
		ValueObject vo = new ValueObject();

	    OutputStream os = null;
	    InputStream is = null;
		
	    // MS949 encodes the request and also decodes each reply field below.
	    String eChrset  = "ms949"; //수신 GW 캐릭터셋
		
		byte[] OutBuffByte = inBuff.getBytes(eChrset);
		
		// 옵션에 의해 os를 닫으면 Socket, is 모두 닫히게 됨

	    try {
	    	
	      /*************************
	       * 서버로 데이타 전송
	       *************************/
	      os = socket.getOutputStream();
	      os.write(OutBuffByte);
	      os.flush();
	      // Half-closes the connection so the server sees the end of the request while the input
	      // side stays open for the reply.
	      socket.shutdownOutput();

	    } catch (Exception e) {
	    	try {
	    		os.close();

			} catch (Exception ex) {
				ex.printStackTrace();
			}

	    	if (socket != null) {
		        try {
		          socket.close();

		        } catch (IOException e2) { }
		      }
		    
			// On a send failure the result holds only the code "c" message, and the log gets that
			// message plus one entry per input row with its ID, ADDR and CD "c".
			vo = CommonUtils.getCodeMsg("c");
			volog.add(vo);
			resultVoList.add(vo);
			
			for (int i=0;i<inVo.size();i++){
				String inId = inVo.get(i).get("ID");
				String inAddr = inVo.get(i).get("ADDR");
				
				vo = new ValueObject();
				vo.set("ID", inId);
				vo.set("CD", "c");
				vo.set("ADDR", inAddr);
				volog.add(vo);
			}

			log.writelog(this.getClass().getSimpleName(),volog);
			
			return resultVoList;
	    }

	    try {
	    	
	      /*************************
	       * 서버로부터 데이타 수신
	       *************************/
		  is = socket.getInputStream();
		  String ctrSet  = "utf-8" ;
		  
		  byte[] bLen =  new byte[6] ;
		  byte[] bCnt =  new byte[4] ;
	      byte[] bId = new byte[12]; 
	      byte[] bZprn = new byte[5]; 
	      byte[] bAddrB = new byte[100]; 
	      byte[] bAddrD = new byte[150]; 
	      byte[] bAddrBd = new byte[25]; 
	      byte[] bDtl33 = new byte[20]; 
	      byte[] bDtl36 = new byte[5];
	      byte[] bDtl43 = new byte[100];
	      byte[] bCd = new byte[1];
	      byte[] bMsg = new byte[100];
	      
	      int cnt = 0;
	      int byteRead = 0;
	      // Example: totCnt 3 gives 518*3+10 = 1564 bytes, made of a 6-byte length, a 4-byte count
	      // and three 518-byte records.
	      int bytesToread = (518*totCnt)+10;
    	  byte[] inData = new byte[bytesToread];

	      // read may return fewer bytes than asked, so this loops until the array is full or the
	      // stream ends with -1. byteRead then holds how many bytes actually arrived.
	      while (byteRead < bytesToread) {
			int result = is.read(inData, byteRead, bytesToread - byteRead);
			
			if (result == -1) {
				break;
			}

			byteRead += result;
	      }

	      String chgId  = "" ;
	      String chgZprn = "" ;
	      String chgAddrB = "" ;
	      String chgAddrD = "" ;
	      String chgAddrBd = "" ;
	      String chgDtl33 = "" ;
	      String chgDtl36 = "" ;
	      String chgDtl43 = "" ;
	      String chgCd = "" ;
	      String chgMsg = "" ;
	      
	      String strChgId  = "" ;
	      String strChgZprn = "" ;
	      String strChgAddrB = "" ;
	      String strChgAddrD = "" ;
	      String strChgAddrBd = "" ;
	      String strChgDtl33 = "" ;
	      String strChgDtl36 = "" ;
	      String strChgDtl43 = "" ;
	      String strChgCd = "" ;
	      String strChgMsg = "" ;
	      
	      String strId  = "" ;
	      String strZprn = "" ;
	      String strAddrB = "" ;
	      String strAddrD = "" ;
	      String strAddrBd = "" ;
	      String strDtl33 = "" ;
	      String strDtl36 = "" ;
	      String strDtl43 = "" ;
	      String strCd = "" ;
	      String strMsg = "" ;
			
	      bLen   = CommonUtils.byteCopy(inData, 0, 6);
	      bCnt   = CommonUtils.byteCopy(inData, 6, 4);
	      
	      // Both header fields must be ASCII digits. A non-numeric value throws
	      // NumberFormatException, which the IOException handler does not catch, so it reaches the
	      // caller after the finally block closes the socket. The count in bCnt, not totCnt,
	      // decides how many records are parsed.
	      Integer.parseInt(new String(bLen));
	      cnt = Integer.parseInt(new String(bCnt));
	      // A reply that ends before its header's count of records is a receive error.
	      if (byteRead < 10 + 518*cnt) throw new IOException("수신 전문이 헤더의 건수보다 짧습니다");
	      // Offset of the first record, just past the 10-byte header.
	      int bcnt = 10;
	      
	      for (int i=0; i<cnt; i++) {

	    	//copy data, UTF-8로 돌린다.		
    	    vo = new ValueObject();
        	// Field offsets and widths within a record are ID 0(12), zip 12(5), base address
        	// 17(100), detail 117(150), building number 267(25), 292(20), 312(5), 317(100), code
        	// 417(1) and message 418(100), totalling 518 bytes.
        	bId   = CommonUtils.byteCopy(inData, bcnt, 12);
            bZprn   = CommonUtils.byteCopy(inData, bcnt+12, 5);
            bAddrB   = CommonUtils.byteCopy(inData, bcnt+17, 100);
            bAddrD   = CommonUtils.byteCopy(inData, bcnt+117, 150);
            bAddrBd   = CommonUtils.byteCopy(inData, bcnt+267, 25);
            bDtl33   = CommonUtils.byteCopy(inData, bcnt+292, 20);
            bDtl36   = CommonUtils.byteCopy(inData, bcnt+312, 5);
            bDtl43   = CommonUtils.byteCopy(inData, bcnt+317, 100);
            bCd   = CommonUtils.byteCopy(inData, bcnt+417, 1);
            bMsg   = CommonUtils.byteCopy(inData, bcnt+418, 100);
	        
            // Each field is decoded from MS949, then converted to UTF-8 bytes and decoded again as
            // UTF-8.
            chgId = new String(bId, eChrset);
            chgZprn = new String(bZprn, eChrset);
            chgAddrB = new String(bAddrB, eChrset);
            chgAddrD = new String(bAddrD, eChrset);
            chgAddrBd = new String(bAddrBd, eChrset);
            chgDtl33 = new String(bDtl33, eChrset);
            chgDtl36 = new String(bDtl36, eChrset);
            chgDtl43 = new String(bDtl43, eChrset);
            chgCd = new String(bCd, eChrset);
            chgMsg = new String(bMsg, eChrset);
			
            strChgId = new String(chgId);
            strChgZprn = new String(chgZprn);
            strChgAddrB = new String(chgAddrB);
            strChgAddrD = new String(chgAddrD);
            strChgAddrBd = new String(chgAddrBd);
            strChgDtl33 = new String(chgDtl33);
            strChgDtl36 = new String(chgDtl36);
            strChgDtl43 = new String(chgDtl43);
            strChgCd = new String(chgCd);
            strChgMsg = new String(chgMsg);
             
            byte[] bchgId = strChgId.getBytes(ctrSet);
            byte[] bchgZprn = strChgZprn.getBytes(ctrSet);
            byte[] bchgAddrB = strChgAddrB.getBytes(ctrSet);
            byte[] bchgAddrD = strChgAddrD.getBytes(ctrSet);
            byte[] bchgAddrBd = strChgAddrBd.getBytes(ctrSet);
            byte[] bchgDtl33 = strChgDtl33.getBytes(ctrSet);
            byte[] bchgDtl36 = strChgDtl36.getBytes(ctrSet);
            byte[] bchgDtl43 = strChgDtl43.getBytes(ctrSet);
            byte[] bchgCd = strChgCd.getBytes(ctrSet);
            byte[] bchMsg = strChgMsg.getBytes(ctrSet);
            
            // ID is not trimmed, so it keeps any padding within its 12 bytes, while every other
            // field is trimmed.
            strId = new String(bchgId, ctrSet);
            strZprn = new String(bchgZprn, ctrSet).trim();
            strAddrB = new String(bchgAddrB, ctrSet).trim();
            strAddrD = new String(bchgAddrD, ctrSet).trim();
            strAddrBd = new String(bchgAddrBd, ctrSet).trim();
            strDtl33 = new String(bchgDtl33, ctrSet).trim();
            strDtl36 = new String(bchgDtl36, ctrSet).trim();
            strDtl43 = new String(bchgDtl43, ctrSet).trim();
            strCd = new String(bchgCd, ctrSet).trim();
            strMsg = new String(bchMsg, ctrSet).trim();
            
            // A blank building number or zip is replaced by zeros matching its field width, 25 and
            // 5 characters.
            if ( strAddrBd == null || "".equals(strAddrBd) ) {
	        	strAddrBd = "0000000000000000000000000";
	        }

	        if ( strZprn == null || "".equals(strZprn) ) {
	        	strZprn = "00000";
	        }
	        
	        // For result code "3" the DONG and HO values are dropped.
	        if(strCd.equals("3")){
	        	strDtl33 = "";
	        	strDtl36 = "";
	        }
	        
	        vo.set("ID", strId );
            vo.set("AREACD", strZprn);
            // ADDR stays empty in parsed records, and only the failure log entries carry the input
            // address.
            vo.set("ADDR", "");
            vo.set("ADDRB", strAddrB);
            vo.set("ADDRD", strAddrD);
            vo.set("BDNO", strAddrBd);
            vo.set("DONG", strDtl33);
            vo.set("HO", strDtl36);
            vo.set("ETC", strDtl43);
            vo.set("CD", strCd);
            vo.set("MSG", strMsg);
            		
            resultVoList.add(vo);
            
            // Moves to the next record: after the first at offset 10 come 528 (10+518), then 1046,
            // 1564 and so on.
            if(i == 0){
            	bcnt = 528;
            }else{
            	bcnt += 518;
            }
	      }

	      socket.shutdownInput();

	    } catch (IOException e) {
	    	
			// Covers a short reply, a read timeout or any other IOException. The code "c" entry is
			// appended after any records already parsed, so the result may mix records with the
			// error entry.
			vo = CommonUtils.getCodeMsg("c");
			volog.add(vo);
			resultVoList.add(vo);
			
			for (int i=0;i<inVo.size();i++){
				String inId = inVo.get(i).get("ID");
				String inAddr = inVo.get(i).get("ADDR");
				
				vo = new ValueObject();
				vo.set("ID", inId);
				vo.set("CD", "c");
				vo.set("ADDR", inAddr);
				volog.add(vo);
			}
			
			log.writelog(this.getClass().getSimpleName(),volog);
			
	    } finally {

	    	// Runs after both a successful parse and a receive error. Exceptions while closing are
	    	// printed or ignored, not thrown.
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
	      if (socket != null) {

	        try {
	          socket.close();

	        } catch (IOException e2) { }
	      }
	    }

		return resultVoList;

	}

}
