// Stand-in for the app's own web server, which can't be had: its state, kept in memory and started
// from a small data file (format in the header of stubs/server/users.txt). Not thread-safe by itself:
// StandInServer calls every handler while holding the lock on the Store.
package webserver;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class Store {
	/** ha_in reply fields 1..15 (LoginActivity). */
	static final String[] LOGIN = ("id name nickname sex bloodtype birthday marital photo height weight country"
			+ " province city hobby icon").split(" ");
	/** ha_grd reply fields 0..42 (HostActivity). */
	static final String[] GRD = ("grade bankAccount bankName gradeIncome chatIncome introIncome jyIncome payed"
			+ " paymem mz lovetimes lovesaying degree workindustry workpost salary voice jzg1 jzg2 jzg3 jzg4 jtbj"
			+ " bnrr pykey beauty phone idcard maxadv maxdisadv liketype carhouse ydl borncountry bornprovince"
			+ " borncity overseas usertype ysxg zjxy xyjghz ljhqqd activity marrycond").split(" ");
	/** Friend record, 52 fields (MyFriendListActivity: ha_frndinfo, ha_frndinfoOne, the match lists). */
	static final String[] FRIEND = ("id name nickname sex bloodtype birthday marital photo icon grade on height"
			+ " weight country province city mz lovetimes hobby lovesaying degree workindustry workpost salary"
			+ " voice jzg1 jzg2 jzg3 jzg4 jtbj bnrr pykey beauty matchindex phone idcard maxadv maxdisadv liketype"
			+ " carhouse ydl borncountry bornprovince borncity overseas marrycond ysxg zjxy xyjghz ljhqqd activity"
			+ " safety").split(" ");
	/** Columns the client parses with Integer.parseInt: always sent as an int. */
	static final Set<String> INTS = Set.of("height", "weight", "lovetimes", "salary", "beauty", "matchindex",
			"safety", "gradeIncome", "chatIncome", "introIncome", "jyIncome", "payed", "paymem", "award");
	/** Values of columns a user line leaves out or a registration doesn't give (others default to ""). */
	static final Map<String, String> DEFAULTS = Map.of("grade", "1", "usertype", "1", "on", "0", "active", "1",
			"phonelogin", "0", "sex", "男", "bloodtype", "O型", "birthday", "0000-00-00", "icon", "img/0.png",
			"matchindex", "1");

	/** Friend quota by grade "1".."5" (the client's limits, MyFriendListActivity). */
	static final int[] FRIEND_QUOTA = {63, 100, 150, 200, 500};

	/** One chat message; msgNo is unique across server runs (seeded from the clock). */
	public static final class Msg {
		public final String from, to, text;
		public final long no, time;
		public boolean delivered;

		Msg(String from, String to, String text, long no, long time) {
			this.from = from; this.to = to; this.text = text; this.no = no; this.time = time;
		}
	}

	/** Users by lower-case id; each user is column → value. */
	public final Map<String, Map<String, String>> users = new LinkedHashMap<>();
	/** Friendships, both directions, in the order they were made. */
	public final Map<String, Set<String>> friends = new HashMap<>();
	public final List<Msg> msgs = new ArrayList<>();
	/** 有眼缘 / 送秋波 marks: {"eye"|"leer", from, to}. */
	public final List<String[]> marks = new ArrayList<>();
	/** Uploaded files by name (ha_upfile), served under /js/message_picture/. */
	final Map<String, byte[]> files = new HashMap<>();
	/** "host:port" of the running server. */
	public String address = "";
	private long nextMsgNo = System.currentTimeMillis();

	Store(Path file) {
		List<String> lines;
		try {
			lines = Files.readAllLines(file, StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		List<String> cols = List.of();
		for (String line : lines) {
			if (line.isBlank() || line.startsWith("#")) continue;
			String[] f = line.split("\\|", -1);
			switch (f[0]) {
				case "cols": cols = Arrays.asList(f).subList(1, f.length); break;
				case "user": {
					Map<String, String> u = new HashMap<>();
					for (int i = 1; i < f.length && i <= cols.size(); i++) u.put(cols.get(i - 1), f[i].trim());
					u.put("id", lower(u.get("id")));
					users.put(u.get("id"), u);
					break;
				}
				case "friend": befriend(lower(f[1]), lower(f[2])); break;
				case "msg": addMsg(lower(f[1]), lower(f[2]), line.split("\\|", 5)[4],
						f[3].isEmpty() || f[3].equals("0") ? now() : Long.parseLong(f[3])); break;
				case "eye": case "leer": mark(f[0], f[1], f[2]); break;
				default: throw new IllegalArgumentException("bad line in " + file + ": " + line);
			}
		}
	}

	static String lower(String s) { return s == null ? "" : s.trim().toLowerCase(Locale.ROOT); }

	static long now() { return System.currentTimeMillis() / 1000; }

	static String today() { return LocalDate.now().toString(); }

	public Map<String, String> user(String id) { return users.get(lower(id)); }

	/** A column of a user as the client may parse it: defaults filled in, ints always ints. */
	public static String get(Map<String, String> u, String col) {
		String v = u.get(col);
		if (v == null || v.isEmpty()) v = DEFAULTS.getOrDefault(col, "");
		if (INTS.contains(col)) {
			try {
				v = String.valueOf(Integer.parseInt(v.trim()));
			} catch (NumberFormatException e) {
				v = "0";
			}
		}
		return v;
	}

	/** Fields of a user joined by sep; separators inside values are dropped so the split stays aligned. */
	public static String join(String sep, Map<String, String> u, String[] cols) {
		StringBuilder b = new StringBuilder();
		for (String c : cols) {
			if (b.length() > 0) b.append(sep);
			b.append(get(u, c).replace("Ю", "").replace("<>", "").replace("\n", " ").replace("\r", ""));
		}
		return b.toString();
	}

	public Set<String> friendsOf(String id) { return friends.getOrDefault(lower(id), Set.of()); }

	public void befriend(String a, String b) {
		if (a.equals(b)) return;
		friends.computeIfAbsent(a, k -> new LinkedHashSet<>()).add(b);
		friends.computeIfAbsent(b, k -> new LinkedHashSet<>()).add(a);
	}

	public void unfriend(String a, String b) {
		friendsOf(a).remove(b);
		friendsOf(b).remove(a);
	}

	/**
	 * A friend request (ha_addfrnd, ha_addnearfrnd): f unknown user, y already friends, j the friend refuses
	 * requests (column refuse = 1), m my quota for grade G is full; else the friendship is made and s.
	 */
	public String addFriend(String me, String friend, String grade) {
		me = lower(me);
		friend = lower(friend);
		if (user(me) == null || user(friend) == null || me.equals(friend)) return "f";
		if (friendsOf(me).contains(friend)) return "y";
		if ("1".equals(user(friend).get("refuse"))) return "j";
		if (friendsOf(me).size() >= FRIEND_QUOTA[gradeIndex(grade)]) return "m";
		befriend(me, friend);
		return "s";
	}

	public Msg addMsg(String from, String to, String text, long time) {
		Msg m = new Msg(from, to, text, nextMsgNo++, time);
		msgs.add(m);
		return m;
	}

	/** A 有眼缘 ("eye") or 送秋波 ("leer") mark from one user to another. */
	public void mark(String kind, String from, String to) { marks.add(new String[] {kind, lower(from), lower(to)}); }

	/** Index of grade "1".."5" into the tables by grade (anything else counts as "1"). */
	static int gradeIndex(String grade) { return grade.matches("[1-5]") ? grade.charAt(0) - '1' : 0; }

	static boolean active(Map<String, String> u) { return "1".equals(get(u, "active")); }

	public int countMarks(String kind, String from, String to) {
		int n = 0;
		for (String[] m : marks) if (m[0].equals(kind) && m[1].equals(from) && m[2].equals(to)) n++;
		return n;
	}

	/** Number of accounts registered with this phone (device) id. */
	public int accountsOfPhone(String phoneId) {
		int n = 0;
		for (Map<String, String> u : users.values()) if (!phoneId.isEmpty() && phoneId.equals(u.get("phoneid"))) n++;
		return n;
	}

	/** An uploaded file, or null. */
	synchronized byte[] file(String name) { return files.get(name); }

	// ---- member ----
	/** Free upgrade (ha_memfreeedit): per user the 30 referral slots, "" where none was accepted. */
	public final Map<String, String[]> memfree = new HashMap<>();

	/** The user whose referral list holds this account, or null. */
	String claimant(String account) {
		for (Map.Entry<String, String[]> e : memfree.entrySet())
			if (Arrays.asList(e.getValue()).contains(account)) return e.getKey();
		return null;
	}

	// ---- nearby ----

	/** Stores a user's position (columns lat, lng; "." may come as "D!d"); false for an unknown user or bad number. */
	public boolean position(String id, String lat, String lng) {
		Map<String, String> u = user(id);
		if (u == null) return false;
		try {
			double la = Double.parseDouble(lat.replace("D!d", ".")), lo = Double.parseDouble(lng.replace("D!d", "."));
			u.put("lat", String.valueOf(la));
			u.put("lng", String.valueOf(lo));
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** Great-circle distance in metres between the stored positions of two users. */
	static double metres(Map<String, String> a, Map<String, String> b) {
		double la1 = Math.toRadians(Double.parseDouble(a.get("lat"))), la2 = Math.toRadians(Double.parseDouble(b.get("lat")));
		double dla = la2 - la1, dlo = Math.toRadians(Double.parseDouble(b.get("lng")) - Double.parseDouble(a.get("lng")));
		double h = Math.sin(dla / 2) * Math.sin(dla / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dlo / 2) * Math.sin(dlo / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	// ---- search ----
	/** Presses of each list family (ha_yyjh ...): family → user → press number, later presses larger. */
	public final Map<String, Map<String, Long>> pressed = new HashMap<>();
	/** Users hidden from each family (ha_<family>h2 with H=1). */
	public final Map<String, Set<String>> hidden = new HashMap<>();
	/** Name matching (ha_xmjh): user → day the request was queued; the list comes from the next day on. */
	public final Map<String, String> nameQueue = new HashMap<>();
	private long pressNo;

	/** Records a press of the family's list by the user and returns its number. */
	public long press(String family, String id) {
		pressed.computeIfAbsent(family, k -> new HashMap<>()).put(lower(id), ++pressNo);
		return pressNo;
	}

	/** When the user last pressed the family's list; 0 for never. */
	public long pressedAt(String family, String id) {
		return pressed.getOrDefault(family, Map.of()).getOrDefault(lower(id), 0L);
	}

	// ---- matchmaker ----
	/** Franchise (ha_matchmaker) and guest-data (ha_guestbuy) applications: {kind, user, S, date}. */
	public final List<String[]> applications = new ArrayList<>();
	/** Franchise fee paid: user → date; the contract runs one year. */
	public final Map<String, LocalDate> franchises = new HashMap<>();
	/** One-to-one service contracts {client, matchmaker, start date}, three months each. */
	public final List<String[]> contracts = new ArrayList<>();
	/** Comments on a matchmaker's service {client, matchmaker, stars, text, date}. */
	public final List<String[]> comments = new ArrayList<>();
	/** Dating arrangements {sno, guest, matchmaker, text, result, date}, in the order they were written. */
	public final List<String[]> datings = new ArrayList<>();
	/** Guests already given in a guest exchange (by their matchmaker, or by the platform). */
	public final Set<String> exchanged = new LinkedHashSet<>();
	int nextSno = 1;

	/** The newest contract of a client with a matchmaker, or null. */
	public String[] contract(String client, String matchmaker) {
		String[] c = null;
		for (String[] k : contracts) if (k[0].equals(lower(client)) && k[1].equals(lower(matchmaker))) c = k;
		return c;
	}

	/** Days left of a three-month contract started on the date (negative once expired). */
	static long daysLeft(String start, int months) {
		return LocalDate.now().until(LocalDate.parse(start).plusMonths(months), java.time.temporal.ChronoUnit.DAYS);
	}

	static boolean isMatchmaker(Map<String, String> u) {
		return u != null && (get(u, "usertype").equals("3") || get(u, "usertype").equals("4"));
	}
}
