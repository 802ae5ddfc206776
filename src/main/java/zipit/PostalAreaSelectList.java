package zipit;

import kpl.common.vo.ValueObject;

/**
 * Splits the input into batches of setCount records, sends each batch over its own socket
 * connection and gathers every batch's results into one list.
 */
public class PostalAreaSelectList {

	private ZipItLogger log = new ZipItLogger();
	
	public ValueObject getTeamDareaList(ValueObject addrVo)
	throws Exception {
		ValueObject resultList = new ValueObject();	// 수신한 전달 정보 리스트
		ValueObject RstVoList = new ValueObject();	// 컨트롤러에게 전달하는 전달 정보 리스트
		ValueObject vo = new ValueObject();	// 로그용 value obj
		ValueObject volog = null;	// 로그용 최종 value obj
		ValueObject voRet = null;	// 소켓에 보내는 value obj
		PostalAreaSelectListDAO socketClient = null;

		String OutBuff = "";		// item Buffer
		String StrTotLen = "";		// Total Length of Packet
		String StrTotCnt = "";		// Total Count of the cnt
		String inId = "";			// PK
		String inAddr = "";			// 입력주소
		int nInputVoSize = addrVo == null ? 0 : addrVo.size();	// 입력자료 총건수
		int setCount = 10;					// 소켓을 통해 전송하는 데이터 단위 크기
		
		int divCnt = 0, modCnt = 0;
		
		// Empty or null input returns a list holding only the Z001 code message, without any
		// connection attempt.
		if (addrVo == null || nInputVoSize <= 0) {
			vo = CommonUtils.getCodeMsg("Z001");
			RstVoList.add(vo);
			log.writelog(this.getClass().getSimpleName(), RstVoList);
			return RstVoList;
		}

		boolean bflag = ZipItProperty.getInstance().getLog();	// 디버깅 상수
		
		String strIP = ZipItProperty.getInstance().getServerIP(1); // IP
		int nPort = ZipItProperty.getInstance().getPostListPort();	// PORT
		
		// 대상서버의 IP 또는 Port 관련 설정 예외처리
		if (strIP == null || strIP.equals("") || nPort <= 0 || nPort > 65535) {
			vo = CommonUtils.getCodeMsg("Z002");
			RstVoList.add(vo);
			log.writelog(this.getClass().getSimpleName(), RstVoList);
			return RstVoList;
		}
		
		// 리스트 사이즈가 지정된 setCount 이상이면 loop해서 여러 번 요청한다.
		divCnt = Math.abs(nInputVoSize / setCount);
		modCnt = nInputVoSize % setCount;
		int remCnt = 0;	// 처리 루프에서 set 단위로 거래를 진행하고 난 나머지 데이터 건수
		
		if (divCnt > 0) {
			remCnt = nInputVoSize - (divCnt * setCount);
			if (modCnt > 0) {
				divCnt++;
			}
		}
		else {
			if (modCnt > 0) {
				divCnt++;
			}
			remCnt = nInputVoSize;
		}

		int offset = 0;
		int currCnt = 0;
		int idCreate = 0;
		
		do {
			resultList = null;
			
			/* 최종적으로 구분된 자료 단위 */
			if (divCnt >= 1) {
				currCnt = setCount;
				
				// Only the last batch takes remCnt, and only when it is non-zero.
				if (divCnt == 1) {
					if (remCnt == 0)
						currCnt = setCount;
					else if (remCnt > 0)
						currCnt = remCnt;
				}
			}
			else {
				currCnt = remCnt;
			}
			
			// The header is an 18-character control prefix, then a 6-digit zero-padded body
			// length, then a 4-digit record count.
			OutBuff = CommonUtils.getRPad("#CTL:RFN:BLK:0000=", 18, ' ');
			//길이 생성
			StrTotLen = Integer.toString(currCnt * 262);
			OutBuff = OutBuff + CommonUtils.getLPad(StrTotLen, 6, '0');
			// 건수 생성
			StrTotCnt = Integer.toString(currCnt);
			OutBuff = OutBuff + CommonUtils.getLPad(StrTotCnt, 4, '0');
			
			voRet = new ValueObject();
			for (int i = offset; i < currCnt + offset; i++) {
				inId = addrVo.get(i).get("ID");
				
				if (inId != null && !"".equals(inId) && inId.length() != 0) {
					OutBuff += CommonUtils.getLPad(inId, 12, '0');	// PK
				}
				else {
					// A blank ID is replaced by 90000 plus the input index. Index 5 gives
					// "000000090005", and the same value goes into voRet.
					idCreate = 90000 + i;
					inId = Integer.toString(idCreate);
					OutBuff += CommonUtils.getLPad(inId, 12, '0');	// KEY NO
				}
				
				// 주소
				inAddr = addrVo.get(i).get("ADDR");
				OutBuff += CommonUtils.getRPad(inAddr, 250, ' ');
				
				vo = new ValueObject();
				vo.set("ID", inId);		// key no
				vo.set("ADDR", inAddr);	// address
				voRet.add(vo);
			} // End For

			// A failed batch gets one retry on a new connection. If the retry also fails, the batch
			// gets one Z003 row and the next batch goes on.
			try {
				socketClient = PostalAreaSelectListDAO.Connect(strIP, nPort);
				resultList = socketClient.SocketSendMultRecv(OutBuff, currCnt, voRet);
			}
			catch (Exception e) {
				e.printStackTrace();
				if(bflag == true){e.printStackTrace();}
				try {
					socketClient = PostalAreaSelectListDAO.Connect(strIP, nPort);
					resultList = socketClient.SocketSendMultRecv(OutBuff, currCnt, voRet);
				}
				catch (Exception ce) {
					if(bflag == true){ce.printStackTrace();}
					
					resultList = new ValueObject();
					volog = new ValueObject();
					vo = CommonUtils.getCodeMsg("Z003");
					volog.add(vo);
					resultList.add(vo);
					
					for (int i = offset; i < currCnt + offset; i++) {
						vo = new ValueObject();
						inId = addrVo.get(i).get("ID");
						inAddr = addrVo.get(i).get("ADDR");
						vo.set("ID", inId);
						vo.set("RT", "00");
						vo.set("RD", "00");
						vo.set("PT", "00");
						vo.set("PD", "00");
						vo.set("REGIPOCD", "00000");
						vo.set("DAREANO", "00000");
						vo.set("DSCRNNO", "000");
						vo.set("CD", "Z003");
						vo.set("ADDR", inAddr);
						vo.set("MSG", "");
						volog.add(vo);
					}
					
					// 로그작성
					log.writelog(this.getClass().getSimpleName(), volog);
				}
			}
			
			voRet = null;
			
			if (resultList != null) {
				// 전달 VAlueObject에 저장
				for (int s = 0; s < resultList.size(); s++) {
					RstVoList.add(resultList.get(s));
				}
			}
			else {
				volog = new ValueObject();
				vo = CommonUtils.getCodeMsg("Z004");
				volog.add(vo);
				RstVoList.add(vo);
				
				for (int i = offset; i < currCnt + offset; i++) {
					vo = new ValueObject();
					inId = addrVo.get(i).get("ID");
					inAddr = addrVo.get(i).get("ADDR");
					vo.set("ID", inId);
					vo.set("CD", "Z003");
					vo.set("ADDR", inAddr);
					vo.set("MSG", "");
					volog.add(vo);
				}
				
				// 로그작성
				log.writelog(this.getClass().getSimpleName(), volog);
			}
			
			// Advancing by the full setCount keeps offsets aligned because only the final batch is
			// shorter.
			offset += setCount;
			divCnt--;
		} while(divCnt >0);
		
		return RstVoList;
	}
}
