package zipit;

import kpl.common.vo.ValueObject;

public class OldNewSelectList
{
	private ZipItLogger log = new ZipItLogger();
	
	/**
	 * Sends the input in batches of 10, using one connection per batch, and concatenates the
	 * server results in input order.
	 */
	public ValueObject getNewAddrList(ValueObject addrVo) throws Exception
	{
		ValueObject resultList = new ValueObject(); //서버로 부터 받은 리스트 
		ValueObject RstVoList = new ValueObject(); //결과 리스트
		ValueObject vo = new ValueObject();
		ValueObject volog = new ValueObject();
		ValueObject voRet = null; //입력받은 리스트
		OldNewSelectListDAO socketClient = null;
		String OutBuff = "";
		String StrTotLen = "";
		String StrTotCnt = "";
		String inId 	= "";      //입력 아이디
		String inAddr = "";     //입력 주소
		String inRecNM	= "";
		int nInputVoSize = addrVo != null ? addrVo.size() : 0; //입력받은 리스트 사이즈
		int setCount = 10;
		
		if(addrVo != null && nInputVoSize > 0)// 입력리스트 사이즈 체크
		{
			
			//서버 설정값 가져오기 
			String strIP = ZipItProperty.getInstance().getServerIP(1);
			int nPort = ZipItProperty.getInstance().getOldNewListPort();
			if(strIP != null && !strIP.equals("") && nPort > 0 && nPort <= 65535)
			{
				// For 23 inputs, divCnt=2 and modCnt=3, so divCnt becomes 3 and remCnt=3, giving
				// batches of 10, 10 and 3. For 20 inputs, the batches are 10 and 10. For 7 inputs,
				// there is one batch of 7.
				int divCnt = Math.abs(nInputVoSize / setCount);
				int modCnt = nInputVoSize % setCount;
				int remCnt = 0;
				int offset = 0;
				int currCnt = 0; 
				int idCreate = 0;

				if(divCnt > 0)
				{
					remCnt = nInputVoSize - (divCnt * setCount);
					if(modCnt > 0) divCnt++;
				}
				else
				{
					if(modCnt > 0) divCnt++;
					remCnt = nInputVoSize;
				}

				do
				{
					resultList = null; //처리결과 리스트 
					
					if(divCnt >= 1)
					{
						currCnt = setCount;
						// Only the final batch can be shorter than setCount.
						if(divCnt == 1)
						{
							if(remCnt == 0)
							{
									currCnt = setCount;
							}
							else if(remCnt > 0)
							{
								currCnt = remCnt;
							}
						}
					}
					else
					{
						currCnt = remCnt;
					}
					// 전송 문자열 생성
					OutBuff = CommonUtils.getRPad("#CTL:RFN:BLK:0000=", 18, ' ');
					// Each record is 282 bytes: ID 12 + ADDR 250 + RECNM 20. For 3 records the
					// length field is "000846".
					StrTotLen = Integer.toString(currCnt * 282);				//전체 레코드 길이 계산
					OutBuff += CommonUtils.getLPad(StrTotLen, 6, '0');					//전체 레코드 길이 추가 
						
					StrTotCnt = Integer.toString(currCnt);								//전체 레코드 건수
					OutBuff += CommonUtils.getLPad(StrTotCnt, 4, '0');					//전체 레코드 건수 추가 

					voRet = new ValueObject(); //입력받은 리스트
						
					for(int i=offset; i<(currCnt+offset); i++) 						//필요한 파라미터만 조합
					{
						inId  = addrVo.get(i).get("ID");
						if(inId != null && inId.length() > 0)
						{
							OutBuff += CommonUtils.getLPad(inId, 12, '0');			//아이디 추가 
						}
						else 												//id 값이 들어 오지 않을경우 고유값을 채워넣는다.
						{
							idCreate = 90000 + i;
							inId = Integer.toString(idCreate);
							OutBuff += CommonUtils.getLPad(inId, 12, '0'); 									
						}
							
						inAddr = addrVo.get(i).get("ADDR");
						OutBuff += CommonUtils.getRPad(inAddr, 250, ' ');
						
						inRecNM = addrVo.get(i).get("RECNM");
						OutBuff += CommonUtils.getRPad(inRecNM, 20, ' ');										
						
				
						vo = new ValueObject();
						vo.set("ID", inId);		
						vo.set("ADDR", inAddr);		
					    vo.set("RECNM", inRecNM);
						
						voRet.add(vo);
					}												
					// 입력받은 문자열로 에러 메세지 리턴용
					try 
					{
						socketClient = OldNewSelectListDAO.Connect(strIP, nPort);
						resultList = socketClient.SocketSendMultRecv(OutBuff,currCnt,voRet);
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
						// If the retry also fails, the batch gets one "w" entry, the per-record
						// entries go to the log, and the next batch goes on.
						try 
						{
							//무한 루프에 걸리지 않도록 실패시 단 한번만 재시도 함
							socketClient = OldNewSelectListDAO.Connect(strIP, nPort);
							resultList = socketClient.SocketSendMultRecv(OutBuff,currCnt,voRet);
						} 
						catch (Exception e2) 
						{
							resultList = new ValueObject();
							volog = new ValueObject();
							vo = CommonUtils.getCodeMsg("w");										
							volog.add(vo);
							resultList.add(vo);
							for(int i=offset; i<(currCnt+offset); i++) 	
								{
									vo = new ValueObject();
									inId = addrVo.get(i).get("ID");
									inAddr  = addrVo.get(i).get("ADDR");
									vo.set("ID", inId);
									vo.set("ADDR", inAddr);
									vo.set("CD", "w");
									vo.set("MSG", "");
									volog.add(vo);

								}
							log.writelog(this.getClass().getSimpleName(), volog);
						}
					}

					voRet = null;
					// A null result adds an "x" entry, and processing moves on to the next batch.
					if(resultList != null)
					{
						for(int s = 0 ; s < resultList.size(); s++)
							{

								RstVoList.add(resultList.get(s));
							}
					}
					else
					{
						vo = CommonUtils.getCodeMsg("x");										
						volog.add(vo);
						RstVoList.add(vo);

						for(int i=offset; i<(currCnt+offset); i++) 	
							{
								vo = new ValueObject();
								inId = addrVo.get(i).get("ID"); //id 삽입 
								inAddr  = addrVo.get(i).get("ADDR");//입력 주소 삽입
								vo.set("ID", inId);
								vo.set("ADDR", inAddr);
								vo.set("CD", "x");
								vo.set("MSG", "");
								volog.add(vo);
							}
						log.writelog(this.getClass().getSimpleName(), volog);
					}
					offset += setCount;
				}
				while(--divCnt > 0);
				return RstVoList;
			}
			else
			{
				// Code "y" means the server IP is empty or the port is outside 1..65535.
				vo = CommonUtils.getCodeMsg("y");
				RstVoList.add(vo);
				log.writelog(this.getClass().getSimpleName(), RstVoList);
				return RstVoList;
			}
		}
		else //입력리스트 사이즈가 0이하일때 error
		{
			// Code "z" means the input list is empty.
			vo = CommonUtils.getCodeMsg("z");
			RstVoList.add(vo);
			log.writelog(this.getClass().getSimpleName(), RstVoList);
			return RstVoList;
		}
	}
}
