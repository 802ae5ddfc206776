/*
 * Integration tests that run each lookup against an in-process NRAEngine and check result codes
 * and fields for known and unknown addresses. The ZipItProperty settings are copied before each
 * test and put back after it, because relay and the health test rewrite port keys on the shared
 * singleton. relay places a one-shot proxy between a lookup and the engine, so a test can cut or
 * pass through the answer and see the failure code the lookup reports.
 */
package zipit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Properties;
import java.util.function.UnaryOperator;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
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

	/** The engine's answer cut in half. */
	static final UnaryOperator<byte[]> HALF = r -> Arrays.copyOf(r, r.length / 2);

	/**
	 * Shared by all tests: started once and stopped after the class, since it binds fixed ports
	 * taken from the settings.
	 */
	private static NRAEngine engine;
	private Properties saved;

	@BeforeClass
	public static void startEngine() throws Exception {
		engine = new NRAEngine();
		engine.start();
	}

	@AfterClass
	public static void stopEngine() throws Exception {
		engine.stop();
	}

	@Before
	public void saveSettings() throws Exception {
		// A clone, so changes a test makes to prop do not reach the copy that is restored
		// afterwards.
		saved = (Properties) ZipItProperty.getInstance().prop.clone();
	}

	@After
	public void restoreSettings() throws Exception {
		ZipItProperty.getInstance().prop = saved;
	}

	/**
	 * Points the port setting key at a new port that passes its next connection to the engine and
	 * sends back reply applied to the engine's answer. Later connections are refused.
	 */
	void relay(String key, UnaryOperator<byte[]> reply) throws Exception {
		// Reads the engine port from the saved copy, because prop may already point at an earlier
		// relay's port for the same key.
		int enginePort = Integer.parseInt(saved.getProperty(key));
		// Port 0 lets the system pick a free port.
		ServerSocket server = new ServerSocket(0);
		ZipItProperty.getInstance().prop.setProperty(key, Integer.toString(server.getLocalPort()));
		Thread thread = new Thread(() -> {
			try (Socket client = server.accept(); Socket socket = new Socket("127.0.0.1", enginePort)) {
				// Closing the listener after the first accept makes later connections fail. The
				// eleven-address cases rely on this to make the second batch fail.
				server.close();
				socket.getOutputStream().write(client.getInputStream().readAllBytes());
				// The engine reads its request to end of stream, so output must be shut before it
				// will answer.
				socket.shutdownOutput();
				client.getOutputStream().write(reply.apply(socket.getInputStream().readAllBytes()));
			} catch (Exception e) {
				// A failure here ends only the daemon thread. The lookup then sees a closed or
				// short connection.
				throw new RuntimeException(e);
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	/** Rows with ID 1, 2, ... (blank at index blankId), the address and recipient 홍길동. */
	static ValueObject list(int blankId, String... addresses) {
		ValueObject list = new ValueObject();
		for (int i = 0; i < addresses.length; i++) {
			ValueObject row = new ValueObject();
			// blankId -1 leaves every ID set. A blank or null ID is replaced by 90000 plus the row
			// index, as the list tests check.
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

		// HALF cuts the reply, and the single cleanse reports this as code c.
		relay("POST_ONE_PORT", HALF);
		assertEquals("c", new NewPostSelectOne().getCleansedAddr(CITY_HALL).get("CD"));
	}

	@Test
	public void cleansesAListInBatchesOfTen() throws Exception {
		String[] addresses = new String[23];
		// Even rows hold a known address and odd rows an unknown one, so the codes alternate
		// between 1 and 0.
		for (int i = 0; i < addresses.length; i++) addresses[i] = i % 2 == 0 ? BUSAN : UNKNOWN;
		ValueObject input = list(5, addresses);
		input.get(7).set("ID", null);
		ValueObject result = new NewPostSelectList().getCleansedAddrList(input);
		assertEquals(23, result.size());
		for (int i = 0; i < addresses.length; i++) {
			// IDs come back zero-padded to 12 digits. Row 5 (blank) and row 7 (null) get 90000
			// plus their index, for example 000000090005.
			assertEquals(String.format("%012d", i == 5 || i == 7 ? 90000 + i : i + 1), result.get(i).get("ID"));
			assertEquals(i % 2 == 0 ? "1" : "0", result.get(i).get("CD"));
		}
		assertEquals("47545", result.get(22).get("AREACD"));

		// the second batch fails twice: the first batch's rows stay, followed by one "c" row
		relay("POST_LIST_PORT", r -> r);
		result = new NewPostSelectList().getCleansedAddrList(list(-1, elevenAddresses()));
		// Ten rows fit in the first batch through the relay. The eleventh needs a second
		// connection, which the closed relay refuses.
		assertEquals("11|1|c", result.size() + "|" + result.get(9).get("CD") + "|" + result.get(10).get("CD"));

		relay("POST_LIST_PORT", HALF);
		assertEquals("c", new NewPostSelectList().getCleansedAddrList(list(-1, BUSAN, BUSAN)).get(0).get("CD"));
	}

	@Test
	public void looksUpTeamAndAreaCodes() throws Exception {
		ValueObject vo = new PostalAreaSelectOne().getTeamDareaCode(CITY_HALL);
		// Postal-area lookups use four-character codes: 0000 when found and 9999 when not.
		assertEquals("0000", vo.get("CD"));
		assertEquals("11|03|12|04|10001", teamCodes(vo));

		ValueObject result = new PostalAreaSelectList().getTeamDareaList(list(-1, UNKNOWN, BUSAN));
		assertEquals(2, result.size());
		assertEquals("9999", result.get(0).get("CD"));
		vo = result.get(1);
		assertEquals("0000", vo.get("CD"));
		assertEquals("41|05|42|03|60001", teamCodes(vo));

		relay("POSTAREA_ONE_PORT", HALF);
		assertEquals("Z006", new PostalAreaSelectOne().getTeamDareaCode(CITY_HALL).get("CD"));
		relay("POSTAREA_LIST_PORT", HALF);
		result = new PostalAreaSelectList().getTeamDareaList(list(-1, BUSAN, BUSAN));
		// A cut reply on the list port gives a single Z006 row instead of one row per address.
		assertEquals("1|Z006", result.size() + "|" + result.get(0).get("CD"));
		relay("POSTAREA_LIST_PORT", r -> r);
		result = new PostalAreaSelectList().getTeamDareaList(list(-1, elevenAddresses()));
		// The ten answered rows are kept, and the refused second batch adds one Z003 row after
		// them.
		assertEquals("11|0000|Z003", result.size() + "|" + result.get(9).get("CD") + "|" + result.get(10).get("CD"));

		// the console dump with a blank result code
		ZipItProperty.getInstance().prop.setProperty("LOGTYPE", "TEST");
		relay("POSTAREA_ONE_PORT", r -> {
			// The result code starts at byte 298 of a one-record reply: 10 header bytes plus 288
			// bytes of fields before CD (12+2+2+2+2+5+5+3+250+5). It is 4 bytes wide, up to byte
			// 302.
			Arrays.fill(r, 298, 302, (byte) ' ');
			return r;
		});
		// The blanked field comes back as an empty code, not as a failure code.
		assertEquals("", new PostalAreaSelectOne().getTeamDareaCode(CITY_HALL).get("CD"));
	}

	/** Ten addresses, a batch, then one more. */
	private static String[] elevenAddresses() {
		String[] addresses = new String[11];
		Arrays.fill(addresses, BUSAN);
		return addresses;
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
		// A move is keyed by old address and recipient together, so the same address with another
		// recipient is not found.
		vo = new OldNewSelectOne().getNewAddr(CITY_HALL, "김영희");
		assertEquals("0", vo.get("CD"));
		assertEquals("주소 없음", vo.get("MSG"));

		ValueObject result = new OldNewSelectList().getNewAddrList(list(-1, BUSAN, CITY_HALL));
		assertEquals(2, result.size());
		assertEquals("주소 없음", result.get(0).get("MSG"));
		assertEquals("06236", result.get(1).get("AREACD"));
		assertEquals("20261201000123", result.get(1).get("ADDRMOVEREQNO"));

		// blankId 1 blanks row 1, and row 0 gets a null ID, so both fall back to 90000 plus their
		// index.
		ValueObject input = list(1, BUSAN, CITY_HALL);
		input.get(0).set("ID", null);
		result = new OldNewSelectList().getNewAddrList(input);
		assertEquals("000000090000", result.get(0).get("ID"));
		assertEquals("000000090001", result.get(1).get("ID"));

		relay("OLDNEW_LIST_PORT", HALF);
		// The move list reports a cut reply as w, the same code it gives when the engine is
		// unreachable.
		assertEquals("w", new OldNewSelectList().getNewAddrList(list(-1, BUSAN, BUSAN)).get(0).get("CD"));
		relay("OLDNEW_LIST_PORT", r -> r);
		result = new OldNewSelectList().getNewAddrList(list(-1, elevenAddresses()));
		// The second batch is refused again: the ten rows stay, followed by one w row.
		assertEquals("11|0|w", result.size() + "|" + result.get(9).get("CD") + "|" + result.get(10).get("CD"));
	}

	@Test(timeout = 60000)
	public void engineIsAlive() throws Exception {
		// The health check goes to PORT_NUM, and the engine answers with zero records.
		assertTrue(new CommonUtils().isNRAAlive(1, 1));

		// an engine that takes the connection and never answers
		try (ServerSocket hung = new ServerSocket(0)) {
			ZipItProperty.getInstance().prop.setProperty("PORT_NUM", Integer.toString(hung.getLocalPort()));
			assertFalse(new CommonUtils().isNRAAlive(1, 1));
		}
	}
}
