/*
 * Validates one address, builds a fixed-width request for it and passes it to NewPostSelectOneDAO,
 * returning the reply or a coded message. Empty input yields code "a", and a missing server IP or
 * a port outside 1–65535 yields code "b"; both are logged and returned before any connection. A
 * failed exchange is retried once on a new connection. A second failure gives code "c" and a null
 * reply gives code "d", both with the input in ADDR. When the logging property is set, the result
 * fields are printed to standard output.
 */
package zipit;

import kpl.common.vo.ValueObject;

/**
 * <b>SelectOne</b>
 *
 * <p>
 * 한건의 정제를 조회하는 클래스
 */
public class NewPostSelectOne {

	private ZipItLogger              log = new ZipItLogger();

	/***************************************************************
	 * <p>제목: getCleansedAddr 함수</p>
	 * <p>설명: 업무담당자 인터페이스
	 *
	 * @MethodName  : getCleansedAddr
	 * @Description : 주소를 전문으로 정제엔진서버에 전달하고, 정제 된 결과를 반환 함.
	 * @param  inAdm  : 정제할 주소
	 * @return 정제 결과
	 * @throws Exception
	 ******************************************************************/
	public ValueObject getCleansedAddr(String inAdm) throws Exception {

		ValueObject vo = new ValueObject();
		ValueObject volog = new ValueObject();

		NewPostSelectOneDAO socketClient = null;

		String               OutBuff     = "";


		if (inAdm == null || inAdm.equals("") || inAdm.length() <= 0) {

			vo = CommonUtils.getCodeMsg("a");
			volog.add(vo);
			
			log.writelog(this.getClass().getSimpleName(),volog);
			
			return vo;
		}

		// 시스템 프로퍼티 로딩(property)
		boolean bflag = ZipItProperty.getInstance().getLog();
		String strIP = ZipItProperty.getInstance().getServerIP(1);
		int nPort = ZipItProperty.getInstance().getCleansedOnePort();

		// IP 및 PORT Check.
		if (strIP == null || strIP.equals("") || nPort <= 0 || nPort > 65535) {

			vo = CommonUtils.getCodeMsg("b");
			volog.add(vo);
			
			log.writelog(this.getClass().getSimpleName(),volog);
			
			return vo;
		}

//		전송할 전문을 구성한다.
		OutBuff = CommonUtils.getRPad("#CTL:RFN:BLK:0000="              ,18    , ' ') +
		          CommonUtils.getLPad(Integer.toString((250 + 12))      , 6, '0') +
		          CommonUtils.getLPad("1"                               , 4, '0') +
		          CommonUtils.getLPad("1"                               , 12, '0') +
		          CommonUtils.getRPad(inAdm                             , 250  , ' ');
			
		// OutBuff is 290 characters: an 18-character space-padded prefix, the length 262 (12 +
		// 250) as "000262", the count "0001", the ID "000000000001", and the address right-padded
		// with spaces to 250.
		try {
			
			socketClient = NewPostSelectOneDAO.Connect(strIP, nPort);
			vo = socketClient.SocketSendRecv(OutBuff);
			
        } catch (Exception e) {
        	
        	// 실패 시 한 번 재시도
        	try {
    			
    			// The retry resends the same OutBuff through a fresh Connect, since the first
    			// attempt's socket cannot be reused.
    			socketClient = NewPostSelectOneDAO.Connect(strIP, nPort);
    			vo = socketClient.SocketSendRecv(OutBuff);
    			
            } catch (Exception e2) {
            	
            	e2.printStackTrace();

    			vo = CommonUtils.getCodeMsg("c");
    			vo.set("ADDR", inAdm) ;
    			
    			volog.add(vo);
    			
    			log.writelog(this.getClass().getSimpleName(),volog);
    			
    			return vo;
            }
        	
		}

		// 수신 결과가 없는 경우
		if (vo == null) {

			// Replacing the null reply with the code "d" message keeps the vo.get calls below from
			// failing.
			vo = CommonUtils.getCodeMsg("d");
			vo.set("ADDR", inAdm) ;
			
			volog.add(vo);
			
			log.writelog(this.getClass().getSimpleName(),volog);
		}

        // The printed labels mirror the keys set by the DAO. ADDR holds the input address only in
        // the "c" or "d" cases.
        if (bflag) {
			
	        System.out.println("<< 새 우 편 번 호 단건 조회 >>");
	        System.out.println("-----------------------------------------------------------------------------------------------");
	        System.out.println("[   입  력  주   소   ]"+ "[" + inAdm  + "]");
	        System.out.println("-----------------------------------------------------------------------------------------------");
			System.out.println("[ 아      이       디 ]"+ "[" + vo.get("ID")     + "]");
			System.out.println("[ 새  우  편   번  호 ]"+ "[" + vo.get("AREACD")     + "]");
			System.out.println("[ 정  제  기 본 주 소 ]"+ "[" + vo.get("ADDRB") + "]");
			System.out.println("[ 정  제  상 세 주 소 ]"+ "[" + vo.get("ADDRD") + "]");
			System.out.println("[ 건  물  관 리 번 호 ]"+ "[" + vo.get("BDNO")     + "]");
			System.out.println("[ 건      물       동 ]"+ "[" + vo.get("DONG")     + "]");
			System.out.println("[ 건      물       호 ]"+ "[" + vo.get("HO")     + "]");
			System.out.println("[ 기               타 ]"+ "[" + vo.get("ETC")     + "]");			
			System.out.println("[ 결  과  코       드 ]"+ "[" + vo.get("CD")     + "]");
			System.out.println("[ 결  과  메   세  지 ]"+ "[" + vo.get("MSG")     + "]");
			System.out.println("[ 비               고 ]"+ "[" + vo.get("ADDR") + "]");
			System.out.println("-----------------------------------------------------------------------------------------------");

		}

		return vo;
	}
	
}
