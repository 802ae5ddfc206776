/*
 * Tests the codes each lookup returns when it gets empty input, a bad port setting, or an engine
 * it cannot reach; no engine is started here. Each lookup family has its own codes for these three
 * cases, in that order: a, b, c for cleansing, Z001, Z002, Z003 for postal areas, and z, y, w for
 * moves.
 */
package zipit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Properties;

import org.junit.Test;

import kpl.common.vo.ValueObject;

/**
 * The lookups' answers with no engine listening.
 */
public class LookupWithoutEngineTest {

	private static final String ADDRESS = LookupWithEngineTest.CITY_HALL;

	@Test
	public void emptyInputIsRefused() throws Exception {
		assertEquals("a", new NewPostSelectOne().getCleansedAddr("").get("CD"));
		assertEquals("Z001", new PostalAreaSelectOne().getTeamDareaCode("").get("CD"));
		assertEquals("z", new OldNewSelectOne().getNewAddr("", "홍길동").get("CD"));
		// A move lookup refuses an empty recipient as well as an empty address.
		assertEquals("z", new OldNewSelectOne().getNewAddr(ADDRESS, "").get("CD"));

		assertOneRow("a", new NewPostSelectList().getCleansedAddrList(new ValueObject()));
		assertOneRow("Z001", new PostalAreaSelectList().getTeamDareaList(new ValueObject()));
		assertOneRow("z", new OldNewSelectList().getNewAddrList(new ValueObject()));
		// A null list is refused the same way as an empty one.
		assertOneRow("z", new OldNewSelectList().getNewAddrList(null));
	}

	@Test
	public void engineDownIsLogged() throws Exception {
		// logged points LOGPATH at a fresh folder, so exactly one line means the failed check
		// wrote one entry, tagged Z007.
		List<String> lines = ZipItLoggerTest.logged(() -> {
			assertFalse(new CommonUtils().isNRAAlive(1, 1));
			return null;
		});
		assertEquals(1, lines.size());
		assertTrue(lines.get(0).contains("|CommonUtils|Z007|"));
	}

	@Test
	public void unreachableEngineGivesFailureCodes() throws Exception {
		ValueObject vo = new NewPostSelectOne().getCleansedAddr(ADDRESS);
		// The failure row echoes the input address back in ADDR.
		assertEquals("c|" + ADDRESS, vo.get("CD") + "|" + vo.get("ADDR"));
		vo = new PostalAreaSelectOne().getTeamDareaCode(ADDRESS);
		assertEquals("Z003|" + ADDRESS, vo.get("CD") + "|" + vo.get("ADDR"));
		vo = new OldNewSelectOne().getNewAddr(ADDRESS, "홍길동");
		assertEquals("w|" + ADDRESS, vo.get("CD") + "|" + vo.get("ADDR"));

		ValueObject list = LookupWithEngineTest.list(-1, ADDRESS, ADDRESS);
		// Two input rows give one failure row, not one per address.
		assertOneRow("c", new NewPostSelectList().getCleansedAddrList(list));
		assertOneRow("Z003", new PostalAreaSelectList().getTeamDareaList(list));
		assertOneRow("w", new OldNewSelectList().getNewAddrList(list));
	}

	@Test
	public void portOutsideRangeIsRefused() throws Exception {
		ZipItProperty property = ZipItProperty.getInstance();
		Properties saved = (Properties) property.prop.clone();
		// 0 and 65536 lie just outside the valid port range of 1 to 65535.
		for (String key : new String[] {"POST_ONE_PORT", "POSTAREA_ONE_PORT", "OLDNEW_ONE_PORT"}) property.prop.setProperty(key, "0");
		for (String key : new String[] {"POST_LIST_PORT", "POSTAREA_LIST_PORT", "OLDNEW_LIST_PORT"}) property.prop.setProperty(key, "65536");
		try {
			assertEquals("b", new NewPostSelectOne().getCleansedAddr(ADDRESS).get("CD"));
			assertEquals("Z002", new PostalAreaSelectOne().getTeamDareaCode(ADDRESS).get("CD"));
			assertEquals("y", new OldNewSelectOne().getNewAddr(ADDRESS, "홍길동").get("CD"));

			ValueObject list = LookupWithEngineTest.list(-1, ADDRESS);
			assertOneRow("b", new NewPostSelectList().getCleansedAddrList(list));
			assertOneRow("Z002", new PostalAreaSelectList().getTeamDareaList(list));
			assertOneRow("y", new OldNewSelectList().getNewAddrList(list));
		} finally {
			// Restored in finally so a failed assertion doesn't leave the bad ports for later
			// tests.
			property.prop = saved;
		}
	}

	private static void assertOneRow(String code, ValueObject result) {
		assertEquals(1, result.size());
		assertEquals(code, result.get(0).get("CD"));
	}
}
