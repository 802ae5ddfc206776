package zipit;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

import kpl.common.vo.ValueObject;

/**
 * 
 * @filename : CommonUtils.java
 * @desc : 일반 유틸리티 함수.
 */
public class CommonUtils {
	
	public String DELIMITER = "^";
	/*	-----------------------------------------------------------------------------
	 *	서명		: String toEng(String ko)
	 *	서식		: String  수신인 = CommonUtils.toEng(송신인);
	 *	처리내용	: 인자의 Unicode를 byte 인코딩을 바꿈 한글 -> 영문
	 *	-----------------------------------------------------------------------------
	*/
	public String toEng(String ko) {
		if (ko == null) return null;

		String eng = "";
		try {
			// Encodes as KSC5601 and reads the bytes back as ISO-8859-1, one char per byte, so
			// toKor reverses it. If the encoding is unsupported, the input is returned unchanged.
			eng = new String(ko.getBytes("KSC5601"), "8859_1");
		}
		catch (Exception e) {
			return ko;
		}
		return eng;
	}

	/*	-----------------------------------------------------------------------------
	 *	서명		: String toKor(String en)
	 *	서식		: String  수신인 = CommonUtils.toKor(송신인);
	 *	처리내용	: 인자의 Unicode를 byte 인코딩을 바꿈 영문 -> 한글
	 *	-----------------------------------------------------------------------------
	*/
	public String toKor(String en) {
		if (en == null) return null;
		String kor = "";
		try {
			kor = new String(en.getBytes("8859_1"), "KSC5601");
		}
		catch (Exception e) {
			return en;
		}
		return kor;
	}

	/*	-----------------------------------------------------------------------------
	 *	서명		: String currentDate()
	 *	서식		: String  strDate = CommonUtils.currentDate();
	 *	처리내용	: 현재의 날자.
	 *	-----------------------------------------------------------------------------
	*/
	public String currentDate() {
		Date today = new Date();
		// Gives a 14-digit timestamp, e.g. "20021008153000".
		SimpleDateFormat date = new SimpleDateFormat("yyyyMMddHHmmss",Locale.KOREA);

		return date.format(today);
	}
	
	
	/*	-----------------------------------------------------------------------------
	 *	서명		: String preDate(long preDay)
	 *	서식		: String  StrDateMin = CommonUtils.preDate(3);
	 *	처리내용	: 현재보다 전날자를 Default String형태로 반환한다.
	 *	-----------------------------------------------------------------------------
	*/
	public String preDate(long preDay) {
		Date dt = new Date();
		SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd",Locale.KOREA);
		// Whole 24-hour days are subtracted. Example: preDay 3 subtracts 259200000 ms. Only the
		// date part is formatted.
		long milSec = dt.getTime() - ((preDay * 24) * 60 * 60 * 1000);

		Date day =  new Date(milSec);
		return date.format(day);
	}

	/*	-----------------------------------------------------------------------------
	 *	서명		: String starTeamDate(long to_date)
	 *	서식		: String  StrDateMin = CommonUtils.starTeamDate(to_date);
	 *	처리내용	: 주어진 시각을 yyyy-MM-dd HH:mm ss 형식으로 반환한다.
	 *	-----------------------------------------------------------------------------
	*/
	public String starTeamDate(long to_date) {
		// The pattern has a space before the seconds. Example: "2002-10-08 15:30 00".
		SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm ss",Locale.KOREA);
		
		Date day =  new Date(to_date);
		return date.format(day);
	}
	
	
	/*	-----------------------------------------------------------------------------
	 *	서명		: boolean compareStringDate(String from, String to, String date)
	 *	서식		: boolean  bResult = CommonUtils.compareStringDate("2002-10-01", "2002-10-31","2002-10-31");
	 *	처리내용	: 시작 일 끝나는 일 우리가 보고 싶어하는 날자와 비교를 하여서. 포함이면 true, 작으면 false 크면 false를 반환한다.
	 *				ex) 
	 *				String fromDate = "2002-09-08";
	 *				String toDate = "2002-10-08";
	 *				String date = "2002-09-08";
	 *.
	 *				compareStringDate(fromDate,toDate,date);
	 *	-----------------------------------------------------------------------------
	*/
	public boolean compareStringDate(String from, String to, String date){
		// 끝나는 날도 포함하여 비교하기 위해 끝나는 날에 하루를 더한다.

		boolean bResult = false;
		// The end date is moved one day forward so the check below can use a strict "less than"
		// and still include the end day. All three values are compared as strings, so they must be
		// zero-padded yyyy-MM-dd for text order to match date order. Example: from "2002-09-08",
		// to "2002-10-08" becomes "2002-10-09", and date "2002-10-08" gives true.
		to = postDate(to,1);

		// 2002-09-30 biggger then  2002-09-29
		if( date.compareTo(from) >= 0 ) {
			// 2002-10-05 smaller then 2002-10-06
			// 2002-09-30 smaller then 2002-10-01
			if( date.compareTo(to) < 0 ) {
					bResult = true;
			}
		} else  {
				bResult = false;
		}
		return bResult;
	}

	/*	-----------------------------------------------------------------------------
	 *	서명		: String postDate(String to_date, long postDay)
	 *	서식		: String  StrDateMin = CommonUtils.postDate("2002-10-10",1);
	 *	처리내용	: to_date보다 이후날자를 Default String형태로 반환한다.
	 *	-----------------------------------------------------------------------------
	*/
	public String postDate(String to_date, long postDay) {

		SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd",Locale.KOREA);
		Date todate = null;
		try {
			todate = date.parse(to_date);
		}
		catch (java.text.ParseException e ) {
			throw new IllegalArgumentException(to_date, e);
		}

		long temp = todate.getTime();
		// Example: "2002-10-10" parses to midnight, adding 86400000 ms for postDay 1 gives
		// "2002-10-11".
		long milSec = temp + ((postDay * 24) * 60 * 60 * 1000);

		Date day =  new Date(milSec);
		return date.format(day);
	}

	/*	-----------------------------------------------------------------------------
	 *	서명		: String[] sortArray(String[] arrData)
	 *	서식		: String[]  arrNewData = CommonUtils.sortArray(arrData);
	 *	처리내용	: 인자로 들어온 arrData를 내림차순으로 sort한후 인자를 반환한다.
	 *	-----------------------------------------------------------------------------
	*/
	public String[] sortArray(String[] arrData)
	{
		String tmp = "";
		// The array is sorted in place in descending String.compareTo order, and the same array is
		// returned. A null element throws when compared.
		for(int i=0 ; i<arrData.length;i++)
		{
			for( int j=i+1 ; j<arrData.length; j++)
			{
				int k = arrData[i].compareTo( arrData[j]);
				// 뒤의 값이 더 크면 자리를 바꿈
				if( k < 0 )
				{
					tmp = arrData[i];
					arrData[i] = arrData[j];
					arrData[j] = tmp;
				}
			}
		}

		return arrData;
	}


	/*	-----------------------------------------------------------------------------
	 *	서명		: String replace13(String instr, String from, String to)
	 *	서식		: String  new= CommonUtils.replace13(old,"\r\n","");
	 *	처리내용	: instr에서 마지막 from(\r\n)를 to("")로 대체한 후에 new를 반환한다.
	 *	-----------------------------------------------------------------------------
	*/
    public String replace13(String instr, String from, String to) {
        StringBuffer sb = new StringBuffer();
		int n = 0;
		
		if( instr == null ) {
			return "";
		}

		if( instr.lastIndexOf(from) > -1 ) {
			// 부르는 단어의 시작위치를 mark한다.
			int iStart = instr.lastIndexOf(from);
			for(int i = 0; i < instr.length(); i++) {
                // Only the last occurrence is replaced. n makes sure `to` is written once for the
                // whole span of from.length() characters. Example: "a\r\nb\r\n" with from "\r\n"
                // and to "" gives "a\r\nb".
                if (i >= iStart && i < iStart + from.length() && n == 0) {
                    sb.append(to);
					n++;
				}
                else if (i < iStart || i >= iStart + from.length() ) {
                    sb.append(instr.charAt(i));
				}
			}
		} else {
			return instr;
		}
		return sb.toString();

	 }


	 /*	-----------------------------------------------------------------------------
	 *	서명		: String replaceAll13(String instr, String from, String to)
	 *	서식		: String  new= CommonUtils.replaceAll13(old,"\r\n","");
	 *	처리내용	: instr에서 from(\r\n)를 to("")로 대체한 후에 new를 반환한다.(replace와 틀린것은 글자가 중복된 것(AA) 처리가 된다.)
	 *	-----------------------------------------------------------------------------
	*/
  public static String replaceAll13(String instr, String from, String to) {
		StringBuffer sb = new StringBuffer();
		int n = 0;
		String result = "";
		if( instr == null ) {
			return "";
		}

		result=instr;

		// Each pass replaces the last occurrence, then recurses while from is still present. The
		// recursion depth equals the number of occurrences. Example: "AAA" with from "A" and to ""
		// goes "AA", "A", "".
		if( instr.indexOf(from) > -1 ) {
			// 부르는 단어의 시작위치를 mark한다.
            int iStart = instr.lastIndexOf(from);

			for(int i = 0; i < instr.length(); i++) {
				
                if (i >= iStart && i < iStart + from.length() && n == 0) {
                    sb.append(to);
					n++;
				}
                else if (i < iStart || i >= iStart + from.length() ) {
					sb.append(instr.charAt(i));
				}
                
            }

            // 치환된 결과값
            result=sb.toString();
		}

        // 남은 from이 있으면 재귀로 계속 치환함. to가 from을 담으면 바꾼 자리 앞부분만 다시 치환함
        // When there is no match, or from is empty, n stays 0, so no recursion happens and the
        // original instr is returned.
        if( n > 0 && to.indexOf(from) > -1 ) {
            int iLast = instr.lastIndexOf(from);
            result = CommonUtils.replaceAll13(instr.substring(0, iLast), from, to) + result.substring(iLast);
        }
        else if( n > 0 && sb.toString().indexOf(from) > -1 ) {
            result = CommonUtils.replaceAll13(sb.toString()  , from, to);        	
        }

		return result;

	 }

	 /*	-----------------------------------------------------------------------------
	 *	서명		: String[] split(String instr, String deli )
	 *	서식		: String[] aStr = CommonUtils.split(old,"\r\n")
	 *	처리내용	: instr을 deli로 나누어 String 배열로 반환한다.
	 *	-----------------------------------------------------------------------------
	*/
	public static String[] split(String instr, String deli )
	{
		int i=0;

		if( "".equals(instr) ) {
			String [] aStr = new String[1];
			aStr[0]=instr;
			return aStr;
		}

		// StringTokenizer treats every character of deli as a separator and drops empty tokens.
		// "a,,b" split on "," gives [a, b], and a string of only delimiters gives a zero-length
		// array. Only exactly "" gives a one-element array.
		StringTokenizer st = new StringTokenizer(instr, deli);
	    String [] aStr = new String[st.countTokens()];

		while( st.hasMoreTokens() ) {
			aStr[i] = st.nextToken();
			i++;
		}

		return aStr;
	}

	/*	-----------------------------------------------------------------------------
	 *	서명		: byte[] byteCopy(byte[] src, int beginIdx, int iLen )
	 *	서식		: retByte = CommonUtils.byteCopy(src, 0, length)
	 *	처리내용	: beginIdx로부터 iLen 바이트를 copy하는 함수
	 *	-----------------------------------------------------------------------------
	*/
	public static byte[] byteCopy(byte[] src, int beginIdx, int iLen) throws Exception {
			byte[] retByte = new byte[iLen];
			
			for ( int i = 0; i < iLen; i++) retByte[i] = 0;
			int j = 0;
			// src must hold at least beginIdx + iLen bytes, or the copy throws
			// ArrayIndexOutOfBoundsException.
			for(int m = beginIdx; m < beginIdx + iLen; m++)	retByte[j++] = src[m];

			return retByte;
	}

	/**
	 * byte형태로 되어있는 문자열을 왼쪽으로 맞춤을 한다 ; (ms949 encoding)
	 * @param str
	 * @param size
	 *            필드의 길이
	 * @param c
	 *            채울 문자
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static String getLPad(String str, int size, char c)
			throws UnsupportedEncodingException {
			String chrset = "ms949";
			String strCopyVal = new String(str);
			byte[] bCopyVal = strCopyVal.getBytes(chrset);

			String str2 = new String(bCopyVal, chrset);
			// Lengths are counted in MS949 bytes, where a Korean syllable takes 2 bytes and ASCII
			// takes 1. An input longer than size keeps its leading characters while their byte
			// total fits. A 2-byte character that would cross the limit is dropped, and the gap is
			// then filled from the left. Example: size 5 and "가나다" (6 bytes) gives "가나" (4 bytes)
			// plus one pad character.
			int euckrLeng = str2.getBytes(chrset).length;
			if (euckrLeng > size) {
				StringBuilder sb = new StringBuilder();
				int curLen = 0;
				euckrLeng = str2.getBytes(chrset).length;

				for (int i = 0; i < euckrLeng; i++) {
					String curChar = str2.substring(i, i + 1);
					curLen += curChar.getBytes(chrset).length;
					if (curLen > size) {
						break;
					}
					sb.append(curChar);
				}
				str2 = new String(sb);
				euckrLeng = str2.getBytes(chrset).length;
				for (int i = euckrLeng; i < size; i++) {
					// Each pad character is counted as one byte, so the field width holds only
					// when c encodes to a single byte.
					str2 = c + str2;
				}
				return str2;
			} else {
				euckrLeng = str2.getBytes(chrset).length;
				for (int i = euckrLeng; i < size; i++) {
					str2 = c + str2;
				}
				return str2;
			}
		}

	/**
	 * byte형태로 되어있는 문자열을 오른쪽으로 맞춤을 한다 ; (ms949 encoding)
	 * 
	 * @param str
	 * @param size
	 *            필드의 길이
	 * @param c
	 *            채울 문자
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static String getRPad(String str, int size, char c)
			throws UnsupportedEncodingException {
		String chrset = "ms949";
		if (str != null && !str.equals("")) {
			// Tabs are removed before the byte length is measured. The truncation and padding then
			// work as in getLPad, except padding is added on the right.
			String replStr = str.replaceAll("[\t]", "");
			String strCopyVal = new String(replStr);
			byte[] bCopyVal = strCopyVal.getBytes(chrset);
			String str2 = new String(bCopyVal, chrset);
			int euckrLeng = str2.getBytes(chrset).length;
			if (euckrLeng > size) { // 입력값이 필드 길이보다 긴 경우
				StringBuilder sb = new StringBuilder();
				int curLen = 0;

				for (int i = 0; i < euckrLeng; i++) {
					String curChar = str2.substring(i, i + 1);
					curLen += curChar.getBytes(chrset).length;
					if (curLen > size) {
						break;
					}
					sb.append(curChar);
				}
				str2 = new String(sb);

				int str2Leng = str2.getBytes(chrset).length;
				if (str2Leng < size) {
					for (int i = str2Leng; i < size; i++) {
						str2 = str2 + c;
					}
				}
				return str2;
			} else {
				euckrLeng = str2.getBytes(chrset).length;
				for (int i = euckrLeng; i < size; i++) {
					str2 = str2 + c;
					euckrLeng = str2.getBytes(chrset).length;
				}

				euckrLeng = str2.getBytes(chrset).length;
				if (euckrLeng < size) {
					for (int i = euckrLeng; i < size; i++) {
						str2 = str2 + c;
					}
				}
				return str2;
			}
		} else { // 입력값 없는 경우
			// A null or empty input starts from a single space and is padded to size bytes. A size
			// of 1 or less still returns " ".
			String str2 = " ";
			int euckrLeng = str2.getBytes(chrset).length;
			for (int i = euckrLeng; i < size; i++) {
				str2 = str2 + c;
			}
			return str2;
		}
	}
	
	 /**
	  * 	주소정제엔진 상태 확인
	 * @param nIPIndex
	 * @param nPortIndex
	 * @return
	 * @throws Exception
	 */
	public boolean isNRAAlive(int nIPIndex, int nPortIndex) throws Exception {
	      
       
       ZipItLogger log = new ZipItLogger();
        try {
            		
                	   
            // The indexes pick entries of IP_ADDRESS and PORT_NUM, counted from 1.
            PostalAreaSelectOneDAO	socketClient = new PostalAreaSelectOneDAO (ZipItProperty.getInstance().getServerIP(nIPIndex),ZipItProperty.getInstance().getServerPort(nPortIndex));
                       
            // The reply's fields are not examined. A true result only means the connect, send and
            // receive finished without an exception or a Z005/Z006 code. Any failure logs Z007
            // and returns false.
            String strCd = socketClient.SocketSendRecv("#CTL:CHK:HTH:0000=").get("CD");
            if ("Z005".equals(strCd) || "Z006".equals(strCd)) throw new Exception(strCd);
           
            return true;
        }catch (Exception e){	
			ValueObject vo = getCodeMsg("Z007");		
			log.writelog(this.getClass().getSimpleName(), vo);
            return false;
        }
        
    }
	
	
	/**
	 * 호출코드에 대응하는 메세지를 반환 함
	 * 
	 * @param Code
	 * @return
	 */

	public static ValueObject getCodeMsg(String Code) {

		String Msg = "";
		String warn = "WARN";
		String error = "ERROR";

		ValueObject vo = new ValueObject();

		// The code length picks the record layout. Single letters a-d fill lot-number address
		// fields and w-z fill road-name address fields. Four-character Z00n codes fill the shorter
		// code-field set. Any other length returns an empty ValueObject. An unlisted code of
		// length 1 or 4 gets no message, and at length 4 it still gets the default fields. MSG
		// takes the form "WARN|text" or "ERROR|text".
		if (Code.length() == 1 ) {
				
			if ( Code.equals("a")|| Code.equals("b") || Code.equals("c") || Code.equals("d") ) {
				
				if (Code.equals("a")) {
					Msg = warn + "|" +"입력 값이 없습니다.";
				} else if (Code.equals("b")) {
					Msg = warn + "|" + "주소(IP)나 연결포트(PORT)가 설정되지 않았습니다.";
				} else if (Code.equals("c")) {
					Msg = error + "|" + "주소정제엔진과 송수신이 에러입니다.";
				}else if (Code.equals("d")) {
					Msg = warn + "|" + "정제 결과값이 없습니다.";
				} 				

				vo.set("ID", "999999999999"); //일련번호
						
				vo.set("AREACD", "00000"); //지번우편번호
				vo.set("ADDR", " "); //지번주소
				vo.set("ADDRB", " "); //지번주소상세
				vo.set("ADDRD", " "); //지번주소참고항목
				vo.set("BDNO", "00000000000000000000000000"); //지번주소지번H기초구역번호정보
				vo.set("DONG", " "); //지번주소동
				vo.set("ADDR", " "); //지번주소번지
				vo.set("ETC", " "); //지번주소부
				vo.set("HO", " "); //지번주소호
				vo.set("CD", Code); //Error Code
				vo.set("MSG", Msg); //Error MSg				
								
			} else if (Code.equals("z")|| Code.equals("y") || Code.equals("w") || Code.equals("x") ) {				
				
				if (Code.equals("z")) {
					Msg = warn + "|" + "입력 값이 없습니다.";
				} else if (Code.equals("y")) {
					Msg = warn + "|" + "주소(IP)나 연결포트(PORT)가 설정되지 않았습니다.";
				} else if (Code.equals("w")) {
					Msg = error + "|" + "주소정제엔진과 송수신이 에러입니다.";
				}else if (Code.equals("x")) {
					Msg = warn + "|" + "정제 결과값이 없습니다.";
				} 			

				vo.set("ID", "999999999999"); //일련번호
				
				vo.set("AREACD", "00000"); //도로명우편번호
										
				vo.set("ADDR", " "); //도로명주소
				vo.set("ADDRB", " "); //도로명주소상세
				vo.set("ADDRD", " "); //도로명주소참고항목
				vo.set("REGIPOCD", "00000"); //구역번호
				vo.set("ADDRMOVEREQNO", "00000000000000");//이동사유코드
				vo.set("CD", Code); //Error Code
				vo.set("MSG", Msg); //Error MSg

			} 
			
			// 코드 길이가 4인 경우
		} else if (Code.length() == 4) {
		
			
			if (Code.equals("Z001")) {
				Msg = warn + "|" + "입력 값이 없습니다.";
			} else if (Code.equals("Z002")) {
				Msg = warn + "|" + "주소(IP)나 연결포트(PORT)가 설정되지 않았습니다.";
			} else if (Code.equals("Z003")) {
				Msg = error + "|" + "주소정제엔진과 송수신이 에러입니다.";
			} else if (Code.equals("Z004")) {
				Msg = warn + "|" + "정제 결과값이 없습니다.";
			} else if (Code.equals("Z005")) {
				Msg = error + "|" + "주소정제엔진으로 송신이 안됩니다.";
			} else if (Code.equals("Z006")) {
				Msg = error + "|" + "주소정제엔진으로부터 수신이 안됩니다.";
			} else if (Code.equals("Z007")) {
				Msg = error + "|" + "주소정제엔진시스템 상태를 확인하시기 바랍니다.";
			} 
		
			vo.set("ID", "999999999999");
			vo.set("RT", "00"); //도로명주소 앞법정동코드
			vo.set("RD", "00");//도로명주소 뒤법정동코드
			vo.set("PT", "00");//지번주소 앞법정동코드
			vo.set("PD", "00");//지번주소 뒤법정동코드
			vo.set("REGIPOCD", "00000");//지역구역번호
			vo.set("DAREANO", "00000");//대표지역번호
			vo.set("DSCRNNO", "000");//다량배달처변호
			vo.set("ADDR", " ");//주소
			vo.set("AREACD", "00000");// 우편번호
			vo.set("CD", Code); //Error Code
			vo.set("MSG", Msg); //Error MSg
		}

				
		return vo;
	}


}
