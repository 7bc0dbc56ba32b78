/*
 * Holds one user's profile as plain fields with get/set pairs. Most strings default to "" and
 * numbers to 0, so a fresh object reads as empty rather than null. Only the birthday is
 * interpreted: getage, getpet and getstar each call knownBirthDay first and then parse fixed
 * positions of birthDay. The last two pass the parsed numbers on to FindImage. Nothing else
 * validates or links the fields.
 */
package entity;

import java.io.Serializable;

import com.elmelin.FindImage;

/** A user's profile as the server sends it; equals stays identity (lists remove users by reference). */
public class User2 implements Serializable {
	/**
	 * Instances are Serializable, so changing this number makes streams written with the old value
	 * fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * id (getId/setId) and idNo (getID/setID) are separate fields whose accessor names differ only
	 * in case, so calling the wrong one still compiles.
	 */
	private String id = "";
	private String name = "";
	private String nickname = "";
	private String sex = "";
	private String bloodtype = "";
	private String birthDay = "";
	private String marritalstatus = "";
	private String userphotopath = "";
	/**
	 * userphotopath, iconPath and the int icon below are independent; none is derived from
	 * another.
	 */
	private String iconPath = "";
	private String grade = "";
	private String on = "";
	/**
	 * Numeric fields have no "" default: they start at 0, and nothing tells a stored 0 from a
	 * value never set.
	 */
	private int height;
	private int weight;
	private String livingCountry = "";
	private String livingProvince = "";
	private String livingCity = "";
	private String mz = "";
	private int lovetimes;
	private String hobby = "";
	private String lovesaying = "";
	private String degree = "";
	private String workindustry = "";
	private String workpost = "";
	private int salary;
	private String voice = "";
	private String jzg1 = "";
	private String jzg2 = "";
	private String jzg3 = "";
	private String jzg4 = "";
	private String jtbj = "";
	private String bnrr = "";
	private String pykey = "";
	private int beauty;
	private int matchindex;
	private String phone = "";
	private String idNo = "";
	private String maxadv = "";
	private String maxdisadv = "";
	private String liketype = "";
	private String carhouse = "";
	private String ydl = "";
	private String borncountry = "";
	private String bornProvince = "";
	private String bornCity = "";
	private String overseasStudy = "";
	private String marrycond = "";
	private String ysxg = "";
	private String zjxy = "";
	private String xyjghz = "";
	private String ljhqqd = "";
	private String activity = "";
	private String safety = "";
	private String usertype = "";
	private String bankAccount = "";
	private String bankName = "";
	/**
	 * The income and payment ints are only stored and returned; no method here sums or checks
	 * them.
	 */
	private int gradeIncome;
	private int chatIncome;
	private int introIncome;
	private int jyIncome;
	private int payed;
	private int paymem;
	/**
	 * Only stored and returned; defaults to 0.0.
	 */
	private double distance;
	private int icon;

	public String getId() {
		return id;
	}

	/**
	 * Setters store their argument as given, null included; only the birthday readers guard
	 * against null.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBloodtype() {
		return bloodtype;
	}

	public void setBloodtype(String bloodtype) {
		this.bloodtype = bloodtype;
	}

	public String getBirthDay() {
		return birthDay;
	}

	/**
	 * getage, getpet and getstar read this value as "yyyy-MM-dd": characters 0–3 are the year, 5–6
	 * the month and 8–9 the day, and whatever sits at 4 and 7 is ignored.
	 */
	public void setBirthDay(String birthDay) {
		this.birthDay = birthDay;
	}

	public String getMarritalstatus() {
		return marritalstatus;
	}

	public void setMarritalstatus(String marritalstatus) {
		this.marritalstatus = marritalstatus;
	}

	public String getUserphotopath() {
		return userphotopath;
	}

	public void setUserphotopath(String userphotopath) {
		this.userphotopath = userphotopath;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getOn() {
		return on;
	}

	public void setOn(String on) {
		this.on = on;
	}

	/**
	 * From here most accessor names keep the field's own case after get/set (getheight,
	 * setlivingCity), so callers must spell them exactly as written.
	 */
	public int getheight() {
		return height;
	}

	public void setheight(int height) {
		this.height = height;
	}

	public int getweight() {
		return weight;
	}

	public void setweight(int weight) {
		this.weight = weight;
	}

	public String getlivingCountry() {
		return livingCountry;
	}

	public void setlivingCountry(String livingCountry) {
		this.livingCountry = livingCountry;
	}

	public String getlivingProvince() {
		return livingProvince;
	}

	public void setlivingProvince(String livingProvince) {
		this.livingProvince = livingProvince;
	}

	public String getlivingCity() {
		return livingCity;
	}

	public void setlivingCity(String livingCity) {
		this.livingCity = livingCity;
	}

	public String getmz() {
		return mz;
	}

	public void setmz(String mz) {
		this.mz = mz;
	}

	public int getlovetimes() {
		return lovetimes;
	}

	public void setlovetimes(int lovetimes) {
		this.lovetimes = lovetimes;
	}

	public String gethobby() {
		return hobby;
	}

	public void sethobby(String hobby) {
		this.hobby = hobby;
	}

	public String getlovesaying() {
		return lovesaying;
	}

	public void setlovesaying(String lovesaying) {
		this.lovesaying = lovesaying;
	}

	public String getdegree() {
		return degree;
	}

	public void setdegree(String degree) {
		this.degree = degree;
	}

	public String getworkindustry() {
		return workindustry;
	}

	public void setworkindustry(String workindustry) {
		this.workindustry = workindustry;
	}

	public String getworkpost() {
		return workpost;
	}

	public void setworkpost(String workpost) {
		this.workpost = workpost;
	}

	public int getsalary() {
		return salary;
	}

	public void setsalary(int salary) {
		this.salary = salary;
	}

	public String getvoice() {
		return voice;
	}

	public void setvoice(String voice) {
		this.voice = voice;
	}

	public String getjzg1() {
		return jzg1;
	}

	public void setjzg1(String jzg1) {
		this.jzg1 = jzg1;
	}

	public String getjzg2() {
		return jzg2;
	}

	public void setjzg2(String jzg2) {
		this.jzg2 = jzg2;
	}

	public String getjzg3() {
		return jzg3;
	}

	public void setjzg3(String jzg3) {
		this.jzg3 = jzg3;
	}

	public String getjzg4() {
		return jzg4;
	}

	public void setjzg4(String jzg4) {
		this.jzg4 = jzg4;
	}

	public String getjtbj() {
		return jtbj;
	}

	public void setjtbj(String jtbj) {
		this.jtbj = jtbj;
	}

	public String getbnrr() {
		return bnrr;
	}

	public void setbnrr(String bnrr) {
		this.bnrr = bnrr;
	}

	public String getPykey() {
		return pykey;
	}

	public void setPykey(String pykey) {
		this.pykey = pykey;
	}

	public int getbeauty() {
		return beauty;
	}

	public void setbeauty(int beauty) {
		this.beauty = beauty;
	}

	public int getmatchindex() {
		return matchindex;
	}

	public void setmatchindex(int matchindex) {
		this.matchindex = matchindex;
	}

	public String getphone() {
		return phone;
	}

	public void setphone(String phone) {
		this.phone = phone;
	}

	/**
	 * Returns idNo, not id; getId returns the other one.
	 */
	public String getID() {
		return idNo;
	}

	public void setID(String idNo) {
		this.idNo = idNo;
	}

	public String getmaxadv() {
		return maxadv;
	}

	public void setmaxadv(String maxadv) {
		this.maxadv = maxadv;
	}

	public String getmaxdisadv() {
		return maxdisadv;
	}

	public void setmaxdisadv(String maxdisadv) {
		this.maxdisadv = maxdisadv;
	}

	public String getliketype() {
		return liketype;
	}

	public void setliketype(String liketype) {
		this.liketype = liketype;
	}

	public String getcarhouse() {
		return carhouse;
	}

	public void setcarhouse(String carhouse) {
		this.carhouse = carhouse;
	}

	public String getydl() {
		return ydl;
	}

	public void setydl(String ydl) {
		this.ydl = ydl;
	}

	public String getborncountry() {
		return borncountry;
	}

	public void setborncountry(String borncountry) {
		this.borncountry = borncountry;
	}

	public String getbornProvince() {
		return bornProvince;
	}

	public void setbornProvince(String bornProvince) {
		this.bornProvince = bornProvince;
	}

	public String getbornCity() {
		return bornCity;
	}

	public void setbornCity(String bornCity) {
		this.bornCity = bornCity;
	}

	public String getoverseasStudy() {
		return overseasStudy;
	}

	public void setoverseasStudy(String overseasStudy) {
		this.overseasStudy = overseasStudy;
	}

	public String getmarrycond() {
		return marrycond;
	}

	public void setmarrycond(String marrycond) {
		this.marrycond = marrycond;
	}

	public String getysxg() {
		return ysxg;
	}

	public void setysxg(String ysxg) {
		this.ysxg = ysxg;
	}

	public String getzjxy() {
		return zjxy;
	}

	public void setzjxy(String zjxy) {
		this.zjxy = zjxy;
	}

	public String getxyjghz() {
		return xyjghz;
	}

	public void setxyjghz(String xyjghz) {
		this.xyjghz = xyjghz;
	}

	public String getljhqqd() {
		return ljhqqd;
	}

	public void setljhqqd(String ljhqqd) {
		this.ljhqqd = ljhqqd;
	}

	public String getactivity() {
		return activity;
	}

	public void setactivity(String activity) {
		this.activity = activity;
	}

	public String getsafety() {
		return safety;
	}

	public void setsafety(String safety) {
		this.safety = safety;
	}

	public String getusertype() {
		return usertype;
	}

	public void setusertype(String usertype) {
		this.usertype = usertype;
	}

	public String getbankAccount() {
		return bankAccount;
	}

	public void setbankAccount(String bankAccount) {
		this.bankAccount = bankAccount;
	}

	public String getbankName() {
		return bankName;
	}

	public void setbankName(String bankName) {
		this.bankName = bankName;
	}

	public int getgradeIncome() {
		return gradeIncome;
	}

	public void setgradeIncome(int gradeIncome) {
		this.gradeIncome = gradeIncome;
	}

	public int getchatIncome() {
		return chatIncome;
	}

	public void setchatIncome(int chatIncome) {
		this.chatIncome = chatIncome;
	}

	public int getintroIncome() {
		return introIncome;
	}

	public void setintroIncome(int introIncome) {
		this.introIncome = introIncome;
	}

	public int getjyIncome() {
		return jyIncome;
	}

	public void setjyIncome(int jyIncome) {
		this.jyIncome = jyIncome;
	}

	public int getpayed() {
		return payed;
	}

	public void setpayed(int payed) {
		this.payed = payed;
	}

	public int getpaymem() {
		return paymem;
	}

	public void setpaymem(int paymem) {
		this.paymem = paymem;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	/**
	 * The int field, unrelated to getIconPath.
	 */
	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	/** Age in years from BirthDay ("yyyy-MM-dd"); 0 when unknown. */
	public int getage() {
		// The guard comes first, so a null, short or "0000"-year birthday gives 0 instead of a
		// substring or parse exception.
		if (!knownBirthDay()) {
			return 0;
		}
		// Calendar.getInstance uses the default time zone, so the age changes at midnight of the
		// device's zone.
		java.util.Calendar now = java.util.Calendar.getInstance();
		// substring end indexes are exclusive: (0,4) takes four year digits, and (5,7) and (8,10)
		// two each. A non-digit in those places throws NumberFormatException.
		int year = Integer.parseInt(birthDay.substring(0, 4));
		int month = Integer.parseInt(birthDay.substring(5, 7));
		int day = Integer.parseInt(birthDay.substring(8, 10));
		// Starts from the plain year difference. Example: born on day 15 of month 6 and checked on
		// day 10 of month 6 thirty-four years later gives 34 here, which drops to 33 below.
		int age = now.get(java.util.Calendar.YEAR) - year;
		// Calendar.MONTH counts from 0, hence the +1 to compare with the 1-based month from the
		// string.
		int nowMonth = now.get(java.util.Calendar.MONTH) + 1;
		// The age drops by one only while this year's birthday is still ahead; on the birthday
		// itself (same month and day) it stays.
		if (nowMonth < month || (nowMonth == month && now.get(java.util.Calendar.DAY_OF_MONTH) < day)) {
			age--;
		}
		return age;
	}

	/** Chinese zodiac animal of the birth year; "" when unknown. */
	public String getpet() {
		// Only the four-digit year goes to getPet; an unknown birthday returns "" without creating
		// a FindImage.
		return knownBirthDay() ? new FindImage().getPet(Integer.parseInt(birthDay.substring(0, 4))) : "";
	}

	/** Star sign of the birthday; "" when unknown. */
	public String getstar() {
		// Month, then day, both 1-based as written in the string, go to getAstro.
		return knownBirthDay() ? new FindImage().getAstro(Integer.parseInt(birthDay.substring(5, 7)),
				Integer.parseInt(birthDay.substring(8, 10))) : "";
	}

	private boolean knownBirthDay() {
		// At least ten characters keep every substring in the readers above in range; a year of
		// "0000" counts as not set.
		return birthDay != null && birthDay.length() >= 10 && !birthDay.startsWith("0000");
	}
}
