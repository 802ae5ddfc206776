/*
 * Looks up one address and recipient name by building a single-record request, sending it through
 * OldNewSelectOneDAO and returning that DAO's result object. Input and configuration are checked
 * first, and each failure returns a code entry that is also logged. If the first attempt throws,
 * the exchange is tried once more on a fresh connection. When the log property is true, the input
 * and result fields are printed to standard output.
 */
package zipit;

import kpl.common.vo.ValueObject;

public class OldNewSelectOne
{
	private ZipItLogger log = new ZipItLogger();
	
	/**
	 * A blank address or name gives the "z" code. A missing server IP or a port outside 1 to 65535
	 * gives "y". Two thrown attempts give "w" with ADDR set to the input address.
	 */
	public ValueObject getNewAddr(String inAdm, String inRecNm) throws Exception
	{
		ValueObject vo = new ValueObject();
		ValueObject volog = new ValueObject();
		
		OldNewSelectOneDAO socketClient = null;
		String OutBuff = "";
		
		if (inAdm == null || inAdm.equals("") || inAdm.length() <= 0)
		{
			/* 입력 주소 없음 */
			vo = CommonUtils.getCodeMsg("z");
			volog.add(vo);
			log.writelog(getClass().getSimpleName(),volog);
			return vo;
		}
		
		if (inRecNm == null || inRecNm.equals("") || inRecNm.length() <= 0)
		{
			/* 입력 수취인명 없음 */
			vo = CommonUtils.getCodeMsg("z");
			volog.add(vo);
			log.writelog(getClass().getSimpleName(),volog);
			return vo;
		}
		
		//true | false
		boolean bflag = ZipItProperty.getInstance().getLog();
		
		// Server index 1 and the single-lookup port are read from the shared property instance.
		String strIP = ZipItProperty.getInstance().getServerIP(1);
		int nPort = ZipItProperty.getInstance().getOldNewOnePort();
				
		if (strIP == null || strIP.equals("") || nPort <= 0 || nPort > 65535)
		{
			vo = CommonUtils.getCodeMsg("y");
			volog.add(vo);
			log.writelog(getClass().getSimpleName(),volog);
			return vo;
		}

		/* 송신 데이타 생성 */
		OutBuff += CommonUtils.getRPad("#CTL:RFN:BLK:0000=",18,' ');
		// The body length 282 is 12 (id) + 250 (address) + 20 (name), and count 0001 marks one
		// record. Widths count ms949 bytes, as the DAO sends them, where a Korean character takes
		// two.
		OutBuff = OutBuff + CommonUtils.getLPad(Integer.toString(282),6,'0');
		OutBuff = OutBuff + CommonUtils.getLPad("1",4,'0');
		// The record ID is fixed at 000000000001, since only one record is sent.
		OutBuff = OutBuff + CommonUtils.getLPad("1",12,'0');
		OutBuff = OutBuff + CommonUtils.getRPad(inAdm,250,' ');
		OutBuff = OutBuff + CommonUtils.getRPad(inRecNm,20,' ');


		// The retry opens a new connection because each DAO closes its socket after one call.
		// SocketSendRecv returns a "w" result for write and read I/O errors instead of throwing,
		// so the retry runs only when Connect fails or another exception escapes.
		try
		{
			socketClient = OldNewSelectOneDAO.Connect(strIP,nPort);
			vo = socketClient.SocketSendRecv(OutBuff);
		}
		catch (Exception e)
		{
			try
			{
				socketClient = OldNewSelectOneDAO.Connect(strIP,nPort);
				vo = socketClient.SocketSendRecv(OutBuff);
			}
			catch (Exception e2)
			{
			  e2.printStackTrace();
			  vo = CommonUtils.getCodeMsg("w");
			  vo.set("ADDR",inAdm);
			  volog.add(vo);
			  log.writelog(getClass().getSimpleName(),volog);
			  return vo;			  
			}
		}
		
		// A null result becomes the "x" code with the input address, and it still goes on to the
		// printing step and is returned.
		if(vo == null)
		{
		  vo = CommonUtils.getCodeMsg("x");
		  vo.set("ADDR",inAdm);
		  volog.add(vo);
		  log.writelog(getClass().getSimpleName(),volog);
		  
		}
		
		if(bflag)
		{
			System.out.println("<< 주거이전 정보 단건 조회 >>");
			System.out.println("-----------------------------------------------------------------------------------------------");
			System.out.println("[   입  력  주   소   ][" + inAdm + "]");
			System.out.println("[   입  력  수취인명  ][" + inRecNm + "]");
			System.out.println("-----------------------------------------------------------------------------------------------");
			System.out.println("[ 아     이        디 ][" + vo.get("ID") + "]");
			System.out.println("[ 정  제 기 본  주 소 ][" + vo.get("ADDRB") + "]");
			System.out.println("[ 정  제 상 세  주 소 ][" + vo.get("ADDRD") + "]");
			System.out.println("[ 등 기 용 국  기  호 ][" + vo.get("REGIPOCD") + "]");
			System.out.println("[ 주소 이전 신청 번호 ][" + vo.get("ADDRMOVEREQNO") + "]");
			System.out.println("[ 전  송   여      부 ][" + vo.get("CD") + "]");
			System.out.println("[ 결  과   메  세  지 ][" + vo.get("MSG") + "]");
			System.out.println("[ 비               고 ][" + vo.get("ADDR") + "]");
			System.out.println("-----------------------------------------------------------------------------------------------");
		}
		
		return vo;
	}
}
