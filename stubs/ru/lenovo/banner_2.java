// Stand-in for the ad service (not rebuilt): shows nothing.
package ru.lenovo;

import android.app.Activity;

public class banner_2 {
	public static void lenovo(Activity activity) {
	}
}
