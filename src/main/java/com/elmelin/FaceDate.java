/*
 * Hands out the resource ids of all emoticon drawables in one fixed order, so callers turn an
 * emoticon number into its drawable by array position. The class holds no state, and any instance
 * gives the same answer.
 */
package com.elmelin;

/** The emoticon GIFs: index N is emoticons/N.gif, then 拍拍 (151) and 抱抱 (152). */
public class FaceDate {
	/**
	 * Builds a new array on every call, 153 entries long: f0 to f150 at positions 0 to 150, then
	 * pai and bao. A caller may keep or change the result without affecting later calls.
	 */
	public Integer[] getFaceIds() {
		// The order is the contract. Inserting or removing an id shifts every later position and
		// changes which picture a stored number shows, so new drawables belong at the end, after
		// bao.
		return new Integer[] {
				R.drawable.f0, R.drawable.f1, R.drawable.f2, R.drawable.f3, R.drawable.f4, R.drawable.f5,
				R.drawable.f6, R.drawable.f7, R.drawable.f8, R.drawable.f9, R.drawable.f10, R.drawable.f11,
				R.drawable.f12, R.drawable.f13, R.drawable.f14, R.drawable.f15, R.drawable.f16, R.drawable.f17,
				R.drawable.f18, R.drawable.f19, R.drawable.f20, R.drawable.f21, R.drawable.f22, R.drawable.f23,
				R.drawable.f24, R.drawable.f25, R.drawable.f26, R.drawable.f27, R.drawable.f28, R.drawable.f29,
				R.drawable.f30, R.drawable.f31, R.drawable.f32, R.drawable.f33, R.drawable.f34, R.drawable.f35,
				R.drawable.f36, R.drawable.f37, R.drawable.f38, R.drawable.f39, R.drawable.f40, R.drawable.f41,
				R.drawable.f42, R.drawable.f43, R.drawable.f44, R.drawable.f45, R.drawable.f46, R.drawable.f47,
				R.drawable.f48, R.drawable.f49, R.drawable.f50, R.drawable.f51, R.drawable.f52, R.drawable.f53,
				R.drawable.f54, R.drawable.f55, R.drawable.f56, R.drawable.f57, R.drawable.f58, R.drawable.f59,
				R.drawable.f60, R.drawable.f61, R.drawable.f62, R.drawable.f63, R.drawable.f64, R.drawable.f65,
				R.drawable.f66, R.drawable.f67, R.drawable.f68, R.drawable.f69, R.drawable.f70, R.drawable.f71,
				R.drawable.f72, R.drawable.f73, R.drawable.f74, R.drawable.f75, R.drawable.f76, R.drawable.f77,
				R.drawable.f78, R.drawable.f79, R.drawable.f80, R.drawable.f81, R.drawable.f82, R.drawable.f83,
				R.drawable.f84, R.drawable.f85, R.drawable.f86, R.drawable.f87, R.drawable.f88, R.drawable.f89,
				R.drawable.f90, R.drawable.f91, R.drawable.f92, R.drawable.f93, R.drawable.f94, R.drawable.f95,
				R.drawable.f96, R.drawable.f97, R.drawable.f98, R.drawable.f99, R.drawable.f100, R.drawable.f101,
				R.drawable.f102, R.drawable.f103, R.drawable.f104, R.drawable.f105, R.drawable.f106,
				R.drawable.f107, R.drawable.f108, R.drawable.f109, R.drawable.f110, R.drawable.f111,
				R.drawable.f112, R.drawable.f113, R.drawable.f114, R.drawable.f115, R.drawable.f116,
				R.drawable.f117, R.drawable.f118, R.drawable.f119, R.drawable.f120, R.drawable.f121,
				R.drawable.f122, R.drawable.f123, R.drawable.f124, R.drawable.f125, R.drawable.f126,
				R.drawable.f127, R.drawable.f128, R.drawable.f129, R.drawable.f130, R.drawable.f131,
				R.drawable.f132, R.drawable.f133, R.drawable.f134, R.drawable.f135, R.drawable.f136,
				R.drawable.f137, R.drawable.f138, R.drawable.f139, R.drawable.f140, R.drawable.f141,
				R.drawable.f142, R.drawable.f143, R.drawable.f144, R.drawable.f145, R.drawable.f146,
				R.drawable.f147, R.drawable.f148, R.drawable.f149, R.drawable.f150, R.drawable.pai, R.drawable.bao };
	}
}
