/*
 * Tests ZipItLogger's file output. logged points LOGPATH at a fresh temporary folder, runs a call,
 * puts the path back and reads the day's log file.
 */
package zipit;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;

import kpl.common.vo.ValueObject;

public class ZipItLoggerTest {

	/** Runs the call with LOGPATH set to a new empty folder and gives the lines it logged there. */
	static List<String> logged(Callable<?> call) throws Exception {
		ZipItProperty property = ZipItProperty.getInstance();
		String logPath = property.getLogPath();
		File folder = Files.createTempDirectory("zipitlog").toFile();
		property.prop.setProperty("LOGPATH", folder.getPath() + "/");
		try {
			call.call();
		} finally {
			// Restored in finally so a failing call still leaves the shared setting as it was.
			property.prop.setProperty("LOGPATH", logPath);
		}
		String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
		// The file is named zipit, then today's yyyyMMdd, then _1.log. If the call logs nothing,
		// no file exists and reading throws.
		return Files.readAllLines(new File(folder, "zipit" + day + "_1.log").toPath(), Charset.defaultCharset());
	}

	@Test
	public void writelogAppendsToTheDailyFile() throws Exception {
		ValueObject vo = CommonUtils.getCodeMsg("c");
		vo.set("ID", "000000000001");
		vo.set("ADDR", "서울특별시 중구 태평로1가 31");
		List<String> lines = logged(() -> {
			new ZipItLogger().writelog("Test", vo);
			new ZipItLogger().writelog("Bare", CommonUtils.getCodeMsg("a"));
			return null;
		});
		// substring(19) drops each line's leading 19 characters. A row with ID and ADDR logs two
		// lines, one with MSG and one with those two fields; a row without them logs only the
		// first.
		assertEquals(Arrays.asList("|Test|c|" + vo.get("MSG"), "|Test|c|000000000001|서울특별시 중구 태평로1가 31",
				"|Bare|a|WARN|입력 값이 없습니다."), Arrays.asList(lines.stream().map(l -> l.substring(19)).toArray()));
	}
}
