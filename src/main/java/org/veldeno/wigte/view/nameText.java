/*
 * Picks random pairs of an action phrase and an object phrase by index, and keeps a rolling list
 * of these pairs for drawing. changindex sets the shared static index1 and index2. intTextindex
 * fills textindex with size pairs, and toone scrolls that list. drawActionText draws whichever
 * pair index1 and index2 currently hold. intTextindex must run before toone.
 */
package org.veldeno.wigte.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

public class nameText {

	/**
	 * Each row of actionText lists the objects for the action at the same position here, so both
	 * arrays must keep the same length.
	 */
	public static final String[] actionIndext = { "刚刚进入", "获得秘籍", "获得极品",
			"成功闯关至", "押送巨额镖银", "成功通过副本" };
	public static final String[][] actionText = { { "游戏" },
			{ "《洗髓经》", "《九阴真经》", "《紫霞神功》" }, { "【七星玄铁剑】", "【九天古铜刀】" },
			{ "大雁塔10层" }, { "成功" }, { "【血战雁门关】", "【聚贤庄】", "【珍珑棋局】" } };
	public static int index1;
	public static int index2 = 0;
	public static int[][] textindex = null;
	public String[] data = { "玩家001", "玩家002", "玩家003", "玩家004",
			"玩家005", "玩家006", "玩家007", "玩家008", "玩家009", "玩家010",
			"玩家011", "玩家012", "玩家013", "玩家014", "玩家015", "玩家016",
			"玩家017", "玩家018", "玩家019", "玩家020", "玩家021", "玩家022",
			"玩家023", "玩家024", "玩家025", "玩家026", "玩家027", "玩家028",
			"玩家029", "玩家030", "玩家031", "玩家032", "玩家033", "玩家034",
			"玩家035", "玩家036", "玩家037", "玩家038", "玩家039", "玩家040",
			"玩家041", "玩家042", "玩家043", "玩家044", "玩家045", "玩家046",
			"玩家047", "玩家048", "玩家049", "玩家050", "玩家051", "玩家052",
			"玩家053", "玩家054", "玩家055", "玩家056", "玩家057", "玩家058",
			"玩家059", "玩家060", "玩家061", "玩家062", "玩家063", "玩家064",
			"玩家065", "玩家066", "玩家067", "玩家068", "玩家069", "玩家070",
			"玩家071", "玩家072", "玩家073", "玩家074", "玩家075", "玩家076",
			"玩家077", "玩家078", "玩家079", "玩家080", "玩家081", "玩家082",
			"玩家083", "玩家084", "玩家085", "玩家086", "玩家087", "玩家088",
			"玩家089", "玩家090", "玩家091", "玩家092", "玩家093", "玩家094",
			"玩家095", "玩家096", "玩家097", "玩家098", "玩家099", "玩家100",
			"玩家101", "玩家102", "玩家103", "玩家104", "玩家105", "玩家106",
			"玩家107", "玩家108", "玩家109", "玩家110", "玩家111", "玩家112",
			"玩家113", "玩家114", "玩家115", "玩家116", "玩家117", "玩家118",
			"玩家119", "玩家120", "玩家121", "玩家122", "玩家123", "玩家124",
			"玩家125", "玩家126", "玩家127", "玩家128", "玩家129", "玩家130",
			"玩家131", "玩家132", "玩家133", "玩家134", "玩家135", "玩家136",
			"玩家137", "玩家138" };

	public static final int[] textcolor = { Color.WHITE,
	0xfff6510f,
	0xffdf10f8,
	0xff15c31e,
	0xff15c31e,
	0xff15c31e
	};

	public static void changindex() {
		Random rd = new Random();
		// Half of all calls force pair (0,0), so with six actions that pair comes up 1/2 + 1/2·1/6
		// = 7/12 of the time; its row holds one entry, so index2 is 0 either way.
		if (rd.nextBoolean()) {
			index1 = 0;
			index2 = 0;
		} else {
			index1 = rd.nextInt(actionIndext.length);
			// index2 is drawn from the row chosen by index1, which keeps it in range.
			index2 = rd.nextInt(actionText[index1].length);
		}
	}

	public static void drawActionText(Canvas canvas, Paint pt, float left,
			float top, int color) {
		canvas.drawText(actionIndext[index1], left, top, pt);
		// The object text starts where the action text ends, offset by the action's measured
		// width.
		canvas.drawText(actionText[index1][index2],
				left + pt.measureText(actionIndext[index1]), top, pt);
	}

	public static void intTextindex(int size) {
		// A size of zero or less leaves textindex as it was, which may be null.
		if (size > 0) {
			textindex = new int[size][2];
			for (int i = 0; i < size; i++) {
				changindex();
				textindex[i][0] = index1;
				textindex[i][1] = index2;
			}
		}
	}

	public static void toone() {
		// Each pair moves one slot toward the front and the oldest is dropped; with one slot the
		// loop does nothing and only that slot is replaced.
		for (int i = 1; i < textindex.length; i++) {
			textindex[i - 1][0] = textindex[i][0];
			textindex[i - 1][1] = textindex[i][1];
		}
		changindex();
		textindex[textindex.length - 1][0] = index1;
		textindex[textindex.length - 1][1] = index2;
	}

}
