/*
 * Writes timestamped messages to standard output at four levels, and appends pipe-separated
 * records to a daily log file. writelog reads the log directory from ZipItProperty, picks a file
 * named zipit plus the day's yyyyMMdd and a sequence suffix, and moves to the next suffix when a
 * same-day file has reached the size limit. Every record line starts with the current date and
 * time, then the caller's tag, then fields taken from the ValueObject rows.
 */
package zipit;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import kpl.common.vo.ValueObject;

public class ZipItLogger {

	/**
	 * Null messages are dropped silently, and the same holds for info, error and debug, which
	 * differ only in their level tag.
	 */
	public void log(Object message) {		
		if ( message != null ) {			
			System.out.println( CurrTime() + " [LOG] " + message );
		}
	}	
	public void info(Object message) {		
		if ( message != null ) {			
			System.out.println( CurrTime() + " [INFO] " + message );
		}
	}
	public void error(Object message) {		
		if ( message != null ) {			
			System.out.println( CurrTime() + " [ERROR] " + message );
		}
	}
	public void debug(Object message) {		
		if ( message != null ) {			
			System.out.println( CurrTime() + " [DEBUG] " + message );
		}
	}	
	
	/** 
	 * 현재 시간 및 날짜를 반환한다. 
	 * @return 접두어가 붙은 [yyyy.MM.dd, HH:mm:ss] 형식의 시간 문자열 
	 */
	private String CurrTime() {
		// A new formatter is built on every call because SimpleDateFormat instances are not
		// thread-safe, so none is shared between threads.
		SimpleDateFormat sdf = new SimpleDateFormat ("[예제회사] [yyy.MM.dd, HH:mm:ss]", Locale.KOREA);
		Date       dTime = new Date();
		return sdf.format(dTime);
	}

	 /**
	  * Appends lines for the rows of vo to the current day's log file, creating the directory and
	  * the first file when needed; when vo has no rows, nothing is written.
	  */
	 public void writelog(String strlog, ValueObject vo) throws Exception
	 {
		    
		    FileWriter   fw = null;
		    BufferedWriter   bw = null;
		    
		    // 30 × 1024 × 1024 bytes; a same-day file at or above this size moves the target to
		    // the next sequence number.
		    long maxFileSize = 31457280L;		//로그파일 생성 최대크기 (30M)
		    
		    Calendar cal = Calendar.getInstance();
		    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd|HH:mm:ss");
		    SimpleDateFormat formatter2 = new SimpleDateFormat("yyyyMMdd");
		    // strToday prefixes every record line, while strDate is used only to build and match
		    // file names.
		    String strToday = formatter.format(cal.getTime());
		    String strDate = formatter2.format(cal.getTime());
		  
		    //로그파일 저장 경로
		    String filePath = ZipItProperty.getInstance().getLogPath();
		    if (filePath == null) filePath =  "/log/applog/zipit/";
			
		    // Each day starts from sequence 1, and the rollover loop below may raise the suffix.
		    String sFileName = "zipit"+strDate+"_1.log";
            
 
		    String  strfolder = filePath;    
	        
	        //로그파일 위치 가져와서 logFile객체 생성
            File logFile = new File(strfolder);
            File mkfile = null;
    
            // Sorting the listing puts the same-day zipit files in name order before the loop
            // counts the oversized ones.
            if(logFile.isDirectory())  //로그파일 위치가 존재하는지 확인
            {
            	File[] list = logFile.listFiles();        	   
        	    Arrays.sort(list);
        	   
        	   //로그파일 경로 객체 생성
        	   mkfile = new File(filePath+sFileName);
        		
        		//전체 파일 체크해서 당일 날짜의 로그파일 체크 & 용량 초과시 다음 번호의 파일명 사용
				 for(int i=0; i<list.length; i++)
				 {
					 // Characters 5 to 12 of a zipit log name hold the yyyyMMdd date, and the
					 // first five hold the "zipit" prefix.
					 String fileNm = list[i].getName().substring(5, 13);
					 String fileNm2 = list[i].getName().substring(0,5);
					 
					 // mkfile always points at the day's _1 file, so this branch only creates that
					 // file when it is missing.
					 if(mkfile.exists() == false)	 //로그파일이 없을때 로그파일 생성
					 {
						  try {
							  	mkfile = new File(filePath+sFileName);
								mkfile.createNewFile();
							} catch (IOException e) {
								e.printStackTrace();
								this.info("파일이 이미 생성 되어 있습니다.");
							}
					 }
					 
					 else if(mkfile.exists() == true 					//로그파일이 존재하고
							 && fileNm2.equals("zipit") 		//로그파일중 첫5자리가 zipit 이고
							 && strDate.equals(fileNm))  	//입력받는날짜와 파일명의 날짜가 동일한 경우
					 {
						 	Long fileSize = list[i].length();
						 	if(fileSize >= maxFileSize)								//로그파일 용량 초과시 파일 하나 더 생성함
						 	{
						 		// The next number comes from the current sFileName rather than
						 		// from list[i], so each oversized same-day file raises the suffix
						 		// by one; for example, an oversized _1 file turns
						 		// "zipit<date>_1.log" into "zipit<date>_2.log".
						 		int nfileCnt = Integer.parseInt(sFileName.substring(sFileName.lastIndexOf("_")+1,sFileName.length()-4));
						 		sFileName = "zipit"+strDate+"_"+(nfileCnt+1)+".log";
						 	}
					 }
				 }
				 
            }
            
            //로그파일 위치가 없으면 폴더와 로그파일 생성 
            else
            {
            	// mkdirs also creates any missing parent directories on the configured path.
            	logFile.mkdirs();
            	mkfile = new File(filePath+sFileName);
            	try {
					mkfile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					this.info("파일이 이미 생성 되어 있습니다.");
				}
            }
		    
		   
		    String inAddr = "";
		    String inCD = "";
		    String inMSG = "";
		    String inID = "";

		    		//파일쓰기
		        try {
		        	// Append mode keeps earlier records, and the writer targets sFileName, which
		        	// may carry a suffix above 1 after the rollover loop.
		        	fw = new FileWriter(filePath+sFileName, true);        	
		            bw = new BufferedWriter(fw);
		            
		            // A single row gives a CD|MSG line, plus a CD|ID|ADDR line only when its ADDR
		            // is longer than one character.
		            if(vo.size() == 1)
		            {
		            	inCD = vo.get(0).get("CD");
		            	inMSG = vo.get(0).get("MSG");
		            	inAddr = vo.get(0).get("ADDR");
		            	
		            	bw.write(strToday+"|"+strlog+"|"+inCD+"|"+inMSG);
		            	bw.newLine();
		            	
		            	if(inAddr.length() > 1)
		            	{
		            		inID = vo.get(0).get("ID");	
		            		bw.write(strToday+"|"+strlog+"|"+inCD+"|"+inID+"|"+inAddr);
		            		bw.newLine();
		            	}
		            }
		            
		            else if(vo.size() > 1)
		            {
		            	// With several rows, row 0 supplies the CD|MSG header line, and every
		            	// later row gives a CD|ID|ADDR line whatever its ADDR length.
		            	for(int i=0; i<vo.size(); i++)
		            	{
		            		if(i==0)
		            		{
		            			inCD = vo.get(i).get("CD");
		            			inMSG = vo.get(i).get("MSG");
		            			inAddr = vo.get(i).get("ADDR");
		            			
		            			bw.write(strToday+"|"+strlog+"|"+inCD+"|"+inMSG);
			            		bw.newLine();
		            		}
		            		else
		            		{
		            			inID = vo.get(i).get("ID");
		            			inCD = vo.get(i).get("CD");
		            			inAddr = vo.get(i).get("ADDR");
		            			
		            			bw.write(strToday+"|"+strlog+"|"+inCD+ "|"+inID+"|"+inAddr);
				            	bw.newLine();
		            		}
		            	}
		            }          

		        } 
		        catch (IOException ioe) 
		        {
		            ioe.printStackTrace();
		        } 
		        
		        finally
		        {		
		        	// Closing the BufferedWriter also closes the FileWriter under it, so the
		        	// second close has nothing left to release; close errors are ignored.
		        	if(bw != null) 
		        	{
		        		try { bw.close();   } catch(Exception e) {}
		        	}
		        	
		        	if(fw != null)
		        	{
		        		try { fw.close();   } catch(Exception e) {} 
		        	}
		        }
	 }
	 
	
}
