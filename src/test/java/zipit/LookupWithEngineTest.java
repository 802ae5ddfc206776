package zipit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import engine.NRAEngine;
import kpl.common.vo.ValueObject;

/**
 * The lookups against the engine stand-in, started in-process with the rows of stubs/engine.
 */
public class LookupWithEngineTest {

	static final String CITY_HALL = "서울특별시 중구 태평로1가 31";
	static final String BUSAN = "부산광역시 연제구 연산동 1000";
	static final String UNKNOWN = "서울특별시 종로구 없는길 1";

	private static NRAEngine engine;

	@BeforeClass
	public static void startEngine() throws Exception {
		engine = new NRAEngine();
		engine.start();
	}

	@AfterClass
	public static void stopEngine() throws Exception {
		engine.stop();
	}

	/** Rows with ID 1, 2, ... (blank at index blankId), the address and recipient 홍길동. */
	static ValueObject list(int blankId, String... addresses) {
		ValueObject list = new ValueObject();
		for (int i = 0; i < addresses.length; i++) {
			ValueObject row = new ValueObject();
			row.set("ID", i == blankId ? "" : Integer.toString(i + 1));
			row.set("ADDR", addresses[i]);
			row.set("RECNM", "홍길동");
			list.add(row);
		}
		return list;
	}

	@Test
	public void cleansesOneAddress() throws Exception {
		ValueObject vo = new NewPostSelectOne().getCleansedAddr(CITY_HALL);
		assertEquals("1", vo.get("CD"));
		assertEquals("04524", vo.get("AREACD"));
		assertEquals("서울특별시 중구 세종대로 110", vo.get("ADDRB"));
		assertEquals("1114010300100310000000001", vo.get("BDNO"));
		assertEquals("0", new NewPostSelectOne().getCleansedAddr(UNKNOWN).get("CD"));
	}

	@Test
	public void cleansesAListInBatchesOfTen() throws Exception {
		String[] addresses = new String[23];
		for (int i = 0; i < addresses.length; i++) addresses[i] = i % 2 == 0 ? BUSAN : UNKNOWN;
		ValueObject result = new NewPostSelectList().getCleansedAddrList(list(5, addresses));
		assertEquals(23, result.size());
		for (int i = 0; i < addresses.length; i++) {
			assertEquals(String.format("%012d", i == 5 ? 90005 : i + 1), result.get(i).get("ID"));
			assertEquals(i % 2 == 0 ? "1" : "0", result.get(i).get("CD"));
		}
		assertEquals("47545", result.get(22).get("AREACD"));
	}

	@Test
	public void looksUpTeamAndAreaCodes() throws Exception {
		ValueObject vo = new PostalAreaSelectOne().getTeamDareaCode(CITY_HALL);
		assertEquals("0000", vo.get("CD"));
		assertEquals("11|03|12|04|10001", teamCodes(vo));

		ValueObject result = new PostalAreaSelectList().getTeamDareaList(list(-1, UNKNOWN, BUSAN));
		assertEquals(2, result.size());
		assertEquals("9999", result.get(0).get("CD"));
		vo = result.get(1);
		assertEquals("0000", vo.get("CD"));
		assertEquals("41|05|42|03|60001", teamCodes(vo));
	}

	private static String teamCodes(ValueObject vo) {
		return vo.get("RT") + "|" + vo.get("RD") + "|" + vo.get("PT") + "|" + vo.get("PD") + "|" + vo.get("REGIPOCD");
	}

	@Test
	public void looksUpAddressMoves() throws Exception {
		ValueObject vo = new OldNewSelectOne().getNewAddr(CITY_HALL, "홍길동");
		assertEquals("1", vo.get("CD"));
		assertEquals("서울특별시 강남구 테헤란로 152", vo.get("ADDRB"));
		assertEquals("20261201000123", vo.get("ADDRMOVEREQNO"));
		vo = new OldNewSelectOne().getNewAddr(CITY_HALL, "김영희");
		assertEquals("0", vo.get("CD"));
		assertEquals("주소 없음", vo.get("MSG"));

		ValueObject result = new OldNewSelectList().getNewAddrList(list(-1, BUSAN, CITY_HALL));
		assertEquals(2, result.size());
		assertEquals("주소 없음", result.get(0).get("MSG"));
		assertEquals("06236", result.get(1).get("AREACD"));
		assertEquals("20261201000123", result.get(1).get("ADDRMOVEREQNO"));

		result = new OldNewSelectList().getNewAddrList(list(1, BUSAN, CITY_HALL));
		assertEquals("000000090001", result.get(1).get("ID"));
	}

	@Test
	public void engineIsAlive() throws Exception {
		assertTrue(new CommonUtils().isNRAAlive(1, 1));
	}
}
