/*
 * Robolectric tests for three Utils rules: dotted version comparison, [#name] replacement from
 * Utils.GlobalVars, and the choice of a status image for a device. The image test writes PNGs of
 * known widths into Utils.datapath, so the file that was chosen shows in the width of the returned
 * bitmap.
 */
package com.evravan.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.evravan.hstouchhs4.Registry;
import com.evravan.hstouchhs4.component.DeviceInfo;
import com.evravan.hstouchhs4.component.StatusImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.util.ArrayList;

/** The rules the jobs rest on: version order, global values and the choice of a status image. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void versionsCompareNumberByNumber() {
		// TCP accepts a server only above 1.0.0.24; the update menu offers a newer app version
		assertEquals(1, Utils.compareVer("1.0.0.100", "1.0.0.24"));
		assertEquals(-1, Utils.compareVer("1.0.0.9", "1.0.0.24"));
		// 4.0 and 4.0.0 compare as equal, so the missing trailing part makes no difference here.
		assertEquals(0, Utils.compareVer("4.0", "4.0.0"));
		// An empty version compares lower than 4.0.1.
		assertEquals(-1, Utils.compareVer("", "4.0.1"));
	}

	@Test
	public void globalValuesReplaceTheirNamesAndUnknownOnesGoEmpty() {
		Utils.VarNameValue v = new Utils.VarNameValue();
		v.VarName = "room";
		v.VarValue = "12";
		Utils.GlobalVars.put("room", v);
		// Both occurrences of [#room] are replaced, and [#none], which is not in GlobalVars,
		// becomes empty.
		assertEquals("ref 12 of 12, ", Utils.ReplaceGlobalValue("ref [#room] of [#room], [#none]"));
	}

	@Test
	public void statusImageMatchesStatusTextThenValueRange() throws Exception {
		// png writes through FileUtils.getActualPath, and the test relies on that path resolving
		// into this folder.
		Utils.datapath = RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath();
		png("on.png", 10);
		png("dim.png", 20);
		DeviceInfo di = new DeviceInfo();
		di.ref = 7;
		di.Value = 40;
		di.Status.status = "Dim 40%";
		Registry.addDeviceInfo(di);
		ArrayList<StatusImage> images = new ArrayList<StatusImage>();
		images.add(image("MatchStatus", "on", "0", "on.png"));
		images.add(image("MatchValue", "", "1-99", "dim.png"));

		// Status "Dim 40%" does not match the MatchStatus entry "on", so value 40, inside range
		// 1-99, picks dim.png, width 20.
		assertEquals(20, bitmap(images).getWidth());
		di.Status.status = "On";
		// Status On matches the entry "on" despite the case difference and picks on.png, width 10,
		// even though value 40 still lies in the 1-99 range.
		assertEquals(10, bitmap(images).getWidth());
		di.Status.status = "Off";
		di.Value = 0;
		// Status Off with value 0 matches neither entry, so no bitmap is returned.
		assertNull(bitmap(images));
	}

	private static Bitmap bitmap(ArrayList<StatusImage> images) {
		// Only the image list changes between calls, and ref 7 is the device added above; the
		// result is cast to Bitmap and is null when no image matches.
		return (Bitmap) Utils.get_ItemStatus_to_Object(7, "", 0, 0, 2, "", "", "", 0, "", "", images, true, 0, 0, 1.0, new int[1]);
	}

	private static StatusImage image(String mode, String status, String value, String file) {
		StatusImage si = new StatusImage();
		si.SIMatchMode = mode;
		si.SIStatus = status;
		si.SIValue = value;
		si.SIFilename = file;
		return si;
	}

	/**
	 * Writes a square PNG with the given side, so the width read back shows which file was chosen.
	 */
	private static void png(String name, int size) throws Exception {
		FileOutputStream out = new FileOutputStream(FileUtils.getActualPath(name));
		Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
