/*
 * Command-line demo that checks the engine's health, builds one input list from the address
 * arguments, then runs the six lookups and prints every result row. The second argument is always
 * the recipient: it is skipped when the list is built and copied into each row's RECNM. So args[0]
 * feeds the single lookups, and every address argument feeds the list lookups. print shows ID, CD,
 * MSG and the fields named for that pair of lookups.
 */
import kpl.common.vo.ValueObject;
import zipit.CommonUtils;
import zipit.NewPostSelectList;
import zipit.NewPostSelectOne;
import zipit.OldNewSelectList;
import zipit.OldNewSelectOne;
import zipit.PostalAreaSelectList;
import zipit.PostalAreaSelectOne;

/**
 * Example caller: checks the engine, then runs the six lookups. The single lookups take the first
 * address and the recipient, the list lookups every address given.
 */
public class ZipItExample {

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.out.println("usage: ZipItExample <address> <recipient> [<address> ...]");
			return;
		}
		System.out.println("isNRAAlive: " + new CommonUtils().isNRAAlive(1, 1));

		ValueObject list = new ValueObject();
		for (int i = 0; i < args.length; i++) {
			// Index 1 holds the recipient, not an address, so it is left out. With the args a, r,
			// b the list gets rows for a and b.
			if (i == 1) continue;
			ValueObject row = new ValueObject();
			// IDs come from the number of rows already added, so they run 1, 2, 3 with no gap
			// where the recipient was skipped.
			row.set("ID", Integer.toString(list.size() + 1));
			row.set("ADDR", args[i]);
			row.set("RECNM", args[1]);
			list.add(row);
		}

		// Each array names the extra fields that print shows for the matching single and list
		// lookup.
		String[] newPost = {"AREACD", "ADDRB", "ADDRD", "BDNO", "DONG", "HO"};
		String[] postalArea = {"RT", "RD", "PT", "PD", "REGIPOCD", "DAREANO", "DSCRNNO", "ADDR"};
		String[] oldNew = {"AREACD", "ADDRB", "ADDRD", "REGIPOCD", "ADDRMOVEREQNO"};
		print("getCleansedAddr", new NewPostSelectOne().getCleansedAddr(args[0]), newPost);
		print("getCleansedAddrList", new NewPostSelectList().getCleansedAddrList(list), newPost);
		print("getTeamDareaCode", new PostalAreaSelectOne().getTeamDareaCode(args[0]), postalArea);
		print("getTeamDareaList", new PostalAreaSelectList().getTeamDareaList(list), postalArea);
		print("getNewAddr", new OldNewSelectOne().getNewAddr(args[0], args[1]), oldNew);
		print("getNewAddrList", new OldNewSelectList().getNewAddrList(list), oldNew);
	}

	private static void print(String title, ValueObject rows, String[] fields) {
		System.out.println("<< " + title + " >>");
		for (int i = 0; i < rows.size(); i++) {
			ValueObject row = rows.get(i);
			StringBuilder sb = new StringBuilder();
			// A field the row lacks prints as null, because ValueObject.get returns null for an
			// unset name.
			sb.append("ID=").append(row.get("ID")).append(" CD=").append(row.get("CD")).append(" MSG=").append(row.get("MSG"));
			for (String field : fields) sb.append(' ').append(field).append('=').append(row.get(field));
			System.out.println(sb);
		}
	}
}
