/*
 * Converts between arrays and Vectors, two-dimensional forms turning each row into its own Vector.
 * A null array gives an empty Vector; the Vector-to-array direction accepts no null and needs
 * every row to be a Vector.
 */
package com.braretro.util;

import java.util.Vector;

/**
 * Conversions between arrays and vectors (bi: two dimensions, a vector of row vectors).
 */
public class Arrays {

	public static Vector arr2vec(Object[] a) {
		Vector v = new Vector();
		if (a != null)
			for (int i = 0; i < a.length; i++)
				v.add(a[i]);
		return v;
	}

	public static Object[] vec2arr(Vector v) {
		return v.toArray();
	}

	public static Vector arrbi2vec(Object[][] a) {
		Vector v = new Vector();
		if (a != null)
			for (int i = 0; i < a.length; i++)
				v.add(arr2vec(a[i]));
		return v;
	}

	public static Object[][] vecbi2arr(Vector v) {
		Object[][] a = new Object[v.size()][];
		for (int i = 0; i < a.length; i++)
			a[i] = vec2arr((Vector) v.elementAt(i));
		return a;
	}
}
