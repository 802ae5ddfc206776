package zipit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import kpl.common.vo.ValueObject;

public class ZipItLoggerTest {

	@Test
	public void writelogAppendsToTheDailyFile() throws Exception {
		String marker = "LogTest" + System.nanoTime();
		ValueObject vo = CommonUtils.getCodeMsg("c");
		vo.set("ID", "000000000001");
		vo.set("ADDR", "서울특별시 중구 태평로1가 31");
		new ZipItLogger().writelog(marker, vo);
		ValueObject bare = CommonUtils.getCodeMsg("a");
		new ZipItLogger().writelog(marker + "bare", bare);

		String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
		File file = new File(ZipItProperty.getInstance().getLogPath() + "zipit" + day + "_1.log");
		List<String> lines = Files.readAllLines(file.toPath(), Charset.defaultCharset());
		assertTrue(lines.stream().anyMatch(l -> l.endsWith("|" + marker + "|c|" + vo.get("MSG"))));
		assertTrue(lines.stream().anyMatch(l -> l.endsWith("|" + marker + "|c|000000000001|서울특별시 중구 태평로1가 31")));
		assertEquals(1, lines.stream().filter(l -> l.contains("|" + marker + "bare|")).count());
	}
}
