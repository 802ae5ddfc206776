/*
 * Loads ZipIt.properties from the classpath once into a lazily created singleton and serves typed
 * lookups over it. getProperty trims each value and throws IllegalArgumentException when a key is
 * absent; the port getters parse that text as an int. getServerIP and getServerPort pick the
 * index-th ';'-separated entry through parseProperty, which also records the entry count.
 * getServerIPCount and getServerPortCount return 0 until a lookup of that key has run.
 */
package zipit;

import java.io.InputStream;
import java.util.Properties;

public class ZipItProperty 
{
	/**
	 * Set only by parseProperty, so each count reflects the list as of the most recent IP or port
	 * lookup.
	 */
	private int nServerIP = 0;
	private int nServerPort = 0;
	private final String PROPERTIES_FILE = "/ZipIt.properties";
	Properties prop = new Properties();
	private static ZipItProperty _instance = null;
	
	private final String IP_ADDRESS				= "IP_ADDRESS" ;
	private final String PORT_NUM				= "PORT_NUM" ;
	private final String POSTAREA_ONE_PORT_NUM 	= "POSTAREA_ONE_PORT";
	private final String POSTAREA_LIST_PORT_NUM	= "POSTAREA_LIST_PORT";
	private final String LOGPATH				= "LOGPATH" ;
	private final String POST_LIST_PORT			= "POST_LIST_PORT";
	private final String POST_ONE_PORT			= "POST_ONE_PORT";
	private final String OLDNEW_LIST_PORT 		= "OLDNEW_LIST_PORT";
	private final String OLDNEW_ONE_PORT 		= "OLDNEW_ONE_PORT";
	private final String LOGTYPE 				= "LOGTYPE";

	
	private ZipItProperty() throws Exception 
	{
		LoadProperty();
	}
	
	private void LoadProperty() throws Exception 
	{
		// getResourceAsStream returns null when ZipIt.properties is not on the classpath.
		InputStream is = getClass().getResourceAsStream(PROPERTIES_FILE);
		
		try 
		{			
			// Load errors are printed and not rethrown, which leaves prop empty or partly filled.
			if(is!=null) prop.load(is);	
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		} 
		finally 
		{
			try 
			{
				// When the stream is null, close throws NullPointerException, which becomes the
				// checked exception below, so a missing resource makes the constructor and
				// getInstance fail.
				is.close();
			} 
			catch (NullPointerException ex) 
			{
				throw new Exception("[예제회사] Property 파일의 위치를 확인할 수 없습니다");
			}
		}
	}
	
	/**
	 * Synchronization keeps concurrent first calls from loading the file twice; if construction
	 * throws, _instance stays null and the next call tries again.
	 */
	public synchronized static ZipItProperty getInstance() throws Exception 
	{
		if (_instance == null) _instance = new ZipItProperty();
		return _instance;
	}
	
	public String getServerIP() throws Exception 
	{
		try 
		{
			return parseProperty(IP_ADDRESS,1);
		} 
		catch (Exception e) 
		{
			throw e;
		}
	}
	
	public String getServerIP(int index) throws Exception 
	{
		try 
		{
			return parseProperty(IP_ADDRESS,index);
			
		} 
		catch (Exception e) { throw e; }
	}
	
	public int getServerIPCount() throws Exception 
	{
		return nServerIP;
	}
	
	public int getServerPort() throws Exception 
	{
		try 
		{
			// Uses the first entry of a possibly ';'-separated list, so "8080;8081" gives 8080.
			return Integer.parseInt(parseProperty(PORT_NUM,1));
		}
		catch (Exception e) { throw e; }
	}
	
	public int getServerPort(int index) throws Exception 
	{
		try 
		{
			return Integer.parseInt(parseProperty(PORT_NUM,index));
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			throw e;
		}
	}
	
	public int getPostListPort() throws Exception 
	{		
		try 
		{
			return Integer.parseInt(getProperty(POSTAREA_LIST_PORT_NUM));			
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			throw e; 
		}
	}
	
	public int getPostOnePort() throws Exception 
	{		
		try 
		{
			return Integer.parseInt(getProperty(POSTAREA_ONE_PORT_NUM));	
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			throw e; 
		}
	}

	public int getCleansedListPort() throws Exception 
	{		
		try 
		{
			return Integer.parseInt(getProperty(POST_LIST_PORT));			
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			throw e; 
		}
	}
	
	public int getCleansedOnePort() throws Exception 
	{		
		try 
		{
			return Integer.parseInt(getProperty(POST_ONE_PORT));			
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			throw e; 
		}
	}
	
	public int getOldNewListPort() throws Exception 
	{		
		try 
		{
			return Integer.parseInt(getProperty(OLDNEW_LIST_PORT));			
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			throw e; 
		}
	}
	
	public int getOldNewOnePort() throws Exception 
	{		
		try 
		{
			return Integer.parseInt(getProperty(OLDNEW_ONE_PORT));			
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			throw e; 
		}
	}
	
	public int getServerPortCount() throws Exception 
	{
		return nServerPort;
	}
	
	public String getLogPath() throws Exception 
	{
		try 
		{
			return getProperty(LOGPATH);
		}
		catch (Exception e) { throw e; }
	}
	
	public boolean getLog() throws Exception 
	{
		boolean bflag = false;
		try 
		{
			String value = getProperty(LOGTYPE);
			// Only "TEST" gives true; "RUN", any other value, an empty value, or a missing key
			// (whose exception is swallowed below) all give false.
			if( ( value == null ) || "".equals(value) || value.length() == 0 )
			{
				return bflag;
			}
			else if( value.equals("TEST") )
			{
				bflag = true;
			}
			else if( value.equals("RUN") )
			{
				bflag = false;
			}
			else bflag = false;
		}
		catch (Exception e) { }
		
		return bflag;
	}
	
	/**
	 * Returned values have surrounding whitespace removed, so " 9000 " parses cleanly as a port.
	 */
	public String getProperty(String key) 
	{
		String value = prop.getProperty(key);

		if (value == null) throw new IllegalArgumentException( "[예제회사] ["+key+"]키가 정의되어있지 않습니다." );
		
		return value.trim();
	}
	
	// index는 1부터 시작하는 ';' 구분 값의 순번
	private String parseProperty(String key, int index) throws Exception 
	{
		String value = "";
		try 
		{
			// An empty or null key returns an empty string rather than throwing.
			if(key == null || "".equals(key) ) return value;
			
			value = getProperty(key);
			if("".equals(value)) throw new Exception( "[예제회사] ["+key+"]키가 정의되어있지 않습니다.");

			// String.split drops trailing empty entries, so "a;b;" gives two entries.
			String[] arr = value.split(";");			
			// index counts from 1, so for "a;b;c", index 2 returns "b" and the count becomes 3,
			// while index 4 throws.
			if( arr.length > 0 && index <= arr.length ) 
			{
				if(key.equals(IP_ADDRESS)) nServerIP = arr.length;
				if(key.equals(PORT_NUM)) nServerPort = arr.length;
				return arr[index-1];
			}
			else throw new Exception( "[예제회사] ["+key+"]키가 정의되어있지 않습니다.");
		}
		catch (Exception e) { throw e; }
		
	}
}
