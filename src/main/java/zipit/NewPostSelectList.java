package zipit;

import kpl.common.vo.ValueObject;

/**
 * @filename : NewPostSelectList.java
 * @desc : 주소정제엔진으로 부터 정제 조회 작업을 수행한다.
 *
 */
public class NewPostSelectList {
	private ZipItLogger log;

	public NewPostSelectList() {
		log = new ZipItLogger();	
	}
	/**
	 * 입력 주소 목록을 setCount 건씩 나누어 주소정제엔진에 정제 조회한다.
	 * 
	 * @param addrVo
	 * @return
	 * @throws Exception
	 */
	public ValueObject getCleansedAddrList(ValueObject addrVo) throws Exception {

		ValueObject resultList = new ValueObject();	
		ValueObject RstVoList = new ValueObject();	
		ValueObject vo = new ValueObject();
		ValueObject volog = null;
		ValueObject voRet = null;

		NewPostSelectListDAO	socketClient = null;
		
		//SOCKET data Buffer를 만듬
		String OutBuff = "";
		String StrTotLen = "";
		String StrTotCnt = "";
		String inId = "";
		String inAddr = "";
		
		//입력VO크기 저장함
		int nInputVoSize = addrVo != null ? addrVo.size() : 0;
				
		int setCount = 10;
		
		if (addrVo != null && nInputVoSize > 0) { 
			String strIP = ZipItProperty.getInstance().getServerIP(1);
			int nPort = ZipItProperty.getInstance().getCleansedListPort();
			
			if (strIP != null && !strIP.equals("") && nPort > 0 && nPort <= 65535 ) {
				
				//지번 기본 ProtocolStructure
				
				/*파라미터타입        			18자리		"#CTL:RFN:BLK:0000="
				데이터길이       			6자리		건수 * 262
				건수       				4자리
				주소키값       				12자리		(건수만큼 반복)
				주소             			250자리		(건수만큼 반복)
				*/
				
				int divCnt =  Math.abs(nInputVoSize / setCount);
				// Inputs are sent in batches of setCount. divCnt ends as the number of batches,
				// rounded up, and remCnt as the size of a short last batch. Example: 23 inputs
				// give divCnt 3 and remCnt 3, for batches of 10, 10 and 3. 20 inputs give divCnt 2
				// and remCnt 0.
				int modCnt = nInputVoSize % setCount;
				
				int remCnt = 0;	
				
				if (divCnt > 0) {
					remCnt = nInputVoSize - (divCnt * setCount);					
					if (modCnt >0) divCnt++;					
				} else {
					if (modCnt >0) divCnt++;
					remCnt = nInputVoSize;					
				}

				//현재 호출된 offset 이 위치함
				int	offset = 0;
				int currCnt = 0;				
				int idCreate = 0;
								
				do {
														
					//값 초기화 함
					resultList = null;					
							
					//이번에 처리할 건수를 결정함
					if (divCnt >= 1)  {						
						currCnt = setCount;

						//마지막 묶음인 경우 나머지 건수를 적용함
						if (divCnt == 1) {
							// On the last batch, a zero remainder means that batch is full.
							if (remCnt ==0) {
								currCnt = setCount;
							} else if (remCnt > 0) {
								currCnt = remCnt;
							}
						}
						
					} else {
						currCnt = remCnt;
					}
					
					OutBuff = CommonUtils.getRPad("#CTL:RFN:BLK:0000=", 18, ' ');
					
					//전체 소켓 길이를 저장함					
					 StrTotLen = Integer.toString(currCnt*262);
					 // The data length is currCnt * 262, a 12-byte id plus a 250-byte address per
					 // record. It is zero-padded to 6 digits. Example: 3 records give "000786",
					 // followed by count "0003".
					 OutBuff += CommonUtils.getLPad(StrTotLen, 6, '0');
					
					//전체 건수를 저장함
					StrTotCnt =Integer.toString(currCnt);
					OutBuff += CommonUtils.getLPad(StrTotCnt, 4, '0');
					
					voRet = new ValueObject();
					
					for(int i = offset ; i < (currCnt + offset); i++) {
						inId = addrVo.get(i).get("ID");
						
						//id가 없는 경우 임의의 값을 부여함
						if (inId != null && inId.length() > 0 ) {
							OutBuff += CommonUtils.getLPad(inId, 12, '0');
						} else {
							// An empty ID is replaced by 90000 plus the overall input index. The
							// fifth input becomes "000000090004".
							idCreate = 90000 + i; 
							inId = Integer.toString(idCreate);
							OutBuff += CommonUtils.getLPad(inId, 12, '0');	
						}
						
						inAddr = addrVo.get(i).get("ADDR");
						// Each address is cut or padded to exactly 250 MS949 bytes.
						OutBuff += CommonUtils.getRPad(inAddr, 250, ' ');
												
						//요청 항목을 보관함
						vo = new ValueObject();
						vo.set("ID", inId);
						vo.set("ADDR",inAddr);
						voRet.add(vo);	
					} 	
						
						
					//Socket Connector: Method Step2. Socket에 Data Write / Socket에서 Data Read
					try {						
						//NewPostSelectListDAO 조회
						socketClient = NewPostSelectListDAO.Connect(strIP,nPort);
						resultList = socketClient.SocketSendMultRecv(OutBuff,currCnt,voRet);
					} 
					catch (Exception e){														
						//소켓 exception 처리
						e.printStackTrace();
						//1회 더 try
						try  {  
							//NewPostSelectListDAO 조회
							socketClient = NewPostSelectListDAO.Connect(strIP,nPort);
							// One retry on a fresh connection. If it also fails, the batch gets one
							// "c" error record, its IDs are logged, and the next batch goes on.
							resultList = socketClient.SocketSendMultRecv(OutBuff,currCnt,voRet);
						} 
						catch (Exception e2) {
																										
							resultList = new ValueObject();	
							volog  = new ValueObject();
							
							//정제 결과를 받지 못했음을 알려줌
							vo = CommonUtils.getCodeMsg("c");
							volog.add(vo);
							resultList.add(vo);									
							
							for(int i = offset ; i < (currCnt + offset); i++) {
								vo = new ValueObject();
								inId = addrVo.get(i).get("ID");			
								inAddr = addrVo.get(i).get("ADDR");							
								
								vo.set("ID", inId); // 일련번호
								vo.set("ADDR", inAddr); //최종 지번주소
								vo.set("CD", "c"); //Error Code
								vo.set("MSG", ""); //Error MSg
								volog.add(vo);
							}	
																	
							log.writelog(this.getClass().getSimpleName(), volog);
						}
					}
					
					//전체 리스트에 add함
					voRet = null;
										
					if (resultList != null) {						
						
						for(int s = 0; s < resultList.size(); s++)		RstVoList.add(resultList.get(s));
						
					} else { // if (resultList != null)								
						// A null reply adds a "d" record for the batch, logs its IDs, and goes on
						// to the next batch.
						volog  = new ValueObject();
						
						//정제 결과를 받지 못했음을 알려줌
						vo = CommonUtils.getCodeMsg("d");
						volog.add(vo);
						RstVoList.add(vo);	
															
						for(int i = offset ; i < (currCnt + offset); i++) {
							vo = new ValueObject();
							inId = addrVo.get(i).get("ID");			
							inAddr = addrVo.get(i).get("ADDR");							
							
							vo.set("ID", inId); //일련번호
							vo.set("AREACD", ""); // 우편번호
							vo.set("ADDR", inAddr); //최종지번주소
							vo.set("ADDRB", ""); //지번상세비고
							vo.set("ADDRD", ""); //건물명 
							vo.set("BDNO", ""); //지번H기초구역번호정보
							vo.set("DONG", ""); //1동
							vo.set("ETC", ""); //기타
							vo.set("HO", ""); //1호
							vo.set("CD", "d"); //Error Code
							vo.set("MSG", ""); //Error MSg
							volog.add(vo);
						}											
						log.writelog(this.getClass().getSimpleName(), volog);
					}

					// offset에 setCount 만큼 더해줌
					offset = offset + setCount;

				// 처리할 묶음이 남아 있는 경우 반복			
				} while((--divCnt) > 0);				
			} else {
				// Reached when the IP is empty or the port is outside 1-65535.
				vo = CommonUtils.getCodeMsg("b");
				RstVoList.add(vo);
				log.writelog(this.getClass().getSimpleName(), RstVoList);
				return RstVoList;
			}		
		} else {
			// Reached when the input is null or empty.
			vo = CommonUtils.getCodeMsg("a");
			RstVoList.add(vo);
			log.writelog(this.getClass().getSimpleName(), RstVoList);
			return RstVoList;
		}
		
		return RstVoList;
	} 

}
