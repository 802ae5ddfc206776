/*
 * Looks up delivery area and team codes for one address through a single socket exchange and
 * returns the reply as a ValueObject. getTeamDareaCode checks the input and the configured server,
 * builds a fixed-width request and passes it to PostalAreaSelectOneDAO, which opens one connection
 * per attempt. Each failure path takes a result from CommonUtils.getCodeMsg under a Z-code and
 * writes it to the ZipItLogger. When the configured log flag is on, the reply fields are also
 * printed, and the four status digits in CD become labels if the reply has no message.
 */
package zipit;

import kpl.common.vo.ValueObject;

public class PostalAreaSelectOne {
	private ZipItLogger log = new ZipItLogger();
	/**
	 * Returns the reply for one address, or a code message if the address is null or empty, the
	 * server settings are unusable, or both connection attempts fail.
	 */
	public ValueObject getTeamDareaCode(String inAdm) throws Exception {
		ValueObject vo = new ValueObject();
		ValueObject volog = new ValueObject();
		PostalAreaSelectOneDAO socketClient = null;
		String OutBuff = "";
		if (inAdm != null && !inAdm.equals("") && inAdm.length() > 0) {
			// Settings are read again on every call; the log flag only decides whether the result
			// is printed at the end.
			boolean bflag = ZipItProperty.getInstance().getLog();
			String strIP = ZipItProperty.getInstance().getServerIP(1);
			int nPort = ZipItProperty.getInstance().getPostOnePort();
			// Only ports 1 to 65535 (0xffff) pass, and a missing host or out-of-range port gives
			// Z002 before any connection is tried.
			if (strIP == null || strIP.equals("") || nPort <= 0
					|| nPort > 0xffff) {
				vo = CommonUtils.getCodeMsg("Z002");
				volog.add(vo);
				log.writelog(this.getClass().getSimpleName(), volog);
				return vo;
			}
			// The request is five fixed-width fields: the 18-character control header, "000262",
			// "0001", "000000000001", and the address padded with blanks to 250 characters.
			OutBuff = CommonUtils.getRPad("#CTL:RFN:BLK:0000=", 18, ' ');
			OutBuff += CommonUtils
							.getLPad(Integer.toString(262), 6, '0');
			OutBuff += CommonUtils.getLPad("1", 4, '0');
			OutBuff += CommonUtils.getLPad("1", 12, '0');
			OutBuff += CommonUtils.getRPad(inAdm, 250, ' ');
			// Any exception from connecting or from the exchange gets one retry on a new
			// connection to the same host and port; a second exception returns Z003 with the input
			// address in ADDR.
			try {
				socketClient = PostalAreaSelectOneDAO.Connect(strIP, nPort);
				vo = socketClient.SocketSendRecv(OutBuff);
			} catch (Exception e) {
				try {
					socketClient = PostalAreaSelectOneDAO.Connect(strIP,
							nPort);
					vo = socketClient.SocketSendRecv(OutBuff);
				} catch (Exception e2) {
					e2.printStackTrace();
					vo = CommonUtils.getCodeMsg("Z003");
					vo.set("ADDR", inAdm);
					volog.add(vo);
					log.writelog(this.getClass().getSimpleName(), volog);
					return vo;
					}
			}
			// A null reply is logged as Z004 with the input address but is not returned early, so
			// the print step below still runs.
			if (vo == null) {
				vo = CommonUtils.getCodeMsg("Z004");
				vo.set("ADDR", inAdm);
				volog.add(vo);
				log.writelog(this.getClass().getSimpleName(), volog);
				}
			if (bflag) {
				String msg1 = "통상구:";
				String msg2 = " | 통상팀:";
				String msg3 = " | 소포구:";
				String msg4 = " | 소포팀:";
				String val0 = "정상부여";
				String val1 = "'00'등록";
				String val2 = "값  없음";
				String val3 = "매핑안됨";
				String val7 = "2개-같음";
				String val8 = "2개-다름";
				String val9 = "정제실패";
				String valno = "    ";
				String cd1 = "", cd2 = "", cd3 = "", cd4 = "";
				StringBuffer sb = null;
				// Each of the first four CD characters is a status digit for one of the four codes
				// labelled below. A shorter CD is padded with blanks to four characters.
				String strCd = CommonUtils.getRPad(vo.get("CD"), 4, ' ');
				String strMsg = vo.get("MSG");
				cd1 = strCd.substring(0, 1);
				cd2 = strCd.substring(1, 2);
				cd3 = strCd.substring(2, 3);
				cd4 = strCd.substring(3, 4);
				// Labels are built only when MSG is empty; a non-empty MSG is printed as received.
				// Example: CD "02" pads to "02  ", giving val0, val2, valno, valno.
				if (strMsg == null || strMsg.length() == 0 || "".equals(strMsg)) {
					sb = new StringBuffer();
					sb.append(msg1);
					// Each digit maps alike: 0, 1, 2, 3, 7, 8 and 9 pick the label with that
					// suffix, and any other character, blank padding included, picks valno.
					if ("0".equals(cd1)) {
						sb.append(val0);
					} else if ("1".equals(cd1)) {
						sb.append(val1);
					} else if ("2".equals(cd1)) {
						sb.append(val2);
					} else if ("3".equals(cd1)) {
						sb.append(val3);
					} else if ("7".equals(cd1)) {
						sb.append(val7);
					} else if ("8".equals(cd1)) {
						sb.append(val8);
					} else if ("9".equals(cd1)) {
						sb.append(val9);
					} else {
						sb.append(valno);
					}
					sb.append(msg2);
					if ("0".equals(cd2)) {
						sb.append(val0);
					} else if ("1".equals(cd2)) {
						sb.append(val1);
					} else if ("2".equals(cd2)) {
						sb.append(val2);
					} else if ("3".equals(cd2)) {
						sb.append(val3);
					} else if ("7".equals(cd2)) {
						sb.append(val7);
					} else if ("8".equals(cd2)) {
						sb.append(val8);
					} else if ("9".equals(cd2)) {
						sb.append(val9);
					} else {
						sb.append(valno);
					}
					sb.append(msg3);
					if ("0".equals(cd3)) {
						sb.append(val0);
					} else if ("1".equals(cd3)) {
						sb.append(val1);
					} else if ("2".equals(cd3)) {
						sb.append(val2);
					} else if ("3".equals(cd3)) {
						sb.append(val3);
					} else if ("7".equals(cd3)) {
						sb.append(val7);
					} else if ("8".equals(cd3)) {
						sb.append(val8);
					} else if ("9".equals(cd3)) {
						sb.append(val9);
					} else {
						sb.append(valno);
					}
					sb.append(msg4);
					if ("0".equals(cd4)) {
						sb.append(val0);
					} else if ("1".equals(cd4)) {
						sb.append(val1);
					} else if ("2".equals(cd4)) {
						sb.append(val2);
					} else if ("3".equals(cd4)) {
						sb.append(val3);
					} else if ("7".equals(cd4)) {
						sb.append(val7);
					} else if ("8".equals(cd4)) {
						sb.append(val8);
					} else if ("9".equals(cd4)) {
						sb.append(val9);
					} else {
						sb.append(valno);
					}

					strMsg = sb.toString();
				}
				// Output goes to standard output, not to the ZipItLogger.
				System.out.println("<< 집배팀/집배구 코드 단건 조회 >>");
				System.out.println("-----------------------------------------------------------------------------------------------");
				System.out.println("[   입  력  주   소   ][" + inAdm + "]");
				System.out.println("-----------------------------------------------------------------------------------------------");
				System.out.println("[ 아      이       디 ][" + vo.get("ID") + "]");
				System.out.println("[ 집 배 구  ( 등 기 ) ][" + vo.get("RT") + "]");
				System.out.println("[ 집 배 팀  ( 등 기 ) ][" + vo.get("RD") + "]");
				System.out.println("[ 집 배 구  ( 소 포 ) ][" + vo.get("PT") + "]");
				System.out.println("[ 집 배 팀  ( 소 포 ) ][" + vo.get("PD") + "]");
				System.out.println("[ 우체국(등기용국기호)][" + vo.get("REGIPOCD") + "]");
				System.out.println("[ 집 배 구 번      호 ][" + vo.get("DAREANO") + "]");
				System.out.println("[ 우 체 국( 식별번호 )][" + vo.get("DSCRNNO") + "]");
				System.out.println("[ 정   재  주      소 ][" + vo.get("ADDR") + "]");
				System.out.println("[ 새   우  편  번  호 ][" + vo.get("AREACD") + "]");
				System.out.println("[ 결   과  코      드 ][" + vo.get("CD") + "]");
				System.out.println("[ 결   과  메  세  지 ][" + strMsg + "]");
				System.out.println("-----------------------------------------------------------------------------------------------");
			}
		} else {
			// Null or empty input returns Z001 without reading settings or opening a connection.
			vo = CommonUtils.getCodeMsg("Z001");
			volog.add(vo);
			log.writelog(this.getClass().getSimpleName(), volog);
			return vo;
		}
		return vo;
	}
}
