/*
 * Stand-in for the address-refinement engine (주소정제엔진), an outside server that can't be had
 * here. It listens on IP_ADDRESS at PORT_NUM (health check) and at the six lookup ports of
 * ZipIt.properties, reads one ms949 request to end of stream, writes one fixed-width reply and
 * closes. Each record's answer is looked up in addresses.tsv and moves.tsv beside this file.
 * Start it after the build with: java -cp target/classes engine.NRAEngine
 */
package engine;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zipit.CommonUtils;
import zipit.ZipItProperty;

public class NRAEngine {

	private static final String CHARSET = "ms949";

	// reply kinds: the health check on PORT_NUM ("#CTL:CHK:HTH:0000=", answered with no records),
	// then one per pair of lookup ports
	private static final int HEALTHCHECK = 0, NEWPOST = 1, POSTAREA = 2, OLDNEW = 3;
	private static final int[][] LAYOUT = {
		{},
		{12, 5, 100, 150, 25, 20, 5, 100, 1, 100},		// ID AREACD ADDRB ADDRD BDNO DONG HO ETC CD MSG
		{12, 2, 2, 2, 2, 5, 5, 3, 250, 5, 4, 100},		// ID RT RD PT PD REGIPOCD DAREANO DSCRNNO ADDR AREACD CD MSG
		{12, 5, 100, 150, 5, 14, 1, 100}};				// ID AREACD ADDRB ADDRD REGIPOCD ADDRMOVEREQNO CD MSG

	private Map<String, String[]> addresses;	// address -> row
	private Map<String, String[]> moves;		// old address + tab + recipient -> row
	private List<ServerSocket> servers = new ArrayList<ServerSocket>();

	public static void main(String[] args) throws Exception {
		new NRAEngine().start();
	}

	public NRAEngine() throws Exception {
		addresses = load("addresses.tsv", 1);
		moves = load("moves.tsv", 2);
	}

	public void start() throws Exception {
		ZipItProperty property = ZipItProperty.getInstance();
		String ip = property.getServerIP(1);
		listen(ip, property.getServerPort(1), HEALTHCHECK);
		listen(ip, property.getCleansedOnePort(), NEWPOST);
		listen(ip, property.getCleansedListPort(), NEWPOST);
		listen(ip, property.getPostOnePort(), POSTAREA);
		listen(ip, property.getPostListPort(), POSTAREA);
		listen(ip, property.getOldNewOnePort(), OLDNEW);
		listen(ip, property.getOldNewListPort(), OLDNEW);
	}

	public void stop() throws Exception {
		for (ServerSocket server : servers) server.close();
	}

	private void listen(String ip, int port, int kind) throws Exception {
		ServerSocket server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(ip, port));
		servers.add(server);
		new Thread(() -> {
			while (!server.isClosed()) {
				try (Socket socket = server.accept()) {
					byte[] request = socket.getInputStream().readAllBytes();
					socket.getOutputStream().write(reply(request, kind).getBytes(CHARSET));
				} catch (Exception e) {
					if (!server.isClosed()) e.printStackTrace();
				}
			}
		}).start();
	}

	// request: header 18, length 6, count 4, then per record ID 12 + address 250 (+ recipient 20 on OLDNEW)
	// reply: length 6, count 4, then per record the fields of LAYOUT[kind], each right-padded
	private String reply(byte[] request, int kind) throws Exception {
		int count = 0;
		int width = 0;
		StringBuilder records = new StringBuilder();
		if (kind != HEALTHCHECK) {
			count = Integer.parseInt(new String(request, 24, 4, CHARSET));
			int size = kind == OLDNEW ? 282 : 262;
			for (int i = 0; i < count; i++) {
				int at = 28 + i * size;
				String id = new String(request, at, 12, CHARSET);
				String address = collapse(new String(request, at + 12, 250, CHARSET));
				String name = kind == OLDNEW ? collapse(new String(request, at + 262, 20, CHARSET)) : "";
				String[] values = answer(kind, id, address, name);
				for (int f = 0; f < values.length; f++) records.append(CommonUtils.getRPad(values[f], LAYOUT[kind][f], ' '));
			}
			for (int w : LAYOUT[kind]) width += w;
		}
		return CommonUtils.getLPad(Integer.toString(10 + count * width), 6, '0')
				+ CommonUtils.getLPad(Integer.toString(count), 4, '0') + records;
	}

	private String[] answer(int kind, String id, String address, String name) {
		String[] row;
		if (kind == NEWPOST) {
			row = addresses.get(address);
			if (row == null) return new String[] {id, "", "", "", "", "", "", "", "0", "일치하는 주소가 없습니다"};
			return new String[] {id, row[1], row[2], row[3], row[4], row[5], row[6], "", "1", ""};
		}
		if (kind == POSTAREA) {
			row = addresses.get(address);
			if (row == null) return new String[] {id, "", "", "", "", "", "", "", "", "", "9999", ""};
			return new String[] {id, row[7], row[8], row[9], row[10], row[11], row[12], row[13], row[2] + " " + row[3], row[1], "0000", ""};
		}
		row = moves.get(address + "\t" + name);
		if (row == null) return new String[] {id, "", "", "", "", "", "0", ""};
		return new String[] {id, row[2], row[3], row[4], row[5], row[6], "1", ""};
	}

	private Map<String, String[]> load(String name, int keys) throws Exception {
		Map<String, String[]> rows = new HashMap<String, String[]>();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream(name), "UTF-8"))) {
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				if (line.startsWith("#") || line.trim().isEmpty()) continue;
				String[] row = line.split("\t", -1);
				rows.put(keys == 1 ? collapse(row[0]) : collapse(row[0]) + "\t" + collapse(row[1]), row);
			}
		}
		return rows;
	}

	private static String collapse(String text) {
		return text.trim().replaceAll("\\s+", " ");
	}
}
